/*
 * Drives MainActivity under Robolectric through the inherited harness: each test launches it, taps
 * home-screen views or hands it intents and menu actions, then uses idleUntil to wait until the
 * server's answers have filled the screen. The helper rows opens one home button and waits for
 * that screen's AdapterView to fill. It then compares each row's flattened text with the expected
 * titles and goes back, so every list check also proves that back returns to HomeFragmentCopy.
 * Settings held in SharedData are the state shared between the tests' taps and the home badges.
 */
package com.miverex.swaida.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SearchView;
import android.widget.TextView;

import com.miverex.swaida.places.model.SharedData;
import com.miverex.swaida.places.settings.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The home screen: its buttons and badges, the menu, a place asked for by an intent, and the
 * lists the home opens straight from the server.
 */
public class HomeTest extends AppHarness {

	@Test
	public void eachButtonOpensItsScreenAndBackReturnsHome() {
		// A fixed last known GPS position is set before launch, so the nearby screen, one of the
		// buttons tapped below, has a position to read.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(33.5138);
		here.setLongitude(36.2765);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		MainActivity main = launch();
		// Each entry is a view id and the fragment class that tapping it must show; the loop reads
		// index 0 as an Integer id and index 1 as the class, so every entry must keep that order.
		Object[][] buttons = { { R.id.icon_find_all_120, FindPlacesFragment.class },
				{ R.id.icon_notis_120, NotificationsFragment.class },
				{ R.id.icon_find_cats_120, CategoryFragment.class },
				{ R.id.icon_latest_120, PlacesFragment.class },
				{ R.id.icon_featured_120, FeaturedFragment.class },
				{ R.id.icon_hotdeal_120, WhatsHotFragment.class },
				{ R.id.icon_nearby_256, NearbyFragment.class },
				{ R.id.icon_emergency_numbers_256, AppInfoFragment.class },
				{ R.id.icon_find_streets_120, StreetFragment.class },
				{ R.id.icon_find_buildings_120, BuildingFragment.class } };
		for (Object[] b : buttons) {
			main.findViewById((Integer) b[0]).performClick();
			idle();
			// assertSame on the class demands the exact fragment type, so a subclass of the
			// expected screen would fail.
			assertSame(b[1], shown(main).getClass());
			// Back must pop straight to the home fragment each time, otherwise the next button
			// would be looked up on the wrong screen.
			main.onBackPressed();
			assertTrue(shown(main) instanceof HomeFragmentCopy);
		}
	}

	@Test
	public void badgesShowWhileTheirSettingIsOneUntilTheirScreenOpens() {
		// The SharedData returned by chooseCity is where the test sets and reads the NEWAD and
		// NEWNOTE flags behind the two badges.
		SharedData shd = chooseCity();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// the statistics reset both badges
		idleUntil(() -> shd.getSetting("radio_url") != null);
		MainActivity main = c.get();
		assertEquals(View.GONE, main.findViewById(R.id.icon_alert_new).getVisibility());
		shd.setSetting("NEWAD", "1");
		// The badge is checked only after a pause and resume, the point at which the test expects
		// the flag to be read again.
		c.pause().resume();
		assertEquals(View.VISIBLE, main.findViewById(R.id.icon_alert_new).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.icon_alert_newNoti).getVisibility());

