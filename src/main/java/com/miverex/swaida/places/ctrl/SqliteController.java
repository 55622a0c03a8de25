/*
 * Keeps a local SQLite table of cities and answers name lookups by key or by default flag, in
 * Arabic or English. Each city row has a unique key, an Arabic name, an English name and an
 * isDefault flag. Every public method gets the database from the helper, runs one statement or
 * query, and closes the handle before it returns, so no connection stays open between calls. Most
 * methods catch and drop exceptions and return an empty list, -1, "" or "?" instead. Moving the
 * default city takes two calls: updateAll, then makeCityDefault.
 */
package com.miverex.swaida.places.ctrl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.miverex.swaida.places.model.SharedData;

import java.util.ArrayList;
import java.util.HashMap;

public class SqliteController extends SQLiteOpenHelper {
    private static final  String  LOGCAT = null;
    SharedData shd;
    public SqliteController(Context applicationcontext) {
        // The schema version is 1. Raising it makes the helper call onUpgrade the next time it
        // opens a file with an older version.
        super(applicationcontext, "aynaplaces2.db", null, 1);
        Log.d(LOGCAT,"Created");
    }

    @Override
    public void onCreate(SQLiteDatabase database) {

        String query;
        // This column order fixes the cursor indexes the readers use: 0 is ID, 1 is cityKey, 2 is
        // cityNameAr, 3 is cityNameEn and 4 is isDefault. The UNIQUE constraint on cityKey blocks
        // a second row with the same key.
        query = "CREATE TABLE cities ( ID INTEGER PRIMARY KEY, cityKey VARCHAR(32) UNIQUE  ,cityNameAr VARCHAR(128)  ,cityNameEn VARCHAR(128), isDefault INTEGER DEFAULT 0 );";

        database.execSQL(query);
        Log.d(LOGCAT,"cities Table Created");

    }
    @Override
    public void onUpgrade(SQLiteDatabase database, int version_old,
                          int current_version) {

        String query;
        // An upgrade drops the table and rebuilds it empty, so every stored city is lost and must
        // be inserted again.
        query = "DROP TABLE IF EXISTS cities";
        try {
            database.execSQL(query);
            onCreate(database);
        }catch (Exception e){}finally {
            database.close();
        }
    }
    public void insertCity(HashMap<String, String> queryValues,Context ctx) {

        // Requires a "cityKey" entry: if it is missing, get returns null and the equals call below
        // throws. Missing name entries are stored as NULL.
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("cityKey", queryValues.get("cityKey"));
        values.put("cityNameAr", queryValues.get("cityNameAr"));
        values.put("cityNameEn", queryValues.get("cityNameEn"));
        // city with key "0" becomes the default city
        if( queryValues.get("cityKey").equals("0"))
            values.put("isDefault", "1");
        else
            values.put("isDefault", "0");
        // SQLiteDatabase.insert catches constraint errors and returns -1, so inserting an existing
        // cityKey leaves the table unchanged. The return value is not checked here.
        database.insert("cities", null, values);
        database.close();
    }

