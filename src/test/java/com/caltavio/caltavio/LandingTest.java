/*
 * Robolectric tests of the landing tab inside MainActivity. open(online) sets the fake network and
 * the offline extra to match, then switches to tab 0. The tests check the nearest-place list and
 * its map markers with and without a location fix, how rows and markers open the details screen,
 * how the map reacts to moving, to the arrow and to flings, the search field's buttons and their
 * effect on the tab bar, the shop shortcut, the offline layout, and searching online through
 * StubServer or offline in the local places.
 */
package com.caltavio.caltavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caltavio.caltavio.models.Place;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import stubserver.StubServer;

/** The landing tab: jobs 3 to 12. */
@RunWith(RobolectricTestRunner.class)
public class LandingTest {

    /**
     * The enclosing MainActivity is kept as well, because some tests read its tabHost.
     */
    private MainActivity main;
    private LandingActivity landing;

    /**
     * The offline extra is the opposite of online, so a test cannot open the tab with a network
     * but in offline mode.
     */
    private void open(boolean online) {
        AppRun.network(online, false);
        main = AppRun.main(!online);
        landing = AppRun.tab(main, 0);
    }

    private ListView list() {
        return landing.findViewById(R.id.landing_list_places);
    }

    /**
     * The cast relies on the list adapter holding Place items.
     */
    private Place row(int position) {
        return (Place) list().getAdapter().getItem(position);
    }

    private GoogleMap map() {
        return AppRun.map(landing, R.id.map);
    }

    /**
     * This decodes the Gson JSON that the last click put into the details intent, and it consumes
     * that intent from the queue of started activities.
     */
    private Place detailsPlace() {
        return new Gson().fromJson(AppRun.nextStarted().getStringExtra(DetailsActivity.DETAILS_ACT_PLACE_KEY), Place.class);
    }

    @Test
    public void withoutAFixTheDefaultLocationGivesTheNearestPlaces() {
        open(true);
        // Without a fix, the list and the map both hold 12 places, with one marker for each row.
        assertEquals(12, list().getAdapter().getCount());
        View first = list().getAdapter().getView(0, null, list());
        assertEquals("Carico Scarico Duomo", ((TextView) first.findViewById(R.id.fav_row_lbl_name)).getText().toString());
        // A list row joins the address and the city with a space, while the details screen puts a
        // line break between them.
        assertEquals("Via Mazzini 2 Milano", ((TextView) first.findViewById(R.id.landing_row_lbl_address)).getText().toString());
        assertEquals(R.drawable.parking_blue, shadowOf(((ImageView) first.findViewById(R.id.fav_row_img_icon)).getDrawable()).getCreatedFromResId());
        // toll parking wins over checkpoint: orange
        View both = list().getAdapter().getView(indexOf("Sosta Bus Stazione Centrale"), null, list());
        assertEquals(R.drawable.parking_orange, shadowOf(((ImageView) both.findViewById(R.id.fav_row_img_icon)).getDrawable()).getCreatedFromResId());
        assertEquals("Piazza Duca d'Aosta 1 Milano", ((TextView) both.findViewById(R.id.landing_row_lbl_address)).getText().toString());
        assertEquals(12, map().getMarkers().size());
    }

