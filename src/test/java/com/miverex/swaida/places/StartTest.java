/*
 * Robolectric tests of the first run, where the welcome screen loads cities from the stub server
 * and stores a language and city, and of the settings screen, which changes those choices, the
 * sound, the server and the saved data. Each test inherits AppHarness's setup: the stub server as
 * HTTP proxy and a cleared service list. The idle and idleUntil helpers run the main looper until
 * server answers arrive. The pick helper makes choices on both screens: it taps a list row, then
 * picks by name in the dialog that row opens.
 */
package com.miverex.swaida.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchRecentSuggestions;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import com.miverex.swaida.places.app.SwaidaPlaces;
import com.miverex.swaida.places.ctrl.SqliteController;
import com.miverex.swaida.places.model.MySuggestionProvider;
import com.miverex.swaida.places.model.SharedData;
import com.miverex.swaida.places.settings.SettingsActivity;
import com.miverex.swaida.places.settings.SettingsDialog;

import java.net.ServerSocket;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The first run (the welcome screen) and the settings screen.
 */
public class StartTest extends AppHarness {

	@Test
	public void firstRunLoadsTheCitiesAndKeepsTheChoice() {
		// No city has been chosen yet, so the launcher is expected to start the welcome screen and
		// finish itself.
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = shadowOf(first).getNextStartedActivity();
		assertEquals(Welcom.class.getName(), next.getComponent().getClassName());
		assertTrue(first.isFinishing());

		Welcom welcom = welcome(next);
		// The four cities the stub server answers with are stored in the local database once the
		// list is shown.
		assertEquals(4, new SqliteController(app).getAllCities().size());
		// a new language starts the welcome screen again, in that language
		pick(welcom, R.id.welcomListView, 0, "English");
		next = shadowOf(welcom).getNextStartedActivity();
		assertEquals(Welcom.class.getName(), next.getComponent().getClassName());
		// The restarted welcome screen loads its cities again, so it is waited for before the city
		// row is used.
		welcom = welcome(next);
		// Row 0 of the welcome list is the language and row 1 the city, in both picks here.
		pick(welcom, R.id.welcomListView, 1, "Homs");
		assertTrue(texts(welcom.findViewById(R.id.welcomListView)).contains("Homs"));

		// Apply stores the choice: Homs becomes city key "2" and the first load is marked done.
		welcom.findViewById(R.id.Apply).performClick();
		SharedData shd = new SharedData(app);
		assertFalse(shd.isFirstLoad());
		assertEquals("en", shd.getLanguageKey());
		assertEquals("2", shd.getCityKey());
		assertEquals("Homs", shd.getCity());
		next = shadowOf(welcom).getNextStartedActivity();
		// The intent Apply started is run as it is, to check that the launcher now opens at the
		// home fragment.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertTrue(shown(main) instanceof HomeFragmentCopy);
	}

	@Test
	public void aCityFoundFromTheLocationIsTheFirstChoice() {
		// A city name kept under gps_city should already be the selected city, so Apply alone
		// stores its key and no toast is shown.
		new SharedData(app).setSetting("gps_city", "حمص");
		Welcom welcom = welcome(new Intent(app, Welcom.class));
		assertTrue(texts(welcom.findViewById(R.id.welcomListView)).contains("حمص"));
		assertNull(ShadowToast.getLatestToast());
		welcom.findViewById(R.id.Apply).performClick();
		assertEquals("2", new SharedData(app).getCityKey());
	}

	@Test
	public void welcomeOffersRetryWhileTheServerIsDown() throws Exception {
		int closed;
		// The port was free a moment ago and its socket is closed, so requests through it are
		// refused while the welcome screen loads.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		System.setProperty("http.proxyPort", String.valueOf(closed));
		Welcom welcom = Robolectric.buildActivity(Welcom.class).setup().get();
		View retry = welcom.findViewById(R.id.welcome_retry);
		ListView list = (ListView) welcom.findViewById(R.id.welcomListView);
		idleUntil(() -> retry.getVisibility() == View.VISIBLE);
		assertNull(list.getAdapter());
		assertFalse(welcom.findViewById(R.id.Apply).isEnabled());

		// Pointing the proxy back at the stub server lets the retry succeed.
		server.useAsHttpProxy();
		retry.performClick();
		idleUntil(() -> list.getAdapter() != null);
		assertEquals(View.GONE, retry.getVisibility());
		// The two rows are language and city, and Apply is enabled only once they are there.
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(welcom.findViewById(R.id.Apply).isEnabled());
	}

