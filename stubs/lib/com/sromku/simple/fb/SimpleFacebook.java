/*
 * A plain stand-in for the simple-facebook library's SimpleFacebook, not the real library:
 * it answers as a device without the Facebook app, so every publish fails.
 */
package com.sromku.simple.fb;

import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnPublishListener;

public class SimpleFacebook {

	private static final SimpleFacebook INSTANCE = new SimpleFacebook();

	private SimpleFacebook() {
	}

	public static SimpleFacebook getInstance() {
		return INSTANCE;
	}

	public void publish(Feed feed, boolean withDialog, OnPublishListener listener) {
		if (listener != null)
			listener.onFail("The Facebook app is not installed");
	}
}
