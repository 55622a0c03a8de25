package com.miverex.swaida.places.app;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.LruCache;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.Tracker;
import com.miverex.swaida.places.ctrl.SqliteController;
import com.miverex.swaida.places.model.HashClass;
import com.miverex.swaida.places.model.SharedData;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import khandroid.ext.apache.http.NameValuePair;
import khandroid.ext.apache.http.client.utils.URLEncodedUtils;

/**
 * The application: the places server's URLs, one Volley queue and image loader, the analytics
 * trackers, device facts, and the push registration with the places server.
 */
public class SwaidaPlaces extends Application {

	public static final String TAG = SwaidaPlaces.class.getSimpleName();

	// The settings screen changes the domain and rebuilds every URL from it, the same way.
	public static String API_DOMAIN_NAME = "http://www.city-directory.example/dir";

	public static String API_STATISTICS_URL 		= API_DOMAIN_NAME + "/statistics_json.html";
	public static String API_NO_IMAGE_URL 			= API_DOMAIN_NAME + "/images/no-image.gif";
	public static String API_RESOURCE_URL 			= API_DOMAIN_NAME + "/images/link_types";

	public static String API_LISTINGS_PRODUCTS_URL  		= API_DOMAIN_NAME + "/dir_api_ver_200.php?";
	public static String API_LISTINGS_PHARMACY_ONDUTY_URL  	= API_DOMAIN_NAME + "/dir_api_ver_200.php?";
	public static String API_LISTINGS_ADS_URL 				= API_DOMAIN_NAME + "/dir_api_ver_200.php?";
	public static String API_LISTINGS_STREETS_URL 			= API_DOMAIN_NAME + "/dir_api_ver_200.php?";
	public static String API_LISTINGS_NOTIFICATIONS_URL    	= API_DOMAIN_NAME + "/dir_api_ver_200.php?";
	public static String API_LISTINGS_NEARBY_URL 			= API_DOMAIN_NAME + "/dir_api_ver_200.php?";
	public static String API_LISTINGS_CATEGORIES_URL		= API_DOMAIN_NAME + "/dir_api_ver_200.php?";
	public static String API_LISTINGS_BUILDINGS_URL 		= API_DOMAIN_NAME + "/dir_api_ver_200.php?";
	public static String API_LISTINGS_QA_URL    			= API_DOMAIN_NAME + "/dir_api_ver_200.php?";
	public static String API_LISTINGS_INFO_URL    			= API_DOMAIN_NAME + "/dir_api_ver_200.php?";
	public static String API_LISTINGS_HOME_FEATURED_URL		= API_DOMAIN_NAME + "/dir_api_ver_200.php?";
	public static String API_LISTINGS_FEATURED_URL			= API_DOMAIN_NAME + "/dir_api_ver_200.php?";
	public static String API_LISTINGS_ABSTRACT_URL			= API_DOMAIN_NAME + "/dir_api_ver_200.php?";
	public static String API_CITIES_URL 					= API_DOMAIN_NAME + "/dir_api_ver_200.php?";

	public static String API_LISTINGS_SINGLE_LISTING_URL = API_DOMAIN_NAME + "/dir_api_ver_200.php";

	private static SwaidaPlaces mInstance;

	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;

	/**
	 * The trackers of the app; only the app tracker is used.
	 */
	public enum TrackerName {
		APP_TRACKER
	}

	private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;

