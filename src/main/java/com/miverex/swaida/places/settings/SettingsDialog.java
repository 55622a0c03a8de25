/*
 * Shows a list dialog for picking either the app language or the city, chosen by the static
 * isLanguage flag, and applies the pick. onCreateView sets up the window, fillDialogFragment fills
 * the list from the static stringArray/stringArrayKey pair or from the cities in SqliteController,
 * and the click listener compares the tapped key with the one stored in SharedData. Callers must
 * set isLanguage, and for languages both arrays, before the dialog is created. After first load, a
 * new language goes through ShowCustomDialog and a new city is stored, and both restart
 * MainActivity. During first load the pick is stored, then Welcom is restarted for a language and
 * refreshed for either.
 */
package com.miverex.swaida.places.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.miverex.swaida.places.MainActivity;
import com.miverex.swaida.places.R;
import com.miverex.swaida.places.Welcom;
import com.miverex.swaida.places.adapter.DialogFragmentAdapter4Settings;
import com.miverex.swaida.places.ctrl.SqliteController;
import com.miverex.swaida.places.model.SharedData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SettingsDialog extends DialogFragment {
	/**
	 * Language display names, index-aligned with stringArrayKey; stringArrayKey must have at least
	 * as many entries.
	 */
	public static  String[] stringArray;
	public static String[] stringArrayKey;
	Activity ac;
	DialogFragmentAdapter4Settings dialogAdapter;
	/**
	 * Static, so every instance shares it; each onCreateView rebinds it to its own inflated view.
	 */
	static ListView list;
	List<String> city_names;
	SqliteController controller;
	ArrayList<DialogItems> items;
	static String Title;
	/**
	 * Read in fillDialogFragment and the click listener; being static, it stays set for later
	 * instances until changed.
	 */
	public  static boolean isLanguage;
	View rootView;
	AlertDialog alert;
	SharedData sharedData;
	/**
	 * The pending pick, written only when the tapped key differs from the stored one; lan and city
	 * hold the list position as text, so position 1 gives "1".
	 */
	String lan="0";
	String lanKey="ar";
	String city="All";
	String cityKey="0";
	AlertDialog.Builder builder;
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		items = new ArrayList<DialogItems>();
		ac = getActivity();
		LayoutInflater inf = LayoutInflater.from(getActivity());
		// Must come before setContentView below, because Android rejects window feature requests
		// once content is added.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View v = inf.inflate(R.layout.dialog_window, null);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable((Color.TRANSPARENT)));

		list = (ListView) v.findViewById(R.id.dialogListView);
		sharedData=new SharedData(getActivity());
		String lang=sharedData.getLanguageKey();
		// Concatenation turns a null key into the text "null", so lang.equals in
		// fillDialogFragment cannot throw; any value but "ar" selects English city names.
		lang=""+lang;
		ImageView closeImage=(ImageView)v.findViewById(R.id.settingDialogCancel);


		getDialog().setContentView(v);
		// Must follow the list lookup above, since it sets the list's adapter, and it also creates
		// the controller the listener uses.
		fillDialogFragment(lang);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				sharedData=new SharedData(getActivity());
				boolean reLoad = false;
				// reLoad becomes true only for a key that differs from the stored one; tapping the
				// current item shows a toast and ends in dismiss.
				if(isLanguage){
					if(!sharedData.getLanguageKey().equals(dialogAdapter.getItem(position).getKey())){
						reLoad = true;
						lanKey=dialogAdapter.getItem(position).getKey();
						lan=""+position;
					}else
					{
						Toast.makeText(getActivity(), getResources().getString(R.string.alreadyChosnL) , Toast.LENGTH_SHORT).show();
					}
				}
				else{ 
					if(!sharedData.getCityKey().equals(dialogAdapter.getItem(position).getKey())){
						reLoad = true;
						cityKey=dialogAdapter.getItem(position).getKey();
						city=""+position;
					}else
					{
						Toast.makeText(getActivity(), getResources().getString(R.string.alreadyChosnC) , Toast.LENGTH_SHORT).show();
					}


				}
				if(reLoad&&!sharedData.isFirstLoad()){
					if(isLanguage){
						ShowCustomDialog(getResources().getString(R.string.RestartDialogTitle), getResources().getString(R.string.exitAlertYes), getResources().getString(R.string.exitAlertNo));
					}
					else{
						// Stores the city name in the current language and its key, then updates
						// the database rows before restarting MainActivity.
						sharedData.setCity(controller.getCityByLang(dialogAdapter.getItem(position).getKey(), sharedData.getLanguageKey()));
						sharedData.setCityKey(dialogAdapter.getItem(position).getKey());
						controller.updateAll();
						controller.makeCityDefault(dialogAdapter.getItem(position).getKey());
						Intent i = new Intent(getActivity(),MainActivity.class);
						// NEW_TASK with CLEAR_TASK removes the existing activities, so screens
						// rebuild from the new stored settings.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(i);
						getActivity().finish();
					}
				}else if(reLoad&&sharedData.isFirstLoad()){
					if(isLanguage){
						sharedData.setLanguage(lan);
						sharedData.setLanguageKey(lanKey);
						sharedData.setCity(controller.getDefaultCityName(lanKey));
						// Sets both the default Locale and the base context configuration, so
						// resources resolve in lanKey, for example "en".
						Locale locale = new Locale(lanKey); 
						Locale.setDefault(locale);
						Configuration config = new Configuration();
						config.locale = locale;
						getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
						Intent i = new Intent(getActivity(),Welcom.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(i);
						getActivity().finish();
					}else if(!isLanguage){
						sharedData.setCity(controller.getCityByLang(dialogAdapter.getItem(position).getKey(), sharedData.getLanguageKey()));
						sharedData.setCityKey(dialogAdapter.getItem(position).getKey());
						controller.updateAll();
						controller.makeCityDefault(dialogAdapter.getItem(position).getKey());
					}
					
					// Runs for both first-load branches, after the Welcom restart has been started
					// in the language case.
					Welcom.updateItems();

					dismiss();
				}else{
					dismiss();
				}
			}
		});
		closeImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getDialog().cancel();
			}
		});
		
		return rootView;

	}

	/**
	 * Title is static, so each call overwrites it for every instance; the same value also goes
	 * into the arguments under "title".
	 */
	public static SettingsDialog newInstance(String title) {
		SettingsDialog frag = new SettingsDialog();
		Bundle args = new Bundle();
		Title = title;
		args.putString("title", Title);
		frag.setArguments(args);
		return frag;
	}



	private void fillDialogFragment(String lang) {
		SharedData shd = new SharedData(getActivity());
		controller = new SqliteController(getActivity());
		ArrayList<HashMap<String, String>> cities = 
				controller.getAllCities();

		// Language rows have no image (-1); city rows get the logo only when their cityKey matches
		// the stored key.
		if(isLanguage){
			for(int i=0;i<stringArray.length;i++){
				items.add(new DialogItems(stringArray[i], -1, stringArrayKey[i]));		
			}
		}else{
			for(int i=0;i<cities.size();i++){
				int image;
				if(shd.getCityKey().equals(cities.get(i).get("cityKey"))){
					image=R.drawable.ayna_logo_new_30;
				}
				else{
					image=-1;
				}
				// lang "ar" reads the cityNameAr column; any other value, including "null", reads
				// cityNameEn.
				String cityNameVar = "cityNameAr";
				if(!lang.equals("ar")){
					cityNameVar = "cityNameEn";
				}
				items.add(new DialogItems(cities.get(i).get(cityNameVar), image, cities.get(i).get("cityKey")));		
			}
		}
		
		dialogAdapter = new DialogFragmentAdapter4Settings(ac, items);
		list.setAdapter(dialogAdapter);
	}

	/***
	 * Applies the chosen language and restarts the main activity.
	 * The message and button texts are not used.
	 */
	@SuppressWarnings("deprecation")
	private void ShowCustomDialog(String Message, String okBtn, String cancelBtn) {
		// With isLanguage false nothing happens; otherwise it does what the first-load language
		// branch does but restarts MainActivity.
		if(isLanguage){
		sharedData.setLanguage(lan);
		sharedData.setLanguageKey(lanKey);
		sharedData.setCity(controller.getDefaultCityName(lanKey));
		Locale locale = new Locale(lanKey); 
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
		Intent i = new Intent(getActivity(),MainActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
		getActivity().finish();
		}
	}
	

	/**
	 * One list row: display name, drawable id or -1 for none, and the key compared against
	 * SharedData.
	 */
	public class DialogItems {
		private String Name;
		private int Image;
		private String Key;

		public DialogItems(String name, int image, String key) {
			setName(name);
			setImage(image);
			setKey(key);
		}

		public String getName() {
			return Name;
		}

		public void setName(String name) {
			Name = name;
		}

		public int getImage() {
			return Image;
		}

		public void setImage(int image) {
			Image = image;
		}

		public String getKey() {
			return Key;
		}

		public void setKey(String key) {
			Key = key;
		}
	}
}
