/*
 * Shows a search screen where the user types free text and then runs a text search, browses by
 * category, street or building, or starts a QR scan. Each browse or search handler swaps in its
 * target fragment in frame_container and adds the swap to the back stack under
 * "FindPlacesFragment". It then copies the typed text into both the static savedSearchQuery and
 * PlacesFragment.searchQuery, and hides the keyboard. Only the text search also resets
 * PlacesFragment's static paging and filter state. Every time the view is created, a screen view
 * is sent to the app's analytics tracker.
 */
package com.miverex.swaida.places;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.miverex.swaida.places.app.SwaidaPlaces;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class FindPlacesFragment extends Fragment {

	ImageButton button;
	EditText SearchEdit;
	/**
	 * Static, so it outlives any one instance of this fragment; onCreateView refills the search
	 * box from it, so text typed before leaving is shown again when the user returns through the
	 * back stack. It is empty until a handler first stores text.
	 */
	static String savedSearchQuery ="";
    public void addListenerOnButton()
    {



    }
    
    /**
     * Fragments need a public no-argument constructor so the framework can re-create them after a
     * configuration change or process restart.
     */
    public FindPlacesFragment() {}

	  private static final String SCREEN_NAME_FOR_ANALYTICS = "FindPlacesFragment";


	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	   Bundle savedInstanceState) {
	  
		 

	  // attachToRoot is false because the fragment manager adds the returned view to the container
	  // itself.
	  View rootView = inflater.inflate(R.layout.fragment_find_places, container, false);

	  button = (ImageButton) rootView.findViewById(R.id.button2);
      SearchEdit = (EditText) rootView.findViewById(R.id.searchBox);
      SearchEdit.setText(savedSearchQuery);
 
      // Free-text search button: it opens PlacesFragment with the filter state cleared, so only
      // the typed query limits the results.
      button.setOnClickListener(new View.OnClickListener() {
 
	      @Override
	      public void onClick(View v) {
     	 Fragment fragment = new PlacesFragment();
     	 // PlacesFragment keeps its paging and filter state in statics, so this resets it before a
     	 // new free-text search: start at row 0, clear the category, street and building, and allow
     	 // more rows to load.
     	 PlacesFragment.setRowstart(0);
     	 PlacesFragment.listingCategory="";
     	 PlacesFragment.listingStreet="";
     	 PlacesFragment.listingBuilding="";
     	 PlacesFragment.NO_MORE_DATA=false;

    	   FragmentManager fragmentManager = getFragmentManager();
     	  fragmentManager.beginTransaction().addToBackStack("FindPlacesFragment").replace(R.id.frame_container, fragment).commit();
     	  // commit() only schedules the transaction on the main thread, so these assignments still
     	  // land before the new fragment builds its view.
     	  savedSearchQuery = SearchEdit.getText().toString();
     	  PlacesFragment.searchQuery = savedSearchQuery;
     	     // The window token of the search box identifies which window's soft keyboard to
     	     // close; flags 0 hides it unconditionally.
     	     InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
   	      imm.hideSoftInputFromWindow(SearchEdit.getWindowToken(), 0);
	          }
 
	        });
      
      // Category browse; unlike the text search, it leaves PlacesFragment's row start and listing
      // filters untouched and only carries the typed text along.
      ImageView searchImage = (ImageView) rootView.findViewById(R.id.searchClick1);
      		searchImage.setOnClickListener(new View.OnClickListener() {

			    @Override
			    public void onClick(View v) {
		    	 
		            Fragment fragment = new CategoryFragment();
		            FragmentManager fragmentManager = getFragmentManager();
		            fragmentManager.beginTransaction().addToBackStack("FindPlacesFragment").replace(R.id.frame_container, fragment).commit();
		          	  savedSearchQuery = SearchEdit.getText().toString();
		          	  PlacesFragment.searchQuery = savedSearchQuery;

		           	  InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		            	      imm.hideSoftInputFromWindow(SearchEdit.getWindowToken(), 0);

			    }});

      
      // Street browse; same flow as the category handler, with StreetFragment as the target.
      ImageView searchStreetImage = (ImageView) rootView.findViewById(R.id.searchStreetClick);
      searchStreetImage.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
	    	 
	            Fragment fragment = new StreetFragment();
	            FragmentManager fragmentManager = getFragmentManager();
	            fragmentManager.beginTransaction().addToBackStack("FindPlacesFragment").replace(R.id.frame_container, fragment).commit();
	          	  savedSearchQuery = SearchEdit.getText().toString();
	          	  PlacesFragment.searchQuery = savedSearchQuery;

	           	  InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	            	      imm.hideSoftInputFromWindow(SearchEdit.getWindowToken(), 0);

		    }});
      
      
      // Building browse; same flow again, opening BuildingFragment.
      ImageView searchBuildingImage = (ImageView) rootView.findViewById(R.id.searchBuildingClick);
      searchBuildingImage.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
	    	 
	            Fragment fragment = new BuildingFragment();
	            FragmentManager fragmentManager = getFragmentManager();
	            fragmentManager.beginTransaction().addToBackStack("FindPlacesFragment").replace(R.id.frame_container, fragment).commit();
	          	  savedSearchQuery = SearchEdit.getText().toString();
	          	  PlacesFragment.searchQuery = savedSearchQuery;

	           	  InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	            	      imm.hideSoftInputFromWindow(SearchEdit.getWindowToken(), 0);

		    }});
      
      //QR Code Start
      ImageView QRButton = (ImageView) rootView.findViewById(R.id.searchQRClick2);
      QRButton.setOnClickListener(new View.OnClickListener() { 
 
	      @Override
	      public void onClick(View v) {
	    	  
	    	  // The scanner is started through the host activity, so its result arrives in the
	    	  // activity's onActivityResult with request code 0, not in this fragment. Any
	    	  // exception thrown while starting it is turned into a short toast.
	    	  try {
	              Intent intent = new Intent(getActivity(), CameraScanActivity.class);
	              getActivity().startActivityForResult(intent, 0);
	          } catch (Exception e) {
	              Toast.makeText(getActivity(), "Error in QR Code scanning", Toast.LENGTH_SHORT).show();
	          }
	      }});
     //QR Code End
      
	  Tracker t = ((SwaidaPlaces) getActivity().getApplication()).getTracker(SwaidaPlaces.TrackerName.APP_TRACKER);

	  // Set screen name.
	  t.setScreenName(SCREEN_NAME_FOR_ANALYTICS);

	  // Send a screen view.
	  t.send(new HitBuilders.ScreenViewBuilder().build());
      
      // The analytics hit above is sent on every onCreateView, including returns from the back
      // stack, so each return counts as a new screen view.
      return rootView;
      
	 }

	 

}
