/*
 * Opens the app's SQLite database through SQLiteAssetHelper, which copies a prepackaged database
 * from the app's assets on first open instead of building it from SQL. The class also holds CREATE
 * TABLE text for a places table and a places_preferred table.
 */
package com.caltavio.caltavio.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class DatabaseHelper extends SQLiteAssetHelper {
    // Static variables
    public static final String DATABASE_NAME = "parkyourbusV2";
    /**
     * Passed to the helper, which compares it with the version stored in the opened database and
     * calls onUpgrade when this value is higher.
     */
    private static final int DATABASE_VERSION = 1;
    // Poi Table
    private static final String PLACE_TABLE_NAME = "places";
    /**
     * Points of interest: wpsl_id, country_iso, lat, lng and thumb_id are required. The tinyint
     * columns are 0/1 feature flags that default to 0, except parcheggio and active, which default
     * to 1, and checkpoint, which is tinyint(4).
     */
    private static final String PLACE_TABLE_CREATE =
            "CREATE TABLE " + PLACE_TABLE_NAME + "(" + "id" + " integer primary key autoincrement, " + "wpsl_id" + " int(10) NOT NULL, " +
                    "store" + " varchar(255) DEFAULT NULL, " + "address" + " varchar(255) DEFAULT NULL, " + "address2" + " varchar(255) DEFAULT NULL, " +
                    "city" + " varchar(255) DEFAULT NULL, " + "state" + " varchar(255) DEFAULT NULL, " + "zip" + " varchar(100) DEFAULT NULL, " +
                    "country" + " varchar(255) DEFAULT NULL, " + "country_iso" + " tinytext NOT NULL, " + "lat" + " float(10,6) NOT NULL, " +
                    "lng" + " float(10,6) NOT NULL, " + "description" + " text, " + "phone" + " varchar(100) DEFAULT NULL, " +
                    "fax" + " varchar(100) DEFAULT NULL, " + "url" + " varchar(255) DEFAULT NULL, " + "email" + " varchar(255) DEFAULT NULL, " +
                    "hours" + " varchar(255) DEFAULT NULL, " + "thumb_id" + " bigint(20) " + " NOT NULL, " + "parcheggio" + " tinyint(1) DEFAULT 1, " +
                    "toilet" + " tinyint(1) DEFAULT 0, " + "bed" + " tinyint(1) DEFAULT 0, " + "farmacia" + " tinyint(1) DEFAULT 0, " +
                    "gasoline" + " tinyint(1) DEFAULT 0, " + "handicap" + " tinyint(1) DEFAULT 0, " + "telefono" + " tinyint(1) DEFAULT 0, " +
                    "police" + " tinyint(1) DEFAULT 0, " + "restaurant" + " tinyint(1) DEFAULT 0, " + "relax" + " tinyint(1) DEFAULT 0, " +
                    "market" + " tinyint(1) DEFAULT 0, " + "uta" + " tinyint(1) DEFAULT 0, " + "dkw" + " tinyint(1) DEFAULT 0, " +
                    "citybus" + " tinyint(1) DEFAULT 0, " + "fontana" + " tinyint(1) DEFAULT 0, " + "carico_scarico" + " tinyint(1) DEFAULT 0, " +
                    "checkpoint" + " tinyint(4) DEFAULT 0, " + "scarico_wc" + " tinyint(1) DEFAULT 0, " + "routex" + " tinyint(1) DEFAULT 0, " +
                    "active" + " tinyint(1) DEFAULT 1, " + "toll_parking" + " tinyint(1) DEFAULT 0)";
    // Preferred Places Table
    private static final String PLACE_PREFERRED_TABLE_NAME = "places_preferred";
    /**
     * Holds only wpsl_id values, the same column name the places table uses, with its own
     * autoincrement _id.
     */
    private static final String PLACE_PREFERRED_TABLE_CREATE =
            "CREATE TABLE " + PLACE_PREFERRED_TABLE_NAME + " (" + "_id" + " integer primary key autoincrement, " +
                    "wpsl_id" + " int(10) NOT NULL);";
    // Context
    private Context context;

    // Public constructor
    public DatabaseHelper(Context context) {
        // The null cursor factory makes queries return the default cursor type.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Any version bump above 1 lands here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
