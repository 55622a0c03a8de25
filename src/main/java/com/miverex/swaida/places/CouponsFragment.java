package com.miverex.swaida.places;

import android.widget.BaseAdapter;

import com.miverex.swaida.places.adapter.CustomCouponsListAdapter;
import com.miverex.swaida.places.app.SwaidaPlaces;
import com.miverex.swaida.places.model.AdsListing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Coupons of a place.
 */
public class CouponsFragment extends ServerListFragment<AdsListing> {

	public CouponsFragment(String listingCode) {
		super(SwaidaPlaces.API_LISTINGS_ADS_URL, "coupons", listingCode);
	}

	@Override
	protected BaseAdapter makeAdapter() {
		return new CustomCouponsListAdapter(getActivity(), rows);
	}

	@Override
	protected AdsListing readRow(JSONObject obj) throws JSONException {
		return WhatsHotFragment.readAd(obj);
	}

	@Override
	protected int emptyText() {
		return R.string.empty_coupons;
	}
}
