package com.miverex.swaida.places;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.miverex.swaida.places.app.LogUtils;
import com.miverex.swaida.places.app.SwaidaPlaces;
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
 * The loader shared by the lists of the places server (hot deals, coupons, notifications,
 * products, featured, info): a signed request with the city and language from SharedData, the
 * module, the listing code (empty = all the cities) and StartNum; the next page when the list is
 * scrolled to its end; the loading, empty and connection texts and the retry button. Each row of
 * the answer goes to the subclass, which makes the model and the adapter.
 */
public abstract class ServerListFragment<T> extends Fragment {
	private static int rowstart;
	private int MAX_TOTAL_ITEMS = 210;
	private String url;
	private String module;
	private String listingCode;
	private int startNum;
	protected List<T> rows = new ArrayList<T>();
	protected AbsListView listView;
	protected BaseAdapter adapter;
	private TextView empty;
	private Button retryBtn;
	private ProgressDialog pDialog;
	private RequestQueue mRequestQueue;
	private boolean mAlreadyLoaded = false;
	private boolean loading = false;
	private boolean NO_MORE_DATA = false;
	private int textId = 0;
	private int socketTimeoutRetries = 1;

	public ServerListFragment(String url, String module, String listingCode) {
		this.url = url;
		this.module = module;
		this.listingCode = listingCode;
		// the list starts at the row the caller set last
		startNum = rowstart;
	}

	public static void setRowstart(int rowstart) {
		ServerListFragment.rowstart = rowstart;
	}

	/** The adapter over rows. */
	protected abstract BaseAdapter makeAdapter();

	/** The row of one JSON object, or null to leave it out. */
	protected abstract T readRow(JSONObject obj) throws JSONException;

	/** The text shown when the server has no rows. */
	protected int emptyText() {
		return R.string.no_results;
	}

	/** The view of fragment_server_list that shows the rows (an AbsListView gets the adapter). */
	protected int listId() {
		return R.id.list;
	}

	/** The place a tap on the row opens, or null. */
	protected String rowListingCode(T row) {
		return null;
	}

	/** Called when rows were added. */
	protected void rowsChanged() {
		adapter.notifyDataSetChanged();
	}

	/** The urls of the "images" array of obj. */
	static List<String> images(JSONObject obj) throws JSONException {
		List<String> images = new ArrayList<String>();
		JSONArray arr = obj.getJSONArray("images");
		for (int i = 0; i < arr.length(); i++) {
			images.add(arr.getString(i));
		}
		return images;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_server_list, container, false);
		empty = (TextView) rootView.findViewById(R.id.empty);
		retryBtn = (Button) rootView.findViewById(R.id.places_retry);
		View list = rootView.findViewById(listId());
		list.setVisibility(View.VISIBLE);
		if (list instanceof AbsListView) {
			listView = (AbsListView) list;
			adapter = makeAdapter();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String lCode = rowListingCode(rows.get(position));
					if (lCode != null && !lCode.equals("")) {
						Fragment fragment = new SinglePlaceFragment(lCode);
						getFragmentManager().beginTransaction()
								.addToBackStack(ServerListFragment.this.getClass().getSimpleName())
								.replace(R.id.frame_container, fragment).commit();
					}
				}
			});
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// at the bottom: the next page
					if (scrollState == SCROLL_STATE_IDLE
							&& view.getLastVisiblePosition() == view.getCount() - 1) {
						loadMoreData();
					}
				}
			});
		}
		retryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMoreData();
			}
		});
		// a view made again (back from another screen) keeps the rows and the text
		showText(textId);
		if (!mAlreadyLoaded) {
			loadMoreData();
		}

		Tracker t = ((SwaidaPlaces) getActivity().getApplication()).getTracker(
				SwaidaPlaces.TrackerName.APP_TRACKER);
		t.setScreenName(getClass().getSimpleName());
		t.send(new HitBuilders.ScreenViewBuilder().build());
		return rootView;
	}

	@Override
	public void onDestroyView() {
		hidePDialog();
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}

	private void hidePDialog() {
		if (pDialog != null) {
			pDialog.dismiss();
			pDialog = null;
		}
	}

	/** Shows the text id (0: none); the retry button goes with the connection problem. */
	private void showText(int id) {
		textId = id;
		if (id == 0) {
			empty.setVisibility(View.GONE);
		} else {
			empty.setText(id);
			empty.setVisibility(View.VISIBLE);
		}
		retryBtn.setVisibility(id == R.string.connection_problem ? View.VISIBLE : View.GONE);
	}

	/** Loads the next page, unless one is loading or the server has no more. */
	public void loadMoreData() {
		if (loading || NO_MORE_DATA || getActivity() == null) {
			return;
		}
		loading = true;
		mAlreadyLoaded = true;
		showText(0);

		SharedData shd = new SharedData(getActivity().getApplicationContext());
		String max = shd.getSetting("max_total_items_for_search_results");
		if (max != null) {
			MAX_TOTAL_ITEMS = Integer.valueOf(max);
		}
		String furl = url + "&cityCode=" + shd.getCityKey() + "&lang=" + shd.getLanguageKey()
				+ "&module=" + module;
		if (listingCode != null && !listingCode.equals("")) {
			try {
				furl = furl + "&listingCode=" + URLEncoder.encode(listingCode, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		furl = furl + "&StartNum=" + startNum;
		furl = furl + "&SecureHash=" + SwaidaPlaces.secureHash(furl);
		LogUtils.LOGD("URL", furl);

		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage(getResources().getString(R.string.Loading));
		pDialog.show();
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
		}
		JsonArrayRequest listingReq = new JsonArrayRequest(furl, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				loading = false;
				hidePDialog();
				if (getActivity() == null) {
					return;
				}
				for (int i = 0; i < response.length(); i++) {
					try {
						T row = readRow(response.getJSONObject(i));
						if (row != null) {
							rows.add(row);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				startNum = startNum + response.length();
				NO_MORE_DATA = response.length() == 0 || startNum >= MAX_TOTAL_ITEMS;
				showText(rows.isEmpty() && NO_MORE_DATA ? emptyText() : 0);
				rowsChanged();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtils.LOGD("URL", "Error: " + error.getMessage());
				loading = false;
				hidePDialog();
				if (getActivity() == null) {
					return;
				}
				showText(R.string.connection_problem);
				socketTimeoutRetries++;
			}
		});
		listingReq.setRetryPolicy(new DefaultRetryPolicy(socketTimeoutRetries * 5000, 1, 1.0f));
		mRequestQueue.add(listingReq);
	}
}
