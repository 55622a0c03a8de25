/*
 * Shows listing pages in MainActivity and checks what their details row holds and where each
 * control leads. Link-type grid items open a DetailsList dialog whose rows start calls, mail, web,
 * video or branch pages, while street and building open a NearbyFragment list and the map icon
 * opens MapFragmentActivity. Each test starts from a fresh launch after clearing MainActivity's
 * static list filters. The helpers wait on the main looper until the server's answer has filled
 * the shown page's list, and only then read its laid-out rows.
 */
package com.miverex.swaida.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.miverex.swaida.places.ctrl.SqliteController;
import com.miverex.swaida.places.model.Listing;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * A place's page (CustomListDetailsAdapter), its links dialog (DetailsList), its branches
 * (SingleBranchFragment), its street and building lists and its map.
 */
public class PlaceTest extends AppHarness {

	/**
	 * The launched activity; shown(main) is read again after each tap because taps replace the
	 * shown fragment.
	 */
	private MainActivity main;

	@Before
	public void start() {
		// the list filters are statics that outlive a test
		MainActivity.clearPlacesFilters();
		main = launch();
	}

	@Test
	public void placeShowsDetailsBranchesAndLinkTypes() {
		// the cities the first run keeps
		HashMap<String, String> city = new HashMap<String, String>();
		// The stored city row lets the page turn the listing's city key into the English name
		// asserted below.
		city.put("cityKey", "1");
		city.put("cityNameAr", "دمشق");
		city.put("cityNameEn", "Damascus");
		new SqliteController(app).insertCity(city, app);

		View row = place("101");
		assertEquals("Jasmine Restaurant", text(row, R.id.title));
		assertEquals("Baghdad Street, Al-Nour Tower, ground floor", text(row, R.id.address));
		assertEquals("Baghdad Street", text(row, R.id.street));
		assertEquals("Al-Nour Tower", text(row, R.id.building));
		assertEquals("Damascus", text(row, R.id.city));
		String views = text(row, R.id.listingViews);
		// The count follows the 7-character label "Views: " and must be a number above 120.
		assertTrue(views, views.matches("Views: \\d+") && Integer.parseInt(views.substring(7)) > 120);
		// the chain without the place itself
		assertEquals(Arrays.asList("Jasmine Restaurant - Mezzeh", "Jasmine Restaurant - Homs"),
				titles((ListView) row.findViewById(R.id.relatedListings)));
		// The grid lists only the link types the listing has, in this order; the helpers later
		// find each type by this title text.
		assertEquals(Arrays.asList("Phone", "Mobile", "Fax", "Email", "Website", "Facebook", "Video",
				"Branches", "App", "Classifieds"), titles(grid(row)));

		ListView phones = links(row, "Phone");
		assertEquals(Arrays.asList("012231111", "012231112"), titles(phones, R.id.dialog_key));
		// Tapping the second number calls it directly, with ACTION_CALL and a tel: URI.
		tap(phones, 1);
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:012231112", call.getDataString());
	}

