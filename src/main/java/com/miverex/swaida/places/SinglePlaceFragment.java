/*
 * Loads one place from the places server and shows it as a details list. onCreateView starts one
 * load per instance: loadListing sends a signed module=listing request by public id or by code,
 * parseListing turns the first object of the answer into listingList, and showListing publishes it
 * in the static listing and PlacesFragment.listingCode and binds the adapter from newAdapter,
 * which a subclass may replace. Because the instance is retained, listingList and mAlreadyLoaded
 * outlive the view, so a view made again shows the loaded place without a new request. A
 * connection error shows the retry button, which calls loadListing again.
 */
package com.miverex.swaida.places;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.miverex.swaida.places.adapter.CustomListDetailsAdapter;
import com.miverex.swaida.places.app.LogUtils;
import com.miverex.swaida.places.app.SwaidaPlaces;
import com.miverex.swaida.places.model.LinkTypesClass;
import com.miverex.swaida.places.model.LinksClass;
import com.miverex.swaida.places.model.Listing;
import com.miverex.swaida.places.model.SharedData;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One place with all its details, branches and link types, shown through
 * CustomListDetailsAdapter. The place is loaded by its code, or by its public id when
 * PlacesFragment.aynaId is set (the "#id" search).
 */
public class SinglePlaceFragment extends Fragment {
	private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * The place shown last (a place or a branch); the map reads it.
	 */
	public static Listing listing;
	/**
	 * The place a branch was opened from; SingleBranchFragment makes it the place Back returns to.
	 */
	static String prevListingCode = "";
	/**
	 * Sent as lCode only when aynaId is empty; stays "" when no code was given.
	 */
	private String lCode = "";
	/**
	 * Public id taken from PlacesFragment.aynaId; when it is not empty, the request uses it
	 * instead of lCode.
	 */
	private String aynaId = "";
	/**
	 * Holds at most one place, because each response clears it and reads only the first object.
	 */
	private List<Listing> listingList = new ArrayList<Listing>();
	private ListView listView;
	private TextView empty;
	private View retryBtn;
	private ProgressDialog pDialog;
	/**
	 * Set when a request starts, not when it succeeds, so a view made again while a request is
	 * running or after a failed load sends no second request.
	 */
	private boolean mAlreadyLoaded = false;
	private RequestQueue mRequestQueue;

	/**
	 * The place shown now, e.g. as the place Back returns to from a list opened from it.
	 */
	public SinglePlaceFragment() {
		// With no place shown yet, lCode stays "" and the request asks for an empty code.
		if (listing != null)
			lCode = listing.getLCode();
	}

	public SinglePlaceFragment(String lCode) {
		// A null code keeps the default "", so URLEncoder.encode in loadListing is not handed
		// null.
		if (lCode != null)
			this.lCode = lCode;
	}

