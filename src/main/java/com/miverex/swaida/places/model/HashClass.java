package com.miverex.swaida.places.model;

import com.miverex.swaida.places.NearbyFragment;

/**
 * MD5 of a string as lowercase hex, used to sign the requests to the places server.
 */
public class HashClass {

	public HashClass() {
	}

	/**
	 * The same hash as NearbyFragment.md5.
	 */
	public String md5(final String s) {
		return NearbyFragment.md5(s);
	}
}
