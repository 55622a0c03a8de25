/*
 * Renders category tiles from catItems, each with an image, bold text and a rounded background in
 * the item's colour. Rows are recycled through a viewHolder in the tag, which caches the image
 * view, while the layout and text are looked up on every bind. getCaseId returns the case ID
 * stored on the item at a position.
 */
package com.miverex.swaida.places.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miverex.swaida.places.R;
import com.miverex.swaida.places.model.catItems;

import java.util.List;

public class home_fragment_icons_adapter extends BaseAdapter {
	catItems item;
	TextView txtName;
	ImageView photoC;
	List<catItems> itemsA;
	Context c;
	LayoutInflater minflater;
	LayoutInflater inflater;

	public home_fragment_icons_adapter(Context context,
			List<catItems> items) {
		this.itemsA = items;
		c = context;
		inflater = LayoutInflater.from(this.c);
		this.minflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return itemsA.size();
	}

	@Override
	public Object getItem(int position) {
		return itemsA.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Throws IndexOutOfBoundsException for a position outside the item list.
	 */
	public int getCaseId(int pos) {
		return itemsA.get(pos).getCaseID();
	}

	static class viewHolder {
		ImageView imgView;
		RelativeLayout layout;
		TextView txtTitle;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		item = itemsA.get(position);

		viewHolder vh;
		if (convertView == null) {
			vh = new viewHolder();
			convertView = inflater.inflate(
					R.layout.home_frag_main_options_4_adapter, parent, false);
			vh.imgView = (ImageView) convertView.findViewById(R.id.catImage);
			convertView.setTag(vh);
		} else {
			vh = (viewHolder) convertView.getTag();
		}
		// These are looked up on every bind because only imgView is filled when the holder is
		// created.
		vh.layout = (RelativeLayout) convertView.findViewById(R.id.catView);
		vh.txtTitle = (TextView) convertView.findViewById(R.id.catText);
		vh.txtTitle.setTypeface(null,Typeface.BOLD);
		// This plain colour is replaced when the rounded drawable is set as the background next.
		vh.layout.setBackgroundColor(item.getColor());
		//setting the rounded corner and color

		vh.layout.setBackground(c.getResources().getDrawable(R.drawable.rounded_corners).mutate());

		// The background set above was mutated, so recolouring it leaves the shared
		// rounded_corners drawable of other tiles unchanged; the cast requires that drawable to be
		// a shape, or it throws ClassCastException.
		GradientDrawable drawable = (GradientDrawable) vh.layout.getBackground();

		drawable.setColor(item.getColor());

		vh.imgView.setImageDrawable(item.getImage());
		vh.txtTitle.setText(item.getText());

		return convertView;
	}

}
