package com.miverex.swaida.places;

import android.widget.BaseAdapter;

import com.miverex.swaida.places.adapter.CustomAppInfoListAdapter;
import com.miverex.swaida.places.app.SwaidaPlaces;
import com.miverex.swaida.places.model.AppInfoListing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The info entries of the city (the home's emergency button).
 */
public class AppInfoFragment extends ServerListFragment<AppInfoListing> {

	public AppInfoFragment() {
		super(SwaidaPlaces.API_LISTINGS_INFO_URL, "info", "");
	}

	@Override
	protected BaseAdapter makeAdapter() {
		return new CustomAppInfoListAdapter(getActivity(), rows);
	}

	@Override
	protected AppInfoListing readRow(JSONObject obj) throws JSONException {
		return new AppInfoListing(obj.getString("title"), obj.getString("details"),
				obj.getString("image"), obj.getString("ad_image"), obj.getString("listing_code"),
				obj.getString("listing_status"), obj.getString("other_details"), images(obj));
	}
}
