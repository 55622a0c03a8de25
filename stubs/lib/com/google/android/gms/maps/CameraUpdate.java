/*
 * A plain stand-in for the maps library's CameraUpdate, not the real library:
 * it carries the camera position that GoogleMap.moveCamera takes over.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}
