/*
 * Exercises the app's push handling under Robolectric through two entry points: gcm() delivers GCM
 * intents and waits for the handling service to stop itself, while broadcast() sends a JSON array
 * in the "data" extra to the app's own RECEIVE action. Each test then reads the effects from three
 * places: SharedData settings (badges, flags), the shadow NotificationManager, and the next
 * started activity. The push() and receiverPush() builders produce one-entry payloads with
 * single-quoted JSON keys. Tests vary notification_type, app_action and NOTIFICATION_ID to pick
 * the behaviour under test. The registration and statistics tests poll the harness's test server
 * until the app's asynchronous requests land.
 */
package com.miverex.swaida.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.miverex.swaida.places.model.SharedData;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Pushes (GCMIntentService, CustomNotifyReceiver), the ads they open, the device registration
 * and the statistics.
 */
public class PushTest extends AppHarness {

	/**
	 * GCM message action used both by push() payloads and by the deleted-messages intent;
	 * registration uses a different action.
	 */
	private static final String GCM_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	/**
	 * Action the app's own receiver handles; the malformed test shows that a valid payload on
	 * another action changes nothing.
	 */
	private static final String RECEIVE = "com.miverex.swaida.places.RECEIVE";
	/**
	 * Written into every push() payload as aynaAdImageUrl and expected unchanged in the AdActivity
	 * intent; adsOpenTheirPlaceInTheMainScreen also loads it as the ad picture.
	 */
	private static final String AD_IMAGE = "http://www.city-directory.example/dir/images/ad-101.png";

	@Test
	public void theStartRegistersTheDeviceOnceAndAnUnregistrationRemovesIt() {
		launch();
		// Registration is asynchronous, and GCMRegistrar returns an empty id until it completes,
		// so the test polls instead of reading once.
		idleUntil(() -> !GCMRegistrar.getRegistrationId(app).equals(""));
		String regId = GCMRegistrar.getRegistrationId(app);
		// The server record appears only after the id is stored locally, so a second wait is
		// needed before reading it.
		idleUntil(() -> server.registrations().containsKey(regId));
		Map<String, String> device = server.registrations().get(regId);
		// The server keeps the city code and language the app sent along with the id.
		assertEquals("1", device.get("cityCode"));
		assertEquals("en", device.get("lang"));

		// a kept id is not registered again
		int started = services.size(), registered = server.registrations().size();
		launch();
		// An unchanged services count proves that no registration service was even started, not
		// only that the server skipped a duplicate.
		assertEquals(started, services.size());
		assertEquals(registered, server.registrations().size());

		// A REGISTRATION intent with the "unregistered" extra is GCM's unregistration callback;
		// both the server record and the locally stored id must go.
		gcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", regId));
		idleUntil(() -> !server.registrations().containsKey(regId));
		assertEquals("", GCMRegistrar.getRegistrationId(app));
	}

