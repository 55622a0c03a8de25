package com.miverex.swaida.places;

import android.widget.BaseAdapter;

import com.miverex.swaida.places.adapter.home_fragment_featured_adapter;
import com.miverex.swaida.places.app.SwaidaPlaces;
import com.miverex.swaida.places.model.gridViewitemsDetails;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The featured places of the city in a grid; a tap opens the place, its category link the
 * places of that category.
 */
public class FeaturedFragment extends ServerListFragment<gridViewitemsDetails> {

	public FeaturedFragment() {
		super(SwaidaPlaces.API_LISTINGS_FEATURED_URL, "featured", "");
	}

	@Override
	protected int listId() {
		return R.id.server_grid;
	}

	@Override
	protected BaseAdapter makeAdapter() {
		return new home_fragment_featured_adapter(getActivity(), rows);
	}

	@Override
	protected gridViewitemsDetails readRow(JSONObject obj) throws JSONException {
		return new gridViewitemsDetails(obj.getString("listing_code"), obj.getString("title"),
				obj.getString("price"), obj.getString("listing_category"), obj.getInt("category_id"),
				obj.getString("image"), obj.getInt("listing_offerCount"));
	}

	@Override
	protected String rowListingCode(gridViewitemsDetails row) {
		return row.getListingCode();
	}
}
