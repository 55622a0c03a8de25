/*
 * Shows the place held in SinglePlaceFragment.listing on a Google map. If Play services are
 * available, initMap gets the GoogleMap from the R.id.map2 SupportMapFragment through the
 * activity's fragment manager. The camera is then moved to the place or to a default area, and a
 * marker is added when the place has a positive latitude. When the view is destroyed, it resets
 * PlacesFragment's row start to 0 and removes the map fragment.
 */
package com.miverex.swaida.places;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miverex.swaida.places.model.Listing;
import com.miverex.swaida.places.util.GooglePlayServiceUtility;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapFragmentActivity extends Fragment implements
		OnMapReadyCallback {
	GoogleMap mMap;
	boolean mShowMap;
	MapView mapView;
	View rootView;
	Listing listing;
    static final LatLng SWAIDA = new LatLng(32.4217, 36.3421);

    static final LatLng DAMASCUS = new LatLng(32.4217, 36.3421);

	public MapFragmentActivity() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.map_layout, container, false);
		// Reads the static listing, so a listing must already be set there before this view is
		// created.
		listing = SinglePlaceFragment.listing;
		int zoomLevel;
		// Check if we were successful in obtaining the map.
		mShowMap = GooglePlayServiceUtility
				.isPlayServiceAvailable(getActivity()) ? initMap() : false;

		// A zoom level of 0 means none was stored, so 17 is used instead.
		zoomLevel = listing.getZoomLevel();

		if (zoomLevel == 0)
			zoomLevel = 17;

		CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
				listing.getLatLng(), zoomLevel);

		if (mShowMap == true) {
			// A latitude of exactly 0 means the place has no position: the camera goes to the
			// listing's default point at its default zoom, or at 10 if that is 0.
			if (listing.getLatitude() == 0d) {
				zoomLevel = listing.getDefaultZoomLevel();
				if (zoomLevel == 0)
					zoomLevel = 10;
				update = CameraUpdateFactory.newLatLngZoom(
						listing.getDefaultLatLng(), zoomLevel);
			}

			mMap.moveCamera(update);
			// The U+200E left-to-right mark at the front keeps the title displayed left to right.
			String markerTitle = "\u200E" + listing.getTitle();

			if (listing.getLatitude() > 0)
				mMap.addMarker(new MarkerOptions().position(listing.getLatLng())
						.title(markerTitle).anchor(0.5f, 0.5f)
						.icon(BitmapDescriptorFactory.defaultMarker()));
		}

		return v;
	}

	/**
	 * Looks up the map only while mMap is null and sets its type to normal; returns false when no
	 * map could be obtained.
	 */
	private boolean initMap() {

		boolean bMap = true;
		if (mMap == null) {
			SupportMapFragment mapFrag = (SupportMapFragment) getActivity()
					.getSupportFragmentManager().findFragmentById(R.id.map2);

			mMap = mapFrag.getMap();
			if (mMap != null)
				mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}

		if (mMap == null)
			bMap = false;

		return bMap;
	}
    @Override
    public void onMapReady(GoogleMap map) {
        // Stores the map passed to this callback and turns on the my-location layer.
        mMap = map;
        map.setMyLocationEnabled(true);

    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Resets PlacesFragment's row start to 0 whenever this view is destroyed.
		PlacesFragment.setRowstart(0);

		// Remove the nested map fragment together with this view.
		SupportMapFragment f = (SupportMapFragment) getActivity().getSupportFragmentManager()
				.findFragmentById(R.id.map2);
		if (f != null) {
			FragmentManager fragmentManager = getActivity()
					.getSupportFragmentManager();
			FragmentTransaction trans = fragmentManager.beginTransaction();
			trans.remove(f);
			trans.commit();
		}
	}
}
