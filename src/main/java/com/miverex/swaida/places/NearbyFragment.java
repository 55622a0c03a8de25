/*
 * Shows a paged list of nearby listings fetched from a server and lets the user open one.
 * onCreateView builds the list and starts the first load. Scrolling to the bottom calls
 * onLoadMoreRequested, which moves the static rowstart forward by one page and calls loadMoreData
 * again. loadMoreData builds a signed URL and posts it with Volley, and each response appends rows
 * to listingList, the list the adapter wraps. Paging state and search filters are static fields,
 * so every instance shares them.
 */
package com.miverex.swaida.places;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.miverex.swaida.places.adapter.CustomListAdapter;
import com.miverex.swaida.places.app.LogUtils;
import com.miverex.swaida.places.app.SwaidaPlaces;
import com.miverex.swaida.places.model.HashClass;
import com.miverex.swaida.places.model.Listing;
import com.miverex.swaida.places.model.SharedData;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import khandroid.ext.apache.http.NameValuePair;
import khandroid.ext.apache.http.client.utils.URLEncodedUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyFragment extends Fragment {
	/**
	 * Extra key under which the tapped listing code is passed when MainActivity is started.
	 */
	static final String KEY_LCODE = "lCode";
	static final String KEY_NAME = "title";
	// Log tag
	private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Offset of the first row requested, sent as StartNum. Because it is static, a new instance
	 * continues from the old offset unless it is reset to 0.
	 */
	private static int rowstart;
	/**
	 * Set when a page comes back empty or the list reaches MAX_TOTAL_ITEMS, which stops
	 * scroll-driven loads. A non-empty page sets it back to false.
	 */
	public static boolean NO_MORE_DATA = false;
	static int ITEMS_IN_PAGE = 20;
	/**
	 * Example: with 20 rows per page, ten pages give 200 rows and loading goes on, while eleven
	 * pages give 220, which is at least 210, so no further page is requested.
	 */
	static int MAX_TOTAL_ITEMS = 210;
	static boolean showFragmentMenu = true;
	public static String aynaId = "";
	public static String listingCode = "";
	public static String listingCodeMain = "";
	public static String listingCategory = "";
	public static String listingStreet = "";
	public static String listingBuilding = "";
	static String listingCityCode = "";
	static String myLatitude = "";
	static String myLongitude = "";
	static String myRadius = "";
	// Listings json url
	private String url = SwaidaPlaces.API_LISTINGS_NEARBY_URL;
	private ProgressDialog pDialog;
	private List<Listing> listingList = new ArrayList<Listing>();
	private ListView listView;
	private int mCurCheckPosition;
View rootView ;
	private CustomListAdapter adapter;
	/**
	 * Set by loadMoreData. When it is true, onCreateView reuses the rows already held through
	 * getData instead of fetching again.
	 */
	private boolean mAlreadyLoaded = false;
	/**
	 * Rebuilt on every loadMoreData call. It is appended to the URL and also sent as the POST body
	 * by getParams.
	 */
	private Map<String, String> requestParams;
	/**
	 * Starts at 1 and grows by one on each failed request, up to 5. It scales the socket timeout
	 * and decides between showing the retry button and showing a dialog.
	 */
	private int socketTimeoutRetries = 1;
	private RequestQueue mRequestQueue;
	public NearbyFragment(String url) {
		this.url = url;
	}
	public NearbyFragment(String url, String module) {
		// The module is joined with '&', so url must already carry a query string. For example,
		// base?x=1 with module a gives base?x=1&module=a.
		this.url = url+"&module="+module;
	}
	public NearbyFragment() {

	}
/**
 * Both setters write static fields, so the change applies to every instance.
 */
public  void setITEMS_IN_PAGE(int itemsInPage){
	ITEMS_IN_PAGE= itemsInPage;
}
public  void setMAX_TOTAL_ITEMS(int maxTotalItems){
	MAX_TOTAL_ITEMS= maxTotalItems;
}
	public String getTAG() {
		return TAG;
	}
private String furl = "";
@Override
	public void onCreate(Bundle savedInstanceState) {
	setHasOptionsMenu(true);
	super.onCreate(savedInstanceState);
	// Must be created before any settings are read by onLoadMoreRequested or the scroll listener.
	shdg = new SharedData(getActivity());

	}
@Override
public void onDetach() {
 super.onDetach();
 // pDialog is created in onCreateView, and hidePDialog dereferences it, so this relies on the view
 // having been created.
 hidePDialog();
}
@Override
public void onDestroy() {
	// Stops the queue's dispatchers, so requests still waiting in it are not run after the
	// fragment is destroyed.
	if (mRequestQueue != null) mRequestQueue.stop();
	super.onDestroy();
}
@Override
public void onAttach(Activity activity) {
  super.onAttach(getActivity()); 
}
private void hidePDialog() {
	if (pDialog.isShowing()) {
		pDialog.dismiss();
	}
}
@Override
public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	// Inflate the menu items for use in the action bar
	if (showFragmentMenu) {

		// defining the place on the current activity
		getActivity().getMenuInflater().inflate(R.menu.places,
				menu);
	}
	super.onCreateOptionsMenu(menu, inflater);
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
	case R.id.refresh:
		onRefreshRequested();
		break;

	}
	// Returning false lets normal menu handling continue after a refresh has been started.
	return false;
}

