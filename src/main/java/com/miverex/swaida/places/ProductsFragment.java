package com.miverex.swaida.places;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miverex.swaida.places.app.SwaidaPlaces;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Products of a place: their images, shown by ImagesGrid in this screen's frame. With the
 * argument "hasExpiry", products past their expiry date are left out.
 */
public class ProductsFragment extends ServerListFragment<String> {
	private ImagesGrid grid;

	public ProductsFragment(String listingCode) {
		super(SwaidaPlaces.API_LISTINGS_PRODUCTS_URL, "products", listingCode);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		// ImagesGrid is a framework fragment: the activity's framework manager puts it in the frame
		grid = new ImagesGrid(rows);
		getActivity().getFragmentManager().beginTransaction().replace(R.id.server_frame, grid).commit();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		getActivity().getFragmentManager().beginTransaction().remove(grid).commitAllowingStateLoss();
		super.onDestroyView();
	}

	@Override
	protected int listId() {
		return R.id.server_frame;
	}

	@Override
	protected BaseAdapter makeAdapter() {
		// not called: the frame is no list, ImagesGrid has the adapter
		return null;
	}

	@Override
	protected String readRow(JSONObject obj) throws JSONException {
		Bundle b = getArguments();
		String expiry = obj.getString("expiry_date");
		if (b != null && b.getBoolean("hasExpiry") && obj.getString("has_expiry").equals("1")
				&& !expiry.equals("")
				&& expiry.compareTo(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())) < 0) {
			return null;
		}
		return obj.getString("image");
	}

	@Override
	protected int emptyText() {
		return R.string.empty_products;
	}

	@Override
	protected void rowsChanged() {
		if (grid.adapterProducts != null) {
			grid.adapterProducts.notifyDataSetChanged();
		}
		// the grid does not page on scrolling: the next page at once
		loadMoreData();
	}
}
