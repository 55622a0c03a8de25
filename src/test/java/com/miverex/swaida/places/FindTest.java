/*
 * Drives the app's Find, name-list, paged places and nearby screens against the stub places server
 * from AppHarness, opening each screen by its code through MainActivity.getDisplayView. The
 * private helpers read back what the list adapters render, one line per row, and tap and
 * scrollToEnd act for the user. Some tests build the adapters directly on hand-made rows to check
 * phone numbers and filtering in isolation. NearbyFragment's page sizes and
 * FindPlacesFragment.savedSearchQuery are static, so they are reset before each test. A test must
 * launch before it opens a screen, and it reads a places list only through places, which waits for
 * the server's answer.
 */
package com.miverex.swaida.places;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.miverex.swaida.places.adapter.CustomListAdapter;
import com.miverex.swaida.places.adapter.CustomListBuildingAdapter;
import com.miverex.swaida.places.adapter.CustomListCategoryAdapter;
import com.miverex.swaida.places.adapter.CustomListStreetAdapter;
import com.miverex.swaida.places.ctrl.SqliteController;
import com.miverex.swaida.places.model.CatListing;
import com.miverex.swaida.places.model.Listing;
import com.miverex.swaida.places.model.SharedData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Finding places: by text, category, street and building, the paged places list, nearby places.
 */
public class FindTest extends AppHarness {

	/**
	 * Static values set during one test would otherwise carry into the next, so each test starts
	 * with pages of 20, at most 210 items and no saved query.
	 */
	@Before
	public void resetStatics() {
		NearbyFragment.ITEMS_IN_PAGE = 20;
		NearbyFragment.MAX_TOTAL_ITEMS = 210;
		FindPlacesFragment.savedSearchQuery = "";
	}

	/** The server's cities, stored as the welcome screen stores them. */
	static void storeCities(Context app) {
		SqliteController db = new SqliteController(app);
		// The first character is the city key and the rest is used as both the Arabic and English
		// name; for example "2Homs" gives key "2" and name "Homs". This split only works while
		// every key is a single digit.
		for (String c : new String[] { "0All cities", "1Damascus", "2Homs", "3Latakia" }) {
			HashMap<String, String> v = new HashMap<String, String>();
			v.put("cityKey", c.substring(0, 1));
			v.put("cityNameAr", c.substring(1));
			v.put("cityNameEn", c.substring(1));
			db.insertCity(v, app);
		}
	}

	/** All cities chosen. */
	private MainActivity launchAllCities() {
		storeCities(app);
		// chooseCity stores city 1, and the key is then overwritten with "0" for all cities; this
		// must happen before the activity is built, or it would start with city 1.
		chooseCity().setCityKey("0");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return main;
	}

	private static ListView list(MainActivity main) {
		return (ListView) shown(main).getView().findViewById(R.id.list);
	}

