/*
 * Lists CatListing rows grouped under city headers, with alternate rows tinted and a
 * case-insensitive category filter. A header appears wherever the city code changes from the
 * previous row, and filter rebuilds the shown list from a snapshot taken at construction.
 */
package com.miverex.swaida.places.adapter;

import android.app.Activity;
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

public class CustomListStreetAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * This is the caller's list itself; filter clears and refills it in place, so the caller sees
	 * the filtered contents too.
	 */
	private List<CatListing> listingItems;

	// Imageloader to load images
	ImageLoader imageLoader; 
	
	public CustomListStreetAdapter(Activity activity, List<CatListing> listingItems) {
		this.activity = activity;
		this.listingItems = listingItems;
		
		this.allItems = new ArrayList<CatListing>();
		this.allItems.addAll(listingItems);
		imageLoader = SwaidaPlaces.getInstance().getImageLoader();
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
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.fragment_community, null);

		
		final TextView category = (TextView) convertView.findViewById(R.id.category);
		final TextView city = (TextView) convertView.findViewById(R.id.cityName);
		final TextView sectionText = (TextView) convertView.findViewById(R.id.separator);
		
		setRowColor(convertView, position);

		// A header shows at row 0 and wherever the city code differs from the row above, so codes
		// A, A, B give headers at rows 0 and 2; this works only when rows of the same city are
		// adjacent.
		if(position==0){
			sectionText.setBackgroundColor(Color.argb(255,0,151,202));
			sectionText.setVisibility(View.VISIBLE);
			sectionText.setTextColor(Color.WHITE);
			sectionText.setText(SwaidaPlaces.getCityName(listingItems.get(position).getCityCode(),activity));
		}
		else
		{
			if(!listingItems.get(position).getCityCode().equals(listingItems.get(position-1).getCityCode()))
			{
				sectionText.setBackgroundColor(Color.argb(255,0,151,202));
				sectionText.setVisibility(View.VISIBLE);
				sectionText.setTextColor(Color.WHITE);
				sectionText.setText(SwaidaPlaces.getCityName(listingItems.get(position).getCityCode(),activity));
				
			}
			else
			{
				// Hiding is needed because a recycled view may still show a header.
				sectionText.setVisibility(View.GONE);
			}
		}
	

		category.setText(listingItems.get(position).getCategory());
		return convertView;
	}
	
private void setRowColor(View view, int position) {
        
        // Even rows get a light tint at alpha 64 of 255, and odd rows stay transparent.
        if (position % 2 == 0){
           view.setBackgroundColor(Color.argb(64,0,151,202));
            
        }
        else
        {
            view.setBackgroundColor(Color.TRANSPARENT);
        }
    }


private List<CatListing> allItems;

/**
 * Lowercases the query with the default locale and keeps items whose lowercased category contains
 * it, so caf matches Cafe; an empty query restores every item.
 */
public void filter(String charText) {
    charText = charText.toLowerCase(Locale.getDefault());
    // Refills the snapshot when it is empty, as happens when the adapter was built with an empty
    // list.
    if(allItems.isEmpty())
		allItems.addAll(listingItems);
    listingItems.clear();
    if (charText.length() == 0) {
    	listingItems.addAll(allItems);
    } 
    else 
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
