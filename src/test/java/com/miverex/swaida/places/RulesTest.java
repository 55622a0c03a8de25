/*
 * Checks the data-layer rules that the screens rely on, mostly by calling SqliteController,
 * SharedData, Listing and HashClass directly. City rows are written through insert(), which builds
 * the key/name map that insertCity takes. They are read back through keys() as "key=en/ar"
 * strings, so one assertion checks order and content together. The signing test launches
 * MainActivity and points the HTTP proxy port at a local recorder to capture the nearby request.
 * In finally, it makes the harness server the proxy again so later tests reach it.
 */
package com.miverex.swaida.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.miverex.swaida.places.app.SwaidaPlaces;
import com.miverex.swaida.places.ctrl.SqliteController;
import com.miverex.swaida.places.model.HashClass;
import com.miverex.swaida.places.model.Listing;
import com.miverex.swaida.places.model.SharedData;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The rules of the data layer that the screens rest on. */
public class RulesTest extends AppHarness {

	/**
	 * Builds the same map Welcom's refresh would pass: cityKey plus the Arabic and English names.
	 */
	private void insert(SqliteController db, String key, String ar, String en) {
		HashMap<String, String> v = new HashMap<String, String>();
		v.put("cityKey", key);
		v.put("cityNameAr", ar);
		v.put("cityNameEn", en);
		db.insertCity(v, app);
	}

	/**
	 * Flattens each row to "key=English/Arabic", for example "2=Homs/حمص", in the order
	 * getAllCities returns them.
	 */
	private static ArrayList<String> keys(SqliteController db) {
		ArrayList<String> k = new ArrayList<String>();
		for (HashMap<String, String> row : db.getAllCities())
			k.add(row.get("cityKey") + "=" + row.get("cityNameEn") + "/" + row.get("cityNameAr"));
		return k;
	}

	/** Welcom fills the table, SettingsDialog moves the default city, GlobalSearchActivity lists it. */
	@Test
	public void cityTableRules() {
		SqliteController db = new SqliteController(app);
		assertTrue(db.getAllCities().isEmpty());
		// "?" is the answer when no row is marked default.
		assertEquals("no default city yet", "?", db.getDefaultCityName("en"));

		// as Welcom.fillSettings: empty the table, then insert what the server sent
		db.emptyCities();
		insert(db, "0", "كل المدن", "All cities");
		insert(db, "1", "دمشق", "Damascus");
		insert(db, "2", "حمص", "Homs");
		// Inserting key "0" marks it as the default without any further call.
		assertEquals("key \"0\" is the default city", "All cities", db.getDefaultCityName("en"));
		assertEquals("كل المدن", db.getDefaultCityName("ar"));

		// the same key twice: no second row, the first names stay
		insert(db, "1", "x", "Other");
		// The duplicate key 1 left no second row, and "Damascus" stayed instead of "Other".
		assertEquals(Arrays.asList("0=All cities/كل المدن", "1=Damascus/دمشق", "2=Homs/حمص"), keys(db));

		// SettingsDialog: updateAll then makeCityDefault moves the default
		db.updateAll();
		db.makeCityDefault("2");
		assertEquals("Homs", db.getDefaultCityName("en"));
		db.updateAll();
		assertEquals("no row is default after updateAll", "?", db.getDefaultCityName("en"));

		// a refresh of the list empties the table and inserts again
		db.emptyCities();
		assertTrue(db.getAllCities().isEmpty());
		insert(db, "3", "اللاذقية", "Latakia");
		assertEquals(Arrays.asList("3=Latakia/اللاذقية"), keys(db));
	}

	/** Lists and details show the city of a place in the chosen language. */
	@Test
	public void cityNamesByLanguage() {
		SqliteController db = new SqliteController(app);
		insert(db, "1", "دمشق", "Damascus");
		insert(db, "2", "حمص", "Homs");
		// getCityByLang answers "" for an unknown key, unlike getDefaultCityName's "?".
		assertEquals("Homs", db.getCityByLang("2", "en"));
		assertEquals("حمص", db.getCityByLang("2", "ar"));
		assertEquals("unknown key", "", db.getCityByLang("9", "en"));

		SharedData shd = new SharedData(app);
		// getCityName follows the stored language key, which is "ar" until one is set.
		assertEquals("Arabic before a language is chosen", "دمشق", SwaidaPlaces.getCityName("1", app));
		shd.setLanguageKey("en");
		assertEquals("Damascus", SwaidaPlaces.getCityName("1", app));
		shd.setLanguageKey("ar");
		assertEquals("حمص", SwaidaPlaces.getCityName("2", app));
	}

	@Test
	public void favouritesAndNotificationsSets() {
		SharedData shd = new SharedData(app);
		assertTrue(shd.getFavorites().isEmpty());
		// Each call adds one code; adding "101" twice still leaves two entries.
		shd.setFavorites("101");
		shd.setFavorites("102");
		shd.setFavorites("101");
		assertEquals(new LinkedHashSet<String>(Arrays.asList("101", "102")), shd.getFavorites());
		// Removing a code that is not stored changes nothing.
		shd.deleteItemFromFav("999");
		assertEquals(2, shd.getFavorites().size());
		shd.deleteItemFromFav("101");
		assertEquals("another instance reads the stored set", new LinkedHashSet<String>(Arrays.asList("102")),
				new SharedData(app).getFavorites());

		// Notifications follow the same set rules but are kept apart from favourites.
		shd.setNotifications("ad");
		shd.setNotifications("note");
		shd.setNotifications("ad");
		shd.deleteItemFromNotifications("ad");
		assertEquals(new LinkedHashSet<String>(Arrays.asList("note")), new SharedData(app).getNotifications());

		// clear favourites (settings) leaves the notifications
		shd.deleteFav();
		assertTrue(new SharedData(app).getFavorites().isEmpty());
		assertEquals(1, shd.getNotifications().size());
		shd.deleteNotifications();
		assertTrue(shd.getNotifications().isEmpty());
	}