		// Opening the hot deals screen must already have cleared NEWAD to "0" when the click
		// returns; NEWNOTE is set while away, so the return home shows the other badge.
		main.findViewById(R.id.icon_hotdeal_120).performClick();
		assertEquals("0", shd.getSetting("NEWAD"));
		shd.setSetting("NEWNOTE", "1");
		// Returning home re-evaluates both badges: NEWAD is now "0", so its badge hides, and
		// NEWNOTE is "1", so the notifications badge shows.
		main.onBackPressed();
		assertEquals(View.GONE, main.findViewById(R.id.icon_alert_new).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.icon_alert_newNoti).getVisibility());

		main.findViewById(R.id.icon_notis_120).performClick();
		assertEquals("0", shd.getSetting("NEWNOTE"));
		main.onBackPressed();
		assertEquals(View.GONE, main.findViewById(R.id.icon_alert_newNoti).getVisibility());
	}

	@Test
	public void menuSearchesAndOpensTheSettings() {
		MainActivity main = launch();
		Menu menu = shadowOf(main).getOptionsMenu();
		((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("pharmacy", true);
		// setQuery with submit true has fired the SearchView's submit listener, which must have
		// started GlobalSearchActivity with the query under the searchKey extra.
		Intent search = shadowOf(main).getNextStartedActivity();
		assertEquals(GlobalSearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("pharmacy", search.getStringExtra("searchKey"));

		// The settings item is found by its title string rather than by an id, then clicked
		// through the shadow's menu click.
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().toString().equals(main.getString(R.string.settings)))
				shadowOf(main).clickMenuItem(menu.getItem(i).getItemId());
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anIntentWithAListingCodeOpensThatPlace() {
		chooseCity();
		// The lCode extra is given at creation, so the listing's page must be the first screen
		// shown, and back from it must still land on home.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("lCode", "101")).setup();
		MainActivity main = c.get();
		assertTrue(shown(main) instanceof SinglePlaceFragment);
		View screen = main.findViewById(R.id.frame_container);
		idleUntil(() -> texts(screen).contains("Levantine dishes"));
		main.onBackPressed();
		assertTrue(shown(main) instanceof HomeFragmentCopy);

		// while the app runs (a tapped push)
		c.newIntent(new Intent(app, MainActivity.class).putExtra("lCode", "201"));
		// newIntent delivers the second code to the running activity, which must show a new place
		// page and not keep the first one's text.
		assertTrue(shown(main) instanceof SinglePlaceFragment);
		idleUntil(() -> texts(screen).contains("Jasmine Restaurant - Homs"));
	}

	@Test
	public void latestFeaturedAndInfoListWhatTheServerHas() {
		MainActivity main = launch();
		// Titles are listed in the order the server returns them; rows also checks their count, so
		// an extra row fails.
		rows(main, R.id.icon_latest_120, R.id.list, "Jasmine Restaurant - Mezzeh", "Jasmine Restaurant",
				"Al-Shifa Pharmacy", "Orient Hotel", "Old Books Shop");
		rows(main, R.id.icon_featured_120, R.id.server_grid, "Jasmine Restaurant", "Orient Hotel");
		rows(main, R.id.icon_emergency_numbers_256, R.id.list, "Police", "Ambulance", "Fire brigade",
				"Mouwasat Hospital");
	}

	/** Opens the home's screen and checks that its rows hold the titles, in this order. */
	private static void rows(MainActivity main, int button, int listId, String... titles) {
		main.findViewById(button).performClick();
		Fragment screen = shown(main);
		AdapterView<?> list = (AdapterView<?>) screen.getView().findViewById(listId);
		// The adapter is set or filled only after the server answers, so the wait covers both a
		// missing adapter and an empty one.
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertEquals(titles.length, list.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			// getView with a null convertView builds a fresh row, so each row is read
			// independently of what the AdapterView has laid out on screen.
			String row = rowText(list.getAdapter().getView(i, null, list));
			// A title must fill a whole line of the row text, either the first line or one bounded
			// by newlines, so a title "A" does not match a row line "A - B".
			assertTrue(row, row.startsWith(titles[i] + "\n") || row.contains("\n" + titles[i] + "\n"));
		}
		main.onBackPressed();
		assertTrue(shown(main) instanceof HomeFragmentCopy);
	}

	private static String rowText(View v) {
		// Each TextView gives its text plus a newline, and groups join their children depth-first,
		// so a row flattens to one line per TextView in layout order; other views give nothing.
		if (v instanceof TextView)
			return ((TextView) v).getText() + "\n";
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(rowText(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}
}