	public static void setPrevListingCode(String lCode) {
		prevListingCode = lCode;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance over configuration changes keeps listingList, the queue and
		// mAlreadyLoaded, so a rotation does not reload the place.
		setRetainInstance(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers so queued requests are no longer processed for a fragment
		// that is gone.
		hidePDialog();
		if (mRequestQueue != null)
			mRequestQueue.stop();
	}

	private void hidePDialog() {
		if (pDialog != null) {
			pDialog.dismiss();
			pDialog = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dir_activity_main, container, false);
		listView = (ListView) rootView.findViewById(R.id.list);
		empty = (TextView) rootView.findViewById(R.id.empty);
		retryBtn = rootView.findViewById(R.id.places_retry);
		// Both start hidden; the result of the load decides which of them shows.
		empty.setVisibility(View.GONE);
		retryBtn.setVisibility(View.GONE);

		retryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hidden before the new request, whose result shows them again if needed.
				retryBtn.setVisibility(View.GONE);
				empty.setVisibility(View.GONE);
				loadListing();
			}
		});

		// Load only once; back from a branch, the map or a list shows the place loaded before.
		if (!mAlreadyLoaded) {
			// the public id of a "#id" search is used once, by this fragment
			if (!PlacesFragment.aynaId.equals("")) {
				aynaId = PlacesFragment.aynaId;
				PlacesFragment.aynaId = "";
			}
			loadListing();
		} else if (!listingList.isEmpty()) {
			// An empty list here means the earlier load failed or found nothing, and the view then
			// shows neither a text nor the retry button.
			showListing();
		}

		// Each creation of the view, reload or not, sends one screen view named after the runtime
		// class, so SingleBranchFragment is counted on its own.
		Tracker t = ((SwaidaPlaces) getActivity().getApplication()).getTracker(SwaidaPlaces.TrackerName.APP_TRACKER);
		t.setScreenName(getClass().getSimpleName());
		t.send(new HitBuilders.ScreenViewBuilder().build());

		return rootView;
	}

	/**
	 * The adapter the place is shown through.
	 */
	BaseAdapter newAdapter(List<Listing> listingList) {
		// Precondition: listingList holds at least one place; showListing is only called once a
		// place was parsed.
		Listing place = listingList.get(0);
		return new CustomListDetailsAdapter(getActivity(), listingList, place.getTypes(), place.getLinks());
	}

	private void showListing() {
		// After this, the map and a later no-argument SinglePlaceFragment read this place.
		listing = listingList.get(0);
		PlacesFragment.listingCode = listing.getLCode();
		listView.setAdapter(newAdapter(listingList));
	}

	/**
	 * Requests module=listing by public id or code, signed as the list requests are.
	 */
	private void loadListing() {
		// Set before any network result, so onCreateView does not start a second load while this
		// one runs.
		mAlreadyLoaded = true;
		SharedData shd = new SharedData(getActivity().getApplicationContext());
		// The single-listing base URL has no query, so this adds the "?" that the list URLs
		// already end with.
		String furl = SwaidaPlaces.API_LISTINGS_SINGLE_LISTING_URL + "?module=listing";
		try {
			// When both are set, the id wins: aynaId "12" and lCode "x" give
			// module=listing&aynaId=12 with no lCode.
			if (!aynaId.equals(""))
				furl = furl + "&aynaId=" + URLEncoder.encode(aynaId, "UTF-8");
			else
				furl = furl + "&lCode=" + URLEncoder.encode(lCode, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this catch is not reached in practice.
			e.printStackTrace();
		}
		furl = furl + "&cityCode=" + shd.getCityKey() + "&lang=" + shd.getLanguageKey();

		// Appended last because secureHash signs the parameter values, sorted by name, that furl
		// holds at this point.
		furl = furl + "&SecureHash=" + SwaidaPlaces.secureHash(furl);
		LogUtils.LOGD("URL", furl);

		// Dismisses a dialog left from an earlier request, so a retry leaves only one on screen.
		hidePDialog();
		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage(getResources().getString(R.string.Loading));
		pDialog.show();

		// One queue per fragment instance, made on the first load and reused on retry.
		if (mRequestQueue == null)
			mRequestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
		JsonArrayRequest listingReq = new JsonArrayRequest(furl, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				hidePDialog();
				// Cleared before parsing, so a failed parse leaves the list empty instead of
				// holding the previous place.
				listingList.clear();
				try {
					// Only the first object is read; any further objects are ignored.
					if (response.length() > 0)
						listingList.add(parseListing(response.getJSONObject(0)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The list is filled before this check, so an answer that arrives with no activity
				// attached is still kept for the retained instance's next view.
				if (getActivity() == null)
					return;
				if (listingList.isEmpty()) {
					// An empty answer gives no_results; an object parseListing cannot read, such
					// as one without "title", gives server_problem. Neither case offers retry.
					empty.setText(response.length() == 0 ? R.string.no_results : R.string.server_problem);
					empty.setVisibility(View.VISIBLE);
				} else {
					// a later reload (retry) asks for this place by its code
					lCode = listingList.get(0).getLCode();
					aynaId = "";
					showListing();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtils.LOGD(TAG, "Error: " + error.getMessage());
				hidePDialog();
				if (getActivity() == null)
					return;
				empty.setText(R.string.connection_problem);
				empty.setVisibility(View.VISIBLE);
				// Only a network error shows the retry button.
				retryBtn.setVisibility(View.VISIBLE);
			}
		});
		// A 5 s timeout with one retry; a backoff of 1 makes the retry's timeout 5000 + 5000 × 1 =
		// 10000 ms.
		RetryPolicy policy = new DefaultRetryPolicy(5000, 1, 1f);
		listingReq.setRetryPolicy(policy);
		mRequestQueue.add(listingReq);
	}

	/**
	 * Fills every field of the place that the details adapters and the map read.
	 */
	static Listing parseListing(JSONObject obj) throws JSONException {
		// Each key read with getString, getJSONArray or get is required: a missing one throws
		// JSONException, and the caller drops the whole place.
		Listing listing = new Listing();
		listing.setLCode(obj.getString("listing_code"));
		listing.setLCodeMain(obj.getString("listing_code_main"));
		listing.setCityCode(obj.getString("listing_city_code"));
		listing.setTitle(obj.getString("title"));
		listing.setCategory(obj.getString("listing_category"));
		listing.setStatus(obj.getString("listing_status"));
		listing.setThumbnailUrl(obj.getString("image"));
		listing.setCoverImageUrl(obj.getString("cover_image"));
		listing.setDetails(obj.getString("listing_details"));
		listing.setAddress(obj.getString("listing_address"));
		listing.setStreet(obj.getString("listing_street"));
		listing.setBuilding(obj.getString("listing_building"));
		listing.setPhone(obj.getString("listing_phone"));
		listing.setMobile(obj.getString("listing_mobile"));
		listing.setFax(obj.getString("listing_fax"));
		listing.setEmail(obj.getString("listing_email"));
		listing.setWebUrl(obj.getString("listing_url"));
		listing.setFaceBook(obj.getString("listing_facebook"));
		listing.setFaceBookUserId(obj.getString("listing_facebook_userId"));
		listing.setListingViews(obj.getString("listing_views"));
		listing.setYear(2015);
		// Numbers are read through Number, so a JSON integer and a decimal both work; the counts
		// are kept as doubles.
		listing.setDistance(((Number) obj.get("distance")).doubleValue());
		listing.setRating(((Number) obj.get("listing_rating")).doubleValue());
		listing.setSponsored(((Number) obj.get("listing_sponsor_level")).intValue());
		listing.setOfferCount(((Number) obj.get("listing_offerCount")).doubleValue());
		listing.setCouponCount(((Number) obj.get("listing_couponCount")).doubleValue());
		listing.setProductCount(((Number) obj.get("listing_productCount")).doubleValue());
		listing.setNotisCount(((Number) obj.get("listing_notisCount")).doubleValue());

		ArrayList<String> genre = new ArrayList<String>();
		JSONArray genreArry = obj.getJSONArray("genre");
		for (int j = 0; j < genreArry.length(); j++) {
			genre.add(genreArry.getString(j));
		}
		listing.setGenre(genre);

		List<String> images = new ArrayList<String>();
		JSONArray imagesArry = obj.getJSONArray("images");
		for (int j = 0; j < imagesArry.length(); j++) {
			images.add(imagesArry.getString(j));
		}
		listing.setImages(images);

		// The map uses the place's position, or the default position when latitude is 0.
		listing.setLatitude(((Number) obj.get("latitude")).doubleValue());
		listing.setLongitude(((Number) obj.get("longitude")).doubleValue());
		listing.setLatLng(listing.getLatitude(), listing.getLongitude());
		listing.setDefaultLatitude(((Number) obj.get("default_latitude")).doubleValue());
		listing.setDefaultLongitude(((Number) obj.get("default_longitude")).doubleValue());
		listing.setDefaultLatLng(listing.getDefaultLatitude(), listing.getDefaultLongitude());
		listing.setZoomLevel(((Number) obj.get("zoom_level")).intValue());
		listing.setDefaultZoomLevel(((Number) obj.get("default_zoom_level")).intValue());

		// Branches are stored as the raw JSON array.
		listing.setBranchesList(obj.getJSONArray("branches"));

		List<LinkTypesClass> linkTypes = new ArrayList<LinkTypesClass>();
		JSONArray typesArry = obj.getJSONArray("link_types");
		for (int j = 0; j < typesArry.length(); j++) {
			JSONObject t = typesArry.getJSONObject(j);
			linkTypes.add(new LinkTypesClass(t.getString("type"), t.getString("display_name"),
					t.getString("package_name"), t.getString("web_url"), t.getString("package_url")));
		}
		listing.setTypes(linkTypes);

		List<LinksClass> links = new ArrayList<LinksClass>();
		JSONArray linksArry = obj.getJSONArray("links");
		for (int j = 0; j < linksArry.length(); j++) {
			JSONObject l = linksArry.getJSONObject(j);
			// details is the only optional key here: optString gives "" when it is absent.
			links.add(new LinksClass(l.getString("type"), l.getString("display_name"),
					l.getString("page_id"), l.getString("acc_web_url"), l.optString("details")));
		}
		listing.setLinks(links);

		return listing;
	}
}
