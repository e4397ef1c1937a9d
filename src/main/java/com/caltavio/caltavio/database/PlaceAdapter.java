/*
 * Stores place records in the SQLite table named by DATABASE_TABLE and reads them back, either as
 * raw Cursors or as lists of Place objects. open() has to run first, because every other method
 * works through the database handle it sets. Reads list the 39 data columns in one fixed order,
 * and placeFromCursor turns a row into a Place by position in that order. Writes either go through
 * ContentValues in createPlace, or are built as INSERT text from Place objects or JSON elements
 * and run as one transaction. Those batch methods close the database when they finish, and the
 * listOfQueries field carries a batch across calls: enqueDeleteDb, then enqueInsertData, then
 * executeEnqueuedOperations.
 */
package com.caltavio.caltavio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.caltavio.caltavio.models.Place;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceAdapter {

    /**
     * Column name of the row id. None of the SELECTs, inserts or ContentValues in this class read
     * or write it.
     */
    public static final String KEY_PLACE_ID = "_id";
    public static final String KEY_WPSL_ID = "wpsl_id";
    public static final String KEY_STORE = "store";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_ADDRESS2 = "address2";
    /**
     * The value ends in a space. Where it is joined into SQL text the space acts as plain
     * whitespace, as in the hand-written "city ," and "city  LIKE" fragments below.
     */
    public static final String KEY_CITY = "city ";
    public static final String KEY_STATE = "state";
    public static final String KEY_ZIP = "zip";
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_COUNTRY_ISO = "country_iso";
    public static final String KEY_LAT = "lat";
    public static final String KEY_LNG = "lng";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_FAX = "fax";
    public static final String KEY_URL = "url";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_HOURS = "hours";
    public static final String KEY_THUMB_ID = "thumb_id";
    public static final String KEY_PARCHEGGIO = "parcheggio";
    public static final String KEY_TOILET = "toilet";
    public static final String KEY_BED = "bed";
    public static final String KEY_FARMACIA = "farmacia";
    public static final String KEY_GASOLINE = "gasoline";
    public static final String KEY_HANDICAP = "handicap";
    public static final String KEY_TELEFONO = "telefono";
    public static final String KEY_POLICE = "police";
    public static final String KEY_RESTAURANT = "restaurant";
    public static final String KEY_RELAX = "relax";
    public static final String KEY_MARKET = "market";
    public static final String KEY_UTA = "uta";
    public static final String KEY_DKW = "dkw";
    public static final String KEY_CITYBUS = "citybus";
    public static final String KEY_FONTANA = "fontana";
    public static final String KEY_CARICO_SCARICO = "carico_scarico";
    public static final String KEY_CHECKPOINT = "checkpoint";
    public static final String KEY_SCARICO_WC = "scarico_wc";
    public static final String KEY_ROUTEX = "routex";
    public static final String KEY_ACTIVE = "active";
    public static final String KEY_TOLL_PARKING = "toll_parking";

    /**
     * Table that every query and statement in this class reads or writes.
     */
    public static final String DATABASE_TABLE = "places";
    /**
     * Passed to the helper in open(); kept so open() can be called again after a batch method has
     * closed the database.
     */
    private Context context;
    private DatabaseHelper dbHelper;
    /**
     * Null until open() runs. Every query, insert and batch method below dereferences it.
     */
    private SQLiteDatabase database;
    /**
     * Shared queue of SQL statements. enqueDeleteDb clears it and adds a delete, enqueInsertData
     * and updateDB(JSONArray) append to it, and executeEnqueuedOperations and updateDB(JSONArray)
     * run it. Nothing here empties it after a run, so enqueDeleteDb's clear() is the only reset.
     */
    private List<String> listOfQueries = new ArrayList<>();

    public PlaceAdapter(Context context) {
        this.context = context;
    }

    /**
     * Creates a fresh helper and writable handle on each call and returns this, so a call can be
     * chained onto the constructor. It also reopens the database after a batch method has closed
     * it.
     */
    public PlaceAdapter open() throws SQLException {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes through the helper, so open() must have run first, or dbHelper is still null.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Maps each argument to its column. Values are stored as given, and a null argument becomes
     * SQL NULL, as in sqlLiteral.
     */
    private ContentValues createContentValues(String wpslId, String store, String address,
                                              String address2, String city, String state,
                                              String zip, String country, String countryIso,
                                              String lat, String lng, String description, String phone,
                                              String fax, String url, String email, String hours,
                                              String thumbId, String parcheggio, String toilet,
                                              String bed, String farmacia, String gasoline,
                                              String handicap, String telefono, String police,
                                              String restaurant, String relax, String market,
                                              String uta, String dkw, String citybus,
                                              String fontana, String caricoScarico, String checkpoint,
                                              String scaricoWc, String routex, String active, String tollParking) {
        // The map gets exactly the 39 data columns. _id is never put here, and all values go in as
        // strings, including lat and lng.
        ContentValues values = new ContentValues();
        values.put(KEY_WPSL_ID, wpslId);
        values.put(KEY_STORE, store);
        values.put(KEY_ADDRESS, address);
        values.put(KEY_ADDRESS2, address2);
        values.put(KEY_CITY, city);
        values.put(KEY_STATE, state);
        values.put(KEY_ZIP, zip);
        values.put(KEY_COUNTRY, country);
        values.put(KEY_COUNTRY_ISO, countryIso);
        values.put(KEY_LAT, lat);
        values.put(KEY_LNG, lng);
        values.put(KEY_DESCRIPTION, description);
        values.put(KEY_PHONE, phone);
        values.put(KEY_FAX, fax);
        values.put(KEY_URL, url);
        values.put(KEY_EMAIL, email);
        values.put(KEY_HOURS, hours);
        values.put(KEY_THUMB_ID, thumbId);
        values.put(KEY_PARCHEGGIO, parcheggio);
        values.put(KEY_TOILET, toilet);
        values.put(KEY_BED, bed);
        values.put(KEY_FARMACIA, farmacia);
        values.put(KEY_GASOLINE, gasoline);
        values.put(KEY_HANDICAP, handicap);
        values.put(KEY_TELEFONO, telefono);
        values.put(KEY_POLICE, police);
        values.put(KEY_RESTAURANT, restaurant);
        values.put(KEY_RELAX, relax);
        values.put(KEY_MARKET, market);
        values.put(KEY_UTA, uta);
        values.put(KEY_DKW, dkw);
        values.put(KEY_CITYBUS, citybus);
        values.put(KEY_FONTANA, fontana);
        values.put(KEY_CARICO_SCARICO, caricoScarico);
        values.put(KEY_CHECKPOINT, checkpoint);
        values.put(KEY_SCARICO_WC, scaricoWc);
        values.put(KEY_ROUTEX, routex);
        values.put(KEY_ACTIVE, active);
        values.put(KEY_TOLL_PARKING, tollParking);
        return values;
    }

    public long createPlace(String wpslId, String store, String address, String address2, String city,
                            String state, String zip, String country, String countryIso,
                            String lat, String lng, String description, String phone,
                            String fax, String url, String email, String hours, String thumbId,
                            String parcheggio, String toilet, String bed, String farmacia,
                            String gasoline, String handicap, String telefono, String police,
                            String restaurant, String relax, String market, String uta,
                            String dkw, String citybus, String fontana, String caricoScarico,
                            String checkpoint, String scaricoWc, String routex, String active, String tollParking) {
        ContentValues initialValues = createContentValues(wpslId, store, address, address2, city,
                state, zip, country, countryIso, lat, lng, description, phone,
                fax, url, email, hours, thumbId, parcheggio, toilet, bed, farmacia,
                gasoline, handicap, telefono, police, restaurant, relax, market, uta,
                dkw, citybus, fontana, caricoScarico, checkpoint, scaricoWc, routex, active, tollParking);
        // insertOrThrow returns the new row id, and when the insert fails it throws instead of
        // returning -1. Nothing here starts a transaction or closes the database.
        return database.insertOrThrow(DATABASE_TABLE, null, initialValues);
    }

    public void deleteAllPlaces() {
        // Removes every row in one statement and leaves the database open, unlike the batch
        // methods further down.
        database.execSQL("delete from " + DATABASE_TABLE);
    }

    public Cursor fetchAllPlaces() {
        // The projection lists wpsl_id through toll_parking in the order placeFromCursor reads
        // them, index 0 to 38, so each row of the returned Cursor can be passed to it. Null
        // selection, grouping and ordering return every row in SQLite's own order. The caller owns
        // the Cursor and has to close it.
        return database.query(DATABASE_TABLE, new String[]{KEY_WPSL_ID, KEY_STORE, KEY_ADDRESS, KEY_ADDRESS2,
                KEY_CITY, KEY_STATE, KEY_ZIP, KEY_COUNTRY, KEY_COUNTRY_ISO, KEY_LAT, KEY_LNG, KEY_DESCRIPTION,
                KEY_PHONE, KEY_FAX, KEY_URL, KEY_EMAIL, KEY_HOURS, KEY_THUMB_ID, KEY_PARCHEGGIO, KEY_TOILET,
                KEY_BED, KEY_FARMACIA, KEY_GASOLINE, KEY_HANDICAP, KEY_TELEFONO, KEY_POLICE, KEY_RESTAURANT,
                KEY_RELAX, KEY_MARKET, KEY_UTA, KEY_DKW, KEY_CITYBUS, KEY_FONTANA, KEY_CARICO_SCARICO,
                KEY_CHECKPOINT, KEY_SCARICO_WC, KEY_ROUTEX, KEY_ACTIVE, KEY_TOLL_PARKING}, null, null, null, null, null);
    }

    public Cursor fetchPlacesByIds(String ids[]) {
        // Each id is bound to one ? placeholder rather than joined into the text. For three ids
        // the clause is "WHERE wpsl_id IN (?,?,?)" with the array as the bind arguments. The
        // column order matches placeFromCursor.
        String query = "SELECT " +
                "wpsl_id," +
                "store," +
                "address," +
                "address2," +
                "city ," +
                "state," +
                "zip," +
                "country," +
                "country_iso," +
                "lat," +
                "lng," +
                "description," +
                "phone," +
                "fax," +
                "url," +
                "email," +
                "hours," +
                "thumb_id," +
                "parcheggio," +
                "toilet," +
                "bed," +
                "farmacia," +
                "gasoline," +
                "handicap," +
                "telefono," +
                "police," +
                "restaurant," +
                "relax," +
                "market," +
                "uta," +
                "dkw," +
                "citybus," +
                "fontana," +
                "carico_scarico," +
                "checkpoint," +
                "scarico_wc," +
                "routex," +
                "active," +
                "toll_parking" +
                " " +
                "FROM "+ DATABASE_TABLE +" " +
                "WHERE wpsl_id IN " +
                "(" + makePlaceholders(ids.length) + ")";
        // An empty array never gets here, because makePlaceholders throws first. The returned
        // Cursor is not closed here, so the caller must close it.
        return database.rawQuery(query, ids);
    }

    public List<Place> fetchPlacesByString(String text) {
        // Stays empty, and is returned empty, when no row matches.
        List<Place> places = new ArrayList<>();
        String query = "SELECT " +
                "wpsl_id," +
                "store," +
                "address," +
                "address2," +
                "city ," +
                "state," +
                "zip," +
                "country," +
                "country_iso," +
                "lat," +
                "lng," +
                "description," +
                "phone," +
                "fax," +
                "url," +
                "email," +
                "hours," +
                "thumb_id," +
                "parcheggio," +
                "toilet," +
                "bed," +
                "farmacia," +
                "gasoline," +
                "handicap," +
                "telefono," +
                "police," +
                "restaurant," +
                "relax," +
                "market," +
                "uta," +
                "dkw," +
                "citybus," +
                "fontana," +
                "carico_scarico," +
                "checkpoint," +
                "scarico_wc," +
                "routex," +
                "active," +
                "toll_parking" +
                " " +
                "FROM "+ DATABASE_TABLE +" " +
                "WHERE " +
                "store LIKE ? " +
                "OR " +
                "address LIKE ? " +
                "OR " +
                "city  LIKE ?";
        // Wraps the text for a substring match: "ros" becomes "%ros%" and matches any store,
        // address or city containing it. SQLite's LIKE ignores ASCII case, so "Rossi" matches too.
        // A % or _ typed in the text acts as a wildcard, an empty string gives "%%" and matches
        // every non-null value, and Java turns a null text into "%null%".
        String pattern = "%" + text + "%";
        // The same pattern is bound once for each of the three ? placeholders, in the order store,
        // address, city.
        Cursor cursor = database.rawQuery(query, new String[]{pattern, pattern, pattern});

        // The getString indexes in placeFromCursor follow the column order of the SELECT. They must be kept in
        // step with it.
        while (cursor.moveToNext()) {
            places.add(placeFromCursor(cursor));
        }
        // The Cursor is closed here because only the built Place objects leave the method.
        cursor.close();
        return places;
    }

    /**
     * Builds a Place from the current row of a cursor whose columns stand in the order of the
     * SELECTs in this class.
     */
    static Place placeFromCursor(Cursor cursor) {
        // Columns are read by position, never by name, so a Cursor from another projection would
        // fill the wrong fields. A NULL column gives a null string on the matching property, and
        // _id is never read.
        Place place = new Place();
        place.setWpslId(cursor.getString(0));
        place.setStore(cursor.getString(1));
        place.setAddress(cursor.getString(2));
        place.setAddress2(cursor.getString(3));
        place.setCity(cursor.getString(4));
        place.setState(cursor.getString(5));
        place.setZip(cursor.getString(6));
        place.setCountry(cursor.getString(7));
        place.setCountryIso(cursor.getString(8));
        place.setLat(cursor.getString(9));
        place.setLng(cursor.getString(10));
        place.setDesc(cursor.getString(11));
        place.setPhone(cursor.getString(12));
        place.setFax(cursor.getString(13));
        place.setUrl(cursor.getString(14));
        place.setEmail(cursor.getString(15));
        place.setHours(cursor.getString(16));
        place.setThumbId(cursor.getString(17));
        place.setParcheggio(cursor.getString(18));
        place.setToilet(cursor.getString(19));
        place.setBed(cursor.getString(20));
        place.setFarmacia(cursor.getString(21));
        place.setGasoline(cursor.getString(22));
        place.setHandicap(cursor.getString(23));
        place.setTelefono(cursor.getString(24));
        place.setPolice(cursor.getString(25));
        place.setRestaurant(cursor.getString(26));
        place.setRelax(cursor.getString(27));
        place.setMarket(cursor.getString(28));
        place.setUta(cursor.getString(29));
        place.setDkw(cursor.getString(30));
        place.setCitybus(cursor.getString(31));
        place.setFontana(cursor.getString(32));
        place.setCaricoScarico(cursor.getString(33));
        place.setCheckpoint(cursor.getString(34));
        place.setScaricoWc(cursor.getString(35));
        place.setRoutex(cursor.getString(36));
        place.setActive(cursor.getString(37));
        place.setTollParking(cursor.getString(38));
        return place;
    }

    private String makePlaceholders(int len) {
        if (len < 1) {
            // It will lead to an invalid query anyway ..
            throw new RuntimeException("No placeholders");
        } else {
            // The capacity is the exact result length: len question marks plus len-1 commas, for
            // example 3 gives "?,?,?", which is 5 characters.
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            // Starts at 1 because the first ? was already appended without a leading comma.
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    /**
     * Wraps the text form of the value in single quotes and escapes any quotes inside it, so it
     * can be pasted into SQL. A missing value is stored as SQL NULL. For example, O'Hara becomes
     * 'O''Hara' and null becomes NULL.
     */
    private static String sqlLiteral(Object value) {
        return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    public void updateDB(List<Place> places) {
        // A local list with the same name hides the field, so this method neither uses nor changes
        // the shared queue.
        List<String> listOfQueries = new ArrayList<>();
        // The delete comes first in the batch, so the table ends up holding exactly the given
        // places. An empty list still runs the delete and leaves the table empty.
        listOfQueries.add("delete from " + DATABASE_TABLE + ";");
        String insertQuery = "";
        // Builds one INSERT per place. Its values are listed in the same 39-column order as the
        // column list, and each is quoted by sqlLiteral, with null fields becoming NULL.
        for (Place place : places) {
            insertQuery = "INSERT INTO " + DATABASE_TABLE + " (" +
                    KEY_WPSL_ID + "," +
                    KEY_STORE + "," +
                    KEY_ADDRESS + "," +
                    KEY_ADDRESS2 + "," +
                    KEY_CITY + "," +
                    KEY_STATE + "," +
                    KEY_ZIP + "," +
                    KEY_COUNTRY + "," +
                    KEY_COUNTRY_ISO + "," +
                    KEY_LAT + "," +
                    KEY_LNG + "," +
                    KEY_DESCRIPTION + "," +
                    KEY_PHONE + "," +
                    KEY_FAX + "," +
                    KEY_URL + "," +
                    KEY_EMAIL + "," +
                    KEY_HOURS + "," +
                    KEY_THUMB_ID + "," +
                    KEY_PARCHEGGIO + "," +
                    KEY_TOILET + "," +
                    KEY_BED + "," +
                    KEY_FARMACIA + "," +
                    KEY_GASOLINE + "," +
                    KEY_HANDICAP + "," +
                    KEY_TELEFONO + "," +
                    KEY_POLICE + "," +
                    KEY_RESTAURANT + "," +
                    KEY_RELAX + "," +
                    KEY_MARKET + "," +
                    KEY_UTA + "," +
                    KEY_DKW + "," +
                    KEY_CITYBUS + "," +
                    KEY_FONTANA + "," +
                    KEY_CARICO_SCARICO + "," +
                    KEY_CHECKPOINT + "," +
                    KEY_SCARICO_WC + "," +
                    KEY_ROUTEX + "," +
                    KEY_ACTIVE + "," +
                    KEY_TOLL_PARKING +
                    ") " +
                    "VALUES" + " " +
                    "(" + sqlLiteral(place.getWpslId()) + ",";
            // Only in store, address, address2 and city, each backslash-apostrophe pair is
            // replaced by the text APOSTROFO before quoting. For example, Caffe\'s becomes
            // 'CaffeAPOSTROFOs'. A bare apostrophe is left in place and doubled by sqlLiteral.
            insertQuery += sqlLiteral(place.getStore() != null ? place.getStore().replace("\\'","APOSTROFO") : null) + ",";
            insertQuery += sqlLiteral(place.getAddress() != null ? place.getAddress().replace("\\'","APOSTROFO") : null) + ",";
            insertQuery += sqlLiteral(place.getAddress2() != null ? place.getAddress2().replace("\\'","APOSTROFO") : null) + ",";
            insertQuery += sqlLiteral(place.getCity() != null ? place.getCity().replace("\\'","APOSTROFO") : null) + ",";
            // The remaining fields are quoted as they are, without the APOSTROFO replacement.
            insertQuery += sqlLiteral(place.getState()) + ",";
            insertQuery += sqlLiteral(place.getZip()) + ",";
            insertQuery += sqlLiteral(place.getCountry()) + ",";
            insertQuery += sqlLiteral(place.getCountryIso()) + ",";
            insertQuery += sqlLiteral(place.getLat()) + ",";
            insertQuery += sqlLiteral(place.getLng()) + ",";
            insertQuery += sqlLiteral(place.getDesc()) + ",";
            insertQuery += sqlLiteral(place.getPhone()) + ",";
            insertQuery += sqlLiteral(place.getFax()) + ",";
            insertQuery += sqlLiteral(place.getUrl()) + ",";
            insertQuery += sqlLiteral(place.getEmail()) + ",";
            insertQuery += sqlLiteral(place.getHours()) + ",";
            insertQuery += sqlLiteral(place.getThumbId()) + ",";
            insertQuery += sqlLiteral(place.getParcheggio()) + ",";
            insertQuery += sqlLiteral(place.getToilet()) + ",";
            insertQuery += sqlLiteral(place.getBed()) + ",";
            insertQuery += sqlLiteral(place.getFarmacia()) + ",";
            insertQuery += sqlLiteral(place.getGasoline()) + ",";
            insertQuery += sqlLiteral(place.getHandicap()) + ",";
            insertQuery += sqlLiteral(place.getTelefono()) + ",";
            insertQuery += sqlLiteral(place.getPolice()) + ",";
            insertQuery += sqlLiteral(place.getRestaurant()) + ",";
            insertQuery += sqlLiteral(place.getRelax()) + ",";
            insertQuery += sqlLiteral(place.getMarket()) + ",";
            insertQuery += sqlLiteral(place.getUta()) + ",";
            insertQuery += sqlLiteral(place.getDkw()) + ",";
            insertQuery += sqlLiteral(place.getCitybus()) + ",";
            insertQuery += sqlLiteral(place.getFontana()) + ",";
            insertQuery += sqlLiteral(place.getCaricoScarico()) + ",";
            insertQuery += sqlLiteral(place.getCheckpoint()) + ",";
            insertQuery += sqlLiteral(place.getScaricoWc()) + ",";
            insertQuery += sqlLiteral(place.getRoutex()) + ",";
            insertQuery += sqlLiteral(place.getActive()) + ",";
            insertQuery += sqlLiteral(place.getTollParking()) + ");";
            listOfQueries.add(insertQuery);
        }

        // The delete and all inserts run in one transaction. If any statement throws,
        // setTransactionSuccessful is never reached, endTransaction rolls everything back and the
        // old rows stay, and the exception still reaches the caller.
        database.beginTransaction();
        try {
            for (String query : listOfQueries) {
                database.execSQL(query);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // Closes the handle even on failure, so open() must be called again before this
            // adapter is used further.
            database.close();
        }
    }

    public void alterTableNewFields() {
        List<String> listOfQueries = new ArrayList<>();
        // Adds the toll_parking column with default 0. If the column already exists, SQLite
        // rejects the statement.
        listOfQueries.add("ALTER TABLE "+ DATABASE_TABLE +
                " ADD COLUMN " + KEY_TOLL_PARKING + " VARCHAR(1) DEFAULT 0 NULL;");
        database.beginTransaction();
        try {
            // The inner try ends the transaction, which rolls back if a statement threw. The outer
            // catch then discards the exception, so a repeat call on a table that already has the
            // column returns without error.
            try {
                for (String query : listOfQueries) {
                    database.execSQL(query);
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            // Failures are ignored; the database is closed in any case
        } finally {
            // Closes the database whether the change succeeded or was ignored, so open() is needed
            // again afterwards.
            database.close();
        }
    }

    public void enqueDeleteDb() {
        // Drops whatever an earlier batch left in the shared queue, then adds a delete. A later
        // executeEnqueuedOperations therefore empties the table before any queued inserts.
        listOfQueries.clear();
        listOfQueries.add("delete from " + DATABASE_TABLE + ";");
    }

    public void enqueInsertData(JSONArray results) {
        String insertQuery;
        // Appends one INSERT per array element and runs nothing. Several arrays can be queued one
        // after another before a single executeEnqueuedOperations.
        for (int i = 0; i < results.length(); i++) {
            try {
                // Only JSONException is caught below. An element that is not a JSONObject raises
                // ClassCastException, which leaves this method and stops the loop.
                JSONObject object = (JSONObject) results.get(i);
                // The JSON keys are camelCase names such as wpslId, countryIso, thumbId and desc,
                // each mapped in order to the snake_case column at the same position in this list.
                insertQuery = "INSERT INTO " + DATABASE_TABLE + " (" +
                        KEY_WPSL_ID + "," +
                        KEY_STORE + "," +
                        KEY_ADDRESS + "," +
                        KEY_ADDRESS2 + "," +
                        KEY_CITY + "," +
                        KEY_STATE + "," +
                        KEY_ZIP + "," +
                        KEY_COUNTRY + "," +
                        KEY_COUNTRY_ISO + "," +
                        KEY_LAT + "," +
                        KEY_LNG + "," +
                        KEY_DESCRIPTION + "," +
                        KEY_PHONE + "," +
                        KEY_FAX + "," +
                        KEY_URL + "," +
                        KEY_EMAIL + "," +
                        KEY_HOURS + "," +
                        KEY_THUMB_ID + "," +
                        KEY_PARCHEGGIO + "," +
                        KEY_TOILET + "," +
                        KEY_BED + "," +
                        KEY_FARMACIA + "," +
                        KEY_GASOLINE + "," +
                        KEY_HANDICAP + "," +
                        KEY_TELEFONO + "," +
                        KEY_POLICE + "," +
                        KEY_RESTAURANT + "," +
                        KEY_RELAX + "," +
                        KEY_MARKET + "," +
                        KEY_UTA + "," +
                        KEY_DKW + "," +
                        KEY_CITYBUS + "," +
                        KEY_FONTANA + "," +
                        KEY_CARICO_SCARICO + "," +
                        KEY_CHECKPOINT + "," +
                        KEY_SCARICO_WC + "," +
                        KEY_ROUTEX + "," +
                        KEY_ACTIVE + "," +
                        KEY_TOLL_PARKING +
                        ") " +
                        "VALUES" + " " +
                        "(" + sqlLiteral(object.getString("wpslId")) + ",";
                // getString throws JSONException when a key is absent, so one missing field makes
                // the whole element go to the catch. The same backslash-apostrophe replacement as
                // in updateDB(List) applies to store, address, address2 and city.
                insertQuery += sqlLiteral(object.getString("store") != null ? object.getString("store").replace("\\'","APOSTROFO") : null) + ",";
                insertQuery += sqlLiteral(object.getString("address") != null ? object.getString("address").replace("\\'","APOSTROFO") : null) + ",";
                insertQuery += sqlLiteral(object.getString("address2") != null ? object.getString("address2").replace("\\'","APOSTROFO") : null) + ",";
                insertQuery += sqlLiteral(object.getString("city") != null ? object.getString("city").replace("\\'","APOSTROFO") : null) + ",";
                insertQuery += sqlLiteral(object.getString("state")) + ",";
                insertQuery += sqlLiteral(object.getString("zip")) + ",";
                insertQuery += sqlLiteral(object.getString("country")) + ",";
                insertQuery += sqlLiteral(object.getString("countryIso")) + ",";
                insertQuery += sqlLiteral(object.getString("lat")) + ",";
                insertQuery += sqlLiteral(object.getString("lng")) + ",";
                insertQuery += sqlLiteral(object.getString("desc")) + ",";
                insertQuery += sqlLiteral(object.getString("phone")) + ",";
                insertQuery += sqlLiteral(object.getString("fax")) + ",";
                insertQuery += sqlLiteral(object.getString("url")) + ",";
                insertQuery += sqlLiteral(object.getString("email")) + ",";
                insertQuery += sqlLiteral(object.getString("hours")) + ",";
                insertQuery += sqlLiteral(object.getString("thumbId")) + ",";
                insertQuery += sqlLiteral(object.getString("parcheggio")) + ",";
                insertQuery += sqlLiteral(object.getString("toilet")) + ",";
                insertQuery += sqlLiteral(object.getString("bed")) + ",";
                insertQuery += sqlLiteral(object.getString("farmacia")) + ",";
                insertQuery += sqlLiteral(object.getString("gasoline")) + ",";
                insertQuery += sqlLiteral(object.getString("handicap")) + ",";
                insertQuery += sqlLiteral(object.getString("telefono")) + ",";
                insertQuery += sqlLiteral(object.getString("police")) + ",";
                insertQuery += sqlLiteral(object.getString("restaurant")) + ",";
                insertQuery += sqlLiteral(object.getString("relax")) + ",";
                insertQuery += sqlLiteral(object.getString("market")) + ",";
                insertQuery += sqlLiteral(object.getString("uta")) + ",";
                insertQuery += sqlLiteral(object.getString("dkw")) + ",";
                insertQuery += sqlLiteral(object.getString("citybus")) + ",";
                insertQuery += sqlLiteral(object.getString("fontana")) + ",";
                insertQuery += sqlLiteral(object.getString("caricoScarico")) + ",";
                insertQuery += sqlLiteral(object.getString("checkpoint")) + ",";
                insertQuery += sqlLiteral(object.getString("scaricoWc")) + ",";
                insertQuery += sqlLiteral(object.getString("routex")) + ",";
                insertQuery += sqlLiteral(object.getString("active")) + ",";
                insertQuery += sqlLiteral(object.getString("tollParking")) + ");";
                // Reached only when all 39 keys were read, so a partly built statement is never
                // queued.
                listOfQueries.add(insertQuery);
            } catch (JSONException e) {
                // A bad element is skipped after its stack trace is printed, and the loop goes on
                // with the next one, so the batch can hold fewer inserts than the array has
                // elements.
                e.printStackTrace();
            }
        }
    }

    public void executeEnqueuedOperations() {
        // Runs every queued statement in one transaction. Any failing statement rolls back the
        // whole batch, including the queued delete, and the exception propagates.
        database.beginTransaction();
        try {
            for (String query : listOfQueries) {
                database.execSQL(query);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // Closes the database in every case. The queue is not emptied, so calling this again
            // without enqueDeleteDb would run the same statements again.
            database.close();
        }
    }

    public void updateDB(JSONArray results) {
        // Appends to the shared queue instead of a local list, and adds no delete. Whatever is
        // already queued, such as a delete from enqueDeleteDb, runs first in the same transaction.
        for (int i = 0; i < results.length(); i++) {
            try {
                // Elements are handled as in enqueInsertData: an element missing any key is
                // printed and skipped, and a non-object element ends the method with
                // ClassCastException.
                JSONObject object = (JSONObject) results.get(i);
                String insertQuery = "INSERT INTO " + DATABASE_TABLE + " (" +
                        KEY_WPSL_ID + "," +
                        KEY_STORE + "," +
                        KEY_ADDRESS + "," +
                        KEY_ADDRESS2 + "," +
                        KEY_CITY + "," +
                        KEY_STATE + "," +
                        KEY_ZIP + "," +
                        KEY_COUNTRY + "," +
                        KEY_COUNTRY_ISO + "," +
                        KEY_LAT + "," +
                        KEY_LNG + "," +
                        KEY_DESCRIPTION + "," +
                        KEY_PHONE + "," +
                        KEY_FAX + "," +
                        KEY_URL + "," +
                        KEY_EMAIL + "," +
                        KEY_HOURS + "," +
                        KEY_THUMB_ID + "," +
                        KEY_PARCHEGGIO + "," +
                        KEY_TOILET + "," +
                        KEY_BED + "," +
                        KEY_FARMACIA + "," +
                        KEY_GASOLINE + "," +
                        KEY_HANDICAP + "," +
                        KEY_TELEFONO + "," +
                        KEY_POLICE + "," +
                        KEY_RESTAURANT + "," +
                        KEY_RELAX + "," +
                        KEY_MARKET + "," +
                        KEY_UTA + "," +
                        KEY_DKW + "," +
                        KEY_CITYBUS + "," +
                        KEY_FONTANA + "," +
                        KEY_CARICO_SCARICO + "," +
                        KEY_CHECKPOINT + "," +
                        KEY_SCARICO_WC + "," +
                        KEY_ROUTEX + "," +
                        KEY_ACTIVE + "," +
                        KEY_TOLL_PARKING +
                        ") " +
                        "VALUES" + " " +
                        "(" + sqlLiteral(object.getString("wpslId")) + ",";
                insertQuery += sqlLiteral(object.getString("store") != null ? object.getString("store").replace("\\'","APOSTROFO") : null) + ",";
                insertQuery += sqlLiteral(object.getString("address") != null ? object.getString("address").replace("\\'","APOSTROFO") : null) + ",";
                insertQuery += sqlLiteral(object.getString("address2") != null ? object.getString("address2").replace("\\'","APOSTROFO") : null) + ",";
                insertQuery += sqlLiteral(object.getString("city") != null ? object.getString("city").replace("\\'","APOSTROFO") : null) + ",";
                insertQuery += sqlLiteral(object.getString("state")) + ",";
                insertQuery += sqlLiteral(object.getString("zip")) + ",";
                insertQuery += sqlLiteral(object.getString("country")) + ",";
                insertQuery += sqlLiteral(object.getString("countryIso")) + ",";
                insertQuery += sqlLiteral(object.getString("lat")) + ",";
                insertQuery += sqlLiteral(object.getString("lng")) + ",";
                insertQuery += sqlLiteral(object.getString("desc")) + ",";
                insertQuery += sqlLiteral(object.getString("phone")) + ",";
                insertQuery += sqlLiteral(object.getString("fax")) + ",";
                insertQuery += sqlLiteral(object.getString("url")) + ",";
                insertQuery += sqlLiteral(object.getString("email")) + ",";
                insertQuery += sqlLiteral(object.getString("hours")) + ",";
                insertQuery += sqlLiteral(object.getString("thumbId")) + ",";
                insertQuery += sqlLiteral(object.getString("parcheggio")) + ",";
                insertQuery += sqlLiteral(object.getString("toilet")) + ",";
                insertQuery += sqlLiteral(object.getString("bed")) + ",";
                insertQuery += sqlLiteral(object.getString("farmacia")) + ",";
                insertQuery += sqlLiteral(object.getString("gasoline")) + ",";
                insertQuery += sqlLiteral(object.getString("handicap")) + ",";
                insertQuery += sqlLiteral(object.getString("telefono")) + ",";
                insertQuery += sqlLiteral(object.getString("police")) + ",";
                insertQuery += sqlLiteral(object.getString("restaurant")) + ",";
                insertQuery += sqlLiteral(object.getString("relax")) + ",";
                insertQuery += sqlLiteral(object.getString("market")) + ",";
                insertQuery += sqlLiteral(object.getString("uta")) + ",";
                insertQuery += sqlLiteral(object.getString("dkw")) + ",";
                insertQuery += sqlLiteral(object.getString("citybus")) + ",";
                insertQuery += sqlLiteral(object.getString("fontana")) + ",";
                insertQuery += sqlLiteral(object.getString("caricoScarico")) + ",";
                insertQuery += sqlLiteral(object.getString("checkpoint")) + ",";
                insertQuery += sqlLiteral(object.getString("scaricoWc")) + ",";
                insertQuery += sqlLiteral(object.getString("routex")) + ",";
                insertQuery += sqlLiteral(object.getString("active")) + ",";
                insertQuery += sqlLiteral(object.getString("tollParking")) + ");";
                listOfQueries.add(insertQuery);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Executes the whole queue, earlier entries included, as one transaction, then closes the
        // database even on failure.
        database.beginTransaction();
        try {
            for (String query : listOfQueries) {
                database.execSQL(query);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            database.close();
        }
    }

    public List<Place> getNearestPlaces(Location location){
        List<Place> places = new ArrayList<>();

        // Same 39-column projection as the other reads, so placeFromCursor can build each Place.
        String sqlStatement = "SELECT " +
                "wpsl_id," +
                "store," +
                "address," +
                "address2," +
                "city ," +
                "state," +
                "zip," +
                "country," +
                "country_iso," +
                "lat," +
                "lng," +
                "description," +
                "phone," +
                "fax," +
                "url," +
                "email," +
                "hours," +
                "thumb_id," +
                "parcheggio," +
                "toilet," +
                "bed," +
                "farmacia," +
                "gasoline," +
                "handicap," +
                "telefono," +
                "police," +
                "restaurant," +
                "relax," +
                "market," +
                "uta," +
                "dkw," +
                "citybus," +
                "fontana," +
                "carico_scarico," +
                "checkpoint," +
                "scarico_wc," +
                "routex," +
                "active," +
                "toll_parking" +
                " " +
                "FROM "+ DATABASE_TABLE +" " +
                "ORDER BY abs(lat - ?) + abs( lng - ?) LIMIT 20";
        // The ORDER BY sums the absolute latitude and longitude differences, not a true distance.
        // SQLite converts the stored and bound text to numbers for the subtraction. For example,
        // at 45.0, 9.0 a row at 45.1, 9.3 scores 0.1 + 0.3 = 0.4, and the 20 lowest scores are
        // kept. A row with a NULL lat or lng scores NULL, and SQLite sorts NULL before any number
        // in ascending order.
        Cursor cursor = database.rawQuery(sqlStatement, new String[]{String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude())});
        // The getString indexes in placeFromCursor follow the column order of the SELECT above. Inserting or
        // moving a column there shifts every index.
        while (cursor.moveToNext()) {
            places.add(placeFromCursor(cursor));
        }
        // Closed here because only the list of Place objects is returned. The database itself
        // stays open.
        cursor.close();
        return places;
    }
}
