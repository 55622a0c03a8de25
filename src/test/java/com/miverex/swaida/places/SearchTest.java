/*
 * Drives GlobalSearchActivity under Robolectric against the harness server. A search can start
 * from the main screen's SearchView, from a "searchKey" extra, or from an ACTION_SEARCH intent.
 * Results are read as titles from the list inside frame_search_container. The city spinner is
 * rendered through its adapter and encoded by cityRows; which boxes are checked depends on the
 * settings city and the static spinner_adapter.chosenCities. Because that list and
 * PlacesFragment.showFragmentMenu are static and survive between tests, storeCities clears the
 * list before each test and restoreListMenu resets the flag after it. Result clicks are followed
 * into MainActivity to check that the place opens in SinglePlaceFragment.
 */
package com.miverex.swaida.places;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.miverex.swaida.places.adapter.spinner_adapter;
import com.miverex.swaida.places.model.MySuggestionProvider;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The global search: the cities to search in, results from the server, recent suggestions, "#id".
 */
public class SearchTest extends AppHarness {

	@Before
	public void storeCities() {
		// Static and shared by every spinner, so it must start empty in each test.
		spinner_adapter.chosenCities.clear();
		// Fills the cities the spinner lists: All cities, Damascus, Homs and Latakia, as the
		// asserted rows show.
		FindTest.storeCities(app);
	}

	@After
	public void restoreListMenu() {
		PlacesFragment.showFragmentMenu = true;
	}

	private GlobalSearchActivity search(String key) {
		// A city is chosen first because the spinner starts from the settings city.
		chooseCity();
		Intent i = new Intent(app, GlobalSearchActivity.class).putExtra("searchKey", key);
		return Robolectric.buildActivity(GlobalSearchActivity.class, i).setup().get();
	}

