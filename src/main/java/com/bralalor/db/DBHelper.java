/*
 * Gives the rest of the app an SQLiteOpenHelper over a prebuilt database file, so reads go through
 * the framework's usual open and caching path.
 */
package com.bralalor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the diagnostic database VelrezoDiag.db. SqliteP copies the file from the assets before any
 * query, so the tables already exist and nothing is created or upgraded here.
 */
public class DBHelper extends SQLiteOpenHelper {
    /**
     * Same name as the asset that SqliteP copies.
     */
    private static final String DB_NAME = "VelrezoDiag.db";
    /**
     * Kept at 1: SQLiteOpenHelper calls onUpgrade only when this number is higher than the version
     * stored in the opened file.
     */
    private static final int DB_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
