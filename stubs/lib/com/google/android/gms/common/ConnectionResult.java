/*
 * A plain stand-in for Google Play services' ConnectionResult, not the real library:
 * only the constants the app reads.
 */
package com.google.android.gms.common;

public class ConnectionResult {

	/** The services are present and usable. */
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
	public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
	public static final int SERVICE_DISABLED = 3;
	public static final int SERVICE_INVALID = 9;

	private ConnectionResult() {
	}
}