/**
 * Replaces this fragment with a fresh instance on the same url. rowstart is static, so it must be
 * zeroed here; otherwise the new instance's first load would start at the old offset.
 */
public void onRefreshRequested() {
	// Reset paging and reload the fragment
	mAlreadyLoaded = false;
	setRowstart(0);
	FragmentManager fm = getActivity().getSupportFragmentManager();
FragmentTransaction trans = fm.beginTransaction();
trans.remove(this);
trans.commit();
fm.popBackStack();
Fragment fragment = new NearbyFragment(url);
FragmentManager fragmentManager = getFragmentManager();
fragmentManager.beginTransaction().addToBackStack("NearbyFragment").replace(R.id.frame_container, fragment).commit();


	}

SharedData shdg;
	
	/**
	 * Returns null when the setting is missing or the lookup throws, and callers treat null as
	 * keeping their current value.
	 */
	public String getSettingByKey(String key) {
		String temp = null;
		try {
			temp = shdg.getSetting(key);
		} catch (Exception e) {
		}
		return temp;
	}

	/**
	 * Refreshes the page sizes from the stored settings, then advances the offset by one page. For
	 * example, rowstart 20 with a page size of 20 becomes 40. A setting that is not numeric makes
	 * Integer.valueOf throw.
	 */
	public boolean onLoadMoreRequested(View v) {

		// check for stored settings about the paging sizes
		String storedSize = getSettingByKey("items_in_page_for_search_results");
		if (storedSize != null) {
			ITEMS_IN_PAGE = Integer.valueOf(storedSize);
		}
		storedSize = getSettingByKey("max_total_items_for_search_results");
		if (storedSize != null) {
			MAX_TOTAL_ITEMS = Integer.valueOf(storedSize);
		}

		setRowstart(NearbyFragment.getRowstart() + ITEMS_IN_PAGE);
		loadMoreData(v);
		return true;
	}
	TextView empty;
	private View retryBtn;
	/**
	 * Restores the screen without a request. Rows already held only need the dialog hidden. An
	 * empty list with the dialog still showing gets the adapter re-attached. Otherwise the empty
	 * text and the retry button are shown.
	 */
	private void getData() {
		
		
		if ((listingList != null && !listingList.isEmpty()) || pDialog.isShowing()) {
			// load local data
			if (!listingList.isEmpty()) {
				hidePDialog();
			}else{
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();

				
			}

		}else{
			empty.setVisibility(View.VISIBLE);
			retryBtn.setVisibility(View.VISIBLE);

		}
		


	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
     rootView = inflater.inflate(R.layout.dir_activity_main, container,
     	false);



		listView = (ListView) rootView.findViewById(R.id.list);
		// The adapter wraps the same listingList that responses append to, so notifyDataSetChanged
		// is enough to show new rows.
		adapter = new CustomListAdapter(getActivity(), listingList);
		listView.setAdapter(adapter);

		empty = (TextView) rootView.findViewById(R.id.empty);

		// Showing progress dialog before making http request
		if (pDialog == null) {
			pDialog = new ProgressDialog(getActivity());

			pDialog.setMessage(getResources().getString(R.string.Loading));
		} else {

			pDialog.show();

		}
		retryBtn = (Button) rootView.findViewById(R.id.places_retry);

        // Making json object request
if (savedInstanceState == null  && !mAlreadyLoaded ) {
			
			// A fresh load happens only with no saved state and nothing loaded yet.
			loadMoreData(rootView);
		}else{
			getData();
		}

		retryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				retryBtn.setVisibility(View.GONE);
				if (!pDialog.isShowing()) {

					pDialog.show();
				}
				// rowstart is not advanced here, so the retry asks for the same page that failed.
				loadMoreData( rootView);
			}
		});

		// listening to single listitem click
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Fragment currentFragment;
				// getting listing title

				String title = ((TextView) view.findViewById(R.id.title))
						.getText().toString();
				// getting listing code



				String lCode = ((TextView) view
						.findViewById(R.id.listing_code)).getText().toString();
				// thumbnail image
			 	ImageView thumbnail = (ImageView) view
						.findViewById(R.id.thumbnail);

				// Values are read from the row's views rather than from listingList. Only rows
				// whose status text is "1" open; any other status shows a toast.
				String status = ((TextView) view
						.findViewById(R.id.status)).getText().toString();
				if (status.equals("1") && !(getActivity() instanceof MainActivity)) {
					// a search result in GlobalSearchActivity opens in the main screen
					startActivity(new Intent(getActivity(), MainActivity.class).putExtra(KEY_LCODE, lCode));
				} else if (status.equals("1")) {
				    // Inside MainActivity, a new NearbyFragment is recorded as the activity's
				    // current fragment, the details fragment replaces this one, and the code is
				    // kept in the static listingCode.
				    currentFragment = new NearbyFragment();

					Fragment fragment = new SinglePlaceFragment(lCode);
					((MainActivity) getActivity()).setCurrentFragment(currentFragment);

					FragmentManager fragmentManager = getFragmentManager();
					fragmentManager
					.beginTransaction().addToBackStack("NearbyFragment")
					.replace(R.id.frame_container, fragment).commit();
				

					NearbyFragment.listingCode = lCode;
				} else {
					Toast.makeText(
							getActivity().getApplicationContext(),
							getResources().getString(
									R.string.listing_not_registered),
									Toast.LENGTH_SHORT).show();

				}
				adapter.notifyDataSetChanged();
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// totalItemCount is the adapter's row count, so the cap is checked whenever the
				// list scrolls.
				if (totalItemCount >= MAX_TOTAL_ITEMS && NO_MORE_DATA == false) {
					NO_MORE_DATA = true;

				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// the page size of the statistics stored since this list opened
				String inPage = getSettingByKey("items_in_page_for_search_results");
				if (inPage != null) ITEMS_IN_PAGE = Integer.valueOf(inPage);
				// A list holding fewer rows than one page never asks for more.
				if (view.getCount() >= ITEMS_IN_PAGE) {
					isScrollCompleted(view, scrollState);
				}
			}

			// The bottom counts as reached only when scrolling has stopped and the last row is
			// visible.
			private void isScrollCompleted(AbsListView view, int currentScrollState) {

				// if on bottom

				if (currentScrollState == SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {

					if (NO_MORE_DATA == false) {


						onLoadMoreRequested(view);
						// New rows arrive asynchronously, so this call only redraws the current
						// rows; the response handler notifies again later.
						adapter.notifyDataSetChanged();
					}

				}
			}

		});
		super.onCreate(savedInstanceState);
		// Get tracker.
		Tracker t = ((SwaidaPlaces) getActivity().getApplication()).getTracker(
				SwaidaPlaces.TrackerName.APP_TRACKER);
		// A screen view is sent every time the view is created, including recreations.
		t.setScreenName(SCREEN_NAME_FOR_ANALYTICS);
		t.send(new HitBuilders.ScreenViewBuilder().build());
		return rootView;


	}
	private static final String SCREEN_NAME_FOR_ANALYTICS = "NearbyFragment";

	private void onPreExecute() {
	}

	public static int getRowstart() {
		return rowstart;
	}

	public static void setRowstart(int rowstart) {
		NearbyFragment.rowstart = rowstart;
	}

	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	public static String searchQuery = "";

	/**
	 * Builds the request URL from the static filters, the location and the offset, signs it, and
	 * posts it. Rows from the response are appended to listingList rather than replacing it.
	 */
	public void loadMoreData(View v) {

		String searchQuery = NearbyFragment.searchQuery;


		try {
			URLEncoder.encode(NearbyFragment.listingCategory,
					"utf-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		try {
			URLEncoder.encode(NearbyFragment.listingStreet,
					"utf-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		try {
			URLEncoder.encode(getListingBuilding(),
					"utf-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		

		String myLatitude =NearbyFragment.myLatitude;
		String myLongitude =NearbyFragment.myLongitude;
		String myRadius =NearbyFragment.myRadius;
		try {

			   // A new map on each call keeps filters from earlier calls from lingering. Empty
			   // filters are left out, and values are UTF-8 URL-encoded, except ListingCodeMain,
			   // which is copied as it is.
			   requestParams = new HashMap<String, String>();

			if (!searchQuery.equals("")) {
				requestParams.put("q", URLEncoder.encode(searchQuery, "UTF-8"));
			}
			if (!listingCategory.equals("")) {
				requestParams.put("ListingCategory", URLEncoder.encode(
						listingCategory, "UTF-8"));
			}
			if (!listingStreet.equals("")) {
				requestParams.put("ListingStreet",
						URLEncoder.encode(listingStreet, "UTF-8"));
			}
			if (!getListingBuilding().equals("")) {
				requestParams.put("ListingBuilding", URLEncoder.encode(
						getListingBuilding(), "UTF-8"));
			}

			if (!PlacesFragment.listingCodeMain.equals("")) {
				requestParams.put("ListingCodeMain",
						PlacesFragment.listingCodeMain);
			}

			// Location parameters are added only on this branch; otherwise furl starts as the bare
			// url.
			if (myLatitude != "") {
				furl = url + "&myLat=" + myLatitude + "&myLon=" + myLongitude
						+"&distanceRange="+ myRadius ;
			} else {
				furl = url;
			}
			

			requestParams.put("StartNum", String.valueOf(getRowstart()));

			
			String key =  md5(url) + md5(requestParams.toString()) ;
			

		} catch (Exception e) {
			e.printStackTrace();
			if (empty != null) {
				empty.setText(R.string.connection_problem);
				empty.setVisibility(View.GONE);

			}

			hidePDialog();
		}

		// Set before the response arrives, so a view recreated during a request restores through
		// getData.
		mAlreadyLoaded = true;
		// HashMap order is not defined, so the parameter order in the URL can vary. The hash below
		// sorts the parameters first, so it does not depend on that order.
		Iterator it = requestParams.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pair = (Map.Entry) it.next();
			furl = furl + "&" + pair.getKey().toString() + "="
					+ pair.getValue().toString();

			
		}

		List <NameValuePair> params = null;
		try {
			// Parses the finished query back into name and value pairs, decoding the values, so
			// the hash is computed over the decoded values.
			params = URLEncodedUtils.parse(new URI(furl), "UTF-8");
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		} 
		
		 
		// String.compareTo is case-sensitive, so uppercase names sort first. For example,
		// StartNum, distanceRange and myLat keep that order. Only the values are concatenated; for
		// StartNum=20 and q=cafe the result is "20cafe".
		Comparator comp = new Comparator<NameValuePair>() {
			  @Override
			  public int compare(final NameValuePair p1, final NameValuePair p2) {
			    return p1.getName().compareTo(p2.getName());
			  }
			};
			// the hash is built from the parameter values sorted by name
			String urlParams = "";
			// Anything thrown while sorting or concatenating is swallowed, leaving urlParams with
			// whatever was built so far.
			try{
			String urlParamsNames = "";
			Collections.sort(params, comp);
			for(NameValuePair param : params) {
				urlParams += param.getValue();
				urlParamsNames += param.getName();
				
			}
			}catch (Exception e){
			} 
			String secreteKey = "YOUR_SECRET_KEY";
			 // The key is appended after the values, so it becomes part of the hashed input.
			 urlParams =urlParams+secreteKey ;
			HashClass md = new HashClass();
		    String access_token = md.md5(md.md5(urlParams));
		    // Appended after hashing, so SecureHash is not part of its own input.
		    furl = furl+"&SecureHash="+access_token;
		    
		    LogUtils.LOGD("URL",furl);

		// Save the current data, for instance when changing screen orientation
	
		setRetainInstance(true);

		pDialog.show();

		// The queue is created once per instance and reused, and onDestroy stops it.
		if (mRequestQueue == null)
			mRequestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());

        StringRequest postRequest = new StringRequest(Request.Method.POST, furl,
                new Response.Listener<String>() {



                    @Override
                    public void onResponse(String  resStr) {

                        try {


                            // A body that is not a JSON array falls to the outer catch, which only
                            // hides the dialog.
                            JSONArray response = new JSONArray(resStr);
							hidePDialog();

							// An empty page stops further paging. The no-results text appears only
							// for the first page (rowstart 0); a later empty page leaves the
							// existing rows shown.
							if (response.length() == 0) {

								NO_MORE_DATA = true;

								if (empty != null
										&& NearbyFragment.getRowstart() == 0) {
									empty.setText(R.string.no_results);

									empty.setVisibility(View.VISIBLE);

								}

							}else{
								NO_MORE_DATA = false;
								if (empty != null) {
									empty.setText(R.string.no_connection);
									empty.setVisibility(View.GONE);

								}

                            for (int i = 0; i < response.length(); i++) {

                                // A missing key or a non-numeric value from getString or get
                                // throws JSONException, which skips only that row; the other rows
                                // are still added.
                                try {

                                    JSONObject obj = response.getJSONObject(i);



	                                   String title = obj.getString("title");
                                    Listing listing = new Listing();
                                    listing.setLCode(obj.getString("listing_code"));
                                    listing.setCityCode(obj.getString("listing_city_code"));
                                    listing.setTitle(title);
                                    listing.setCategory(obj.getString("listing_category"));
                                    listing.setPhone(obj.getString("listing_phone"));
                                    listing.setDistance(((Number) obj.get("distance")).doubleValue());
                                    listing.setThumbnailUrl(obj.getString("image"));
                                    listing.setStatus(obj.getString("listing_status"));
                                    listing.setYear(2015);
									listing.setRating(((Number) obj.get("listing_rating")).doubleValue());
									listing.setOfferCount(((Number) obj.get("listing_offerCount")).doubleValue());
									listing.setSponsored(((Number) obj.get("listing_sponsor_level")).intValue());

									listingList.add(listing);


                                } catch (JSONException e) {
                                        hidePDialog();

                                }
                            }
							}
                            // Notified once, after the whole page has been appended.
                            adapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            hidePDialog();
                        }
                        Log.d("accessToken:", resStr);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // error
                Log.d("error:", volleyError.toString());
                if (empty != null) {
                    empty.setText(R.string.connection_problem);
                    empty.setVisibility(View.VISIBLE);
// Trace: the counter starts at 1, and errors one to four show the retry button and raise it to 2
// through 5. The fifth error finds 5 and shows a dialog whose button refreshes the whole fragment.
if(socketTimeoutRetries<5){
    retryBtn.setVisibility(View.VISIBLE);

    socketTimeoutRetries++;
}else{
    AlertDialog.Builder build = new AlertDialog.Builder(
            getActivity());
    build.setTitle(getResources().getString(
            R.string.Loading));
    build.setMessage(getResources().getString(
            R.string.sending_please_wait));
    build.setIcon(R.drawable.ic_launcher);
    build.setNegativeButton(
            getResources().getString(
                    R.string.button_ok),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(
                        final DialogInterface dialog,
                        final int which) {

                    onRefreshRequested();

                }
            });
    AlertDialog dialog = build.create();
    dialog.show();
}


                }

hidePDialog();
            }
        }){

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // The field is read when Volley builds the body, so the body holds the map stored
                // by the latest loadMoreData call.
                Map<String, String> params = new HashMap<String, String>();
                params.putAll(requestParams);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<String, String>();
                headers.put("Accept","application/json");
                headers.put("Accept-Charset","UTF-8");
                headers.put("Content-Type","application/x-www-form-urlencoded");
                return headers;
            }
        };
        // The timeout grows with each failure: 5000 ms at first, then 10000, up to 25000.
        // DefaultRetryPolicy retries once with the same timeout, because the backoff multiplier is
        // 0.
        int socketTimeout = socketTimeoutRetries*5000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 0f);
        postRequest.setRetryPolicy(policy);


		mRequestQueue.add(postRequest);



	}




	/**
	 * Returns the MD5 digest of the string's default-charset bytes as lowercase hex, two
	 * characters per byte, so 32 characters in all. For example, byte 0x0A is padded to "0a".
	 * Returns "" if MD5 is unavailable.
	 */
	public static final String md5(final String s) {
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest
					.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest) {
				String h = Integer.toHexString(0xFF & aMessageDigest);
				while (h.length() < 2) {
					h = "0" + h;
				}
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}



	/**
	 * Static holder for a listing code, set and read only through the two accessors below.
	 */
	private static String singleLcode;

	public static void setSingleLcode(String lCode) {
		singleLcode = lCode;
	}

	public static String getSingleLcode() {
		return singleLcode;
	}

	/**
	 * loadMoreData calls this both to decide whether to send ListingBuilding and to get its value.
	 */
	public static String getListingBuilding() {
		return listingBuilding;
	}

	/**
	 * Sets the building filter kept in PlacesFragment.
	 *
	 * @param listingBuilding
	 */
	public static void setListingBuilding(String listingBuilding) {
		PlacesFragment.listingBuilding = listingBuilding;
	}

	public static String getListingStreet() {
		return listingStreet;
	}

	/**
	 * Sets the street filter kept in PlacesFragment.
	 *
	 * @param listingStreet
	 */
	public static void setListingStreet(String listingStreet) {
		PlacesFragment.listingStreet = listingStreet;
	}
}