	/** The user searches with the search box of the main screen. */
	private static GlobalSearchActivity searchFromMenu(MainActivity main, String key) {
		((SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.action_search).getActionView()).setQuery(key, true);
		// Submitting the query starts GlobalSearchActivity; the test builds it from that started
		// intent.
		return Robolectric.buildActivity(GlobalSearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static ListView resultList(GlobalSearchActivity s) {
		// Runs pending transactions so the results fragment and its view exist before the list is
		// looked up.
		s.getSupportFragmentManager().executePendingTransactions();
		return (ListView) s.getSupportFragmentManager().findFragmentById(R.id.frame_search_container).getView()
				.findViewById(R.id.list);
	}

	/** The titles of the results, once they arrived. */
	private static String results(GlobalSearchActivity s) {
		ListView lv = resultList(s);
		View empty = ((View) lv.getParent()).findViewById(R.id.empty);
		// Stops waiting on rows or on a visible empty view, so an empty result returns "" rather
		// than polling until timeout.
		idleUntil(() -> lv.getCount() > 0 || empty.getVisibility() == View.VISIBLE);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getCount(); i++)
			sb.append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.title)).getText()).append('\n');
		return sb.toString();
	}

	/** The spinner's rows: the header, then each city with its check box. */
	private static String cityRows(Spinner sp) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < sp.getAdapter().getCount(); i++) {
			View row = sp.getAdapter().getView(i, null, sp);
			CheckBox box = (CheckBox) row.findViewById(R.id.citiesSearchListCheckBox);
			// The header row has no visible box and shows bare text; city rows get " [x]" or " [
			// ]", for example "City, All cities [ ], Damascus [x], ".
			sb.append(((TextView) row.findViewById(R.id.citiesSearchListText)).getText())
					.append(box.getVisibility() != View.VISIBLE ? "" : box.isChecked() ? " [x]" : " [ ]").append(", ");
		}
		return sb.toString();
	}

	private static void clickCity(Spinner sp, int row) {
		// Clicks the box of a freshly rendered row; the tests rely on that click updating the
		// shared chosenCities.
		sp.getAdapter().getView(row, null, sp).findViewById(R.id.citiesSearchListCheckBox).performClick();
	}

	@Test
	public void searchesTheChosenCitiesAndOpensAResultInMain() {
		GlobalSearchActivity s = searchFromMenu(launch(), "pharmacy");
		Spinner cities = (Spinner) s.findViewById(R.id.citiesList);
		// Only the settings city, Damascus, is checked at first, so only its pharmacy is found.
		assertEquals("City, All cities [ ], Damascus [x], Homs [ ], Latakia [ ], ", cityRows(cities));
		assertEquals("Al-Shifa Pharmacy\n", results(s));

		clickCity(cities, 3); // Homs
		s.findViewById(R.id.reSearch).performClick();
		assertEquals("Al-Shifa Pharmacy\nAl-Hayat Pharmacy\n", results(s));

		ListView lv = resultList(s);
		// Row 1 is Al-Hayat Pharmacy, whose lCode is "204".
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		Intent open = shadowOf(s).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("204", open.getStringExtra("lCode"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
		assertTrue(shown(main) instanceof SinglePlaceFragment);
		// The static listing is filled asynchronously after MainActivity starts, so the test polls
		// for lCode "204".
		idleUntil(() -> SinglePlaceFragment.listing != null && "204".equals(SinglePlaceFragment.listing.getLCode()));
	}

	@Test
	public void aSubmittedSearchBecomesARecentSuggestion() {
		GlobalSearchActivity s = search("pharmacy");
		results(s);
		SearchView box = (SearchView) shadowOf(s).getOptionsMenu().findItem(R.id.options_search).getActionView();
		box.setQuery("hotel", true);
		assertEquals("Orient Hotel\n", results(s));
		// what the search box asks the provider for while the user types "hot"
		Uri suggestions = Uri.parse("content://" + MySuggestionProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
		String[] saved = new String[1];
		idleUntil(() -> {
			// The selection " ?" with argument "hot" asks the provider for suggestions the way a
			// search box does while the user types.
			try (Cursor c = app.getContentResolver().query(suggestions, null, " ?", new String[] { "hot" }, null)) {
				// The suggestion is saved asynchronously, so an empty cursor means keep waiting.
				if (!c.moveToFirst())
					return false;
				saved[0] = c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1));
				return true;
			}
		});
		assertEquals("hotel", saved[0]);
	}

	@Test
	public void aHashIdOpensThePlaceByItsPublicIdInMainAndAnEmptySearchOnlyToasts() {
		// Cleared so that the wait below can only pass on a newly loaded place.
		SinglePlaceFragment.listing = null;
		// "#5001" is looked up by public id and resolves to lCode "101".
		Intent open = shadowOf(searchFromMenu(launch(), "#5001")).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
		assertTrue(shown(main) instanceof SinglePlaceFragment);
		idleUntil(() -> SinglePlaceFragment.listing != null);
		assertEquals("101", SinglePlaceFragment.listing.getLCode());
		// its links work as a place's found by a tap
		ListView place = (ListView) shown(main).getView().findViewById(R.id.list);
		idleUntil(() -> place.getChildCount() > 0);
		// The street link of the opened place leads to a PlacesFragment list.
		place.getChildAt(0).findViewById(R.id.street).performClick();
		assertTrue(shown(main) instanceof PlacesFragment);

		// An empty key adds no results fragment and shows exactly one toast.
		GlobalSearchActivity empty = search("");
		empty.getSupportFragmentManager().executePendingTransactions();
		assertNull(empty.getSupportFragmentManager().findFragmentById(R.id.frame_search_container));
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void chosenCitiesRule() {
		chooseCity();
		// Built without extras, only for its city spinner.
		Spinner cities = (Spinner) Robolectric.buildActivity(GlobalSearchActivity.class).setup().get()
				.findViewById(R.id.citiesList);
		// With Damascus already checked, checking Homs and Latakia checks every city, and All
		// cities is then checked too.
		clickCity(cities, 3);
		clickCity(cities, 4);
		// every city checked checks all cities too
		assertEquals("City, All cities [x], Damascus [x], Homs [x], Latakia [x], ", cityRows(cities));
		// Unchecking Homs also unchecks All cities, leaving keys "1" and "3".
		clickCity(cities, 3);
		assertEquals(Arrays.asList("1", "3"), spinner_adapter.chosenCities);
		// Clicking All cities puts every key from "0" to "3" into the list.
		clickCity(cities, 1);
		assertEquals(Arrays.asList("0", "1", "2", "3"), spinner_adapter.chosenCities);
		// unchecking all cities leaves the city of the settings
		clickCity(cities, 1);
		assertEquals("City, All cities [ ], Damascus [x], Homs [ ], Latakia [ ], ", cityRows(cities));
		// Damascus is the only city left, so clicking it toasts chooseOneCity instead of
		// unchecking it.
		clickCity(cities, 2);
		assertEquals(app.getString(R.string.chooseOneCity), ShadowToast.getTextOfLatestToast());

		// with all cities in the settings, every city starts checked
		chooseCity().setCityKey("0");
		// A new activity reads the settings city "0" and starts with every box checked.
		cities = (Spinner) Robolectric.buildActivity(GlobalSearchActivity.class).setup().get().findViewById(R.id.citiesList);
		assertEquals("City, All cities [x], Damascus [x], Homs [x], Latakia [x], ", cityRows(cities));
	}

	@Test
	public void aSearchFromTheMenuIgnoresTheFiltersOfTheListsBefore() {
		MainActivity main = launch();
		main.getDisplayView(31);
		ListView streets = (ListView) shown(main).getView().findViewById(R.id.list);
		idleUntil(() -> streets.getCount() == 3);
		// Picks the third row, Victoria Street, as a list filter before searching.
		streets.performItemClick(streets.getAdapter().getView(2, null, streets), 2, 2); // Victoria Street
		assertEquals("Al-Shifa Pharmacy\n", results(searchFromMenu(main, "pharmacy")));

		// A known last GPS location is set before the next list opens, and the search result must
		// still ignore it.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(33.5120);
		here.setLongitude(36.2950);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		main.getDisplayView(17);
		assertEquals("Al-Shifa Pharmacy\n", results(searchFromMenu(main, "pharmacy")));
	}

	@Test
	public void aCategoryTappedInTheResultsListsItsPlaces() {
		// City "0" makes the search span every city, giving three results for "al-".
		chooseCity().setCityKey("0");
		GlobalSearchActivity s = Robolectric.buildActivity(GlobalSearchActivity.class,
				new Intent(app, GlobalSearchActivity.class).putExtra("searchKey", "al-")).setup().get();
		assertEquals("Al-Amal Hospital\nAl-Shifa Pharmacy\nAl-Hayat Pharmacy\n", results(s));
		ListView lv = resultList(s);
		// Tapping the category of the pharmacy row limits the results to that category's two
		// places.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.category).performClick();
		assertEquals("Al-Shifa Pharmacy\nAl-Hayat Pharmacy\n", results(s));
	}

	@Test
	public void aSearchSentFromOutsideTheAppOpensTheSearchScreen() {
		chooseCity();
		// An outside search arrives as ACTION_SEARCH with the text in SearchManager.QUERY.
		Intent i = new Intent(Intent.ACTION_SEARCH).setClass(app, GlobalSearchActivity.class).putExtra(SearchManager.QUERY, "hotel");
		GlobalSearchActivity s = Robolectric.buildActivity(GlobalSearchActivity.class, i).setup().get();
		((SearchView) shadowOf(s).getOptionsMenu().findItem(R.id.options_search).getActionView()).setQuery("hotel", true);
		assertEquals("Orient Hotel\n", results(s));
	}
}