	@Test
	public void emailWebVideoAndBranchLinksOpenTheirScreens() {
		View row = place("101");
		tap(links(row, "Email"), 0);
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The email link sends through ACTION_SEND, with the address as the first EXTRA_EMAIL
		// entry.
		assertEquals("info@jasmine.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		tap(links(row, "Website"), 0);
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.jasmine.example", web.getDataString());

		tap(links(row, "Video"), 0);
		Intent video = shadowOf(main).getNextStartedActivity();
		assertEquals(PlayVideoActivity.class.getName(), video.getComponent().getClassName());
		// The video link passes its URL, title and details as extras to PlayVideoActivity.
		assertEquals("http://www.city-directory.example/dir/videos/jasmine-tour.mp4", video.getStringExtra("videoId"));
		assertEquals("Restaurant tour", video.getStringExtra("videoTitle"));
		assertEquals("A short tour of the hall", video.getStringExtra("videoDetails"));

		ListView branches = links(row, "Branches");
		assertEquals(Arrays.asList("Jasmine Restaurant - Mezzeh", "Jasmine Restaurant - Homs"), titles(branches, R.id.dialog_title));
		// Tapping a branch replaces the page with a SingleBranchFragment that loads the branch's
		// own details.
		tap(branches, 0);
		assertTrue(shown(main) instanceof SingleBranchFragment);
		assertEquals("Jasmine Restaurant - Mezzeh", text(detailsRow(), R.id.title));
	}

	@Test
	public void linksToAppsThatAreNotInstalledOpenTheirWebPages() {
		View row = place("101");
		tap(links(row, "App"), 0);
		// No app for these links is installed under Robolectric, so each link falls back to
		// viewing its web address.
		assertEquals("http://www.jasmine.example/app", shadowOf(main).getNextStartedActivity().getDataString());
		tap(links(row, "Classifieds"), 0);
		assertEquals("http://www.classifieds.example/item/4711", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void streetAndBuildingListTheirPlaces() {
		View row = place("101");
		// The street list holds three places and the building list two of them; back returns to
		// the page, whose building is then tapped.
		row.findViewById(R.id.street).performClick();
		assertEquals(Arrays.asList("Jasmine Restaurant", "Al-Shifa Pharmacy", "Old Books Shop"), placesListed());

		main.onBackPressed();
		// After back, the page's row is fetched again before its building is tapped.
		detailsRow().findViewById(R.id.building).performClick();
		assertEquals(Arrays.asList("Jasmine Restaurant", "Al-Shifa Pharmacy"), placesListed());
	}

	@Test
	public void streetOfAPlaceFoundBySearchListsAllItsPlaces() {
		main.getDisplayView(11);
		// The search screen is reached with getDisplayView(11), a query typed and run with its
		// button; one place matches.
		View find = shown(main).getView();
		((TextView) find.findViewById(R.id.searchBox)).setText("Pharmacy");
		find.findViewById(R.id.button2).performClick();
		assertEquals(Arrays.asList("Al-Shifa Pharmacy"), placesListed());
		ListView found = (ListView) shown(main).getView().findViewById(R.id.list);
		tap(found, 0);

		// The street list must show all three places on the street, not only the one the search
		// matched.
		detailsRow().findViewById(R.id.street).performClick();
		assertEquals(Arrays.asList("Jasmine Restaurant", "Al-Shifa Pharmacy", "Old Books Shop"), placesListed());
	}

	@Test
	public void branchShowsItsPageAndMapAndBackReturnsToThePlace() {
		tap(links(place("101"), "Branches"), 0);
		View branch = detailsRow();
		assertEquals("Jasmine Restaurant - Mezzeh", text(branch, R.id.title));
		assertEquals("Mezzeh Highway, near the mosque", text(branch, R.id.address));
		assertEquals("The Mezzeh branch of Jasmine Restaurant.", text(branch, R.id.details));
		// no offers: no hot deals button
		assertEquals(View.GONE, branch.findViewById(R.id.hotDeals).getVisibility());

		branch.findViewById(R.id.mapicon).performClick();
		GoogleMap map = map();
		// The marker sits at the branch's own position, which differs from the main place's.
		assertAt(33.502, 36.24, map.getMarkers().get(0).getPosition());

		// Back pops one level at a time: from the map to the branch, then from the branch to the
		// place page, whose details load again.
		main.onBackPressed();
		assertTrue(shown(main) instanceof SingleBranchFragment);
		main.onBackPressed();
		// SingleBranchFragment is a SinglePlaceFragment, since showRow accepts it as one, so the
		// exact class is compared to prove the place page is back.
		assertEquals(SinglePlaceFragment.class, shown(main).getClass());
		assertEquals("Jasmine Restaurant", text(detailsRow(), R.id.title));
	}

	@Test
	public void branchWithOffersOpensAllHotDeals() {
		// Code 101 shown as a branch page has offers, so its hot deals button opens the list of
		// all three deals.
		View branch = showRow(new SingleBranchFragment("101"));
		branch.findViewById(R.id.hotDeals).performClick();
		WhatsHotFragment deals = (WhatsHotFragment) shown(main);
		idleUntil(() -> deals.rows.size() == 3);
	}

	@Test
	public void mapShowsThePlaceOrItsCityWithoutAPosition() {
		place("101").findViewById(R.id.mapicon).performClick();
		GoogleMap map = map();
		assertEquals(1, map.getMarkers().size());
		// A place with a position gets one marker whose title ends with its name, and the camera
		// centres on it at zoom 16.
		assertAt(33.513, 36.292, map.getMarkers().get(0).getPosition());
		assertTrue(map.getMarkers().get(0).getTitle().endsWith("Jasmine Restaurant"));
		assertAt(33.513, 36.292, map.getCameraPosition().target);
		assertEquals(16f, map.getCameraPosition().zoom, 0f);

		// Al-Shifa Pharmacy has no position: Damascus, no marker
		place("103").findViewById(R.id.mapicon).performClick();
		// The fallback also widens the zoom from 16 to 12.
		map = map();
		assertTrue(map.getMarkers().isEmpty());
		assertAt(33.5138, 36.2765, map.getCameraPosition().target);
		assertEquals(12f, map.getCameraPosition().zoom, 0f);
	}

	@Test
	public void branchesTellOpenableFromUnregisteredOnes() throws JSONException {
		View row = place("101");
		// the server sends the Homs branch as not registered
		SinglePlaceFragment.listing.getBranchesList().getJSONObject(2).put("listing_status", "0");
		// Array index 2 is the branch at list position 1 below, because the list leaves the place
		// itself out; the adapter is then told its data changed, so the details row is rebuilt and
		// read again.
		ListView list = (ListView) shown(main).getView().findViewById(R.id.list);
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		row = detailsRow();
		ListView branches = (ListView) row.findViewById(R.id.relatedListings);

		// The branch now marked unregistered only toasts; the other one still opens, and its page
		// is a SinglePlaceFragment rather than a branch page.
		branches.performItemClick(branches.getChildAt(1), 1, 1);
		assertEquals(app.getString(R.string.listing_not_registered), ShadowToast.getTextOfLatestToast());
		branches.performItemClick(branches.getChildAt(0), 0, 0);
		assertEquals("Jasmine Restaurant - Mezzeh", text(detailsRow(), R.id.title));
		assertEquals(SinglePlaceFragment.class, shown(main).getClass());
	}

	@Test
	public void emptyValuesAreHiddenAndEmptyListsToldByToasts() {
		View row = place("102");
		// On place 102 the empty building hides while the filled address stays visible, and it
		// shows no sponsored icon.
		assertEquals(View.GONE, row.findViewById(R.id.building).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.address).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.sponsoredIcon).getVisibility());

		// the unregistered bookshop: no address, building, chain, offers, coupons, news or photos
		row = place("105");
		assertEquals(View.GONE, row.findViewById(R.id.address).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.building).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.relatedLayout).getVisibility());
		// Only link types that have values reach the grid; this place has only a phone.
		assertEquals(Arrays.asList("Phone"), titles(grid(row)));
		int[][] toasts = {{R.id.hotDeals, R.string.empty_offers}, {R.id.coupons, R.string.empty_coupons},
				{R.id.icon_notis, R.string.empty_notis}, {R.id.viewImages, R.string.empty_gallery}};
		// Each button with nothing behind it must only toast its own empty message, and the page
		// must still be shown after the loop.
		for (int[] t : toasts) {
			row.findViewById(t[0]).performClick();
			assertEquals(app.getString(t[1]), ShadowToast.getTextOfLatestToast());
		}
		assertTrue(shown(main) instanceof SinglePlaceFragment);