		// The same choice of server as the settings screen makes: the local server for a
		// network in "sy" unless the global server is on (the default).
		SharedData sh = new SharedData(this);
		if (!sh.getGlobalServer()) {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String countryCode = tm == null ? null : tm.getNetworkCountryIso();
			if ("sy".equals(countryCode)) {
				setDomainName("http://" + countryCode + ".city-directory.example/dir");
			}
		}
	}

	private static void setDomainName(String domain) {
		API_DOMAIN_NAME = domain;
		API_STATISTICS_URL 		= API_DOMAIN_NAME + "/statistics_json.html";
		API_NO_IMAGE_URL 			= API_DOMAIN_NAME + "/images/no-image.gif";
		API_RESOURCE_URL 			= API_DOMAIN_NAME + "/images/link_types";

		API_LISTINGS_PRODUCTS_URL  		= API_DOMAIN_NAME + "/dir_api_ver_200.php?";
		API_LISTINGS_PHARMACY_ONDUTY_URL  	= API_DOMAIN_NAME + "/dir_api_ver_200.php?";
		API_LISTINGS_ADS_URL 				= API_DOMAIN_NAME + "/dir_api_ver_200.php?";
		API_LISTINGS_STREETS_URL 			= API_DOMAIN_NAME + "/dir_api_ver_200.php?";
		API_LISTINGS_NOTIFICATIONS_URL    	= API_DOMAIN_NAME + "/dir_api_ver_200.php?";
		API_LISTINGS_NEARBY_URL 			= API_DOMAIN_NAME + "/dir_api_ver_200.php?";
		API_LISTINGS_CATEGORIES_URL		= API_DOMAIN_NAME + "/dir_api_ver_200.php?";
		API_LISTINGS_BUILDINGS_URL 		= API_DOMAIN_NAME + "/dir_api_ver_200.php?";
		API_LISTINGS_QA_URL    			= API_DOMAIN_NAME + "/dir_api_ver_200.php?";
		API_LISTINGS_INFO_URL    			= API_DOMAIN_NAME + "/dir_api_ver_200.php?";
		API_LISTINGS_HOME_FEATURED_URL		= API_DOMAIN_NAME + "/dir_api_ver_200.php?";
		API_LISTINGS_FEATURED_URL			= API_DOMAIN_NAME + "/dir_api_ver_200.php?";
		API_LISTINGS_ABSTRACT_URL			= API_DOMAIN_NAME + "/dir_api_ver_200.php?";
		API_CITIES_URL 					= API_DOMAIN_NAME + "/dir_api_ver_200.php?";

		API_LISTINGS_SINGLE_LISTING_URL = API_DOMAIN_NAME + "/dir_api_ver_200.php";
	}

	public static synchronized SwaidaPlaces getInstance() {
		return mInstance;
	}

	private RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}

	/**
	 * One image loader for the whole app, over the app's queue, with a memory cache of bitmaps.
	 */
	public ImageLoader getImageLoader() {
		getRequestQueue();
		if (mImageLoader == null) {
			mImageLoader = new ImageLoader(mRequestQueue, new LruBitmapCache());
		}
		return mImageLoader;
	}

	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, new Tracker());
		}
		return mTrackers.get(trackerId);
	}

	/**
	 * The name of the city in the language chosen in the settings ("" for an unknown code).
	 */
	public static String getCityName(String cityCode, Context ctx) {
		SharedData shd = new SharedData(ctx);
		SqliteController controller = new SqliteController(ctx);
		return controller.getCityByLang(cityCode, shd.getLanguageKey());
	}

	public static String getDeviceName(Context ctx) {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return model;
		}
		return manufacturer + " " + model;
	}

	/**
	 * The country of the mobile network, else of the SIM, else of the device's locale; lowercase.
	 */
	public static String getCountryCode(Context ctx) {
		String countryCode = null;
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			countryCode = tm.getNetworkCountryIso();
			if (countryCode == null || countryCode.equals("")) {
				countryCode = tm.getSimCountryIso();
			}
		}
		if (countryCode == null || countryCode.equals("")) {
			countryCode = Locale.getDefault().getCountry();
		}
		return countryCode.toLowerCase(Locale.US);
	}

	/**
	 * The phone's device id, or the Android id where there is none or it may not be read.
	 */
	@SuppressWarnings("deprecation")
	public static String getImei(Context ctx) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				imei = tm.getDeviceId();
			}
		} catch (SecurityException e) {
			imei = null;
		}
		if (imei == null || imei.equals("")) {
			imei = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei == null ? "" : imei;
	}

	/**
	 * Tells the places server about this device's push id, with the chosen city and language.
	 */
	public void register(final Context context, String uid, String deviceName, String imei,
			String countryCode, final String regId, String email, String version) {
		SharedData shd = new SharedData(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("regId", regId);
		params.put("deviceName", deviceName);
		params.put("imei", imei);
		params.put("countryCode", countryCode);
		params.put("uid", uid);
		params.put("email", email == null ? "" : email);
		params.put("version", version);
		params.put("cityCode", shd.getCityKey() == null ? "0" : shd.getCityKey());
		params.put("lang", shd.getLanguageKey());
		postToServer("register", params);
	}

	/**
	 * Tells the places server that this push id is no longer in use.
	 */
	public void unregister(final Context context, final String regId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("regId", regId);
		postToServer("unregister", params);
	}

	/**
	 * The signature the places server asks of each request: md5(md5(the URL's parameter values
	 * sorted by name + the key)), as NearbyFragment signs.
	 */
	public static String secureHash(String furl) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		try {
			params = URLEncodedUtils.parse(new URI(furl), "UTF-8");
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		Collections.sort(params, new Comparator<NameValuePair>() {
			@Override
			public int compare(NameValuePair p1, NameValuePair p2) {
				return p1.getName().compareTo(p2.getName());
			}
		});
		String values = "";
		for (NameValuePair p : params) {
			values = values + p.getValue();
		}
		HashClass md = new HashClass();
		return md.md5(md.md5(values + "YOUR_SECRET_KEY"));
	}

	/**
	 * POSTs the params as a form to the given module, signed like the other requests:
	 * md5(md5(the values sorted by name + key)).
	 */
	private void postToServer(final String module, Map<String, String> params) {
		final Map<String, String> requestParams = new HashMap<String, String>();
		for (Map.Entry<String, String> e : params.entrySet()) {
			requestParams.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
		}
		// The module goes in the query string; the signature covers it with the form values.
		TreeMap<String, String> signed = new TreeMap<String, String>(requestParams);
		signed.put("module", module);
		String urlParams = "";
		for (String value : signed.values()) {
			urlParams += value;
		}
		HashClass md = new HashClass();
		String secureHash = md.md5(md.md5(urlParams + "YOUR_SECRET_KEY"));
		String furl = API_LISTINGS_ABSTRACT_URL + "&module=" + module + "&SecureHash=" + secureHash;
		LogUtils.LOGD(TAG, furl);

		StringRequest postRequest = new StringRequest(Request.Method.POST, furl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String resStr) {
						Log.i(TAG, module + ": " + resStr);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.i(TAG, module + " failed: " + volleyError);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> p = new HashMap<String, String>();
				p.putAll(requestParams);
				return p;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Accept-Charset", "UTF-8");
				return headers;
			}
		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		getRequestQueue().add(postRequest);
	}

	/**
	 * Keeps decoded bitmaps up to an eighth of the memory the app may use, counted in bytes.
	 */
	private static class LruBitmapCache extends LruCache<String, Bitmap> implements
			ImageLoader.ImageCache {

		LruBitmapCache() {
			super((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8));
		}

		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}

		@Override
		public Bitmap getBitmap(String url) {
			return get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			put(url, bitmap);
		}
	}
}
