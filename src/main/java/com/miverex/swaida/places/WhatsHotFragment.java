/*
 * Lists hot deals through the shared paging loader. It queries module hotDeals at the ads URL,
 * reads each row with readAd into an AdsListing, and shows the rows with CustomAdsListAdapter.
 */
package com.miverex.swaida.places;

import android.widget.BaseAdapter;

import com.miverex.swaida.places.adapter.CustomAdsListAdapter;
import com.miverex.swaida.places.app.SwaidaPlaces;
import com.miverex.swaida.places.model.AdsListing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hot deals of a place, or of all the cities when the listing code is empty.
 */
public class WhatsHotFragment extends ServerListFragment<AdsListing> {

	public WhatsHotFragment() {
		// An empty code sends no listingCode parameter.
		this("");
	}

	public WhatsHotFragment(String listingCode) {
		super(SwaidaPlaces.API_LISTINGS_ADS_URL, "hotDeals", listingCode);
	}

	@Override
	protected BaseAdapter makeAdapter() {
		// Built over the base class's rows list; after each page the base rowsChanged calls
		// notifyDataSetChanged on this adapter.
		return new CustomAdsListAdapter(getActivity(), rows);
	}

	@Override
	protected AdsListing readRow(JSONObject obj) throws JSONException {
		return readAd(obj);
	}

	@Override
	protected int emptyText() {
		return R.string.empty_offers;
	}

	/** An ad row of hotDeals or coupons. */
	static AdsListing readAd(JSONObject obj) throws JSONException {
		// Each of these keys and the images array is required: a missing one throws JSONException,
		// and the loader skips that row but keeps the others.
		AdsListing ad = new AdsListing(obj.getString("title"), obj.getString("details"),
				obj.getString("image"), obj.getString("ad_image"), obj.getString("listing_code"),
				obj.getString("listing_status"), obj.getString("other_details"),
				ServerListFragment.images(obj), obj.getString("listing_name"), obj.getString("ad_video"));
		ad.setAdCreateDate(obj.getString("ad_create_date"));
		ad.setAdExpiryDate(obj.getString("ad_expiry_date"));
		return ad;
	}
}
