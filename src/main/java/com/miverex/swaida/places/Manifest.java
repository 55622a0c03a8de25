/*
 * Holds permission-name string constants in a nested permission class, laid out like Android's
 * generated Manifest class.
 */
package com.miverex.swaida.places;

final public class Manifest {
	public final static class permission {
		public final static String C2D_MESSAGE =
				"com.miverex.swaida.places.permission.C2D_MESSAGE";
		public final static String MAPS_RECEIVE =
				"com.myapp.android.locationapi.maps.permission.MAPS_RECEIVE";
	}
}