		// Listing 999 is unknown, so the page must show its empty view with the no_results text.
		place("999");
		TextView empty = (TextView) shown(main).getView().findViewById(R.id.empty);
		idleUntil(() -> empty.isShown());
		assertEquals(app.getString(R.string.no_results), empty.getText().toString());
	}

	// ------------------------------------------------------------------ helpers

	/** Shows the place as the lists open it and returns its details row. */
	private View place(String lCode) {
		return showRow(new SinglePlaceFragment(lCode));
	}

	private View showRow(SinglePlaceFragment fragment) {
		show(main, fragment);
		return detailsRow();
	}

	/** The details row of the place or branch shown, once the server answered. */
	private View detailsRow() {
		ListView list = (ListView) shown(main).getView().findViewById(R.id.list);
		// The wait ends on either a row or the empty view, so an unknown code does not hang the
		// test; getChildAt(0) is then null.
		idleUntil(() -> list.getChildCount() > 0 || shown(main).getView().findViewById(R.id.empty).isShown());
		return list.getChildAt(0);
	}

	private static GridView grid(View row) {
		// The link grid is reached as the first child of phonelayout, not by an id of its own.
		return (GridView) ((ViewGroup) row.findViewById(R.id.phonelayout)).getChildAt(0);
	}

	/** Taps the link type in the grid; the list of the dialog it opens. */
	private ListView links(View row, String type) {
		GridView grid = grid(row);
		int i = titles(grid).indexOf(type);
		assertTrue(type, i >= 0);
		// The item click opens DetailsList as a framework dialog fragment; running pending
		// transactions and idling the looper let it show before its list is read through the
		// static getter.
		grid.performItemClick(grid.getChildAt(i), i, i);
		main.getFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(DetailsList.getList().isShown());
		return DetailsList.getList();
	}

	private static void tap(ListView list, int i) {
		list.performItemClick(list.getChildAt(i), i, i);
		// Idling after the click lets the started intent or the fragment change happen before the
		// caller checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The titles of the places list shown, once loaded. */
	private List<String> placesListed() {
		NearbyFragment places = (NearbyFragment) shown(main);
		ListView list = (ListView) places.getView().findViewById(R.id.list);
		// The adapter is set once results arrive; a further idle settles late rows before the
		// titles are read from the Listing items.
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		idle();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(((Listing) list.getAdapter().getItem(i)).getTitle());
		return titles;
	}

	private GoogleMap map() {
		// The map screen is a fragment shown in MainActivity; its map must be ready, with mMap
		// set, before markers are read.
		MapFragmentActivity map = (MapFragmentActivity) shown(main);
		assertNotNull(map.mMap);
		return map.mMap;
	}

	private static void assertAt(double lat, double lon, LatLng at) {
		assertEquals(lat, at.latitude, 1e-6);
		assertEquals(lon, at.longitude, 1e-6);
	}

	private static String text(View row, int id) {
		TextView v = (TextView) row.findViewById(id);
		return v.getText().toString();
	}

	private static List<String> titles(ViewGroup list) {
		return titles(list, 0);
	}

	/** The text of each row's first TextView (or the one with the id). */
	private static List<String> titles(ViewGroup list, int id) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View c = list.getChildAt(i);
			// With id 0 the row's first text line is taken, which is its first TextView's text.
			out.add(id != 0 ? text(c, id) : texts(c).split("\n")[0]);
		}
		return out;
	}

	@Test
	public void sharingAPlaceBeforeItsCoverHasLoadedSharesItsText() {
		// as on a fresh start: not the cover an earlier test left in Picasso's memory
		Picasso.with(app).invalidate("http://www.city-directory.example/dir/images/jasmine-cover.png");
		// Sharing before the cover image has loaded toasts a wait message but still starts a share
		// whose text begins with the place title.
		place("101").findViewById(R.id.allshare).performClick();
		assertEquals(app.getString(R.string.waitUntilloadImage), ShadowToast.getTextOfLatestToast());
		Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Jasmine Restaurant\n"));
	}

	@Test
	public void linkTypesTappedTogetherListEachTheirOwnLinks() {
		// a touch screen: no row is selected before a tap
		new Instrumentation().setInTouchMode(true);
		// Phone and Email are tapped one after the other before any pending transaction runs, so
		// two DetailsList dialogs open together; each dialog's list must hold only its own type's
		// links.
		GridView grid = grid(place("101"));
		for (String type : new String[] { "Phone", "Email" }) {
			int i = titles(grid).indexOf(type);
			grid.performItemClick(grid.getChildAt(i), i, i);
		}
		main.getFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		// The manager's fragments are read in order, so the phone keys come first and then the
		// email.
		List<String> keys = new ArrayList<String>();
		for (android.app.Fragment f : main.getFragmentManager().getFragments())
			keys.addAll(titles((ListView) f.getView().findViewById(R.id.languages), R.id.dialog_key));
		assertEquals(Arrays.asList("012231111", "012231112", "info@jasmine.example"), keys);
	}
}