	/** The text of view id in each row, one line a row. */
	private static String column(ListView lv, int id) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getCount(); i++)
			sb.append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText()).append('\n');
		return sb.toString();
	}

	/** The titles of the places list shown, once its answer arrived. */
	private static String places(MainActivity main) {
		View v = shown(main).getView();
		ListView lv = (ListView) v.findViewById(R.id.list);
		View empty = v.findViewById(R.id.empty);
		// Waiting for the empty view as well means a search with no results returns "" instead of
		// timing out.
		idleUntil(() -> lv.getCount() > 0 || empty.getVisibility() == View.VISIBLE);
		return column(lv, R.id.title);
	}

	/** A name list: each row's name, after its city header where it has one. */
	private static String names(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			TextView header = (TextView) row.findViewById(R.id.separator);
			// Only the first row of each city shows its header, which gives output such as "[Homs]
			// Hadara Street, Quwatli Street, ".
			if (header.getVisibility() == View.VISIBLE)
				sb.append('[').append(header.getText()).append("] ");
			sb.append(((TextView) row.findViewById(R.id.category)).getText()).append(", ");
		}
		return sb.toString();
	}

	private static void tap(ListView lv, int i) {
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
	}

	/** The user scrolls to the last row and lets go. */
	private static void scrollToEnd(ListView lv) {
		// The selection is moved to the last row, and the looper is run so the list settles there.
		// The list's own scroll listener is then read from ListView's mOnScrollListener field and
		// told the scroll went idle, which is what makes the paged list fetch its next page.
		lv.setSelection(lv.getCount() - 1);
		idle();
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(lv, "mOnScrollListener");
		l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void findByTextAndTheFindButtons() {
		MainActivity main = launch();
		// Screen code 11 is the Find screen, which holds the searchBox and the search buttons.
		main.getDisplayView(11);
		View find = shown(main).getView();
		((EditText) find.findViewById(R.id.searchBox)).setText("pharmacy");
		find.findViewById(R.id.button2).performClick();
		assertEquals("Al-Shifa Pharmacy\n", places(main));

		// The two arrays are paired by index. Each pass goes back to Find, checks that the typed
		// query survived the trip, then checks that the button opens its screen.
		int[] buttons = { R.id.searchClick1, R.id.searchStreetClick, R.id.searchBuildingClick };
		Class<?>[] screens = { CategoryFragment.class, StreetFragment.class, BuildingFragment.class };
		for (int i = 0; i < buttons.length; i++) {
			main.onBackPressed();
			find = shown(main).getView();
			assertEquals("pharmacy", ((EditText) find.findViewById(R.id.searchBox)).getText().toString());
			find.findViewById(buttons[i]).performClick();
			assertEquals(screens[i], shown(main).getClass());
		}
		main.onBackPressed();
		shown(main).getView().findViewById(R.id.searchQRClick2).performClick();
		// The QR button starts CameraScanActivity for a result with request code 0.
		ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(CameraScanActivity.class.getName(), scan.intent.getComponent().getClassName());
		assertEquals(0, scan.requestCode);
	}

	@Test
	public void placesListPagesByTheServersPageSizeFromTheFirstRunAndOpensRegisteredPlaces() {
		// On a fresh install no city is chosen, so the first MainActivity starts the welcome
		// screen. Apply with no city picked chooses all cities, and the intent it starts opens the
		// real MainActivity.
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		Welcom welcom = welcome(shadowOf(first).getNextStartedActivity());
		welcom.findViewById(R.id.Apply).performClick(); // all cities
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(welcom).getNextStartedActivity()).setup().get();
		main.getDisplayView(11);
		shown(main).getView().findViewById(R.id.button2).performClick();
		ListView lv = list(main);
		// The first page holds 5 rows, and the server's page-size setting must already be stored.
		// With that size, two scrolls give 10 rows, then 12, because the last page holds only two.
		idleUntil(() -> lv.getCount() == 5 && new SharedData(app).getSetting("items_in_page_for_search_results") != null);
		scrollToEnd(lv);
		idleUntil(() -> lv.getCount() == 10);
		scrollToEnd(lv);
		idleUntil(() -> lv.getCount() == 12);
		// The codes follow the server's order, not numeric order.
		assertEquals("101\n301\n104\n203\n202\n302\n102\n303\n103\n201\n204\n105\n", column(lv, R.id.listing_code));

		// Row 11 (code 105) is not registered, so it only toasts and the list stays shown. Row 0
		// opens SinglePlaceFragment, whose static listing becomes 101 once loaded.
		tap(lv, 11);
		assertEquals(app.getString(R.string.listing_not_registered), ShadowToast.getTextOfLatestToast());
		assertTrue(shown(main) instanceof PlacesFragment);
		tap(lv, 0);
		assertTrue(shown(main) instanceof SinglePlaceFragment);
		idleUntil(() -> SinglePlaceFragment.listing != null && "101".equals(SinglePlaceFragment.listing.getLCode()));
	}

	@Test
	public void nearbyListsPlacesNearestFirstWithDistances() {
		MainActivity main = launch();
		main.getDisplayView(17);
		// With no last known location, screen 17 toasts and the home screen stays.
		assertEquals(app.getString(R.string.cannotLoadLocation), ShadowToast.getTextOfLatestToast());
		assertTrue(shown(main) instanceof HomeFragmentCopy);

		// Distances under 1 km are shown in metres and larger ones in Km with three decimals, as
		// in "387 m" and "5.219 Km".
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(33.5120);
		here.setLongitude(36.2950);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		main.getDisplayView(17);
		ListView lv = list(main);
		assertEquals("Jasmine Restaurant\nOrient Hotel\nOld Books Shop\nJasmine Restaurant - Mezzeh\n", places(main));
		assertEquals("300 m\n387 m\n985 m\n5.219 Km\n", column(lv, R.id.distance));
	}

	/**
	 * Shared flow for the three name screens. All cities are chosen so that city headers show.
	 * Typing into txtInputSearch narrows the rows at once without idling, then the first remaining
	 * row is tapped and the places it opens are compared.
	 */
	private void nameList(int screen, String all, String filter, String filtered, String places) {
		MainActivity main = launchAllCities();
		main.getDisplayView(screen);
		ListView lv = list(main);
		idleUntil(() -> lv.getCount() > 0);
		assertEquals(all, names(lv));
		((EditText) shown(main).getView().findViewById(R.id.txtInputSearch)).setText(filter);
		assertEquals(filtered, names(lv));
		tap(lv, 0);
		assertEquals(places, places(main));
	}

	@Test
	public void streetsListFilterAndOpenTheirPlaces() {
		nameList(31, "[Damascus] Baghdad Street, Mezzeh Highway, Victoria Street, [Homs] Hadara Street, Quwatli Street, "
				+ "[Latakia] Corniche Street, Port Street, ", "baghdad", "[Damascus] Baghdad Street, ",
				"Jasmine Restaurant\nAl-Shifa Pharmacy\nOld Books Shop\n");
	}

	@Test
	public void buildingsListFilterAndOpenTheirPlaces() {
		nameList(32, "[Damascus] Al-Nour Tower, Orient Building, [Homs] Clock Building, Hayat Building, [Latakia] Marina Complex, ",
				"HAYAT", "[Homs] Hayat Building, ", "Al-Hayat Pharmacy\n");
	}

	@Test
	public void categoriesListFilterAndOpenTheirPlaces() {
		// Categories show no city headers, so a name such as Pharmacies appears once for each city
		// that has it.
		nameList(13, "Bookshops, Hotels, Pharmacies, Restaurants, Cafes, Hospitals, Pharmacies, Restaurants, Cafes, Hotels, Restaurants, ",
				"pharm", "Pharmacies, Pharmacies, ", "Al-Shifa Pharmacy\nAl-Hayat Pharmacy\n");
	}

	@Test
	public void aStreetOrBuildingTappedEarlierDoesNotNarrowTheNextListOrSearch() {
		MainActivity main = launch();
		main.getDisplayView(11);
		int[] buttons = { R.id.searchStreetClick, R.id.searchBuildingClick, R.id.searchStreetClick };
		// Rows are paired with buttons by index. After each tap, two backs leave the places list
		// and then the name list, which returns to Find. The next list and the final search must
		// then show their full results, unnarrowed by the earlier tap.
		int[] rows = { 2, 0, 0 };
		String[] found = { "Orient Hotel\n", "Jasmine Restaurant\nAl-Shifa Pharmacy\n",
				"Jasmine Restaurant\nAl-Shifa Pharmacy\nOld Books Shop\n" };
		for (int i = 0; i < buttons.length; i++) {
			shown(main).getView().findViewById(buttons[i]).performClick();
			ListView names = list(main);
			idleUntil(() -> names.getCount() > 0);
			tap(names, rows[i]);
			assertEquals(found[i], places(main));
			main.onBackPressed();
			main.onBackPressed();
		}
		// nor a search from Find
		((EditText) shown(main).getView().findViewById(R.id.searchBox)).setText("hotel");
		shown(main).getView().findViewById(R.id.button2).performClick();
		assertEquals("Orient Hotel\n", places(main));
	}

	@Test
	public void phoneNumbersGetTheCityCodeAndOnlyRegisteredPlacesCanBeCalled() {
		MainActivity main = launch();
		List<Listing> listings = new ArrayList<Listing>();
		// city code, phone, status
		for (String r : new String[] { "1:2231111-2231112:1", "1:0312456789:1", "1:+963 11 2345678:1", "3:412345:0" }) {
			Listing l = new Listing();
			l.setCityCode(r.split(":")[0]);
			l.setPhone(r.split(":")[1]);
			l.setStatus(r.split(":")[2]);
			l.setTitle("A place");
			l.setCategory("Cafes");
			l.setThumbnailUrl("");
			listings.add(l);
		}
		ListView lv = new ListView(main);
		lv.setAdapter(new CustomListAdapter(main, listings));
		assertEquals("012231111\n0312456789\n+963 11 2345678\n03412345\n", column(lv, R.id.phone));

		// Row 0's phone icon asks for confirmation, and only the positive button starts
		// ACTION_CALL to tel:012231111. Row 3 has status 0, so its phone gets no click listener.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.phone_icon).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:012231111", call.getDataString());
		assertFalse(lv.getAdapter().getView(3, null, lv).findViewById(R.id.phone).hasOnClickListeners());
	}

	/** Names as the name lists hold them: city code, then the name. */
	private static List<CatListing> catListings() {
		List<CatListing> names = new ArrayList<CatListing>();
		// Same scheme as storeCities: the first character is the city code and the rest is the
		// name.
		for (String n : new String[] { "1Baghdad Street", "1Mezzeh Highway", "2Hadara Street", "3Corniche Street" }) {
			CatListing c = new CatListing();
			c.setCityCode(n.substring(0, 1));
			c.setCategory(n.substring(1));
			names.add(c);
		}
		return names;
	}

	@Test
	public void nameFiltersIgnoreCaseRestoreAndHeadEachCity() {
		MainActivity main = launchAllCities();
		CustomListStreetAdapter streets = new CustomListStreetAdapter(main, catListings());
		CustomListBuildingAdapter buildings = new CustomListBuildingAdapter(main, catListings());
		CustomListCategoryAdapter categories = new CustomListCategoryAdapter(main, catListings());
		ListView lv = new ListView(main);
		String headed = "[Damascus] Baghdad Street, [Homs] Hadara Street, [Latakia] Corniche Street, ";
		String all = "[Damascus] Baghdad Street, Mezzeh Highway, [Homs] Hadara Street, [Latakia] Corniche Street, ";
		lv.setAdapter(streets);
		// Filters ignore case, and filter("") restores every row. Street and building rows head
		// each city, but category rows do not.
		streets.filter("STREET");
		assertEquals(headed, names(lv));
		streets.filter("");
		assertEquals(all, names(lv));
		lv.setAdapter(buildings);
		buildings.filter("sTreet");
		assertEquals(headed, names(lv));
		buildings.filter("");
		assertEquals(all, names(lv));
		lv.setAdapter(categories);
		categories.filter("Street");
		assertEquals("Baghdad Street, Hadara Street, Corniche Street, ", names(lv));
	}

	@Test
	public void pagesOfAPlacesListStartNoNewRequestThreads() {
		MainActivity main = launchAllCities();
		main.getDisplayView(11);
		shown(main).getView().findViewById(R.id.button2).performClick();
		ListView lv = list(main);
		idleUntil(() -> lv.getCount() == 5 && new SharedData(app).getSetting("items_in_page_for_search_results") != null);
		// Counts the live Volley dispatcher threads before paging, so that a request queue created
		// for a new page would show up as extra threads.
		long threads = volleyThreads();
		scrollToEnd(lv);
		idleUntil(() -> lv.getCount() == 10);
		scrollToEnd(lv);
		idleUntil(() -> lv.getCount() == 12);
		// other screens' queues may stop meanwhile; the pages start none
		assertTrue(volleyThreads() <= threads);
	}

	private static long volleyThreads() {
		// Only live threads that are Volley NetworkDispatchers are counted.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t instanceof NetworkDispatcher).count();
	}
}
