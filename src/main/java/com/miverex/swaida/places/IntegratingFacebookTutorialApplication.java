/*
 * An Application subclass whose onCreate only calls the platform's default setup.
 */
package com.miverex.swaida.places;

import android.app.Application;

public class IntegratingFacebookTutorialApplication extends Application {

	static final String TAG = "MyApp";

	@Override
	public void onCreate() {

		super.onCreate();

	}

}
