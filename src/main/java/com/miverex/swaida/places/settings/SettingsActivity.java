/*
 * Builds the settings screen and chooses its layout from the stored language key. A two-row list
 * (language, then city) opens SettingsDialog on tap. Two toggles persist the notification-sound
 * and global-server flags. Two buttons ask for confirmation before clearing search suggestions or
 * favorites. All choices are stored through SharedData. The global-server toggle also rewrites the
 * static URL fields on SwaidaPlaces, so later requests anywhere in the app use the chosen domain.
 */
package com.miverex.swaida.places.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.miverex.swaida.places.R;
import com.miverex.swaida.places.adapter.settingsListAdapter;
import com.miverex.swaida.places.app.SwaidaPlaces;
import com.miverex.swaida.places.model.MySuggestionProvider;
import com.miverex.swaida.places.model.SharedData;

import java.util.ArrayList;

public class SettingsActivity extends Activity{
	
	SharedData sh;
	Activity ac;
	
	ListView settings_list;
	settingsListAdapter adapter;
	ToggleButton onOff;
	ToggleButton globalServerOnOff;
	TextView notificationTxt;
	TextView globalServerTxt;
	TextView clearHistoryText;
	Button clearHistory;
	TextView clearFavText;
	Button clearFav;
	
	AlertDialog alert;
	AlertDialog.Builder builder;
	ArrayList<settingsItems> items;
			
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// SharedData is created before setContentView because the layout choice depends on the
		// stored language key.
		sh = new SharedData(this);
		// The key "en" or "es" selects activity_settings_en. Any other key, including the default
		// "ar", selects activity_settings.
		if(sh.getLanguageKey().equals("en") || sh.getLanguageKey().equals("es")){
			setContentView(R.layout.activity_settings_en);
		}else{
			setContentView(R.layout.activity_settings);
		}
		
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide__in_right);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);// enable the back button in action bar
		getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));// set the icon in action bar to transparent background
		getActionBar().setDisplayShowCustomEnabled(true);// enable custom view in action bar
		LayoutInflater.from(this);
		
		getActionBar().setTitle(getResources().getString(R.string.settings));// title name
		 
		ac = this;

		settings_list = (ListView)findViewById(R.id.settingsListView);
		notificationTxt = (TextView)findViewById(R.id.notificationText);
		globalServerTxt = (TextView)findViewById(R.id.globalServerText);
		clearHistoryText = (TextView)findViewById(R.id.historyText);
		onOff = (ToggleButton)findViewById(R.id.toggleButton1);
		globalServerOnOff = (ToggleButton)findViewById(R.id.toggleButton2);
		clearHistory = (Button)findViewById(R.id.clearButton);
		clearFav = (Button)findViewById(R.id.clearFavButton);
		clearFavText = (TextView)findViewById(R.id.favText);
		items = new ArrayList<settingsItems>();
		
		
		// The application context opens the same preference file as sh, so both read the same
		// values.
		SharedData sharedData = new SharedData(getApplicationContext());
		// The checked states are restored before the listeners below are attached, so restoring
		// them does not trigger a write or a URL rebuild.
		onOff.setChecked(sh.getNotification_sound());
		globalServerOnOff.setChecked(sh.getGlobalServer());
		String [] stringArray = getResources().getStringArray(R.array.languages);
		
		// The stored language is an index string. "0" selects stringArray[0], a non-numeric value
		// throws NumberFormatException, and an index past the array's end throws
		// ArrayIndexOutOfBoundsException.
		String lan = stringArray[Integer.parseInt(sharedData.getLanguage())];
				
		// The add order fixes the row positions (language at 0, city at 1) that the click handler
		// tests.
		items.add(new settingsItems(getResources().getString(R.string.language), lan, getResources().getDrawable(R.drawable.double_arrow_left)));
		// The city value is null when none has been saved, and the adapter receives that null.
		items.add(new settingsItems(getResources().getString(R.string.city), sharedData.getCity(), getResources().getDrawable(R.drawable.double_arrow_left)));
		
        adapter = new settingsListAdapter(SettingsActivity.this, items);
        
        settings_list.setAdapter(adapter);
        
        settings_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                    int position, long id) {
            	// The dialog title is the label shown on the tapped row.
            	String title = adapter.getItem(position).getName();
        		
        		// Row 0 loads the language arrays into SettingsDialog's static fields. Any other
        		// row only sets isLanguage to false and leaves those arrays as they were last set.
        		if(position == 0){
        			SettingsDialog.stringArray = getResources().getStringArray(R.array.languages);
        			SettingsDialog.stringArrayKey = getResources().getStringArray(R.array.languagesKey);
        			SettingsDialog.isLanguage = true;
        		}
        		else{
        			SettingsDialog.isLanguage = false;
        		}
        		
        		// The static fields above must be set before newInstance, because the dialog reads
        		// them rather than taking them as arguments.
        		SettingsDialog newFragment = SettingsDialog.newInstance(title);
        		newFragment.show(getFragmentManager(), "dialog");
            }
        });
        
        onOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				sh.setNotification_sound(isChecked);
			}
		});
        
        globalServerOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				String countryCode = tm.getNetworkCountryIso();
				if(countryCode.equals("sy")){
					SwaidaPlaces.API_DOMAIN_NAME = "http://"+countryCode+".city-directory.example/dir";
				}else{
					SwaidaPlaces.API_DOMAIN_NAME = "http://www.city-directory.example/dir";
				}
				
				// This local instance shadows the field sh but writes to the same preference file.
				SharedData sh = new SharedData(SettingsActivity.this);
				sh.setGlobalServer(isChecked);
				
				// Because the flag has just been saved, switching the toggle on forces the www
				// host even when the code is "sy". Switching it off keeps the host chosen from the
				// country code.
				if(sh.getGlobalServer()) SwaidaPlaces.API_DOMAIN_NAME = "http://www.city-directory.example/dir";
				
				// Every URL below is built from API_DOMAIN_NAME, so the domain must be final
				// before these lines run. The fields are static and shared by the whole app.
				SwaidaPlaces.API_STATISTICS_URL 		= SwaidaPlaces.API_DOMAIN_NAME + "/statistics_json.html";
				SwaidaPlaces.API_NO_IMAGE_URL 			= SwaidaPlaces.API_DOMAIN_NAME + "/images/no-image.gif";
				SwaidaPlaces.API_RESOURCE_URL 			= SwaidaPlaces.API_DOMAIN_NAME + "/images/link_types";

				SwaidaPlaces.API_LISTINGS_PRODUCTS_URL  		= SwaidaPlaces.API_DOMAIN_NAME + "/dir_api_ver_200.php?";
				SwaidaPlaces.API_LISTINGS_PHARMACY_ONDUTY_URL  	= SwaidaPlaces.API_DOMAIN_NAME + "/dir_api_ver_200.php?";
				SwaidaPlaces.API_LISTINGS_ADS_URL 				= SwaidaPlaces.API_DOMAIN_NAME + "/dir_api_ver_200.php?";
				SwaidaPlaces.API_LISTINGS_STREETS_URL 			= SwaidaPlaces.API_DOMAIN_NAME + "/dir_api_ver_200.php?";
				SwaidaPlaces.API_LISTINGS_NOTIFICATIONS_URL    	= SwaidaPlaces.API_DOMAIN_NAME + "/dir_api_ver_200.php?";
				SwaidaPlaces.API_LISTINGS_NEARBY_URL 			= SwaidaPlaces.API_DOMAIN_NAME + "/dir_api_ver_200.php?";
				SwaidaPlaces.API_LISTINGS_CATEGORIES_URL		= SwaidaPlaces.API_DOMAIN_NAME + "/dir_api_ver_200.php?";
				SwaidaPlaces.API_LISTINGS_BUILDINGS_URL 		= SwaidaPlaces.API_DOMAIN_NAME + "/dir_api_ver_200.php?";
				SwaidaPlaces.API_LISTINGS_QA_URL    			= SwaidaPlaces.API_DOMAIN_NAME + "/dir_api_ver_200.php?";
				SwaidaPlaces.API_LISTINGS_INFO_URL    			= SwaidaPlaces.API_DOMAIN_NAME + "/dir_api_ver_200.php?";
				SwaidaPlaces.API_LISTINGS_HOME_FEATURED_URL		= SwaidaPlaces.API_DOMAIN_NAME + "/dir_api_ver_200.php?";
				SwaidaPlaces.API_LISTINGS_FEATURED_URL			= SwaidaPlaces.API_DOMAIN_NAME + "/dir_api_ver_200.php?";
				SwaidaPlaces.API_LISTINGS_ABSTRACT_URL			= SwaidaPlaces.API_DOMAIN_NAME + "/dir_api_ver_200.php?";
				SwaidaPlaces.API_CITIES_URL 						= SwaidaPlaces.API_DOMAIN_NAME + "/dir_api_ver_200.php?";
				
				// Unlike the entries above, this URL ends without the trailing "?".
				SwaidaPlaces.API_LISTINGS_SINGLE_LISTING_URL = SwaidaPlaces.API_DOMAIN_NAME + "/dir_api_ver_200.php";
				
			}
		});
        
        clearHistory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clearHistory();
			}
		});
        
        clearFav.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clearFav();
			}
		});
		super.onCreate(savedInstanceState);
	}
	
	// handle the click on action buttons
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){ 
			case android.R.id.home:// if the user clicks on the back button in action bar
				this.onBackPressed();
				break;
		}
		// True is returned for every item, so items other than home are also reported as handled.
		return true;
	}
	
	// when the user clicks on back button in  device
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		// The exit transition is set after the activity finishes, so the slide plays on the way
		// back.
		overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_right); // close the current activity with a "slide" effect and go back to the previous one
	}
	
	private void clearHistory(){
		new AlertDialog.Builder(SettingsActivity.this)
	    .setIcon(android.R.drawable.ic_dialog_alert)
	    .setMessage(getResources().getString(R.string.clearSearchHistory))
	    .setPositiveButton(getResources().getString(R.string.exitAlertYes), new DialogInterface.OnClickListener() {
	
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	    		// The authority and mode come from MySuggestionProvider, so the same suggestion
	    		// store that saved the queries is the one cleared.
	    		SearchRecentSuggestions suggestions = new SearchRecentSuggestions(getApplicationContext(), 
	    				MySuggestionProvider.AUTHORITY, MySuggestionProvider.MODE);
	        	suggestions.clearHistory();
	        }
	
	    })
	    .setNegativeButton(getResources().getString(R.string.exitAlertNo), null).show();
	}
	
	private void clearFav(){
		new AlertDialog.Builder(SettingsActivity.this)
	    .setIcon(android.R.drawable.ic_dialog_alert)
	    .setMessage(getResources().getString(R.string.clearFavoritesQ))
	    .setPositiveButton(getResources().getString(R.string.exitAlertYes), new DialogInterface.OnClickListener() {
	
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	    		// ac is the activity stored in onCreate. deleteFav removes the whole favorites
	    		// key, after which getFavorites returns its empty default.
	    		SharedData sh = new SharedData(ac);
	    		sh.deleteFav();
	        }
	
	    })
	    .setNegativeButton(getResources().getString(R.string.exitAlertNo), null).show();
	}
	
	/**
	 * Holds the label, the current value and the arrow icon for one settings row. As a non-static
	 * inner class, each instance keeps a reference to its SettingsActivity.
	 */
	public class settingsItems{
		
		private String Name;
		private String value;
		private Drawable Image;
	
		public settingsItems(String name, String value, Drawable image){
			setName(name);
			setImage(image);
			setValue(value);
		}
	
		public String getName() {
			return Name;
		}
	
		public void setName(String name) {
			this.Name = name;
		}
	
		public Drawable getImage() {
			return Image;
		}
	
		public void setImage(Drawable image) {
			this.Image = image;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
}