	@Test
	public void settingsAndDefaults() {
		SharedData shd = new SharedData(app);
		// A fresh store: first load, Arabic, global server and sound on, no city chosen.
		assertTrue(shd.isFirstLoad());
		assertEquals("ar", shd.getLanguageKey());
		assertTrue(shd.getGlobalServer());
		assertTrue(shd.getNotification_sound());
		assertNull(shd.getCityKey());

		// MainActivity sets the badges only when getSetting gives null
		assertNull(shd.getSetting("NEWAD"));
		shd.setSetting("NEWAD", "1");
		assertEquals("1", new SharedData(app).getSetting("NEWAD"));
		shd.delSetting("NEWAD");
		assertNull(shd.getSetting("NEWAD"));

		// a push stores its title as a setting key: it must not overwrite the chosen city or language
		shd.setCityKey("1");
		// The generic setting shares the key name but is stored apart from the city and language
		// fields.
		shd.setSetting(SharedData.CITYKEY, "3");
		shd.setSetting(SharedData.LANGUAGEKEY, "en");
		assertEquals("1", shd.getCityKey());
		assertEquals("ar", shd.getLanguageKey());
		assertEquals("3", shd.getSetting(SharedData.CITYKEY));

		// A missing set comes back empty, not null.
		assertTrue(shd.getSettingSet("gps_cities").isEmpty());
		shd.setSettingSet("gps_cities", new LinkedHashSet<String>(Arrays.asList("1", "2")));
		LinkedHashSet<String> set = shd.getSettingSet("gps_cities");
		set.add("3");
		assertEquals("a copy is handed out", 2, shd.getSettingSet("gps_cities").size());
	}

	/** The rows of the places lists: distance text and sponsor mark. */
	@Test
	public void listingDistanceAndSponsorRules() {
		// Fixing the locale keeps "." as the decimal separator in the formatted kilometres.
		Locale.setDefault(Locale.ENGLISH);
		Listing l = new Listing();
		// Below 1 km the value is shown in whole metres (0.25 gives "250 m"); from 1 km it is
		// shown in km with three decimals (2.5 gives "2.500 Km").
		l.setDistance(0.25);
		assertEquals("250 m", l.getDistance());
		l.setDistance(1.0);
		assertEquals("1.000 Km", l.getDistance());
		l.setDistance(2.5);
		assertEquals("2.500 Km", l.getDistance());
		l.setDistance(0);
		assertEquals("no position: no distance shown", "", l.getDistance());
		l.setDistance(-1);
		assertEquals("", l.getDistance());

		// The int flag maps 1 to true and 0 to false.
		l.setSponsored(0);
		assertFalse(l.getSponsored());
		l.setSponsored(1);
		assertTrue(l.getSponsored());
	}

	/** Every list request is signed: SecureHash = md5(md5(the values sorted by name + the key)). */
	@Test
	public void signedPlacesRequest() throws Exception {
		HashClass md = new HashClass();
		// The digest is lowercase hex, 32 characters long.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", md.md5("abc"));

		MainActivity main = launch();
		AtomicReference<String> sent = new AtomicReference<String>();
		// Port 0 lets the OS choose a free port, which is read back for the proxy setting.
		HttpServer rec = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		rec.createContext("/", ex -> {
			String uri = ex.getRequestURI().toString();
			// Only the nearby request is recorded; every request is answered with an empty JSON
			// array so the loads finish.
			if (uri.contains("module=nearby"))
				sent.set(uri);
			byte[] b = "[]".getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		rec.start();
		// Changing the proxy port sends the app's HTTP requests to the recorder instead of the
		// harness server.
		System.setProperty("http.proxyPort", String.valueOf(rec.getAddress().getPort()));
		try {
			// Filters are cleared so that only the parameters listed below take part in the
			// signature.
			MainActivity.clearPlacesFilters();
			// These static fields become myLat, myLon and distanceRange in the request.
			NearbyFragment.myLatitude = "33.5138";
			NearbyFragment.myLongitude = "36.2765";
			NearbyFragment.myRadius = "5";
			show(main, new NearbyFragment(SwaidaPlaces.API_LISTINGS_NEARBY_URL + "&cityCode=1&lang=en", "nearby"));
			idleUntil(() -> sent.get() != null);
		} finally {
			rec.stop(0);
			server.useAsHttpProxy();
		}
		// SecureHash must be the last parameter and exactly 32 hex digits.
		Matcher m = Pattern.compile("[?&]SecureHash=([0-9a-f]{32})$").matcher(sent.get());
		assertTrue(sent.get(), m.find());
		// StartNum, cityCode, distanceRange, lang, module, myLat, myLon
		String values = "0" + "1" + "5" + "en" + "nearby" + "33.5138" + "36.2765";
		// The key is appended before the inner md5, and that digest is hashed again.
		assertEquals(md.md5(md.md5(values + "YOUR_SECRET_KEY")), m.group(1));
	}
}
