/*
 * A plain stand-in for the maps library's MapView, not the real library: the app only
 * declares a field of this type, so it is an empty view.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	public MapView(Context context) {
		super(context);
	}
}
