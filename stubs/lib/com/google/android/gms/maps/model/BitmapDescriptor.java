/*
 * A plain stand-in for the maps library's BitmapDescriptor, not the real library: a marker icon, with no image.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
