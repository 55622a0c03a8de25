/*
 * Shows the list of buildings for the city and language stored in SharedData, fetched page by page
 * from a JSON API through a Volley queue. onCreateView builds the list and wires text filtering,
 * item taps and scroll paging, then calls loadMoreData once. loadMoreData signs the query with a
 * double MD5 hash, shows a progress dialog, appends each parsed row to listingList and notifies
 * the adapter. Paging state lives in the static rowstart and NO_MORE_DATA, so every instance
 * shares it. Refresh resets rowstart to 0 and swaps in a fresh fragment, and tapping a building
 * opens PlacesFragment filtered to that building.
 */
package com.miverex.swaida.places;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.miverex.swaida.places.adapter.CustomListBuildingAdapter;
import com.miverex.swaida.places.app.LogUtils;
import com.miverex.swaida.places.app.SwaidaPlaces;
import com.miverex.swaida.places.model.CatListing;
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
import java.util.List;

import khandroid.ext.apache.http.NameValuePair;
import khandroid.ext.apache.http.client.utils.URLEncodedUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuildingFragment extends Fragment {
	private ListView listView;
	private CustomListBuildingAdapter adapter;
	private ProgressDialog pDialog;
	/**
	 * Replaced in onCreateView with the city and language appended; onLoadMoreRequested reuses it,
	 * so later pages keep the same query.
	 */
	private String url = SwaidaPlaces.API_LISTINGS_BUILDINGS_URL;
	/**
	 * The list handed to the adapter; each response appends to it and nothing here clears it, so
	 * rows from earlier pages stay.
	 */
	private List<CatListing> listingList = new ArrayList<CatListing>();
	private static final String TAG = MainActivity.class.getSimpleName();
	static final String KEY_LCODE = "lCode";
	static final String KEY_NAME = "title";
	static String searchQuery = "";
	static String listingCode = "";
	/**
	 * Offset sent as StartNum. It is static, so it outlives any one instance until refresh or a
	 * caller sets it to 0.
	 */
	private static int rowstart;
	/**
	 * Becomes true when a page returns fewer than 5 rows, when a request fails, or when the list
	 * reaches 1000 rows; while it is true, scrolling to the bottom fetches nothing.
	 */
	static boolean NO_MORE_DATA = false;
	EditText inputSearch ;
	/**
	 * Set as soon as a load starts, so a rebuilt view of this retained instance does not fetch the
	 * first page again.
	 */
	private boolean mAlreadyLoaded = false;
	private RequestQueue mRequestQueue;
	 
	/**
	 * Google Analytics Collection
	 */
	private static final String SCREEN_NAME_FOR_ANALYTICS = "BuildingFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The instance is kept across activity recreation, so listingList and mAlreadyLoaded
		// survive a configuration change.
		setRetainInstance(true);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed before the activity goes, and the queue is stopped so no further
		// requests are dispatched.
		hidePDialog();
		if (mRequestQueue != null)
			mRequestQueue.stop();
	}
	private void hidePDialog() {
		if (pDialog != null) {
			pDialog.dismiss();
			// Nulling the field makes a second call harmless, since onDestroy and both response
			// callbacks call this.
			pDialog = null;
		}
	}
	// Initializing Menu
	public boolean onCreateOptionsMenu(Menu menu) {
		getActivity().getMenuInflater().inflate(R.menu.main, menu);
		SearchManager searchManager = (SearchManager) getActivity()
				.getSystemService(Context.SEARCH_SERVICE);
		MenuItem menuitem = menu.findItem(R.id.action_search);
		SearchView searchView = (SearchView) menuitem.getActionView();
		return true;
	}

	public boolean onSearchRequested() {
		return false;
	}
	@Override
	// Options Menu Selected
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refresh:
			onRefreshRequested();
			break;
		default:
			break;
		}
		// Returns false for every item, including refresh, so other handlers still see the event.
		return false;
	}
	public void onRefreshRequested() {
		mAlreadyLoaded = false;
		// Refresh builds a new instance instead of clearing this one, so the new list starts empty
		// with mAlreadyLoaded false. rowstart is reset before the transaction, so its first load
		// asks for offset 0.
		Fragment fragment = new BuildingFragment();
		FragmentManager fragmentManager = getFragmentManager();
		BuildingFragment.setRowstart(0);
		fragmentManager.beginTransaction()
				.replace(R.id.frame_container, fragment).commit();
	}
	public boolean onLoadMoreRequested() {
		// Each call moves the offset by 1000, for example from 0 to 1000, even when NO_MORE_DATA
		// then skips the fetch.
		BuildingFragment.setRowstart(getRowstart() + 1000);
		if (!NO_MORE_DATA) {
			loadMoreData(url);
		}
		return true;
	}
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SharedData shd = new SharedData(getActivity().getApplicationContext());
		// For city key 3 and language en, the base URL gets "&cityCode=3&lang=en" appended.
		url = SwaidaPlaces.API_LISTINGS_BUILDINGS_URL + "&cityCode=" + shd.getCityKey() + "&lang=" + shd.getLanguageKey();
		Fragment HomeFragment = new HomeFragmentCopy();
		View rootView = inflater.inflate(R.layout.building_activity_main, container, false);
		listView = (ListView) rootView.findViewById(R.id.list);
		final EditText searchEdit = (EditText) rootView.findViewById(R.id.txtInputSearch);
		adapter = new CustomListBuildingAdapter(getActivity(), listingList);

		listView.setAdapter(adapter);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String searchQueryFilter = searchEdit.getText().toString();
				// The adapter is given the full text after every edit, not just the changed
				// characters.
				adapter.filter(searchQueryFilter);
			}
		});
		((MainActivity) getActivity()).setCurrentFragment(HomeFragment);

		searchQuery = "";
		try {
			searchQuery = URLEncoder.encode(searchQuery, "utf-8");
		} catch (UnsupportedEncodingException e) {
			searchQuery = "";
			e.printStackTrace();
		}

		String furl = url;

		if (!"".equals(searchQuery)) {
			furl += "&q=" + searchQuery;
		}
		// Only a first creation with no saved state and no earlier load fetches data.
		if (savedInstanceState == null && !mAlreadyLoaded) {
			loadMoreData(furl);
		  }
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The building name is read from the tapped row's category text, so it matches
				// what the filtered list shows.
				String listingBuilding = ((TextView) view.findViewById(R.id.category)).getText().toString();
				searchEdit.setText("");
				// PlacesFragment starts from offset 0, and the back-stack entry lets Back return
				// to this list.
				PlacesFragment.setRowstart(0);
				SharedData shd = new SharedData(getActivity().getApplicationContext());
				Fragment fragment = new PlacesFragment (
						SwaidaPlaces.API_LISTINGS_ABSTRACT_URL+"&cityCode=" + shd.getCityKey() + "&lang=" + shd.getLanguageKey(),"places");
				((MainActivity) getActivity()).setCurrentFragment(new BuildingFragment());
				FragmentManager fragmentManager = getFragmentManager();
				
				fragmentManager.beginTransaction()
						.addToBackStack(SCREEN_NAME_FOR_ANALYTICS)
						.replace(R.id.frame_container, fragment).commit();
				// The chosen building is handed over through PlacesFragment's statics, and
				// category and street are cleared so that only the building filter applies.
				PlacesFragment.setListingBuilding(listingBuilding);
				PlacesFragment.listingCategory = "";
				PlacesFragment.listingStreet = "";
			}
		});
		listView.setOnScrollListener( new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				isScrollCompleted( view,scrollState) ;
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				 // detect if we reached end of pagination
		        if (totalItemCount >= 1000 && !NO_MORE_DATA) {
		            // Paging stops once 1000 rows are loaded; the !NO_MORE_DATA guard means the
		            // toast shows only once.
		            BuildingFragment.NO_MORE_DATA = true;
                    Toast.makeText(getActivity(), "You have reached the end of list!", Toast.LENGTH_SHORT).show();
		        }
			}
			private void isScrollCompleted(AbsListView view, int currentScrollState) {
		        // More rows load only when scrolling has stopped with the last row visible, for
		        // example 20 rows with last visible position 19.
		        if (   (currentScrollState == SCROLL_STATE_IDLE	) && 
		        		view.getLastVisiblePosition() == (view.getCount() - 1)
		        		&& !NO_MORE_DATA) {
		            onLoadMoreRequested();
		            adapter.notifyDataSetChanged();
		        }
		    }
			
		});
		super.onCreate(savedInstanceState);
		// A screen-view hit is sent each time the view is created.
		Tracker t = ((SwaidaPlaces) getActivity().getApplication()).getTracker(SwaidaPlaces.TrackerName.APP_TRACKER);
		t.setScreenName(SCREEN_NAME_FOR_ANALYTICS);
		t.send(new HitBuilders.ScreenViewBuilder().build());

		return rootView;
	}
	public void loadMoreData( final String furl )
	{
		mAlreadyLoaded = true;
		String mHash = "";
		// StartNum and module are added before parsing, so both are among the hashed parameters.
		String url = furl + "&StartNum="+getRowstart() ;
		url += "&module=buildingsList";
		List<khandroid.ext.apache.http.NameValuePair> params = null;
		try {
			params = URLEncodedUtils.parse(new URI(url), "UTF-8");
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}
		Comparator<NameValuePair> comp = new Comparator<NameValuePair>() {
			public int compare(NameValuePair o1, NameValuePair o2) {
				return o1.getName().compareTo(o2.getName());
			}
		};
		String paramsStr="";
		String paramStrNames="";
		// String.compareTo is case-sensitive, so with StartNum, cityCode, lang and module,
		// StartNum sorts first. Values then join as 0, 3, en, buildingsList, plus any parameters
		// the base URL adds.
		Collections.sort(params, comp);
		for(NameValuePair nv:params){
			paramsStr = paramsStr + nv.getValue();
			paramStrNames = paramStrNames + nv.getName();
		}
		String secretKey = "YOUR_SECRET_KEY";
		String hashStr = paramsStr + secretKey;
		// The hash is the MD5 hex of the MD5 hex of the joined values followed by the key, and it
		// is sent as SecureHash.
		mHash = md5 ( md5(hashStr));
		url += "&SecureHash=" + mHash;					
		LogUtils.LOGD("URL", url);
		
		// A new dialog is created for each load; hidePDialog dismisses it when the response or
		// error arrives.
		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage(this.getResources().getString(R.string.Loading));
		pDialog.show();
		int socketTimeout = 5000;// 5 seconds

		if (mRequestQueue == null)
			mRequestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
		JsonArrayRequest listingReq = new JsonArrayRequest(url,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						hidePDialog();
						// Fewer than 5 rows is taken as the last page: 3 rows sets the flag, while
						// 5 or more clears it.
						if (response.length() < 5){
							NO_MORE_DATA = true;
						}
						else{
							NO_MORE_DATA = false;
						}
						// Parsing json
						boolean told = false;
						for (int i = 0; i < response.length(); i++) {
							try {
								JSONObject obj = response.getJSONObject(i);
								CatListing listing = new CatListing();
								// An object without listing_building or city_code throws
								// JSONException, so that row is skipped and the error dialog is
								// shown.
								listing.setCategory(obj.getString("listing_building"));
								listing.setCityCode(obj.getString("city_code"));
								listingList.add(listing);

							} catch (JSONException e) {
								e.printStackTrace();
								// one dialog for the whole answer, none once the screen is gone
								if (told || getActivity() == null)
									continue;
								told = true;
								AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
								build.setTitle(getResources().getString(R.string.connection_problem));
								build.setMessage(getResources().getString(R.string.server_problem));
								build.setIcon(R.drawable.ic_launcher);
								build.setNegativeButton(getResources().getString(R.string.Retry),
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										onRefreshRequested();
									}
								});
								AlertDialog dialog = build.create();
								dialog.show();
							}
						}
						// The adapter is notified once, after all rows of the page are appended.
						adapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtils.LOGD(TAG, "Error: " + error.getMessage());
						hidePDialog();
						// A failed request also stops paging until a later successful response
						// clears the flag.
						NO_MORE_DATA = true;
					}
				});
		// Each attempt waits 5 seconds, with at most one retry and a backoff multiplier of 1.
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
		listingReq.setRetryPolicy(policy);
		// Adding request to volley request queue
		mRequestQueue.add(listingReq);
	}
	public static int getRowstart() {
		return rowstart;
	}
	public static void setRowstart(int rowstart) {
		BuildingFragment.rowstart = rowstart;
	}
	public static final String md5(final String s) {
		   try {
		       MessageDigest digest = MessageDigest.getInstance("MD5");
		       digest.update(s.getBytes());
		       byte messageDigest[] = digest.digest();
		       StringBuilder hexString = new StringBuilder();
		       for (byte aMessageDigest : messageDigest) {
		           // Masking with 0xFF turns a negative byte into its unsigned value, so -1
		           // becomes "ff". A byte of 10 gives "a", which the loop pads to "0a".
		           String h = Integer.toHexString(0xFF & aMessageDigest);
		           // pad each byte to two hex digits
		           while (h.length() < 2)
		               h = "0" + h;
		           hexString.append(h);
		       }
		       return hexString.toString();
		   } catch (NoSuchAlgorithmException e) {
		       e.printStackTrace();
		   }
		   // Reached only when MD5 is unavailable, in which case the caller hashes or sends an
		   // empty string.
		   return "";
	}
}
