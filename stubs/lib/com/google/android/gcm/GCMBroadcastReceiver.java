/*
 * A plain stand-in for the GCM client library's GCMBroadcastReceiver, not the real library:
 * the receiver the manifest declares for the GCM service's RECEIVE and REGISTRATION
 * broadcasts. It hands each one to the app's GCMIntentService (the service of that name in
 * the app's package).
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		service.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
		context.startService(service);
	}
}
