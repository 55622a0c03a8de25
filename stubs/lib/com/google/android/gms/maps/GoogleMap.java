/*
 * A plain stand-in for the maps library's GoogleMap, not the real library: it draws no map.
 * It keeps the camera position, map type and markers it is given, so a run can read them back.
 */
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	private CameraPosition cameraPosition;
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private final List<Marker> markers = new ArrayList<Marker>();

	GoogleMap() {
	}

	public void moveCamera(CameraUpdate update) {
		cameraPosition = update.position;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	/** The last position given to moveCamera, or null before any. */
	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public int getMapType() {
		return mapType;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	/** The markers added so far, oldest first. */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(markers);
	}
}
