/*
 * Wraps one private SharedPreferences file named by PREF_NAME. Reads go through sharedPref, and
 * writes go through the single editor created in the constructor. Every setter puts its value and
 * commits at once, so later reads see it. Favorites and notifications are string sets that are
 * updated by copying, changing and putting the copy back. Generic settings live under keys
 * prefixed with "settings_". When a key is absent, the getters return these defaults: first load
 * and both switches true, language "0", language key "ar", city, city key and country null, and
 * sets empty.
 */
package com.miverex.swaida.places.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashSet;
import java.util.Set;

public class SharedData {
	
	private static final String PREF_NAME = "SHARED_DATA";
	public static final String FIRST_LOAD = "first_load";
	public static final String SOUND_NOTIFICATION = "notification";
	public static final String LANGUAGE = "language";
	public static final String LANGUAGEKEY = "languagekey";
	public static final String CITY = "city";
	public static final String CITYKEY = "citykey";
	public static final String COUNTRY = "country";
	/**
	 * The stored key is "cart", so changing this value would leave favorites that are already
	 * saved under the old key.
	 */
	public static final String FAVORITES = "cart";
	public static final String NOTIFICATIONS = "notifications";
	public static final String GLOBALSERVER = "globalServer";

	Context context;
	SharedPreferences sharedPref;
	SharedPreferences.Editor editorPref;
	int PRIVATE_MODE = Context.MODE_PRIVATE;

	@SuppressLint("CommitPrefEdits")
	public SharedData(Context con){
		context = con;
		
		sharedPref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		// One editor is reused for every write, and its pending changes stay pending until commit,
		// which is why each setter commits right after putting.
		editorPref = sharedPref.edit();
	}
	
	public void setFirstLoad(boolean firstload){
		editorPref.putBoolean(FIRST_LOAD, firstload);
		editorPref.commit();
	}
	
	public void setLanguage(String language){
		editorPref.putString(LANGUAGE, language);
		editorPref.commit();
	}
	
	public void setCity(String city){
		editorPref.putString(CITY, city);
		editorPref.commit();
	}
	
	public void setCountry(String country){
		editorPref.putString(COUNTRY, country);
		editorPref.commit();
	}
	
	public void setLanguageKey(String key){
		editorPref.putString(LANGUAGEKEY, key);
		editorPref.commit();
	}
	
	public void setCityKey(String key){
		editorPref.putString(CITYKEY, key);
		editorPref.commit();
	}
	
	public void setNotification_sound(boolean on_off){
		editorPref.putBoolean(SOUND_NOTIFICATION, on_off);
		editorPref.commit();
	}
	
	public void setGlobalServer(boolean on_off){
		editorPref.putBoolean(GLOBALSERVER, on_off);
		editorPref.commit();
	}
	
	public void setFavorites(String catId){
		Set<String> hs = sharedPref.getStringSet(FAVORITES, new LinkedHashSet<String>());
		// The stored set is copied before the add, so the instance returned by getStringSet is
		// never changed. Adding an id that is already present leaves the set as it was.
		Set<String> in = new LinkedHashSet<String>(hs);
		in.add(catId);
		editorPref.putStringSet(FAVORITES, in).commit();
	}
	
	public boolean isFirstLoad(){
		return sharedPref.getBoolean(FIRST_LOAD, true);
	}
	
	public String getLanguage(){
		// SettingsActivity parses this value as an index into the languages array, so it must be a
		// numeric string. The default "0" selects the first entry.
		return sharedPref.getString(LANGUAGE, "0");
	}
	
	public String getCity(){
		return sharedPref.getString(CITY, null);
	}
	
	public String getCityKey(){
		return sharedPref.getString(CITYKEY, null);
	}
	
	public String getCountry(){
		return sharedPref.getString(COUNTRY, null);
	}
	
	public String getLanguageKey(){
		return sharedPref.getString(LANGUAGEKEY, "ar");
	}
	
	public boolean getNotification_sound(){
		return sharedPref.getBoolean(SOUND_NOTIFICATION, true);
	}
	
	public boolean getGlobalServer(){
		return sharedPref.getBoolean(GLOBALSERVER, true);
	}
	
	public Set<String> getFavorites(){
		return sharedPref.getStringSet(FAVORITES, new LinkedHashSet<String>());
	}
	
	public void deleteFav(){
		editorPref.remove(FAVORITES).commit();
	}
	
	public void deleteItemFromFav(String itemId){
		Set<String> hs = new LinkedHashSet<String>(sharedPref.getStringSet(FAVORITES, new LinkedHashSet<String>()));
		hs.remove(itemId);
		// The key is removed and committed, and then the reduced copy is put and committed again.
		// After both steps the key holds the set without itemId. Removing an id that is absent
		// rewrites the same contents.
		editorPref.remove(FAVORITES).commit();
		editorPref.putStringSet(FAVORITES, hs).commit();
	}
	
	public void setNotifications(String msgType){
		Set<String> hs = sharedPref.getStringSet(NOTIFICATIONS, new LinkedHashSet<String>());
		Set<String> in = new LinkedHashSet<String>(hs);
		in.add(msgType);
		editorPref.putStringSet(NOTIFICATIONS, in).commit();
	}
	
	public Set<String> getNotifications(){
		return sharedPref.getStringSet(NOTIFICATIONS, new LinkedHashSet<String>());
	}
	
	public void deleteNotifications(){
		editorPref.remove(NOTIFICATIONS).commit();
	}
	
	public void deleteItemFromNotifications(String msgType){
		Set<String> hs = new LinkedHashSet<String>(sharedPref.getStringSet(NOTIFICATIONS, new LinkedHashSet<String>()));
		hs.remove(msgType);
		// This follows the same remove-then-put sequence as deleteItemFromFav, applied to the
		// notifications set.
		editorPref.remove(NOTIFICATIONS).commit();
		editorPref.putStringSet(NOTIFICATIONS, hs).commit();
	}
	
	public String getSetting(String key){
		// The "settings_" prefix keeps generic keys apart from the fixed keys above. For example,
		// key "x" reads "settings_x", and the getter returns null when nothing is stored.
		return sharedPref.getString("settings_"+key, null);
	}
	
	public LinkedHashSet<String> getSettingSet(String key){
		// A fresh copy is returned, so changes the caller makes are not stored until they are
		// passed to setSettingSet.
		LinkedHashSet<String> temp = new LinkedHashSet<String>(sharedPref.getStringSet("settings_"+key, new LinkedHashSet<String>()));
		System.out.print(temp);
		return temp;
	}
	
	public void setSetting(String key, String value){
		editorPref.putString("settings_"+key, value).commit();
	}
	
	public void setSettingSet(String key, LinkedHashSet<String> value){
		editorPref.putStringSet("settings_"+key, value).commit();
	}
	
	public void delSetting(String key){
		editorPref.remove("settings_"+key).commit();
	}
}
