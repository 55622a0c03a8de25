package com.miverex.swaida.places;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miverex.swaida.places.adapter.CustomListDetailsAdapter4Activity;
import com.miverex.swaida.places.model.Listing;

import java.util.List;

/**
 * A branch of a place (the "Branch" links of DetailsList): loaded as SinglePlaceFragment loads a
 * place, shown through CustomListDetailsAdapter4Activity.
 */
public class SingleBranchFragment extends SinglePlaceFragment {

	public SingleBranchFragment(String lCode) {
		super(lCode);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Back from the branch returns to the place it was opened from.
		if (!prevListingCode.equals("") && getActivity() instanceof MainActivity)
			((MainActivity) getActivity()).setCurrentFragment(new SinglePlaceFragment(prevListingCode));
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	BaseAdapter newAdapter(List<Listing> listingList) {
		return new CustomListDetailsAdapter4Activity(getActivity(), listingList);
	}
}
