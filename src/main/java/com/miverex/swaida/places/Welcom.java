/*
 * Runs a setup screen that applies the stored interface language (Arabic by default), downloads
 * the city list from the server, and shows a two-row list for choosing language and city before
 * opening MainActivity. getCityList starts downloadCityList on a new thread. That method builds a
 * hash-signed URL and queues a Volley POST. On success the raw JSON is saved and handed to
 * fillSettings; on failure the user is offered a retry with a longer timeout, or an exit dialog
 * after repeated failures. fillSettings rebuilds the city table, picks a default city from the
 * stored GPS city and creates the list adapter. The static adapter, sharedData and stringArray let
 * updateItems refresh the rows later, so it needs onCreate and fillSettings to have run first.
 */
package com.miverex.swaida.places;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.miverex.swaida.places.adapter.settingsListAdapter;
import com.miverex.swaida.places.app.SwaidaPlaces;
import com.miverex.swaida.places.ctrl.SqliteController;
import com.miverex.swaida.places.model.HashClass;
import com.miverex.swaida.places.model.SharedData;
import com.miverex.swaida.places.settings.SettingsActivity;
import com.miverex.swaida.places.settings.SettingsDialog;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import khandroid.ext.apache.http.NameValuePair;
import khandroid.ext.apache.http.client.utils.URLEncodedUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Welcom extends Activity {
	/**
	 * Static so that updateItems can reach it. It stays null until fillSettings assigns it.
	 */
	static settingsListAdapter adapter;
	List<Address> addresses;
	String cityName;
	ProgressBar pb;
	Button retryBtn;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(android.os.Bundle savedInstanceState) {
		// Created first because the locale choice below reads the stored language key from it.
		sharedData = new SharedData(getApplicationContext());

		// A null key means no language was ever stored. Arabic becomes the default, saved as
		// language index "0" and key "ar", so later launches take the else branch.
		if (sharedData.getLanguageKey() == null) {

			locale = new Locale("ar");
			sharedData.setLanguage("0");
			sharedData.setLanguageKey("ar");
		}

		else {
			locale = new Locale(sharedData.getLanguageKey());
		}

		// Both the default locale and the resources configuration are set before setContentView,
		// so the layout inflates with strings for the chosen language.
		Locale.setDefault(locale);

		Configuration config = new Configuration();

		config.locale = locale;

		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());

		setContentView(R.layout.activity_welcom);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide__in_right);
		ac = this;
		settings_list = (ListView) findViewById(R.id.welcomListView);
		apply = (Button) findViewById(R.id.Apply);
		retryBtn = (Button) findViewById(R.id.welcome_retry);
		pb = (ProgressBar) findViewById(R.id.progressbar);
		// Retry is made visible only by the error callback in downloadCityList. Clicking it swaps
		// back to the spinner and starts a fresh download.
		retryBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				retryBtn.setVisibility(View.GONE);
				pb.setVisibility(View.VISIBLE);
				getCityList(ac);
			}
		});
		getActionBar()
				.setIcon(
						new ColorDrawable(getResources().getColor(
								android.R.color.transparent)));
		getActionBar()
				.setTitle(
						getResources().getString(R.string.Welcome));
		// Must exist before the download finishes, because fillSettings appends the rows to it.
		items = new ArrayList<SettingsActivity.settingsItems>();
		getCityList(ac);
		settings_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Row 0 is the language row and row 1 is the city row, in the order fillSettings adds
			// them. Only the language row loads the language names and keys into SettingsDialog's
			// static fields before the dialog opens.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				String name = adapter.getItem(position).getName();
				if (position == 0) {
					SettingsDialog.stringArray = getResources().getStringArray(R.array.languages);
					SettingsDialog.stringArrayKey = getResources().getStringArray(R.array.languagesKey);
					SettingsDialog.isLanguage = true;
				} else {
					SettingsDialog.isLanguage = false;
				}

				SettingsDialog newFragment = SettingsDialog.newInstance(name);
				newFragment.show(getFragmentManager(), "dialog");

			}
		});
		apply.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The stored key, which may have been changed through the dialog, maps to an "ar"
				// locale, or to "en" for any other value. It is applied again so that MainActivity
				// opens in that language.
				sharedData.setFirstLoad(false);

				if (sharedData.getLanguageKey().equals("ar")) {

					locale = new Locale("ar");

				}

				else {

					locale = new Locale("en");
				}

				Locale.setDefault(locale);

				Configuration config = new Configuration();

				config.locale = locale;

				getBaseContext().getResources().updateConfiguration(config,
						getBaseContext().getResources().getDisplayMetrics());

				Intent i = new Intent(Welcom.this, MainActivity.class);
				startActivity(i);
				// finish removes this screen, so Back in MainActivity does not return here.
				finish();
			}
		});
		super.onCreate(savedInstanceState);
	}

	ArrayList<SettingsActivity.settingsItems> items;
	boolean toItemDetails = false;
	static String[] stringArray1;
	Activity ac;
	Bundle extras;
	Button apply;
	ListView settings_list;

	/**
	 * Re-reads the language and city into rows 0 and 1 and redraws the list. The language label is
	 * stringArray indexed by the stored number, so "0" picks the first entry of R.array.languages.
	 */
	public static void updateItems() {
		String lan = stringArray[Integer.parseInt(sharedData.getLanguage())];
		adapter.getItem(0).setValue(lan);
		String city = sharedData.getCity();
		adapter.getItem(1).setValue(city);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		// Yes finishes the activity and ends the process with status 20. No has a null listener,
		// so the dialog just closes.
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(
						getResources().getString(R.string.exitAlertTitle))
				.setMessage(
						getResources().getString(R.string.exitAlertMSG))
				.setPositiveButton(
						getResources().getString(R.string.exitAlertYes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
								System.exit(20);
							}
						}).setNegativeButton(getResources().getString(R.string.exitAlertNo), null)
				.show();
	}

	Locale locale;
	/*
	 * add new setting value
	 */
	public void addNewSetting(Context ctx, String SettingKey,
			String SettingValue) {
		// Each call builds its own SharedData on the given context and stores one value under the
		// key.
		SharedData shdg = new SharedData(ctx);
		shdg.setSetting(SettingKey, SettingValue);
	}

	/*
	 * add new setting value of set type
	 */
	public void addNewSettingSet(Context ctx, String SettingKey,
			LinkedHashSet<String> SettingValue) {
		SharedData shdg = new SharedData(ctx);
		shdg.setSettingSet(SettingKey, SettingValue);
	}

	private String furl;

	/*
	 * downloads the city list from the server, signing the request
	 * parameters with a hash
	 */
	public void downloadCityList( final  Context ctx) {
		// Rebuilt from the base URL on every call, because furl is a field that earlier calls
		// appended to.
		furl = SwaidaPlaces.API_CITIES_URL;
		Random r = new Random();
		// A random token makes each URL differ, and the token also takes part in the hash.
		final int cacheToken = Math.abs(r.nextInt());
		requestParams = new HashMap<String, String>();

		 // Fresh sets for each download. They keep insertion order and drop repeated values.
		 city_code_global = new LinkedHashSet<String>();
		 city_name_ar_global = new LinkedHashSet<String>();
		 city_name_en_global = new LinkedHashSet<String>();
		
		
		// a queue for this one request, stopped once it is answered
		final RequestQueue requestQueue = Volley.newRequestQueue(ctx);
		requestParams.put("cacheToken", String.valueOf(cacheToken));
		requestParams.put("module", "cities");
		// Setup the URL for the request
		Iterator it = requestParams.entrySet().iterator();
		// HashMap iteration order is not fixed, which is why the parameters are sorted by name
		// before hashing.
		while (it.hasNext()) {
			Map.Entry pairs = (Map.Entry) it.next();
			furl = furl + "&" + pairs.getKey() + "="
					+ pairs.getValue();
		}

		URI uri = null;
		try {
			uri = new URI(furl);
		} catch (URISyntaxException e) {

			e.printStackTrace();
		}

		// Parsing the whole URI also picks up any query parameters already in the base URL, so
		// those enter the hash too.
		List<NameValuePair> params = URLEncodedUtils.parse(uri, "UTF-8");
		Comparator<NameValuePair> comp = new Comparator<NameValuePair>() {

			@Override
			public int compare(NameValuePair param1,
					NameValuePair param2) {

				return param1.getName().compareTo(param2.getName());
			}
		};
		String urlParams = "";
		String urlParamsNames = "";
		// Example: cacheToken=42 and module=cities sort as cacheToken, then module, which gives
		// the value string "42cities". The secret key is appended, and the result is MD5-hashed
		// twice.
		Collections.sort(params, comp);
		for (NameValuePair param : params) {
			urlParams = urlParams + param.getValue();
			urlParamsNames = urlParamsNames + param.getName();
		}

		String secretKey = "YOUR_SECRET_KEY";
		urlParams = urlParams + secretKey;
		HashClass md = new HashClass();
		String secretHash = md.md5(md.md5(urlParams));
		// SecureHash goes only into the URL, after hashing. It is not part of the hashed values or
		// of the POST body.
		furl = furl + "&" + "SecureHash" + "=" + secretHash;

		// Creating a new request
		StringRequest postRequest = new StringRequest(Method.POST, furl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String resStr) {
						// Each download has its own queue, and stopping it ends its dispatcher
						// threads. Volley delivers this callback on the main thread, which is why
						// it can touch views.
						requestQueue.stop();
						try {
							Log.d("resstr:", resStr);
							city_code_global.clear();
							city_name_ar_global.clear();
							city_name_en_global.clear();

							// Saving the response json in the settings.

							System.out.println(resStr);
							// The raw JSON is stored before parsing. fillSettings still runs if
							// this block throws, and both the spinner and Retry are then hidden.
							addNewSetting(ctx, "city_info_json", resStr);
						} catch (Exception e) {

							e.printStackTrace();
							pb.setVisibility(View.GONE);
							retryBtn.setVisibility(View.VISIBLE);

						}
						fillSettings(ctx, resStr);
						pb.setVisibility(View.GONE);
						retryBtn.setVisibility(View.GONE);
						Log.d("accessToken:", city_name_en_global.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						requestQueue.stop();
						Log.d("error:", volleyError.toString());
						pb.setVisibility(View.INVISIBLE);
						// The counter starts at 1, so failures while it is 1 to 4 offer Retry and
						// raise it. The fifth failed download, at value 5, shows the exit dialog
						// instead.
						if (socketTimeoutRetries < 5) {

							retryBtn.setVisibility(View.VISIBLE);

							socketTimeoutRetries++;

						} else {

							Toast.makeText(ctx, "Your Internet connection is too slow, or the server is not responding",
									Toast.LENGTH_SHORT).show();
							
							// The only button finishes the activity and ends the process with
							// status 20.
							AlertDialog.Builder build = new AlertDialog.Builder(ctx);
							build.setTitle(getResources().getString(R.string.slow_connection));
							build.setMessage(getResources().getString(R.string.server_problem));
							build.setIcon(R.drawable.ic_launcher);
							build.setNegativeButton(getResources().getString(R.string.try_again_later_exit),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

											finish();
											System.exit(20);

										}
									});
							AlertDialog dialog = build.create();
							dialog.show();
						}

					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// The body carries cacheToken and module as form fields, matching the Content-Type
				// header below.
				Map<String, String> params = new HashMap<String, String>();
				// Put params here.
				params.putAll(requestParams);

				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();

				headers.put("Accept", "application/json");
				headers.put("Accept-Charset", "UTF-8");
				headers.put("Content-Type","application/x-www-form-urlencoded");

				return headers;
			}

		};

		
		// the timeout grows by 5 seconds with every retry
		int socketTimeout = 5000 * socketTimeoutRetries;
		  // Example: 5000 ms for the first request, then 10000, 15000, 20000 and 25000 ms. One
		  // retry is allowed at the same timeout, because the backoff multiplier is 0.
		  RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
		            1,
		            0.0f);
		  postRequest.setRetryPolicy(policy);

		// Adding the request to the queue
		requestQueue.add(postRequest);
	}
	/**
	 * Starts at 1 so that the first timeout is 5000 ms rather than 0.
	 */
	private int socketTimeoutRetries = 1;

	private LinkedHashSet<String> city_code_global;
	private LinkedHashSet<String> city_name_ar_global;
	private LinkedHashSet<String> city_name_en_global;
	private String city_info_json;
	/**
	 * Built at construction with this activity as its context.
	 */
	SqliteController controller = new SqliteController(this);
	/**
	 * Only the request setup runs on this thread. Volley does the network work on its own threads.
	 */
	public void getCityList(final Context ctx) {

		Runnable runnable = new Runnable() {
			public void run() {
				downloadCityList(ctx);
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}

	private Map<String, String> requestParams;
	private ArrayList<String> city_name_en_list;
	private ArrayList<String> city_name_ar_list;
	private ArrayList<String> city_code_list;
	private ArrayList<String> city_name_default_list;

	/*
	 * this function stores the cities from the initial call to the server
	 * in the database, sets the city found from the location (else all cities)
	 * as the default city in the internal settings and fills the settings list
	 */
	static SharedData sharedData;
	static String[] stringArray;

	/**
	 * The city sets must already exist, so downloadCityList has to run first.
	 */
	public void fillSettings(Context ctx, String city_info_json) {
		HashMap<String, String> queryValues = new HashMap<String, String>();
		try {
			String tag="error:";
			JSONArray jsonArray = new JSONArray(city_info_json);
			JSONObject jsonObject = null;
			// Emptied only after the array parses, so each successful download replaces the stored
			// cities rather than adding to them.
			controller.emptyCities();
			for (int i = 0; i < jsonArray.length(); i++) {
				// An element missing a field is logged and skipped, but any names it already added
				// stay in the sets. queryValues is reused, and its three keys are overwritten for
				// each city.
				try {
					jsonObject = jsonArray.getJSONObject(i);
					city_code_global.add(jsonObject.getString("city_code"));
					city_name_ar_global.add(jsonObject
							.getString("city_name_ar"));
					city_name_en_global.add(jsonObject
							.getString("city_name_en"));

					// DB QueryValues Object to insert into SQlite
					queryValues.put("cityKey", jsonObject.getString("city_code"));
					queryValues.put("cityNameAr",
							jsonObject.getString("city_name_ar"));
					queryValues.put("cityNameEn",
							jsonObject.getString("city_name_en"));
					// Insert city details into SQLite DB
					controller.insertCity(queryValues, this);
				} catch (JSONException e) {
					e.printStackTrace();
					Log.d(tag, city_name_en_global.toString());
				}

			}
		} catch (JSONException e2) {
			// If the response is not a JSON array, the table is left as it was and the lists below
			// are built from empty sets.
			e2.printStackTrace();
		}

		city_name_en_list = new ArrayList(city_name_en_global);
		// The Arabic names serve as the lookup list for the GPS city. A match at index i takes its
		// code from the same index of city_code_list.
		city_name_default_list = new ArrayList(city_name_ar_global);
		city_name_ar_list = new ArrayList(city_name_ar_global);
		city_code_list = new ArrayList(city_code_global);

		// get the city stored from the gps location
		cityName = sharedData.getSetting("gps_city");
		// "-" marks a missing GPS city. Example: if gps_city equals the third Arabic name, then i
		// = 2, the key becomes city_code_list.get(2), and the name is fetched in the current
		// language. No match leaves i equal to the list size.
		if (!"-".equals(cityName)) {
			int i = 0;
			for (; i < city_name_default_list.size(); i = i + 1) {
				if (city_name_default_list.get(i).equals(cityName))
					break;
			}
			if (i < city_name_default_list.size()) {
				sharedData.setCity(controller.getCityByLang(city_code_list.get(i), sharedData.getLanguageKey()));
				sharedData.setCityKey(city_code_list.get(i));
			} else {
				// The fallback is the all-cities entry with key "0". The else branch below uses
				// the same fallback and toast.
				sharedData.setCity(getResources().getString(R.string.allCities));
				sharedData.setCityKey("0");

				Toast.makeText(
						this,
						getResources().getString(
								R.string.cannotLoadLocation), Toast.LENGTH_SHORT).show();
			}

		} else {
			sharedData.setCity(getResources().getString(R.string.allCities));
			sharedData.setCityKey("0");
			Toast.makeText(
					this,
					getResources().getString(
							R.string.cannotLoadLocation), Toast.LENGTH_SHORT).show();

		}

		// Kept static so that updateItems can map a language number to its name later.
		stringArray = getResources().getStringArray(R.array.languages);
		String lan = stringArray[Integer.parseInt(sharedData.getLanguage())];
		SettingsActivity settingsActivity = new SettingsActivity();
		// Added in this order so that position 0 is language and position 1 is city, as the click
		// listener and updateItems expect.
		items.add(settingsActivity.new settingsItems(getResources().getString(R.string.language), lan,
				getResources().getDrawable(R.drawable.double_arrow_left)));

		String city = sharedData.getCity();
		items.add(settingsActivity.new settingsItems(getResources().getString(R.string.city), city,
				getResources().getDrawable(R.drawable.double_arrow_left)));

		// Assigning the static adapter here is what makes updateItems usable. Apply is enabled
		// once the rows exist.
		adapter = new settingsListAdapter(this, items);
		settings_list.setAdapter(adapter);
		apply.setEnabled(true);
	}

}
