/*
 * Shows CatListing items as category rows of the fragment_community layout, alternately tinting
 * rows and inserting a blue city header above the first row of each run of items that share a city
 * code. filter narrows the shown list in place by case-insensitive category substring and restores
 * it from a copy of the full list taken at construction.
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

public class CustomListBuildingAdapter extends BaseAdapter {
	ImageLoader imageLoader = SwaidaPlaces.getInstance().getImageLoader();
	private Activity activity;
	private LayoutInflater inflater;
	private List<CatListing> listingItems;
	private List<CatListing> allItems;
	public CustomListBuildingAdapter(Activity activity, List<CatListing> listingItems){

		this.activity = activity;
		this.listingItems=listingItems;
		// allItems is a separate copy of the full list. listingItems is the caller's own list,
		// and filter() clears and refills it in place.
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
		if (convertView == null)
			convertView = inflater.inflate(R.layout.fragment_community, null);

		TextView category = (TextView) convertView
				.findViewById(R.id.category);
		TextView cityName = (TextView) convertView
				.findViewById(R.id.cityName);
		TextView separator = (TextView) convertView
				.findViewById(R.id.separator);

		// Even positions get a light-blue tint at alpha 64 and odd ones none, so rows 0, 2 and 4
		// are tinted.
		setRowColor(convertView, position);
		// A header appears at position 0 and wherever the city code differs from the row above, so
		// city codes A, A, B give headers on rows 0 and 2; the list must already be grouped by
		// city to get one header per city.
		if (position == 0) {
			separator.setBackgroundColor(Color.argb(255, 51, 179, 227));
			separator.setVisibility(View.VISIBLE);
			// Text color
			separator.setTextColor(Color.WHITE);
			// Sets separator text from city code
			separator.setText(SwaidaPlaces.getCityName(listingItems.get(position).getCityCode(),activity));
		} else if (!listingItems.get(position).getCityCode()
				.equals(listingItems.get(position - 1).getCityCode())) {
			separator.setBackgroundColor(Color.argb(255, 51, 179, 227));
			separator.setVisibility(View.VISIBLE);
			// Text color
			separator.setTextColor(Color.WHITE);
			// Sets separator text from city code
			separator.setText(SwaidaPlaces.getCityName(listingItems.get(position).getCityCode(),activity));
		} else {
			separator.setVisibility(View.GONE);
		}
			category.setText(listingItems.get(position).getCategory());
		return convertView;
	}

	private void setRowColor(View view, int position) {
		if (position %2 == 0) {
			view.setBackgroundColor(Color.argb(64, 51, 179, 227));// lightblue

		} else {
			view.setBackgroundColor(Color.TRANSPARENT);
		}
	}
	
	/**
	 * Lowercases the query with the default locale and keeps the items whose lowercased category
	 * contains it; an empty query restores every item. If the copy is empty, for example because
	 * the adapter was built on an empty list that was filled later, it is first refilled from the
	 * current list. The method ends by notifying the list view so it redraws.
	 */
	public void filter(String charText) {
		 charText = charText.toLowerCase(Locale.getDefault());
		
		 if (allItems.isEmpty())
			 allItems.addAll(listingItems);
		 listingItems.clear();
	        if (charText.length() == 0) {
	        	listingItems.addAll(allItems);
	        } else 
	        {
	            for (CatListing item : allItems)
	            {
	            	
	                if (item.getCategory().toLowerCase(Locale.getDefault()).contains(charText))
	                {
	                	listingItems.add(item);
	                }
	            }
	        }
	        notifyDataSetChanged();
	    }


}