    /**
     * Returns -1 when no row has that store, which would make the following getView call fail.
     */
    private int indexOf(String store) {
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            if (row(i).getStore().equals(store)) return i;
        }
        return -1;
    }

    @Test
    public void aFixGivesTheNearestPlacesAHomeMarkerAndMyLocation() {
        // Location permission, an enabled GPS provider and a simulated fix near Rome are set
        // before MainActivity is built, so the landing activity sees the fix on its first start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.PASSIVE_PROVIDER);
        fix.setLatitude(41.905);
        fix.setLongitude(12.47);
        LocationManager lm = (LocationManager) AppRun.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);
        AppRun.network(true, false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(AppRun.app(), MainActivity.class)).setup();
        landing = AppRun.tab(controller.get(), 0);
        assertEquals("Parcheggio Gianicolo", row(0).getStore());
        // 13 markers are expected: the 12 nearest places plus the home marker.
        assertEquals(13, map().getMarkers().size());

        // The camera is moved away first, so the assertion proves that the my-location button
        // brings it back to the fix.
        map().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(45.0, 7.6)));
        landing.findViewById(R.id.landing_imgbtn_myloc).performClick();
        assertEquals(new LatLng(41.905, 12.47), map().getCameraPosition().target);

        // The landing activity is registered as the only location listener, and destroying the
        // activities must unregister it.
        assertEquals(Collections.singletonList(landing), shadowOf(lm).getLocationUpdateListeners());
        controller.pause().stop().destroy();
        assertEquals(Collections.emptyList(), shadowOf(lm).getLocationUpdateListeners());
    }

    @Test
    public void aRowAndAMarkerOpenTheirPlace() {
        open(true);
        list().performItemClick(null, 2, 2);
        assertEquals(row(2).getWpslId(), detailsPlace().getWpslId());
        // Marker 5 opens the same place as row 5, so the markers are expected in the same order as
        // the rows.
        map().tap(map().getMarkers().get(5));
        assertEquals(row(5).getWpslId(), detailsPlace().getWpslId());
    }

    @Test
    public void movingTheMapListsThePlacesAroundTheNewCentre() {
        open(true);
        // Moving the camera relists the places around the new centre and keeps the count at 12.
        map().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(45.07, 7.68)));
        assertEquals("Area Sosta Lingotto", row(0).getStore());
        assertEquals(12, map().getMarkers().size());
    }

    @Test
    public void theArrowAndAnUpwardFlingResizeTheMap() {
        open(true);
        Point size = new Point();
        landing.getWindowManager().getDefaultDisplay().getSize(size);
        View arrow = landing.findViewById(R.id.landing_imgbtn_arrow);
        arrow.performClick();
        // The collapsed height is 20% of the display height and the expanded height 55%, truncated
        // by the cast. On an 800-pixel display these are 160 and 440.
        assertEquals((int) (size.y * 0.2), mapHeightAfterAnimation());
        assertEquals(R.drawable.white_arrow_down, shadowOf(((ImageView) arrow).getDrawable()).getCreatedFromResId());
        arrow.performClick();
        assertEquals((int) (size.y * 0.55), mapHeightAfterAnimation());
        assertEquals(R.drawable.white_arrow_up, shadowOf(((ImageView) arrow).getDrawable()).getCreatedFromResId());

        for (int fling = 0; fling < 2; fling++) {
            long t = SystemClock.uptimeMillis();
            // A drag from y=300 up to y=100 within 40 ms is an upward fling. Two flings in a row
            // are done to check that a second one leaves the map collapsed and does not toggle it.
            list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
            list().dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 200, 0));
            list().dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 100, 0));
            assertEquals((int) (size.y * 0.2), mapHeightAfterAnimation());
        }
        // the map is collapsed, however often it was flung: the arrow opens it
        arrow.performClick();
        assertEquals((int) (size.y * 0.55), mapHeightAfterAnimation());
    }

    private int mapHeightAfterAnimation() {
        // Idling for one second lets the resize animation finish before its final height is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return landing.findViewById(R.id.map).getLayoutParams().height;
    }

    @Test
    public void theSearchFieldShowsItsButtonsAndHidesTheTabs() {
        open(true);
        EditText search = landing.findViewById(R.id.landing_edtxt_address);
        View clear = landing.findViewById(R.id.landing_imgbtn_clear);
        View annulla = landing.findViewById(R.id.landing_btn_annulla);
        View tabs = main.tabHost.getTabWidget();
        // The cancel button keeps a width of 0 until the field takes focus.
        assertEquals(0, annulla.getLayoutParams().width);
        search.requestFocus();
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, annulla.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, clear.getLayoutParams().width);
        // While the field has focus, the tab widget is collapsed to a height of 0.
        assertEquals(0, tabs.getLayoutParams().height);
        search.setText("Via Roma");
        // Clear empties the text and hides itself, and typing shows it again. Cancel also empties
        // the text, hides itself and restores the tab bar.
        clear.performClick();
        assertEquals("", search.getText().toString());
        assertEquals(0, clear.getLayoutParams().width);
        search.setText("Via Roma");
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, clear.getLayoutParams().width);
        annulla.performClick();
        assertEquals("", search.getText().toString());
        assertEquals(0, annulla.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, tabs.getLayoutParams().height);
    }

    @Test
    public void theShopButtonOpensTheShopTab() {
        open(true);
        View shop = landing.findViewById(R.id.landing_imgbtn_gotoprod);
        assertEquals(View.VISIBLE, shop.getVisibility());
        shop.performClick();
        // Tab 3 is the payment tab, because of the order in which MainActivity adds its tabs.
        assertEquals(3, main.tabHost.getCurrentTab());
    }

    @Test
    public void offlineTheMapIsCollapsedAndDimmed() {
        open(false);
        // Offline, the arrow, the my-location button and the ad are hidden, and the map is half
        // transparent and collapsed to 20% of the display height.
        assertEquals(View.GONE, landing.findViewById(R.id.landing_imgbtn_arrow).getVisibility());
        assertEquals(View.GONE, landing.findViewById(R.id.landing_imgbtn_myloc).getVisibility());
        assertNotEquals(View.VISIBLE, landing.findViewById(R.id.adView).getVisibility());
        assertEquals(0.5f, landing.findViewById(R.id.map).getAlpha(), 0);
        Point size = new Point();
        landing.getWindowManager().getDefaultDisplay().getSize(size);
        assertEquals((int) (size.y * 0.2), mapHeightAfterAnimation());
    }

    private void search(String text) throws InterruptedException {
        EditText field = landing.findViewById(R.id.landing_edtxt_address);
        field.setText(text);
        // Sending the Search editor action starts the search. The spinner has to be visible at
        // once, and the helper then waits, for up to 20 s, until it is hidden.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View spinner = landing.findViewById(R.id.progressBar1);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        AppRun.await(() -> spinner.getVisibility() != View.VISIBLE);
        assertEquals(View.INVISIBLE, landing.findViewById(R.id.progressBarBackground).getVisibility());
        // After the search, the window must be touchable again: the not-touchable flag has to be
        // cleared once the work ends.
        assertEquals(0, landing.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Test
    public void searchingOnlineMovesTheMapToTheAddress() throws Exception {
        // StubServer is started before the tab opens, and the search results below depend on its
        // answers.
        StubServer.start();
        open(true);
        search("Torino");
        assertEquals(new LatLng(45.0703, 7.6869), map().getCameraPosition().target);
        assertEquals("Area Sosta Lingotto", row(0).getStore());

        search("Atlantide");
        // An address that cannot be found shows the error toast and leaves both the camera's list
        // and its first row unchanged.
        assertEquals(landing.getString(R.string.error_no_place), ShadowToast.getTextOfLatestToast());
        assertEquals("Area Sosta Lingotto", row(0).getStore());
    }

    @Test
    public void searchingOfflineListsTheShippedPlacesThatContainTheText() throws Exception {
        open(false);
        search("roma");
        // Offline, the search filters the places stored on the device instead of moving the map. A
        // text that matches no place empties the list.
        assertEquals(3, list().getAdapter().getCount());
        search("Atlantide");
        assertEquals(0, list().getAdapter().getCount());

        ((EditText) landing.findViewById(R.id.landing_edtxt_address)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A Done action, unlike Search, must not start any work: the spinner stays hidden and the
        // window stays touchable.
        assertEquals(View.INVISIBLE, landing.findViewById(R.id.progressBar1).getVisibility());
        assertEquals(0, landing.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}
