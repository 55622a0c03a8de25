/*
 * A plain stand-in for Google Play services' ConnectionResult, not the real library:
 * only the constant the app reads.
 */
package com.google.android.gms.common;

public class ConnectionResult {

	/** The services are present and usable. */
	public static final int SUCCESS = 0;

	private ConnectionResult() {
	}
}
