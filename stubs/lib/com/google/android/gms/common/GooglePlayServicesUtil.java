/*
 * A plain stand-in for Google Play services' GooglePlayServicesUtil, not the real library:
 * it answers as a device that has the services, and its error dialog is a plain Dialog.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		Dialog dialog = new Dialog(activity);
		dialog.setTitle("Services error " + errorCode);
		return dialog;
	}
}
