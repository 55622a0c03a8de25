/*
 * Shows a scrollable, filterable list of street names for the city and language stored in
 * SharedData, fetched in pages from a JSON endpoint through Volley. onCreateView builds the base
 * URL and starts the first fetch. loadMoreData adds the paging offset and module, signs the sorted
 * query values with a double MD5, and appends each returned street to listingList, which backs the
 * adapter. Scrolling to the last row asks for the next page until the static NO_MORE_DATA flag is
 * set, and tapping a street opens PlacesFragment filtered by that street through its static
 * fields. The static offset and flags are shared by every instance, so a refresh resets the offset
 * before swapping in a new fragment.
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
import com.miverex.swaida.places.adapter.CustomListStreetAdapter;
import com.miverex.swaida.places.app.LogUtils;
import com.miverex.swaida.places.app.SwaidaPlaces;
import com.miverex.swaida.places.model.CatListing;
import com.miverex.swaida.places.model.HashClass;
import com.miverex.swaida.places.model.SharedData;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import khandroid.ext.apache.http.NameValuePair;
import khandroid.ext.apache.http.client.utils.URLEncodedUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreetFragment extends Fragment {
    private ListView listView;
    private CustomListStreetAdapter adapter;
    EditText inputSearch;
    private ProgressDialog pDialog;
    private String url = SwaidaPlaces.API_LISTINGS_STREETS_URL;
    /**
     * Rows received so far across all pages. The adapter is built on this same list, so adding to
     * it and then calling notifyDataSetChanged is what updates the screen.
     */
    private List<CatListing> listingList = new ArrayList<>();
    
    static final String KEY_LCODE = "lCode";
    static final String KEY_NAME = "title";
    private static final String TAG = MainActivity.class.getSimpleName();
    private static final String SCREEN_NAME_FOR_ANALYTICS = "StreetFragment";
    /**
     * Set by loadMoreData. Together with setRetainInstance, it stops a retained instance from
     * fetching again when only its view is rebuilt.
     */
    private boolean mAlreadyLoaded = false;
    private RequestQueue mRequestQueue;
    /**
     * Offset sent as StartNum. It is static, so all instances share it, and it keeps its value
     * after the fragment is replaced until something resets it.
     */
    private static int rowstart;
    
    static String searchQuery = "";
    static String listingCode = "";
    /**
     * Set when a page returns fewer than 5 rows, when a request fails, or once the list holds 1000
     * rows. While it is set, scrolling to the bottom loads nothing.
     */
    static boolean NO_MORE_DATA = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setHasOptionsMenu(true);
        // Keeps this instance, with its list and mAlreadyLoaded, across configuration changes
        // instead of creating a new one.
        setRetainInstance(true);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        hidePDialog();
        // Stops the queue's dispatchers so queued requests are not processed after the fragment is
        // destroyed.
        if (mRequestQueue != null)
            mRequestQueue.stop();
    }
    
    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            // Cleared so later calls, from the response handlers or from onDestroy, do nothing.
            pDialog = null;
        }
    }
    
    public boolean onCreateOptionsMenu(Menu menu) {
        getActivity().getMenuInflater().inflate(R.menu.main, menu);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        
        return true;
    }
    
    public boolean onSearchRequested() {
        return false;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                onRefreshRequested();
                break;
        }
        return false;
    }
    
    public void onRefreshRequested() {
        mAlreadyLoaded = false;
        Fragment newStreet = new StreetFragment();
        FragmentManager fragmentManager = getFragmentManager();
        // The offset is static, so it must go back to 0 here or the new fragment would start from
        // the old page.
        setRowstart(0);
        fragmentManager.beginTransaction().replace(R.id.frame_container, newStreet).commit();
    }
    
    public boolean onLoadMoreRequested() {
        // Advances the offset by one page of 1000 rows, e.g. 0 to 1000 to 2000. The offset still
        // advances when NO_MORE_DATA blocks the fetch.
        setRowstart((getRowstart() + 1000));
        if (!NO_MORE_DATA) {
            loadMoreData(url);
        }
        return true;
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SharedData shd = new SharedData(getActivity().getApplicationContext());
        // The base URL carries the chosen city and language. loadMoreData appends the paging and
        // signing parameters on every call.
        url = SwaidaPlaces.API_LISTINGS_STREETS_URL + "&cityCode=" + shd.getCityKey() + "&lang=" + shd.getLanguageKey();
        Fragment homeFragment = new HomeFragmentCopy();
        View rootView = inflater.inflate(R.layout.street_activity_main, container, false);
        listView = (ListView) rootView.findViewById(R.id.list);
        // This local shadows the field, and it is the one the text watcher and the click handler
        // use.
        final EditText inputSearch = (EditText) rootView.findViewById(R.id.txtInputSearch);
        
        adapter = new CustomListStreetAdapter(getActivity(), listingList);
        listView.setAdapter(adapter);
        
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Reapplies the adapter's filter with the whole current text after every edit, so
                // clearing the box passes an empty string.
                String text = inputSearch.getText().toString();
                adapter.filter(text);
            }
        });
        
        // Set the current fragment
        ((MainActivity) getActivity()).setCurrentFragment(homeFragment);
        // Reset to empty, so the encoded query is empty and no q parameter is added. A query such
        // as "old town" would encode to old+town.
        searchQuery = "";
        String newQuery;
        try {
            newQuery = URLEncoder.encode(searchQuery, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            newQuery = "";
        }
        String furl = url;
        if (!newQuery.equals(""))
            furl = furl + "&q=" + newQuery;
        // Load only once, not when the instance is recreated
        if (savedInstanceState == null && !mAlreadyLoaded) {
            loadMoreData(furl);
        }
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes the street name shown in the tapped row's category view. The filter box is
                // cleared before leaving.
                String street = ((TextView) view.findViewById(R.id.category)).getText().toString();
                inputSearch.setText("");
                // PlacesFragment also keeps a static row offset, so it is reset here to start the
                // new street from its first row.
                PlacesFragment.setRowstart(0);
                
                SharedData shd = new SharedData(getActivity().getApplicationContext());
                PlacesFragment newListing = new PlacesFragment(
                SwaidaPlaces.API_LISTINGS_ABSTRACT_URL + "&cityCode=" + shd.getCityKey() + "&lang=" + shd.getLanguageKey(), "places");
                // Make it the current fragment
                ((MainActivity) getActivity()).setCurrentFragment(new StreetFragment());
                
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().addToBackStack(StreetFragment.SCREEN_NAME_FOR_ANALYTICS)
                .replace(R.id.frame_container, newListing).commit();
                // commit only schedules the transaction, so these static filters are in place
                // before the new fragment builds its view. Together they select this street with
                // no category or building.
                PlacesFragment.listingStreet = street;
                PlacesFragment.listingCategory = "";
                PlacesFragment.setListingBuilding("");
            }
        });
        // Implementing Scroll Listener for viewing only limited data at first
        // and fetching more data on scrolling down
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                isScrollCompleted(view, scrollState);
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Caps the list at 1000 rows. The first scroll that sees that many rows sets the
                // flag and shows the toast, and the flag stops the toast from repeating.
                if (totalItemCount >= 1000 && !NO_MORE_DATA) {
                    NO_MORE_DATA = true;
                    Toast.makeText(getActivity(), "You have reached the end of list!", Toast.LENGTH_SHORT).show();
                }
            }
            
            // Starts a page load only when scrolling has stopped, the final row is on screen, and
            // more data may still exist.
            private void isScrollCompleted(AbsListView view, int currentScrollState) {
                if (currentScrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
                && !NO_MORE_DATA) {
                    onLoadMoreRequested();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        super.onCreate(savedInstanceState);
        // Get tracker.
        Tracker t = ((SwaidaPlaces) getActivity().getApplication()).getTracker(SwaidaPlaces.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName(SCREEN_NAME_FOR_ANALYTICS);
        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
        
        return rootView;
    }
    
    /**
     * Adds the offset and module to the given URL, signs it, shows a progress dialog, and queues
     * one JSON array request whose rows are appended to listingList.
     */
    public void loadMoreData(String furl) {
        mAlreadyLoaded = true;
        // The offset is added before signing, so the hash covers it.
        furl = furl + "&StartNum=" + getRowstart();
        LogUtils.LOGD("URL", furl);
        
        furl = furl + "&module=streetsList";
        List<NameValuePair> params = null;
        try {
            // Splits the query string into name/value pairs so they can be reordered for the
            // signature.
            params = URLEncodedUtils.parse(new URI(furl), "UTF-8");
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
        }
        
        Comparator<NameValuePair> comp = new Comparator<NameValuePair>() {
            @Override
            public int compare(NameValuePair param1, NameValuePair param2) {
                // Uses plain String order, so names starting with an uppercase letter sort first:
                // StartNum comes before cityCode, lang and module.
                return param1.getName().compareTo(param2.getName());
            }
        };
        String urlParams = "";
        String urlParamsNames = "";
        
        // sorted by key
        Collections.sort(params, comp);
        // Values are joined with no separator in key order. For example, StartNum=0, cityCode=7,
        // lang=en and module=streetsList give 07enstreetsList, with any values already in the base
        // URL placed at their sorted positions.
        for (NameValuePair p : params) {
            urlParams = urlParams + p.getValue();
            urlParamsNames = urlParamsNames + p.getName();
        }
        
        String aynaSignature = "YOUR_API_SECRET_KEY";
        // The signature string is added only to the hashed input, never to the URL itself.
        urlParams = urlParams + aynaSignature;
        
        // md5(md5(parameter values + key))
        HashClass md = new HashClass();
        String secureHash = md.md5(md.md5(urlParams));
        
        // append the secure Hash at the end
        furl = furl + "&SecureHash=" + secureHash;
        
        // A new dialog is shown for each page, and hidePDialog dismisses it on success or on
        // error.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getResources().getString(R.string.Loading));
        pDialog.show();
        int socketTimeout = 5000;
        // The queue is created once per fragment and reused for later pages. onDestroy stops it.
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        
        // Creating volley request obj
        JsonArrayRequest listingReq = new JsonArrayRequest(furl, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                hidePDialog();
                // no more data, will be set till it will be re-initialized when
                // the filter/search is used
                if (response.length() < 5) {
                    // Fewer than 5 rows, e.g. 4, counts as the last page. Five or more rows clear
                    // the flag, so scrolling may load again.
                    NO_MORE_DATA = true;
                    
                } else {
                    NO_MORE_DATA = false;
                }
                
                // Parsing json
                boolean told = false;
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject obj = response.getJSONObject(i);
                        CatListing listing = new CatListing();
                        // Get the street from the response
                        listing.setCategory(obj.getString("listing_street"));
                        listing.setCityCode(obj.getString("city_code"));
                        
                        // adding listing to listings array
                        listingList.add(listing);
                        
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // one dialog for the whole answer, none once the screen is gone
                        if (told || getActivity() == null)
                            continue;
                        // The told flag limits a bad response to one dialog even when several rows
                        // fail. Rows that parse are still added.
                        told = true;
                        // dialog box
                        AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
                        build.setTitle(getResources().getString(R.string.connection_problem));
                        build.setMessage(getResources().getString(R.string.server_problem));
                        build.setIcon(R.drawable.ic_launcher);
                        build.setNegativeButton(getResources().getString(R.string.Retry), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry rebuilds the whole screen through a refresh that starts at
                                // offset 0.
                                onRefreshRequested();
                            }
                        });
                        AlertDialog dialog = build.create();
                        dialog.show();
                    }
                }
                // notifying adapter about data changes, so that it
                // renders the list view with updated data
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.LOGD(TAG, "Error: " + error.getMessage());
                hidePDialog();
                // A failed request also ends paging, so scrolling will not retry it. A refresh or
                // a new fragment loads again.
                NO_MORE_DATA = true;
            }
        });
        // Volley's DefaultRetryPolicy here means a 5000 ms timeout and one retry. With a
        // multiplier of 1.0, the retry's timeout grows to 10000 ms.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        listingReq.setRetryPolicy(policy);
        // Adding request to request queue
        mRequestQueue.add(listingReq);
    }
    
    public static int getRowstart() {
        return rowstart;
    }
    
    /**
     * The offset is shared by every StreetFragment, so setting it affects the next loadMoreData of
     * whichever instance runs.
     */
    public static void setRowstart(int rowstart) {
        StreetFragment.rowstart = rowstart;
    }
}
