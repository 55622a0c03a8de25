/*
 * Shows a product list in a grid using ProductListAdapterSimple and follows the grid's scroll
 * state. The list is handed in through the constructor and the adapter is built on it in
 * onCreateView. Scroll callbacks keep a busy flag that others can read through isLvBusy, and the
 * adapter is refreshed each time scrolling stops.
 */
package com.miverex.swaida.places;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import com.miverex.swaida.places.adapter.ProductListAdapterSimple;

import java.util.ArrayList;
import java.util.List;

public class ImagesGrid extends Fragment implements
		android.widget.AbsListView.OnScrollListener
 {

	GridView gvProducts = null;
	ProductListAdapterSimple adapterProducts;
	private ProgressDialog pDialog;
	private boolean lvBusy = false;
	public List products;

	/**
	 * Keeps the caller's list reference as it is; the adapter made in onCreateView uses this same
	 * list.
	 */
	public ImagesGrid(List products) {

		this.products = products;

	}

	/** For the framework, which recreates the fragment after the process was killed. */
	public ImagesGrid() {
		this(new ArrayList());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance, and with it the products list, when the activity is recreated.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.main_grid, container, false);

		// A new dialog is made on each view creation and closed before the method returns.
		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage(getResources().getString(R.string.Loading) + "...");
		pDialog.show();
		// hook up the Grid View
		gvProducts = (GridView) rootView.findViewById(R.id.grid_products);
		// Set the data adapter.
		adapterProducts = new ProductListAdapterSimple(getActivity(),
				products);
		gvProducts.setAdapter(adapterProducts);
		gvProducts.setOnScrollListener(this);

		// The adapter is set synchronously, so the dialog is dismissed again before the view is
		// returned.
		pDialog.dismiss();

		return rootView;
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Do nothing
	}

	/**
	 * Fling and touch scroll set lvBusy; idle clears it and calls notifyDataSetChanged so the grid
	 * redraws with the current data. Other scroll states leave the flag as it is.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			lvBusy = true;
			break;

		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			lvBusy = false;
			adapterProducts.notifyDataSetChanged();
			break;
		}
	}

	public boolean isLvBusy() {
		return lvBusy;
	}
}
