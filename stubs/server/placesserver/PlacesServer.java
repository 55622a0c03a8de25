/*
 * A stand-in for the places server, NOT the real one: the app's server (dir_api_ver_200.php,
 * statistics_json.html and the image URLs) cannot be had, so tests and local runs start this one
 * in-process. It answers every request from the data file places.json (next to this file, on the
 * test class path as /placesserver/places.json) and from the request itself: filters, paging,
 * distances, counts, views and device registrations are computed, nothing is canned.
 * It listens on 127.0.0.1 on a free port and answers proxy-style requests (absolute URIs) for any
 * host, so the app keeps its own host names: useAsHttpProxy() sets the JVM's http.proxyHost and
 * http.proxyPort to it. It does not check SecureHash. Any other path answers a generated PNG.
 */
package placesserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class PlacesServer {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	/** StreetFragment and BuildingFragment step StartNum by 1000 and stop below 5 rows: name lists page by 1000. */
	private static final int NAME_LIST_PAGE = 1000;
	private static PlacesServer instance;

	private final HttpServer http;
	private final JsonObject data;
	private final int pageSize, maxTotal;
	private final Map<String, Integer> views = new ConcurrentHashMap<>();
	private final Map<String, Map<String, String>> registrations = Collections.synchronizedMap(new LinkedHashMap<>());

	private PlacesServer(JsonObject data) throws IOException {
		this.data = data;
		JsonObject st = data.getAsJsonObject("statistics");
		pageSize = Integer.parseInt(str(st, "items_in_page_for_search_results"));
		maxTotal = Integer.parseInt(str(st, "max_total_items_for_search_results"));
		for (JsonObject p : places()) views.put(str(p, "listing_code"), p.has("views") ? p.get("views").getAsInt() : 0);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "places-stub");
			t.setDaemon(true);
			return t;
		}));
		http.start();
	}

	/** Starts the server once (per class loader) and returns it. */
	public static synchronized PlacesServer start() {
		if (instance == null) {
			try {
				instance = new PlacesServer(loadData());
			} catch (IOException e) {
				throw new IllegalStateException("places stub server did not start", e);
			}
		}
		return instance;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		synchronized (PlacesServer.class) {
			http.stop(0);
			if (instance == this) instance = null;
		}
	}

	/** Points the JVM's plain-HTTP traffic at this server, for every host (localhost included). */
	public PlacesServer useAsHttpProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		System.setProperty("http.nonProxyHosts", "");
		return this;
	}

	/** The devices registered so far: regId -> the parameters the app sent. A read-only copy. */
	public Map<String, Map<String, String>> registrations() {
		synchronized (registrations) {
			Map<String, Map<String, String>> copy = new LinkedHashMap<>();
			registrations.forEach((k, v) -> copy.put(k, Collections.unmodifiableMap(new LinkedHashMap<>(v))));
			return Collections.unmodifiableMap(copy);
		}
	}

	public static void main(String[] args) {
		PlacesServer s = start();
		System.out.println("places stub server on 127.0.0.1:" + s.port()
				+ " (use it as HTTP proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port() + ")");
	}

	private static JsonObject loadData() throws IOException {
		InputStream in = PlacesServer.class.getResourceAsStream("/placesserver/places.json");
		if (in == null) in = new FileInputStream(new File("stubs/server/placesserver/places.json"));
		try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(r).getAsJsonObject();
		}
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath() == null ? "" : ex.getRequestURI().getPath();
			if (path.endsWith("/dir_api_ver_200.php")) {
				Map<String, String> p = params(ex);
				try {
					json(ex, 200, api(p.getOrDefault("module", ""), p));
				} catch (IllegalArgumentException e) {
					JsonObject err = new JsonObject();
					err.addProperty("error", e.getMessage());
					json(ex, 400, err);
				}
			} else if (path.endsWith("/statistics_json.html")) {
				json(ex, 200, statistics(params(ex)));
			} else {
				send(ex, 200, "image/png", png(path));
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void json(HttpExchange ex, int code, JsonElement answer) throws IOException {
		send(ex, code, "application/json; charset=UTF-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** The form body's parameters, then the query's on top (the app URL-encodes some values before Volley encodes the body again). */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (!body.trim().startsWith("{")) parseForm(body, p);
		parseForm(ex.getRequestURI().getRawQuery(), p);
		return p;
	}

	private static void parseForm(String s, Map<String, String> into) {
		if (s == null) return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	// ---------------------------------------------------------------- API

	private JsonElement api(String module, Map<String, String> p) {
		String lang = "en".equals(p.get("lang")) ? "en" : "ar";
		switch (module) {
			case "cities": return cities();
			case "places": case "latest": case "nearby": return placeRows(module, p, lang);
			case "streetsList": return names("street", "listing_street", p, lang);
			case "buildingsList": return names("building", "listing_building", p, lang);
			case "categoriesList": return names("category", "listing_category", p, lang);
			case "listing": return listing(p, lang);
			case "hotDeals": return ads("hot_deals", p, lang);
			case "coupons": return ads("coupons", p, lang);
			case "notifications": return notifications(p, lang);
			case "products": return products(p, lang);
			case "featured": return featured(p, lang);
			case "info": return info(p, lang);
			case "register": return register(p, true);
			case "unregister": return register(p, false);
			default: throw new IllegalArgumentException("unknown module '" + module + "'");
		}
	}

	private JsonArray cities() {
		JsonArray out = new JsonArray();
		List<JsonObject> cs = objects(data.getAsJsonArray("cities"));
		cs.sort(Comparator.comparing(c -> str(c, "city_code")));
		for (JsonObject c : cs) {
			JsonObject o = new JsonObject();
			for (String k : new String[] {"city_code", "city_name_ar", "city_name_en"}) o.addProperty(k, str(c, k));
			out.add(o);
		}
		return out;
	}

	private JsonArray placeRows(String module, Map<String, String> p, String lang) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject pl : places()) if (matches(pl, p)) found.add(pl);
		Map<JsonObject, Double> dist = new IdentityHashMap<>();
		Double lat = num(p.get("myLat")), lon = num(p.get("myLon")), range = num(p.get("distanceRange"));
		if (lat != null && lon != null) {
			found.removeIf(pl -> !hasPosition(pl));
			for (JsonObject pl : found) dist.put(pl, km(lat, lon, pl.get("latitude").getAsDouble(), pl.get("longitude").getAsDouble()));
			if (range != null && range > 0) found.removeIf(pl -> dist.get(pl) > range);
			found.sort(Comparator.comparing(dist::get));
		} else if (module.equals("latest")) {
			found.sort(Comparator.comparing((JsonObject pl) -> str(pl, "added")).reversed());
		} else {
			found.sort(Comparator.comparing((JsonObject pl) -> -pl.get("sponsor_level").getAsInt())
					.thenComparing(pl -> -pl.get("rating").getAsDouble()).thenComparing(pl -> str(pl, "listing_code")));
		}
		JsonArray out = new JsonArray();
		for (JsonObject pl : page(found, p, pageSize)) out.add(row(pl, lang, dist.getOrDefault(pl, 0.0)));
		return out;
	}

	private boolean matches(JsonObject pl, Map<String, String> p) {
		Set<String> cities = cityCodes(p);
		if (cities != null && !cities.contains(str(pl, "city_code"))) return false;
		String q = p.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
		if (!q.isEmpty()) {
			boolean hit = false;
			for (String f : new String[] {"title", "category", "details"})
				for (String v : texts(pl.get(f))) hit |= v.toLowerCase(Locale.ROOT).contains(q);
			if (!hit) return false;
		}
		String main = p.getOrDefault("ListingCodeMain", "").trim();
		if (!main.isEmpty() && !main.equals(str(pl, "listing_code")) && !main.equals(str(pl, "listing_code_main"))) return false;
		return named(pl, "category", p.get("ListingCategory")) && named(pl, "street", p.get("ListingStreet"))
				&& named(pl, "building", p.get("ListingBuilding"));
	}

	/** True when no name is asked for, or the place's field has that name in either language. */
	private static boolean named(JsonObject pl, String field, String want) {
		if (want == null || want.trim().isEmpty()) return true;
		for (String v : texts(pl.get(field))) if (v.trim().equalsIgnoreCase(want.trim())) return true;
		return false;
	}

	/** null = all cities (missing, empty or "0"), else the listed codes. */
	private static Set<String> cityCodes(Map<String, String> p) {
		String c = p.getOrDefault("cityCode", "").trim();
		if (c.isEmpty()) return null;
		Set<String> codes = new HashSet<>();
		for (String s : c.split(",")) if (!s.trim().isEmpty()) codes.add(s.trim());
		return codes.isEmpty() || codes.contains("0") ? null : codes;
	}

	private JsonObject row(JsonObject pl, String lang, double distance) {
		JsonObject o = new JsonObject();
		o.addProperty("title", text(pl.get("title"), lang));
		o.addProperty("listing_code", str(pl, "listing_code"));
		o.addProperty("listing_city_code", str(pl, "city_code"));
		o.addProperty("listing_category", text(pl.get("category"), lang));
		o.addProperty("listing_phone", str(pl, "phone"));
		o.addProperty("distance", Math.round(distance * 1000) / 1000.0);
		o.addProperty("image", str(pl, "image"));
		o.addProperty("listing_status", str(pl, "status"));
		o.addProperty("listing_rating", pl.get("rating").getAsNumber());
		o.addProperty("listing_offerCount", count(pl, "hot_deals"));
		o.addProperty("listing_sponsor_level", pl.get("sponsor_level").getAsInt());
		return o;
	}

	private JsonArray names(String field, String key, Map<String, String> p, String lang) {
		String q = p.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
		Set<String> cities = cityCodes(p);
		TreeMap<String, String[]> sorted = new TreeMap<>();
		for (JsonObject pl : places()) {
			String city = str(pl, "city_code"), name = text(pl.get(field), lang).trim();
			if (name.isEmpty() || (cities != null && !cities.contains(city))) continue;
			if (!q.isEmpty() && !name.toLowerCase(Locale.ROOT).contains(q)) continue;
			sorted.put(city + "\u0000" + name, new String[] {name, city});
		}
		JsonArray out = new JsonArray();
		for (String[] n : page(new ArrayList<>(sorted.values()), p, NAME_LIST_PAGE, Integer.MAX_VALUE)) {
			JsonObject o = new JsonObject();
			o.addProperty(key, n[0]);
			o.addProperty("city_code", n[1]);
			out.add(o);
		}
		return out;
	}

	private JsonArray listing(Map<String, String> p, String lang) {
		String code = p.getOrDefault("lCode", "").trim(), pub = p.getOrDefault("aynaId", "").trim();
		JsonArray out = new JsonArray();
		for (JsonObject pl : places()) {
			if (!(!code.isEmpty() && code.equals(str(pl, "listing_code"))) && !(!pub.isEmpty() && pub.equals(str(pl, "public_id")))) continue;
			String lc = str(pl, "listing_code"), main = str(pl, "listing_code_main");
			int seen = views.merge(lc, 1, Integer::sum);
			JsonObject o = row(pl, lang, 0);
			o.addProperty("listing_code_main", main);
			o.addProperty("public_id", str(pl, "public_id"));
			o.add("genre", pl.has("genre") ? pick(pl.get("genre"), lang).deepCopy() : new JsonArray());
			o.addProperty("cover_image", str(pl, "cover_image"));
			o.add("images", array(pl, "images"));
			for (String f : new String[] {"details", "address", "street", "building"}) o.addProperty("listing_" + f, text(pl.get(f), lang));
			for (String f : new String[] {"mobile", "fax", "email", "url", "facebook", "facebook_userId"}) o.addProperty("listing_" + f, str(pl, f));
			o.addProperty("listing_couponCount", count(pl, "coupons"));
			o.addProperty("listing_productCount", count(pl, "products"));
			o.addProperty("listing_notisCount", count(pl, "notifications"));
			o.addProperty("listing_views", String.valueOf(seen));
			JsonObject city = city(str(pl, "city_code"));
			o.addProperty("latitude", hasPosition(pl) ? pl.get("latitude").getAsDouble() : 0);
			o.addProperty("longitude", hasPosition(pl) ? pl.get("longitude").getAsDouble() : 0);
			o.addProperty("zoom_level", pl.has("zoom_level") ? pl.get("zoom_level").getAsInt() : city.get("zoom_level").getAsInt());
			o.addProperty("default_latitude", city.get("latitude").getAsDouble());
			o.addProperty("default_longitude", city.get("longitude").getAsDouble());
			o.addProperty("default_zoom_level", city.get("zoom_level").getAsInt());
			List<JsonObject> chain = new ArrayList<>();
			if (!main.isEmpty()) for (JsonObject b : places()) if (main.equals(str(b, "listing_code_main"))) chain.add(b);
			JsonArray branches = new JsonArray();
			for (JsonObject b : chain) branches.add(row(b, lang, 0));
			o.add("branches", branches);
			JsonArray links = links(pl, chain, lang);
			o.add("link_types", linkTypes(links, lang));
			o.add("links", links);
			out.add(o);
		}
		return out;
	}

	/** Call/Mobile/Fax/Email/Web/Facebook/Branch links come from the place's fields and chain; others from its "links". */
	private JsonArray links(JsonObject pl, List<JsonObject> chain, String lang) {
		JsonArray out = new JsonArray();
		String city = str(pl, "city_code");
		String[][] numbers = {{"Call", "phone"}, {"Mobile", "mobile"}, {"Fax", "fax"}};
		for (String[] n : numbers)
			for (String num : str(pl, n[1]).split("-")) if (!num.trim().isEmpty()) out.add(link(n[0], dial(num.trim(), city), dial(num.trim(), city), "", ""));
		if (!str(pl, "email").isEmpty()) out.add(link("Email", str(pl, "email"), str(pl, "email"), "", ""));
		if (!str(pl, "url").isEmpty()) out.add(link("Web", str(pl, "url"), str(pl, "url"), str(pl, "url"), ""));
		if (!str(pl, "facebook").isEmpty())
			out.add(link("Facebook", str(pl, "facebook"), str(pl, "facebook_userId"), "https://www.facebook.com/" + str(pl, "facebook"), ""));
		for (JsonObject b : chain)
			if (b != pl) out.add(link("Branch", text(b.get("title"), lang), str(b, "listing_code"), "", text(b.get("address"), lang)));
		for (JsonObject l : objects(pl.getAsJsonArray("links")))
			out.add(link(str(l, "type"), text(l.get("display_name"), lang), str(l, "page_id"), str(l, "acc_web_url"), text(l.get("details"), lang)));
		return out;
	}

	private static JsonObject link(String type, String name, String pageId, String webUrl, String details) {
		JsonObject o = new JsonObject();
		o.addProperty("type", type);
		o.addProperty("display_name", name);
		o.addProperty("page_id", pageId);
		o.addProperty("acc_web_url", webUrl);
		o.addProperty("details", details);
		return o;
	}

	/** The dialling rule of CustomListAdapter: numbers not starting with "+" or "0" get "0" + city code. */
	private static String dial(String num, String city) {
		return num.startsWith("+") || num.startsWith("0") ? num : "0" + city + num;
	}

	/** The link types the links use, in the data's order. */
	private JsonArray linkTypes(JsonArray links, String lang) {
		Set<String> used = new HashSet<>();
		for (JsonElement l : links) used.add(l.getAsJsonObject().get("type").getAsString());
		JsonArray out = new JsonArray();
		for (JsonObject t : objects(data.getAsJsonArray("link_types"))) {
			if (!used.contains(str(t, "type"))) continue;
			JsonObject o = new JsonObject();
			o.addProperty("type", str(t, "type"));
			o.addProperty("display_name", text(t.get("display_name"), lang));
			for (String k : new String[] {"package_name", "web_url", "package_url"}) o.addProperty(k, str(t, k));
			out.add(o);
		}
		return out;
	}

	/** Hot deals or coupons of one place (listingCode) or of the asked cities, newest first. */
	private JsonArray ads(String kind, Map<String, String> p, String lang) {
		List<JsonObject[]> found = entries(kind, p);
		found.sort(Comparator.comparing((JsonObject[] e) -> str(e[1], "ad_create_date")).reversed());
		JsonArray out = new JsonArray();
		for (JsonObject[] e : page(found, p, pageSize)) {
			JsonObject o = entry(e[0], e[1], lang);
			o.addProperty("ad_id", str(e[1], "ad_id"));
			o.addProperty("listing_name", text(e[0].get("title"), lang));
			for (String k : new String[] {"ad_video", "ad_create_date", "ad_expiry_date"}) o.addProperty(k, str(e[1], k));
			out.add(o);
		}
		return out;
	}

	private JsonArray notifications(Map<String, String> p, String lang) {
		List<JsonObject[]> found = entries("notifications", p);
		found.sort(Comparator.comparing((JsonObject[] e) -> str(e[1], "created")).reversed());
		JsonArray out = new JsonArray();
		for (JsonObject[] e : page(found, p, pageSize)) {
			JsonObject o = entry(e[0], e[1], lang);
			o.addProperty("msg_id", e[1].get("msg_id").getAsInt());
			o.addProperty("title", text(e[0].get("title"), lang));
			o.addProperty("noti_title", text(e[1].get("title"), lang));
			o.addProperty("noti_create_date", str(e[1], "created"));
			out.add(o);
		}
		return out;
	}

	private JsonArray products(Map<String, String> p, String lang) {
		JsonArray out = new JsonArray();
		for (JsonObject[] e : page(entries("products", p), p, pageSize)) {
			JsonObject o = new JsonObject();
			o.addProperty("title", text(e[1].get("title"), lang));
			o.addProperty("image", str(e[1], "image"));
			o.addProperty("has_expiry", str(e[1], "expiry_date").isEmpty() ? "0" : "1");
			o.addProperty("expiry_date", str(e[1], "expiry_date"));
			out.add(o);
		}
		return out;
	}

	/** [place, entry] pairs of a place's list (hot_deals, coupons, ...), filtered by listingCode or the cities. */
	private List<JsonObject[]> entries(String kind, Map<String, String> p) {
		String code = p.getOrDefault("listingCode", "").trim();
		Set<String> cities = cityCodes(p);
		List<JsonObject[]> found = new ArrayList<>();
		for (JsonObject pl : places()) {
			if (!code.isEmpty() ? !code.equals(str(pl, "listing_code")) : cities != null && !cities.contains(str(pl, "city_code"))) continue;
			for (JsonObject e : objects(pl.getAsJsonArray(kind))) found.add(new JsonObject[] {pl, e});
		}
		return found;
	}

	/** Fields shared by hot deals, coupons, notifications and info entries. */
	private static JsonObject entry(JsonObject pl, JsonObject e, String lang) {
		JsonObject o = new JsonObject();
		o.addProperty("title", text(e.get("title"), lang));
		o.addProperty("details", text(e.get("details"), lang));
		o.addProperty("image", pl == null ? str(e, "image") : str(pl, "image"));
		o.addProperty("ad_image", str(e, "ad_image"));
		o.addProperty("listing_code", pl == null ? str(e, "listing_code") : str(pl, "listing_code"));
		o.addProperty("listing_status", pl == null ? "1" : str(pl, "status"));
		o.addProperty("other_details", text(e.get("other_details"), lang));
		o.add("images", array(e, "images"));
		return o;
	}

	private JsonArray featured(Map<String, String> p, String lang) {
		Set<String> cities = cityCodes(p);
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject pl : places())
			if (pl.has("featured") && "1".equals(str(pl, "status")) && (cities == null || cities.contains(str(pl, "city_code")))) found.add(pl);
		found.sort(Comparator.comparing((JsonObject pl) -> -pl.get("sponsor_level").getAsInt()).thenComparing(pl -> str(pl, "listing_code")));
		List<String> categories = new ArrayList<>();
		for (JsonObject pl : places()) if (!categories.contains(text(pl.get("category"), "en"))) categories.add(text(pl.get("category"), "en"));
		Collections.sort(categories);
		JsonArray out = new JsonArray();
		for (JsonObject pl : page(found, p, pageSize)) {
			JsonObject o = new JsonObject();
			o.addProperty("listing_code", str(pl, "listing_code"));
			o.addProperty("title", text(pl.get("title"), lang));
			o.addProperty("details", text(pl.get("details"), lang));
			o.addProperty("listing_category", text(pl.get("category"), lang));
			o.addProperty("category_id", categories.indexOf(text(pl.get("category"), "en")) + 1);
			o.addProperty("price", text(pl.getAsJsonObject("featured").get("price"), lang));
			o.addProperty("image", str(pl, "image"));
			o.addProperty("listing_offerCount", count(pl, "hot_deals"));
			out.add(o);
		}
		return out;
	}

	private JsonArray info(Map<String, String> p, String lang) {
		Set<String> cities = cityCodes(p);
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject e : objects(data.getAsJsonArray("info")))
			if (cities == null || "0".equals(str(e, "city_code")) || cities.contains(str(e, "city_code"))) found.add(e);
		JsonArray out = new JsonArray();
		for (JsonObject e : page(found, p, pageSize)) out.add(entry(null, e, lang));
		return out;
	}

	private JsonObject register(Map<String, String> p, boolean add) {
		String regId = p.getOrDefault("regId", "");
		JsonObject o = new JsonObject();
		if (regId.isEmpty()) throw new IllegalArgumentException("regId missing");
		if (add) {
			Map<String, String> kept = new LinkedHashMap<>(new TreeMap<>(p));
			kept.keySet().removeAll(List.of("module", "SecureHash", "cacheToken"));
			registrations.put(regId, kept);
		} else {
			registrations.remove(regId);
		}
		o.addProperty("status", "ok");
		return o;
	}

	private JsonArray statistics(Map<String, String> p) {
		JsonObject st = data.getAsJsonObject("statistics");
		String lang = "en".equals(p.get("lang")) ? "en" : "ar";
		Set<String> categories = new HashSet<>();
		int deals = 0;
		for (JsonObject pl : places()) {
			categories.add(text(pl.get("category"), "en"));
			deals += count(pl, "hot_deals");
		}
		JsonObject o = new JsonObject();
		o.addProperty("category_count", String.valueOf(categories.size()));
		o.addProperty("hotDeals_count", String.valueOf(deals));
		for (String k : new String[] {"current_version", "stop_app", "message", "about_app", "max_total_items_for_search_results",
				"items_in_page_for_search_results", "radio_url"}) o.addProperty(k, text(st.get(k), lang));
		JsonArray out = new JsonArray();
		out.add(o);
		return out;
	}

	// ---------------------------------------------------------------- helpers

	/** Rows StartNum .. StartNum+size-1 of the answer, never beyond max_total_items_for_search_results. */
	private <T> List<T> page(List<T> all, Map<String, String> p, int size) {
		return page(all, p, size, maxTotal);
	}

	private static <T> List<T> page(List<T> all, Map<String, String> p, int size, int limit) {
		int start;
		try {
			start = Math.max(0, Integer.parseInt(p.getOrDefault("StartNum", "0").trim()));
		} catch (NumberFormatException e) {
			start = 0;
		}
		int end = Math.min(Math.min(all.size(), start + size), limit);
		return start >= end ? List.of() : all.subList(start, end);
	}

	private List<JsonObject> places() {
		return objects(data.getAsJsonArray("places"));
	}

	private JsonObject city(String code) {
		for (JsonObject c : objects(data.getAsJsonArray("cities"))) if (code.equals(str(c, "city_code"))) return c;
		return objects(data.getAsJsonArray("cities")).get(0);
	}

	private static List<JsonObject> objects(JsonArray a) {
		List<JsonObject> out = new ArrayList<>();
		if (a != null) for (JsonElement e : a) out.add(e.getAsJsonObject());
		return out;
	}

	private static int count(JsonObject pl, String kind) {
		return pl.has(kind) ? pl.getAsJsonArray(kind).size() : 0;
	}

	private static JsonArray array(JsonObject o, String key) {
		return o.has(key) ? o.getAsJsonArray(key).deepCopy() : new JsonArray();
	}

	private static boolean hasPosition(JsonObject pl) {
		return pl.has("latitude") && pl.has("longitude");
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** A {ar, en} value in the asked language; a plain value as it is. */
	private static JsonElement pick(JsonElement e, String lang) {
		return e != null && e.isJsonObject() && e.getAsJsonObject().has(lang) ? e.getAsJsonObject().get(lang) : e;
	}

	private static String text(JsonElement e, String lang) {
		JsonElement v = pick(e, lang);
		return v == null || v.isJsonNull() ? "" : v.getAsString();
	}

	/** Every language's text of a field. */
	private static List<String> texts(JsonElement e) {
		List<String> out = new ArrayList<>();
		if (e == null || e.isJsonNull()) return out;
		if (e.isJsonObject()) for (Map.Entry<String, JsonElement> v : e.getAsJsonObject().entrySet()) out.add(v.getValue().getAsString());
		else out.add(e.getAsString());
		return out;
	}

	private static Double num(String s) {
		try {
			return s == null || s.trim().isEmpty() ? null : Double.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Great-circle distance in km (haversine). */
	static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** A 48x48 PNG: a colour taken from the path's hash, with a lighter diagonal band. */
	static byte[] png(String path) {
		int w = 48, h = 48, c = path.hashCode();
		int r = 64 + (c & 0x7f), g = 64 + ((c >> 8) & 0x7f), b = 64 + ((c >> 16) & 0x7f);
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0, i = 0; y < h; y++) {
			raw[i++] = 0;
			for (int x = 0; x < w; x++) {
				int light = Math.abs(x - y) < 6 ? 60 : 0;
				raw[i++] = (byte) Math.min(255, r + light);
				raw[i++] = (byte) Math.min(255, g + light);
				raw[i++] = (byte) Math.min(255, b + light);
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream zip = new DeflaterOutputStream(z)) {
			zip.write(raw);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	/** A PNG chunk: length, type, body, CRC of type and body. */
	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
		ByteBuffer b = ByteBuffer.allocate(12 + body.length).putInt(body.length).put(type.getBytes(StandardCharsets.US_ASCII)).put(body);
		CRC32 crc = new CRC32();
		crc.update(b.array(), 4, 4 + body.length);
		out.writeBytes(b.putInt((int) crc.getValue()).array());
	}
}
