/*
 * Lists settings entries as title and value rows from SettingsActivity.settingsItems. A new row's
 * layout depends on the stored language key, and recycled rows only get their texts rebound.
 */
package com.miverex.swaida.places.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miverex.swaida.places.R;
import com.miverex.swaida.places.model.SharedData;
import com.miverex.swaida.places.settings.SettingsActivity;

import java.util.ArrayList;

public class settingsListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<SettingsActivity.settingsItems> items;
	SettingsActivity.settingsItems item;
	public settingsListAdapter(Context context,
			ArrayList<SettingsActivity.settingsItems> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public SettingsActivity.settingsItems getItem(int position) {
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
			SharedData shD = new SharedData(context);
			// "en" or "es" selects the _en layout and every other key the default one; the key is
			// read only when a row is inflated, so a recycled row keeps its first layout.
			if(shD.getLanguageKey().equals("en") || shD.getLanguageKey().equals("es")) {
				convertView = mInflater.inflate(
						R.layout.adapter_settings_items_en, null);

			}else{
				convertView = mInflater.inflate(
						R.layout.adapter_settings_items, null);

			}
		}

		// Both layouts must define settings_title and settings_value, or these lookups return null
		// and setText throws.
		TextView txtTitle = (TextView) convertView
				.findViewById(R.id.settings_title);
		
		TextView txtValue = (TextView) convertView
				.findViewById(R.id.settings_value);

		txtTitle.setText(items.get(position).getName());
		txtValue.setText(items.get(position).getValue());

		return convertView;
	}
}
