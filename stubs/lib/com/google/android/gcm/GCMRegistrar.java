/*
 * A plain stand-in for the GCM client library's GCMRegistrar, not the real library. The GCM
 * service is a server that can't be had here: register() answers as that service would, with a
 * REGISTRATION broadcast to the app carrying an id made for this device. The id the app
 * registered with is kept in the app's preferences until it unregisters.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** The id this device is registered with, or "" when it is not registered. */
	public static String getRegistrationId(Context context) {
		return preferences(context).getString(PROPERTY_REG_ID, "");
	}

	/** Asks the GCM service for a registration id for the senders. */
	public static void register(Context context, String... senderIds) {
		Intent answer = new Intent(GCMBaseIntentService.ACTION_REGISTRATION)
				.setPackage(context.getPackageName())
				.putExtra("registration_id", UUID.randomUUID().toString());
		context.sendBroadcast(answer);
	}

	/** Kept by GCMBaseIntentService before it calls onRegistered ("" on onUnregistered). */
	static void setRegistrationId(Context context, String regId) {
		preferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
