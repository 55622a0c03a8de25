package com.miverex.swaida.places;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.miverex.swaida.places.adapter.CustomListCategoryAdapter;
import com.miverex.swaida.places.app.LogUtils;
import com.miverex.swaida.places.app.SwaidaPlaces;
import com.miverex.swaida.places.model.CatListing;
import com.miverex.swaida.places.model.SharedData;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list of categories of the chosen city, in the manner of StreetFragment: loaded a page at a
 * time, narrowed by the text box, and a tap lists the places of that category in PlacesFragment.
 */
public class CategoryFragment extends Fragment {
	private ListView listView;
	private CustomListCategoryAdapter adapter;
	private ProgressDialog pDialog;
	private List<CatListing> listingList = new ArrayList<CatListing>();
	private static final String TAG = MainActivity.class.getSimpleName();
	private static final String SCREEN_NAME_FOR_ANALYTICS = "CategoryFragment";
	private boolean mAlreadyLoaded = false;
	private int rowstart = 0;
	private boolean noMoreData = false;

	private RequestQueue mRequestQueue;
	public CategoryFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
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

	public void onRefreshRequested() {
		Fragment fragment = new CategoryFragment();
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.frame_container, fragment).commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.street_activity_main, container, false);
		listView = (ListView) rootView.findViewById(R.id.list);
		final EditText searchEdit = (EditText) rootView.findViewById(R.id.txtInputSearch);
		adapter = new CustomListCategoryAdapter(getActivity(), listingList);
		listView.setAdapter(adapter);

		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				adapter.filter(searchEdit.getText().toString());
			}
		});

		// Back from this list, when nothing is left on the back stack, goes to the home screen.
		if (getActivity() instanceof MainActivity)
			((MainActivity) getActivity()).setCurrentFragment(new HomeFragmentCopy());

		// Load only once, not when the view is created again (back from the places list)
		if (savedInstanceState == null && !mAlreadyLoaded) {
			loadMoreData();
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String category = ((TextView) view.findViewById(R.id.category)).getText().toString();
				searchEdit.setText("");
				PlacesFragment.setRowstart(0);
				PlacesFragment.NO_MORE_DATA = false;
				SharedData shd = new SharedData(getActivity().getApplicationContext());
				Fragment fragment = new PlacesFragment(
						SwaidaPlaces.API_LISTINGS_ABSTRACT_URL + "&cityCode=" + shd.getCityKey() + "&lang=" + shd.getLanguageKey(), "places");
				if (getActivity() instanceof MainActivity)
					((MainActivity) getActivity()).setCurrentFragment(new CategoryFragment());
				FragmentManager fragmentManager = getFragmentManager();
				fragmentManager.beginTransaction()
						.addToBackStack(SCREEN_NAME_FOR_ANALYTICS)
						.replace(R.id.frame_container, fragment).commit();
				// Only the category filter is set; the street and building filters are cleared.
				PlacesFragment.listingCategory = category;
				PlacesFragment.listingStreet = "";
				PlacesFragment.setListingBuilding("");
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Load the next page when the last row is reached
				if (scrollState == SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& !noMoreData && pDialog == null) {
					loadMoreData();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		Tracker t = ((SwaidaPlaces) getActivity().getApplication()).getTracker(SwaidaPlaces.TrackerName.APP_TRACKER);
		t.setScreenName(SCREEN_NAME_FOR_ANALYTICS);
		t.send(new HitBuilders.ScreenViewBuilder().build());

		return rootView;
	}

	/**
	 * Loads the page that starts at rowstart; the answer moves the row start past the rows it
	 * holds. A page shorter than the page size of the statistics (20 when unknown) is the last.
	 */
	public void loadMoreData() {
		mAlreadyLoaded = true;
		SharedData shd = new SharedData(getActivity().getApplicationContext());
		int itemsInPage = 20;
		try {
			itemsInPage = Integer.valueOf(shd.getSetting("items_in_page_for_search_results"));
		} catch (Exception e) {
		}
		final int pageSize = itemsInPage;

		String furl = SwaidaPlaces.API_LISTINGS_CATEGORIES_URL + "&cityCode=" + shd.getCityKey()
				+ "&lang=" + shd.getLanguageKey() + "&StartNum=" + rowstart
				+ "&module=categoriesList";
		furl = furl + "&SecureHash=" + SwaidaPlaces.secureHash(furl);
		LogUtils.LOGD("URL", furl);

		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage(getResources().getString(R.string.Loading));
		pDialog.show();

		if (mRequestQueue == null)
			mRequestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
		JsonArrayRequest listingReq = new JsonArrayRequest(furl, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				hidePDialog();
				noMoreData = response.length() < pageSize;
				rowstart = rowstart + response.length();
				try {
					for (int i = 0; i < response.length(); i++) {
						JSONObject obj = response.getJSONObject(i);
						CatListing listing = new CatListing();
						listing.setCategory(obj.getString("listing_category"));
						listing.setCityCode(obj.getString("city_code"));
						listingList.add(listing);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					noMoreData = true;
					if (getActivity() == null)
						return;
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
					build.create().show();
				}
				adapter.notifyDataSetChanged();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtils.LOGD(TAG, "Error: " + error.getMessage());
				hidePDialog();
				noMoreData = true;
				if (getActivity() != null)
					Toast.makeText(getActivity(), R.string.connection_problem, Toast.LENGTH_SHORT).show();
			}
		});
		RetryPolicy policy = new DefaultRetryPolicy(5000, 1, 1f);
		listingReq.setRetryPolicy(policy);
		mRequestQueue.add(listingReq);
	}
}
