package com.miverex.swaida.places.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * This class contains utility methods related to GooglePlayService.
 *
 */
public class GooglePlayServiceUtility {

	private final static String LOGTAG = "ServiceUtil";

	/**
	 * This method will check whether the GooglePlayService is installed,
	 * enabled and upgraded or not.
	 *
	 * @param context
	 *            pass the current context. If you are calling this method form
	 *            a Activity then just pass the Activity , you don't need to
	 *            pass the getApplicationContext().
	 * @return If the service is updated and available then it will return true
	 *         else it will return false.
	 */
	public static boolean isPlayServiceAvailable(Context context) {

		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(context);
		if (resultCode == ConnectionResult.SUCCESS) {
			Log.i(LOGTAG, "Connected to Service");
			return true;

		} else {

			switch (resultCode) {

			case ConnectionResult.SERVICE_MISSING:
				Log.i(LOGTAG, "Service Missing");
				break;
			case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
				Log.i(LOGTAG, "Update Required");
				break;
			case ConnectionResult.SERVICE_DISABLED:
				Log.i(LOGTAG, "Service Disabled");
				break;
			case ConnectionResult.SERVICE_INVALID:
				Log.i(LOGTAG, "Service Invalid");
				break;
			default:
				Log.i(LOGTAG, "Different Value:" + resultCode);
				break;
			}

		}

		// Any result other than success shows the error dialog when the library can build one, and the
		// method then returns false.
		Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode,
				(Activity) context, 0);
		if (errorDialog != null)
			errorDialog.show();
		return false;

	}
}
