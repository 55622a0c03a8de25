/*
 * A plain stand-in for the maps library's BitmapDescriptorFactory, not the real library.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor defaultMarker() {
		return new BitmapDescriptor();
	}
}
