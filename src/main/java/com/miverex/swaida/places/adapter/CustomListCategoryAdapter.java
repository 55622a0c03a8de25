/*
 * Shows CatListing items as category rows of the fragment_community layout, with alternating
 * red-tinted backgrounds, and filters them in place by category text. The constructor copies the
 * full list, and filter rebuilds the caller's list from that copy and then notifies the view.
 */
package com.miverex.swaida.places.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.miverex.swaida.places.R;
import com.miverex.swaida.places.app.SwaidaPlaces;
import com.miverex.swaida.places.model.CatListing;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CustomListCategoryAdapter extends BaseAdapter {

	ImageLoader imageLoader = SwaidaPlaces.getInstance().getImageLoader();
	private Activity activity;
	private LayoutInflater inflater;
	private List<CatListing> listingItems;
	private List<CatListing> allItems;

	public CustomListCategoryAdapter(Activity activity,
			List<CatListing> listingItems) {
		this.activity = activity;
		// The inflater is created here, so the null check in getView only matters if this fails to
		// set it.
		inflater = LayoutInflater.from(activity);
		this.listingItems = listingItems;
		this.allItems = new ArrayList<CatListing>();
		this.allItems.addAll(listingItems);
	}

	@Override
	public int getCount() {
		return listingItems.size();
	}

	@Override
	public Object getItem(int location) {
		return listingItems.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A ViewHolder is created and stored as the tag of each new row and read back from
		// recycled rows; the category view is still found with findViewById on every call.
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.fragment_community, null);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TextView category = (TextView) convertView.findViewById(R.id.category);

		CatListing m = listingItems.get(position);
		setRowColor(convertView, position);
		category.setText(m.getCategory());

		return convertView;
	}

	public class ViewHolder {

		TextView category;

	}

	private void setRowColor(View view, int position) {
		// Even positions get a light red tint at alpha 64, and odd positions none.
		if (position % 2 == 0) {
			view.setBackgroundColor(Color.argb(64, 254, 67, 67));

		} else {
			view.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	/**
	 * Case-insensitive substring match on category using the default locale: for the query "caf",
	 * "Cafe" and "Internet Cafe" are kept. An empty query restores all items, and an empty copy is
	 * first refilled from the current list.
	 */
	public void filter(String charText) {
		charText = charText.toLowerCase(Locale.getDefault());

		if (allItems.isEmpty())
			allItems.addAll(listingItems);
		listingItems.clear();
		if (charText.length() == 0) {
			listingItems.addAll(allItems);
		} else {
			for (CatListing item : allItems) {

				if (item.getCategory().toLowerCase(Locale.getDefault())
						.contains(charText)) {
					listingItems.add(item);
				}
			}
		}
		notifyDataSetChanged();
	}
}
