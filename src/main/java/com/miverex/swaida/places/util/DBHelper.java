package com.miverex.swaida.places.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * onCreate runs when the file does not exist yet, and again after onUpgrade drops the tables.
 * onUpgrade is called only after the version passed below is raised above 1.
 */
public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context) {
        super(context, "MyDatabase.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL("CREATE TABLE ANDRO(ID INTEGER,NAME TEXT,ADDRESS TEXT);");
        db.execSQL("CREATE TABLE QUESTIONS(ID INTEGER,QUESTION TEXT,OPTION_A                     TEXT,OPTION_B TEXT,OPTION_C TEXT,OPTION_D TEXT,ANSWER TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists ANDRO");
        db.execSQL("drop table if exists QUESTIONS");
        onCreate(db);
    }

}