	@Test
	public void settingsChangeSoundServerHistoryFavouritesCityAndLanguage() {
		// chooseCity sets no city name, so one is set here, and three cities are written to the
		// database so the settings dialog has choices without the server.
		SharedData shd = chooseCity();
		shd.setCity("Damascus");
		SqliteController db = new SqliteController(app);
		String[] ar = { "دمشق", "حمص", "اللاذقية" }, en = { "Damascus", "Homs", "Latakia" };
		for (int i = 0; i < 3; i++) {
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("cityKey", String.valueOf(i + 1));
			row.put("cityNameAr", ar[i]);
			row.put("cityNameEn", en[i]);
			db.insertCity(row, app);
		}
		db.makeCityDefault("1");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		String rows = texts(settings.findViewById(R.id.settingsListView));
		assertTrue(rows, rows.contains("English") && rows.contains("Damascus"));

		settings.findViewById(R.id.toggleButton1).performClick();
		assertFalse(shd.getNotification_sound());

		// off the global server, a network in "sy" uses its local server
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("sy");
		// Turning the global server off rewrites the static URLs in SwaidaPlaces for the network's
		// country; turning it on again restores the global host.
		settings.findViewById(R.id.toggleButton2).performClick();
		assertFalse(shd.getGlobalServer());
		assertEquals("http://sy.city-directory.example/dir/dir_api_ver_200.php?", SwaidaPlaces.API_CITIES_URL);
		assertEquals("http://sy.city-directory.example/dir/statistics_json.html", SwaidaPlaces.API_STATISTICS_URL);
		assertEquals("http://sy.city-directory.example/dir/images/link_types", SwaidaPlaces.API_RESOURCE_URL);
		settings.findViewById(R.id.toggleButton2).performClick();
		assertTrue(shd.getGlobalServer());
		assertEquals("http://www.city-directory.example/dir/dir_api_ver_200.php?", SwaidaPlaces.API_LISTINGS_ABSTRACT_URL);

		new SearchRecentSuggestions(app, MySuggestionProvider.AUTHORITY, MySuggestionProvider.MODE)
				.saveRecentQuery("pharmacy", null);
		// The query is saved off the main thread, so the count is polled until the row appears.
		idleUntil(() -> suggestions() == 1);
		settings.findViewById(R.id.clearButton).performClick();
		// Each clear button asks first; the positive button confirms, and idle lets the clearing
		// finish.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, suggestions());

		shd.setFavorites("101");
		settings.findViewById(R.id.clearFavButton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(shd.getFavorites().isEmpty());

		// A new city stores its key and name, then restarts MainActivity and finishes the settings
		// screen.
		pick(settings, R.id.settingsListView, 1, "Homs");
		assertEquals("2", shd.getCityKey());
		assertEquals("Homs", shd.getCity());
		assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertTrue(settings.isFinishing());

		// the city's name follows the new language
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		pick(settings, R.id.settingsListView, 0, "العربية");
		assertEquals("ar", shd.getLanguageKey());
		assertEquals("حمص", shd.getCity());
		assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	/** Taps settings row `row`, then the dialog's row named `name`. */
	private static void pick(Activity activity, int listId, int row, String name) {
		ListView list = (ListView) activity.findViewById(listId);
		// The row's view is taken from the adapter, because performItemClick needs a view and the
		// rows may not be laid out.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		// The dialog fragment is added in a transaction; running the pending ones lets the
		// "dialog" tag be found at once.
		activity.getFragmentManager().executePendingTransactions();
		DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
		ListView choices = (ListView) dialog.getDialog().findViewById(R.id.dialogListView);
		for (int i = 0; i < choices.getCount(); i++) {
			if (((SettingsDialog.DialogItems) choices.getAdapter().getItem(i)).getName().equals(name)) {
				choices.performItemClick(choices.getAdapter().getView(i, null, choices), i, i);
				// Idle lets the choice's saving, and any restart it starts, happen before the
				// caller checks them.
				idle();
				return;
			}
		}
		throw new AssertionError(name + " is not offered");
	}

	private int suggestions() {
		// Counts the rows the suggestion provider holds, closing the cursor even when getCount
		// throws.
		Cursor c = app.getContentResolver().query(
				Uri.parse("content://" + MySuggestionProvider.AUTHORITY + "/suggestions"), null, null, null, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}
}
