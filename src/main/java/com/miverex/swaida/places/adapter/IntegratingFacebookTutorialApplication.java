/*
 * Application subclass whose onCreate only calls the superclass, plus a log tag constant.
 */
package com.miverex.swaida.places.adapter;

import android.app.Application;

public class IntegratingFacebookTutorialApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
	}
	static final String TAG = "MyApp";
}
