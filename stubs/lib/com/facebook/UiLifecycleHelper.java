/*
 * A plain stand-in for the Facebook SDK's UiLifecycleHelper, not the real library:
 * there is no Facebook session here, so it keeps its activity and does nothing else.
 * The app passes no callback (null), so the callback is taken as any object and never called.
 */
package com.facebook;

import android.app.Activity;

public class UiLifecycleHelper {

	private final Activity activity;

	public UiLifecycleHelper(Activity activity, Object callback) {
		this.activity = activity;
	}
}
