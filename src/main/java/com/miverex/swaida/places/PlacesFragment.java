package com.miverex.swaida.places;

import com.miverex.swaida.places.app.SwaidaPlaces;
import com.miverex.swaida.places.model.SharedData;

/**
 * The search-result list of places. NearbyFragment holds the list, its paging, its loading and
 * its filter statics (PlacesFragment.listingCategory and the others are NearbyFragment's); this
 * class names it for the callers that open a list of places.
 */
public class PlacesFragment extends NearbyFragment {

	/**
	 * The places of the chosen city that match the filters and PlacesFragment.searchQuery, as the
	 * search of FindPlacesFragment lists them.
	 */
	public PlacesFragment() {
		this(new SharedData(SwaidaPlaces.getInstance()));
	}

	private PlacesFragment(SharedData shd) {
		super(SwaidaPlaces.API_LISTINGS_ABSTRACT_URL + "&cityCode=" + shd.getCityKey()
				+ "&lang=" + shd.getLanguageKey(), "places");
	}

	public PlacesFragment(String url) {
		super(url);
	}

	public PlacesFragment(String url, String module) {
		super(url, module);
	}
}