	@Test
	public void gcmPushesSetBadgesPostNotificationsOpenAdsAndChangeSettings() {
		SharedData shd = chooseCity();
		ShadowNotificationManager shade = shade();
		// Type AD with sound "notify" and id 11: it sets the NEWAD badge to "1" and posts under id
		// 11 with the payload's title and text; the content intent carries lCode "101".
		gcm(push("AD", 0, "Half price", "Two for one", 11, "notify", AD_IMAGE));
		assertEquals("1", shd.getSetting("NEWAD"));
		Notification n = shade.getNotification(11);
		assertEquals("Half price", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Two for one", n.extras.getString(Notification.EXTRA_TEXT));
		// The sound is a resource URI ending in the raw id, so "notify" maps to R.raw.ding here.
		assertTrue(n.sound.toString().endsWith("/" + R.raw.ding));
		assertEquals("101", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("lCode"));

		// with the sound switched off in the settings a push does not ding
		shd.setNotification_sound(false);
		gcm(push("MSG", 0, "News", "Open late", 12, "notify", ""));
		assertEquals("1", shd.getSetting("NEWNOTE"));
		// With sound off the notification still carries a sound, alert_peculiar, instead of ding.
		assertTrue(shade.getNotification(12).sound.toString().endsWith("/" + R.raw.alert_peculiar));

		// AYNAAD starts AdActivity directly with the image URL and link from the payload and posts
		// no notification.
		gcm(push("AYNAAD", 0, "Ad", "Ad text", 13, "notify", ""));
		Intent ad = shadowOf(app).getNextStartedActivity();
		assertEquals(AdActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals(AD_IMAGE, ad.getStringExtra("aynaAdImageUrl"));
		assertEquals("101", ad.getStringExtra("aynaAdLink"));
		assertNull(shade.getNotification(13));

		gcm(push("TEXTAD", 0, "Tonight", "Live music", 14, "notify", ""));
		Intent text = shadowOf(app).getNextStartedActivity();
		assertEquals(TextAdActivity.class.getName(), text.getComponent().getClassName());
		assertEquals("Tonight", text.getStringExtra("msgTitle"));
		assertEquals("Live music", text.getStringExtra("msgText"));
		// For TEXTAD, app_action picks the effect. 2 stores msg under the setting named by title
		// ("message"). 3 with "0" turns the global server off. 4 stores msg as stop_app. 1 sets
		// first load. None of these posts a notification under 14.
		gcm(push("TEXTAD", 2, "message", "Welcome back", 14, "", ""));
		assertEquals("Welcome back", shd.getSetting("message"));
		gcm(push("TEXTAD", 3, "", "0", 14, "", ""));
		assertFalse(shd.getGlobalServer());
		gcm(push("TEXTAD", 4, "", "1", 14, "", ""));
		assertEquals("1", shd.getSetting("stop_app"));
		gcm(push("TEXTAD", 1, "", "", 14, "", ""));
		assertTrue(shd.isFirstLoad());
		assertNull(shade.getNotification(14));

		// Both values are reset first, so that setting them again can only come from the
		// UPDATESETTINGS push.
		shd.setFirstLoad(false);
		shd.setSetting("NEWNOTE", "0");
		gcm(push("UPDATESETTINGS", 0, "Update", "New settings", 15, "update", ""));
		assertEquals("1", shd.getSetting("NEWNOTE"));
		assertTrue(shd.isFirstLoad());
		assertEquals("New settings", shade.getNotification(15).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void gcmDeletedMessagesPostACount() {
		// A deleted_messages intent carries no data entry; total_deleted "3" becomes the ticker
		// text of notification 0.
		gcm(new Intent(GCM_RECEIVE).putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3"));
		assertEquals("The server deleted 3 messages.", shade().getNotification(0).tickerText.toString());
	}

	@Test
	public void receiverPushesSetBadgesPostNotificationsAndOpenAds() {
		SharedData shd = chooseCity();
		// without a sound or a type, a push is posted with the plain sound
		broadcast(RECEIVE, "[{'title':'Deal','msg':'Doors open','header':'News','msgId':9,'NOTIFICATION_ID':20}]");
		Notification plain = shade().getNotification(20);
		assertEquals("Doors open", plain.extras.getString(Notification.EXTRA_TEXT));
		assertTrue(plain.sound.toString().endsWith("/" + R.raw.alert_peculiar));

		// Here the title comes from "header" ("News"), not from "title" ("Deal"), as the
		// assertions below show.
		broadcast(RECEIVE, receiverPush("MSG", 21));
		assertEquals("1", shd.getSetting("NEWNOTE"));
		Notification n = shade().getNotification(21);
		assertEquals("News", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Open late", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("101", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("lCode"));

		broadcast(RECEIVE, receiverPush("AD", 22));
		assertEquals("1", shd.getSetting("NEWAD"));

		broadcast(RECEIVE, receiverPush("AYNAAD", 23));
		Intent ad = shadowOf(app).getNextStartedActivity();
		assertEquals(AdActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals("101", ad.getStringExtra("aynaAdLink"));
		assertNull(shade().getNotification(23));
	}

	@Test
	public void malformedOrIncompletePushesPostNothing() {
		SharedData shd = chooseCity();
		// Preset to "0" so that the final check proves no AD entry was processed by any of the
		// four sends.
		shd.setSetting("NEWAD", "0");
		gcm(new Intent(GCM_RECEIVE).putExtra("data", "not json"));
		// every key is needed: an entry without msgId is dropped
		gcm(new Intent(GCM_RECEIVE).putExtra("data", push("AD", 0, "Half price", "Two for one", 11, "notify", "")
				.getStringExtra("data").replace("'msgId':7,", "")));
		broadcast(RECEIVE, "not json");
		// A well-formed AD payload, but on a different action.
		broadcast("com.miverex.swaida.places.DISPLAY_MESSAGE", receiverPush("AD", 22));
		assertTrue(shade().getAllNotifications().isEmpty());
		assertEquals("0", shd.getSetting("NEWAD"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void adsOpenTheirPlaceInTheMainScreen() {
		// Built directly with the extras an AYNAAD push puts on its intent.
		Activity ad = Robolectric.buildActivity(AdActivity.class, new Intent(app, AdActivity.class)
				.putExtra("aynaAdImageUrl", AD_IMAGE)
				.putExtra("aynaAdLink", "101").putExtra("msgText", "Two for one")).setup().get();
		ImageView picture = (ImageView) ad.findViewById(R.id.ad_image);
		// Picasso hands its pictures over in batches, 200 ms apart on the paused clock
		idleUntil(() -> {
			// Each poll advances the paused main looper by 200 ms so that queued image deliveries
			// run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			// The test treats FIT_CENTER on the image view as the sign that the picture has been
			// applied.
			return picture.getScaleType() == ImageView.ScaleType.FIT_CENTER;
		});
		assertEquals("Two for one", ((TextView) ad.findViewById(R.id.ad_text)).getText().toString());
		// The open button starts MainActivity with lCode taken from aynaAdLink and finishes the
		// ad.
		ad.findViewById(R.id.open_ad).performClick();
		Intent open = shadowOf(ad).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("101", open.getStringExtra("lCode"));
		assertTrue(ad.isFinishing());

		// a text ad shows its title and text; it has no open button, only close
		Activity text = Robolectric.buildActivity(TextAdActivity.class, new Intent(app, TextAdActivity.class)
				.putExtra("msgTitle", "Tonight").putExtra("msgText", "Live music")
				.putExtra("aynaAdLink", "101").putExtra("aynaAdImageUrl", "")).setup().get();
		// texts() gathers the displayed text of the whole view tree, so the check does not depend
		// on which views hold title and text.
		String shown = texts(text.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Tonight") && shown.contains("Live music"));
		assertEquals(View.GONE, text.findViewById(R.id.open_ad).getVisibility());
		text.findViewById(R.id.close_ad).performClick();
		assertTrue(text.isFinishing());

		// without a text, or without any extras, it shows what it has
		text = Robolectric.buildActivity(TextAdActivity.class, new Intent(app, TextAdActivity.class)
				.putExtra("msgTitle", "Tonight")).setup().get();
		assertTrue(texts(text.getWindow().getDecorView()).contains("Tonight"));
		// With no extras at all, the test only requires that setup completes.
		Robolectric.buildActivity(TextAdActivity.class, new Intent(app, TextAdActivity.class)).setup();
	}

	@Test
	public void statisticsGoIntoTheSettings() {
		SharedData shd = chooseCity();
		// Preset to "1" so that the reset to "0" after launch is observable.
		shd.setSetting("NEWAD", "1");
		launch();
		// The test treats radio_url as the sign that the statistics response has been stored, then
		// reads the other values.
		idleUntil(() -> shd.getSetting("radio_url") != null);
		assertEquals("6", shd.getSetting("category_count"));
		assertEquals("5", shd.getSetting("hotDeals_count"));
		assertEquals("50", shd.getSetting("max_total_items_for_search_results"));
		assertEquals("5", shd.getSetting("items_in_page_for_search_results"));
		assertEquals("http://www.city-directory.example/dir/radio/live.mp3", shd.getSetting("radio_url"));
		assertEquals("0", shd.getSetting("NEWAD"));
	}

	/** A push as GCMIntentService.onMessage reads it: one entry with every key. */
	private static Intent push(String type, int action, String title, String msg, int id, String sound, String picture) {
		// One-entry payload. lCode and aynaAdLink are fixed at "101" and msgId at 7;
		// malformedOrIncompletePushesPostNothing removes the exact text "'msgId':7,". For example,
		// push("AD", 0, t, m, 11, "notify", "") yields notification_type AD, app_action 0,
		// NOTIFICATION_ID 11 and an empty bigPicture.
		return new Intent(GCM_RECEIVE).putExtra("data", String.format("[{'title':'%s','msg':'%s','app_action':%d,"
				+ "'lCode':'101','aynaAdImageUrl':'%s','aynaAdLink':'101','sound':'%s','msgId':7,'NOTIFICATION_ID':%d,"
				+ "'notification_type':'%s','bigPicture':'%s'}]", title, msg, action, AD_IMAGE, sound, id, type, picture));
	}

	/** A push as CustomNotifyReceiver reads it. */
	private static String receiverPush(String type, int id) {
		// Unlike push(), this uses big_picture and adds header, with sound "notify" and msgId 8.
		return "[{'title':'Deal','msg':'Open late','header':'News','lCode':'101','aynaAdImageUrl':'','aynaAdLink':'101',"
				+ "'sound':'notify','msgId':8,'NOTIFICATION_ID':" + id + ",'notification_type':'" + type + "','big_picture':''}]";
	}

	/** Sends the intent to the app as the GCM service does, and waits for GCMIntentService to handle it. */
	private void gcm(Intent intent) {
		// The count is taken before sending, so the wait watches the service created by this
		// intent at index started.
		int started = services.size();
		// setPackage limits delivery to the app itself.
		app.sendBroadcast(intent.setPackage(app.getPackageName()));
		// Done only when a new service exists and has called stopSelf, meaning the intent was
		// fully handled.
		idleUntil(() -> services.size() > started && shadowOf(services.get(started).get()).isStoppedBySelf());
	}

	private void broadcast(String action, String data) {
		// Receiver effects happen on the main looper, so idling once is enough.
		app.sendBroadcast(new Intent(action).putExtra("data", data));
		idle();
	}

	private ShadowNotificationManager shade() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}
}
