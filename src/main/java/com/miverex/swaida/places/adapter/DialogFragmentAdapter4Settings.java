package com.miverex.swaida.places.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miverex.swaida.places.R;
import com.miverex.swaida.places.settings.SettingsDialog.DialogItems;

import java.util.ArrayList;

/**
 * Rows of the settings dialog (languages or cities): the name, and a mark image on the chosen
 * city. An image of -1 means none.
 */
public class DialogFragmentAdapter4Settings extends BaseAdapter {

	private Context context;
	private ArrayList<DialogItems> items;

	public DialogFragmentAdapter4Settings(Context context, ArrayList<DialogItems> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public DialogItems getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.adapter_dialog_fragment, null);
		}

		ImageView imgIcon = (ImageView) convertView.findViewById(R.id.dialog_image);
		TextView txtTitle = (TextView) convertView.findViewById(R.id.dialog_title);
		TextView txtKey = (TextView) convertView.findViewById(R.id.dialog_key);

		DialogItems item = items.get(position);
		// Rebound on every call, so a recycled row does not keep the previous row's mark.
		if (item.getImage() != -1) {
			imgIcon.setImageResource(item.getImage());
			imgIcon.setVisibility(View.VISIBLE);
		} else {
			imgIcon.setImageDrawable(null);
			imgIcon.setVisibility(View.INVISIBLE);
		}
		txtTitle.setText(item.getName());
		// The key (language key or city code) is what a click uses; it is not shown.
		txtKey.setText(item.getKey());
		txtKey.setVisibility(View.GONE);

		return convertView;
	}
}
