/*
 * Stores favourites in a table of wpsl_id values, one row per starred place. open() creates a
 * DatabaseHelper and keeps its writable database, which every other method uses until close()
 * releases the helper. fetchAllPreferredPlaces turns the stored ids into full Place objects by
 * opening a second adapter on the places table.
 */
package com.caltavio.caltavio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.caltavio.caltavio.models.Place;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the places_preferred table, which holds the wpsl_id of each favourite place.
 * Every method except the constructor needs open() first.
 */
public class PlacePreferredAdapter {

    public static final String KEY_WPSL_ID = "wpsl_id";
    public static final String DATABASE_TABLE = "places_preferred";
    private Context context;
    private DatabaseHelper dbHelper;
    /**
     * This is null until open() has run, so any query made before then fails.
     */
    private SQLiteDatabase database;

    public PlacePreferredAdapter(Context context) {
        this.context = context;
    }

    public PlacePreferredAdapter open() throws SQLException {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * insertOrThrow raises an SQLException when the insert fails, instead of returning -1; on
     * success it returns the new row id.
     */
    public long createPreferredPlace(String wpslId) {
        ContentValues values = new ContentValues();
        values.put(KEY_WPSL_ID, wpslId);
        return database.insertOrThrow(DATABASE_TABLE, null, values);
    }

    /**
     * Removes every row holding that id, and does nothing if there is none.
     */
    public void deletePreferredPlace(String wpslId) {
        database.delete(DATABASE_TABLE, KEY_WPSL_ID + " = ?", new String[]{wpslId});
    }

    /**
     * Only the row count matters: one or more matching rows mean the place is a favourite.
     */
    public boolean isPlacePreferred(Place place) {
        Cursor cursor = database.query(DATABASE_TABLE, new String[]{KEY_WPSL_ID}, KEY_WPSL_ID + " = ?",
                new String[]{place.getWpslId()}, null, null, null);
        boolean preferred = cursor.getCount() > 0;
        cursor.close();
        return preferred;
    }

    /**
     * Returns the places whose wpsl_id stands in places_preferred, read from the places table.
     */
    public List<Place> fetchAllPreferredPlaces() {
        List<Place> places = new ArrayList<>();
        Cursor idCursor = database.query(DATABASE_TABLE, new String[]{KEY_WPSL_ID}, null, null, null, null, null);
        // The array is sized to the row count, and each id goes to the slot of its cursor
        // position, so positions 0 to count-1 fill it exactly.
        String[] ids = new String[idCursor.getCount()];
        while (idCursor.moveToNext()) {
            ids[idCursor.getPosition()] = idCursor.getString(0);
        }
        idCursor.close();
        // fetchPlacesByIds throws on an empty array
        if (ids.length == 0) {
            return places;
        }
        // A separate PlaceAdapter with its own helper is opened and closed here, so this adapter's
        // own connection stays open. The places come back in the order of that adapter's cursor.
        PlaceAdapter placeAdapter = new PlaceAdapter(context).open();
        Cursor cursor = placeAdapter.fetchPlacesByIds(ids);
        while (cursor.moveToNext()) {
            places.add(PlaceAdapter.placeFromCursor(cursor));
        }
        cursor.close();
        placeAdapter.close();
        return places;
    }
}
