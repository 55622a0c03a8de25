/*
 * Runs a place search. It reads a search key from the launch intent, fills the city spinner from
 * the local database in the user's language, and shows results in a PlacesFragment placed in the
 * search container. Three paths share the same steps: the first launch, the reSearch button and a
 * query submitted in the action bar's SearchView. Each clears MainActivity's place filters, builds
 * a listings URL from the chosen cities and the language, resets PlacesFragment's static paging
 * and filter fields, and swaps in a new fragment. A query that starts with "#" opens MainActivity
 * with that id instead.
 */
package com.miverex.swaida.places;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.Toast;

import com.miverex.swaida.places.adapter.spinner_adapter;
import com.miverex.swaida.places.app.SwaidaPlaces;
import com.miverex.swaida.places.ctrl.SqliteController;
import com.miverex.swaida.places.model.MySuggestionProvider;
import com.miverex.swaida.places.model.SharedData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GlobalSearchActivity extends FragmentActivity {

	SqliteController controller;
	Spinner citiesList;
	spinner_adapter citiesAdapter;
	/**
	 * City names shown by the spinner, kept index-aligned with the keys in the next list.
	 */
	private List<String> listCitiesArray;
	private List<String> listCitiesArrayKeys;
	FragmentActivity activity;
	CheckBox new_ad;
	CheckBox used_ad;
	/**
	 * Latest query, from the intent or the SearchView, which reSearch runs again.
	 */
	String key;
	Button reSearch;
	SearchView searchView;
	SharedData sharedData;

	@SuppressLint({ "NewApi", "InflateParams" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_new);
		sharedData = new SharedData(this);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.search);

		boolean no_search = false;

		Bundle extras = getIntent().getExtras();

		// A launch without extras throws here and sets no_search, as one without the search key
		// does, so no initial search is made.
		try {
			key = extras.getString("searchKey");
			no_search = key == null;

		} catch (Exception e) {
			no_search = true;
		}

		PlacesFragment.showFragmentMenu = false;
		citiesList = (Spinner) findViewById(R.id.citiesList);
		reSearch = (Button) findViewById(R.id.reSearch);
		listCitiesArray = new ArrayList<String>();
		listCitiesArrayKeys = new ArrayList<String>();
		controller = new SqliteController(GlobalSearchActivity.this);

		ArrayList<HashMap<String, String>> cities = controller
				.getAllCities();

		// The language key picks the Arabic or English name column for the spinner labels.
		if (sharedData.getLanguageKey().equals("ar")) {
			for (int i = 0; i < cities.size(); i++) {
				listCitiesArray.add(cities.get(i).get("cityNameAr"));
			}
		} else {
			for (int i = 0; i < cities.size(); i++) {
				listCitiesArray.add(cities.get(i).get("cityNameEn"));
			}
		}

		// Keys are added in the same city order as the names, so position i in both lists is one
		// city.
		for (int i = 0; i < cities.size(); i++)
			listCitiesArrayKeys.add(cities.get(i).get("cityKey"));

		citiesAdapter = new spinner_adapter(GlobalSearchActivity.this,
				listCitiesArray, listCitiesArrayKeys);
		citiesList.setAdapter(citiesAdapter);

		// On recreation savedInstanceState is not null, so the launch search is not run again.
		if (savedInstanceState == null && no_search == false) {
			String searchQuery = key;

			// An empty key runs no search and only shows a toast.
			if (searchQuery.length() == 0) {
				Toast.makeText(getApplication().getApplicationContext(),
						"test", Toast.LENGTH_SHORT).show();
			} else {
				MainActivity.clearPlacesFilters();
				Fragment fragment = null;

				// Every "#" is removed, so "#12" becomes "12". No fragment is made, so the
				// container is left as it is.
				if (searchQuery.startsWith("#")) {
					searchQuery = searchQuery.replace("#", "");
					// the place opens in the main screen, as a tapped result does
					openInMain(searchQuery);
				} else {
					String newCities = "0";// by default all cities

					// A "0" among the chosen cities, or no choice at all, means all cities.
					if (spinner_adapter.chosenCities.contains("0")
							|| spinner_adapter.chosenCities.isEmpty()) {
						newCities = "0";
					} else {
						// The collection's text such as "[3, 7]" loses its brackets and spaces,
						// giving "3,7" for cityCode.
						String CityIds = spinner_adapter.chosenCities
								.toString();
						newCities = CityIds.substring(1, CityIds.length() - 1)
								.replaceAll("\\s+", "");
					}

					// The listings URL gets the city codes and the current language key appended
					// as query parameters.
					fragment = new PlacesFragment(
							SwaidaPlaces.API_LISTINGS_ABSTRACT_URL
									+ "&cityCode=" + newCities + "&lang=" +
									sharedData.getLanguageKey(),
							"places");
					// Cleared only for a text search; the "#" path leaves this static field as it
					// was.
					PlacesFragment.aynaId = "";
				}

				// These static fields of PlacesFragment are set before the commit, so the new
				// fragment starts at row 0 with no category or code and with this query. The "#"
				// path sets them too.
				PlacesFragment.setRowstart(0);
				PlacesFragment.listingCategory = "";
				PlacesFragment.listingCode = "";
				PlacesFragment.NO_MORE_DATA = false;
				PlacesFragment.searchQuery = searchQuery;
				FragmentManager frgManager = getSupportFragmentManager();
				// The fragment is null on the "#" path, so no transaction is made there.
				if (fragment != null) frgManager.beginTransaction()
						.replace(R.id.frame_search_container, fragment)
						.commit();
				System.out
						.println("ffff  " + spinner_adapter.chosenCities);
			}
		}

		// Repeats the last key with the city choice as it is now. A null key throws at startsWith,
		// and the catch leaves the screen unchanged.
		reSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String searchQuery = key;
					MainActivity.clearPlacesFilters();
					Fragment fragment = null;

					if (searchQuery.startsWith("#")) {
						searchQuery = searchQuery.replace("#", "");
						openInMain(searchQuery);
					} else {
						String newCities = "0";// by default all cities

						if (spinner_adapter.chosenCities.contains("0")
								|| spinner_adapter.chosenCities.isEmpty()) {
							newCities = "0";
						} else {
							String CityIds = spinner_adapter.chosenCities
									.toString();
							newCities = CityIds.substring(1,
									CityIds.length() - 1).replaceAll("\\s+",
									"");
						}

						fragment = new PlacesFragment(
								SwaidaPlaces.API_LISTINGS_ABSTRACT_URL
										+ "&cityCode=" + newCities +
										"&lang=" + sharedData.getLanguageKey(),
								"places");
						PlacesFragment.aynaId = "";
					}

					PlacesFragment.setRowstart(0);
					PlacesFragment.listingCategory = "";
					PlacesFragment.listingCode = "";
					PlacesFragment.NO_MORE_DATA = false;
					PlacesFragment.searchQuery = searchQuery;
					FragmentManager frgManager = getSupportFragmentManager();
					if (fragment != null) frgManager.beginTransaction()
							.replace(R.id.frame_search_container, fragment)
							.commit();
				} catch (Exception e) {

				}
			}
		});

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.search_menu, menu);


		// The searchable info of this activity's component lets the SearchView show the
		// recent-query suggestions.
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchView = (SearchView) menu.findItem(R.id.options_search).getActionView();
		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getComponentName()));

		searchView.setQueryHint(getResources().getString(R.string.search_hint));

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// The query is saved before the empty check, so an empty submit is saved as well.
				saveQuery(query);
				// Stored so a later reSearch click repeats this query.
				key = query;

				if (query.length() == 0) {
					Toast.makeText(getApplication().getApplicationContext(),
							"test", Toast.LENGTH_SHORT).show();
					// Returning false lets the SearchView run its default action for the empty
					// query.
					return false;
				} else {
					MainActivity.clearPlacesFilters();
					Fragment fragment = null;

					if (query.startsWith("#")) {
						query = query.replace("#", "");
						openInMain(query);
					} else {
						String newCities = "0";// by default all cities

						if (spinner_adapter.chosenCities.contains("0")
								|| spinner_adapter.chosenCities.isEmpty()) {
							newCities = "0";
						} else {
							String CityIds = spinner_adapter.chosenCities
									.toString();
							newCities = CityIds.substring(1,
									CityIds.length() - 1).replaceAll("\\s+",
									"");
						}

						fragment = new PlacesFragment(SwaidaPlaces.API_LISTINGS_ABSTRACT_URL
								+ "&cityCode=" + newCities+
								"&lang=" + sharedData.getLanguageKey(), "places");
						PlacesFragment.aynaId = "";
					}

					PlacesFragment.setRowstart(0);
					PlacesFragment.listingCategory = "";
					PlacesFragment.listingCode = "";
					PlacesFragment.NO_MORE_DATA = false;
					PlacesFragment.searchQuery = query;
					FragmentManager frgManager = getSupportFragmentManager();
					if (fragment != null) frgManager.beginTransaction()
							.replace(R.id.frame_search_container, fragment)
							.commit();
					// Dropping focus closes the soft keyboard once the results are requested.
					searchView.clearFocus();
					return true;
				}
			}

			@Override
			public boolean onQueryTextChange(String query) {
				return false;
			}
		});

		searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
			public boolean onSuggestionSelect(int position) {
				return false;
			}

			public boolean onSuggestionClick(int position) {

				CursorAdapter suggestionsAdapter = searchView.getSuggestionsAdapter();
				Cursor cursor = (Cursor) suggestionsAdapter.getItem(position);
				// Throws IllegalArgumentException if the suggestion cursor has no text_1 column.
				int index = cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1);
				// With submit set to true, onQueryTextSubmit runs, so a tapped suggestion follows
				// the same search path and is saved again.
				searchView.setQuery(cursor.getString(index), true);

				return true;
			}
		});

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The action bar's up arrow goes through onBackPressed, so it plays the same exit
			// animation.
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}

	}


	/** Shows the place of a public id ("#id") in MainActivity. */
	private void openInMain(String aynaId) {
		// The id goes under the "aynaId" extra; the plain id is passed, without its "#".
		startActivity(new Intent(this, MainActivity.class).putExtra("aynaId", aynaId));
	}

	/**
	 * Stores the query in the recent-suggestions provider named by MySuggestionProvider's
	 * authority and mode, which feeds the SearchView's suggestion list.
	 */
	private void saveQuery(String q) {
		SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
				MySuggestionProvider.AUTHORITY, MySuggestionProvider.MODE);
		suggestions.saveRecentQuery(q, null);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super so the slide animation replaces the default exit transition.
		overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_right);
	}


}