 public void deleteCity(String key) {
        Log.d(LOGCAT,"delete city: " + key);
        SQLiteDatabase database = this.getWritableDatabase();
        String deleteQuery = "DELETE FROM cities where cityKey=?";
        Log.d("query",deleteQuery);
     try {
         // The key is bound as a parameter, so it is matched literally. A key with no matching row
         // deletes nothing.
         database.execSQL(deleteQuery, new Object[] { key });
     }catch (Exception e){

     }finally {
         database.close();
     }
    }
    public void emptyCities() {
        Log.d(LOGCAT,"delete all cities");
        // With no WHERE clause this removes every row but keeps the table and its schema.
        String deleteQuery="DELETE FROM cities  ";
        Log.d("query",deleteQuery);
        try {
            SQLiteDatabase database = this.getWritableDatabase();
            database.execSQL(deleteQuery);
            database.close();
        }catch (Exception e){

        }
    }
    public int updateCity(HashMap<String, String> queryValues) {

        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        int retVal=-1;

        try {
            values.put("cityKey", queryValues.get("cityKey"));
            values.put("cityNameAr", queryValues.get("cityNameAr"));
            values.put("cityNameEn", queryValues.get("cityNameEn"));
            // Rows are matched by the ID column, not by cityKey, and isDefault keeps its old
            // value. The result is the number of rows changed: 1 for a found ID, 0 for none, or -1
            // if an exception was caught.
            retVal = database.update("cities", values, "ID = ?", new String[] { queryValues.get("ID") });
        }catch (Exception e){}
         finally {
            database.close();
        }

        return retVal;
    }
    public void updateAll() {

        // Call this before makeCityDefault when moving the default. Otherwise two rows can hold
        // isDefault 1, and getDefaultCityName returns whichever row "limit 1" meets first.
        Log.d(LOGCAT,"change default value to zeros");
        SQLiteDatabase database = this.getWritableDatabase();

        String updateQuery="UPDATE cities  set isDefault = 0;";
        try {
            database.execSQL(updateQuery);
        }catch (Exception e){}
        finally {
            database.close();
        }
    }
    public void makeCityDefault(String cityKey) {
        SQLiteDatabase database = this.getWritableDatabase();

        // Sets the flag on the matching row without clearing it on any other row. An unknown key
        // changes nothing.
        String updateQuery="UPDATE cities  set isDefault = 1 where cityKey =?;";
        try {
            database.execSQL(updateQuery, new Object[] { cityKey });
        }catch (Exception e){}
        finally {
            database.close();
        }
    }
    public ArrayList<HashMap<String, String>> getAllCities() {
        ArrayList<HashMap<String, String>> cityList;
        cityList = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT  * FROM cities";
        // isDefault at index 4 is not copied, so this list does not show which city is the
        // default. An empty table gives an empty list.
        SQLiteDatabase database = this.getWritableDatabase();
        try {
            Cursor cursor = database.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("ID", cursor.getString(0));
                    map.put("cityKey", cursor.getString(1));
                    map.put("cityNameAr", cursor.getString(2));
                    map.put("cityNameEn", cursor.getString(3));


                    cityList.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){}
         finally {
            database.close();
        }
        return cityList;
    }
    public ArrayList<HashMap<String, String>> getCityInfo(String key) {
        ArrayList<HashMap<String, String>> cityList;
        cityList = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase database = this.getReadableDatabase();
        // The always-true "1=1" lets the optional filter be appended with "and". For example, key
        // "12" gives "... where 1=1  and cityKey=?" bound to "12", while an empty key returns
        // every row. A null key throws at equals, before the try block.
        String selectQuery = "SELECT * FROM cities where 1=1 ";
        String[] selectArgs = null;
        if( ! key.equals("")) {
            selectQuery += " and cityKey=?";
            selectArgs = new String[] { key };
        }
        try {
            Cursor cursor = database.rawQuery(selectQuery, selectArgs);
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("ID", cursor.getString(0));
                    map.put("cityKey", cursor.getString(1));
                    map.put("cityNameAr", cursor.getString(2));
                    map.put("cityNameEn", cursor.getString(3));
                    cityList.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){

        }finally {
            database.close();
        }
        return cityList;
    }

    public String getCityByLang(String cityKey,String lang)
    {
        SQLiteDatabase database = this.getReadableDatabase();
        // Any lang other than "en" selects the Arabic name. cityKey is selected first, so the name
        // is at cursor index 1.
        String cityNameField="cityKey,cityNameAr as cityName";
        if( lang.equals("en")) {
            cityNameField = "cityKey,cityNameEn as cityName";
        }
        String selectQuery = "SELECT "+cityNameField+" FROM cities where cityKey=? limit 1;";
        try {
            Cursor cursor = database.rawQuery(selectQuery, new String[] { cityKey });
            if (cursor.moveToFirst()) {
                // The loop body returns on the first row, so at most one row is read. With "limit
                // 1" that row is the only match.
                do {
                    String name = cursor.getString(1);
                    cursor.close();
                    return name;
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            // No matching row and a failed query both give an empty string, so callers cannot tell
            // the two apart.
            return "";
        }finally {
            database.close();
        }
        return "";
    }

    /**
     * This returns the default row's city name, in Arabic unless lang is "en". It
     * returns "?" when no row has isDefault 1 or the query fails.
     */
    public String getDefaultCityName(String lang) {
        SQLiteDatabase database = this.getReadableDatabase();
        String cityNameField="cityNameAr as cityName";
        if( lang.equals("en")) {
            cityNameField = "cityNameEn as cityName";
        }
        String selectQuery = "SELECT "+cityNameField+" FROM cities where isDefault=1 limit 1;";
        try {
            Cursor cursor = database.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    // Only the name column is selected here, so it is read at index 0, unlike in
                    // getCityByLang.
                    String name = cursor.getString(0);
                    cursor.close();
                    return name;
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            return "?";
        }finally {
            database.close();
        }
        return "?";
    }

}
