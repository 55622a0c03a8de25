/*
 * A plain stand-in for the maps library's OnMapReadyCallback, not the real library.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

	void onMapReady(GoogleMap map);
}
