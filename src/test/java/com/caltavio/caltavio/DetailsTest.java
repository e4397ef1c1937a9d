/*
 * Robolectric tests of the details screen, each of which reaches it the way a user does. open()
 * brings up MainActivity online, finds the landing row with the given store name, clicks it, and
 * builds DetailsActivity from the intent that click started. The tests then check the texts, the
 * icons, the map set up from the saved preferences, the favourite star against
 * PlacePreferredAdapter, the intents the buttons launch, and the Street View panel.
 */
package com.caltavio.caltavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caltavio.caltavio.database.PlacePreferredAdapter;
import com.caltavio.caltavio.models.Place;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The details screen, opened from a row of the landing's list: jobs 13 to 17. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    /**
     * Each test sets this through open() before calling text().
     */
    private DetailsActivity details;

    /**
     * This clicks every row whose store matches, so it relies on the name being present in the
     * landing list. Otherwise nextStarted() returns null and building the activity fails.
     */
    static DetailsActivity open(String store) {
        AppRun.network(true, false);
        LandingActivity landing = AppRun.tab(AppRun.main(false), 0);
        ListView list = landing.findViewById(R.id.landing_list_places);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Place) list.getAdapter().getItem(i)).getStore().equals(store)) {
                list.performItemClick(null, i, i);
            }
        }
        return Robolectric.buildActivity(DetailsActivity.class, AppRun.nextStarted()).setup().get();
    }

    private String text(int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    /**
     * Robolectric's shadow records which resource id the drawable was created from, so images can
     * be compared by resource.
     */
    private int resId(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsThePlaceItsServicesAndItsMarker() {
        // The satellite type is saved in the shared preferences before the screen opens, so the
        // map set up by the details screen must take its type from them.
        AppRun.app().getSharedPreferences(AppRun.app().getString(R.string.preference_file_key), 0).edit()
                .putInt(AppRun.app().getString(R.string.preference_map_type_key), GoogleMap.MAP_TYPE_SATELLITE).commit();
        details = open("Sosta Bus Stazione Centrale");
        assertEquals("Sosta Bus Stazione Centrale", text(R.id.detail_txt_name));
        assertEquals("Piazza Duca d'Aosta 1\n20124 Milano (MI)", text(R.id.detail_txt_address));
        assertEquals("Varco ZTL all'ingresso", text(R.id.detail_txt_note));
        assertEquals(R.drawable.parking_orange, resId(details.findViewById(R.id.detail_img_icon)));
        LinearLayout icons = details.findViewById(R.id.detail_ll_servicies_icons);
        // The three service icons must appear in exactly this order.
        assertEquals(3, icons.getChildCount());
        assertEquals(R.drawable.icon_13, resId((ImageView) icons.getChildAt(0)));
        assertEquals(R.drawable.icon_30, resId((ImageView) icons.getChildAt(1)));
        assertEquals(R.drawable.icon_29, resId((ImageView) icons.getChildAt(2)));

        assertTrue(((AdView) details.findViewById(R.id.adView)).isLoading());

        GoogleMap map = AppRun.map(details, R.id.detail_map);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        // The small map is fixed in place: scrolling is off, and both the marker and the camera
        // sit on the place.
        assertFalse(map.getUiSettings().isScrollGesturesEnabled());
        assertEquals(new LatLng(45.486, 9.204), map.getMarkers().get(0).getPosition());
        assertEquals(new LatLng(45.486, 9.204), map.getCameraPosition().target);
    }

    @Test
    public void withoutNoteOrStateTheNoteIsADash() {
        details = open("Area Camper Navigli");
        assertEquals("Via Valenza 4\n20144 Milano", text(R.id.detail_txt_address));
        assertEquals("-", text(R.id.detail_txt_note));
        assertEquals(R.drawable.parking_red, resId(details.findViewById(R.id.detail_img_icon)));
    }

    /**
     * This relies on the favourites table starting out empty for the test. Each check opens a
     * fresh adapter, so it reads what the star click wrote to the database.
     */
    @Test
    public void theStarAddsAndRemovesTheFavourite() {
        details = open("Parcheggio Fiera");
        ImageView star = details.findViewById(R.id.detail_img_favourite);
        assertEquals(R.drawable.fav_not_sel, resId(star));
        star.performClick();
        assertEquals(R.drawable.fav_sel, resId(star));
        assertEquals("Parcheggio Fiera", new PlacePreferredAdapter(AppRun.app()).open().fetchAllPreferredPlaces().get(0).getStore());
        star.performClick();
        assertEquals(R.drawable.fav_not_sel, resId(star));
        assertTrue(new PlacePreferredAdapter(AppRun.app()).open().fetchAllPreferredPlaces().isEmpty());
    }

    @Test
    public void theButtonsOpenMailDirectionsAndStreetView() {
        details = open("Parcheggio Fiera");
        details.findViewById(R.id.detail_btn_modifiche).performClick();
        // The mail button wraps its mail intent in a chooser, so the recipient and subject are
        // read from the inner EXTRA_INTENT.
        Intent chooser = AppRun.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@contact.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(details.getString(R.string.subject_contact_me), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        details.findViewById(R.id.detail_btn_directions).performClick();
        // The directions URI ends with the place's lat and lng joined by a comma.
        assertEquals("http://maps.google.com/maps?daddr=45.478,9.153", AppRun.nextStarted().getDataString());

        View streetView = details.findViewById(R.id.detail_lbl_streetview);
        assertEquals(View.VISIBLE, streetView.getVisibility());
        streetView.performClick();
        Intent app = AppRun.nextStarted();
        assertEquals("google.streetview:cbll=45.478,9.153", app.getDataString());
        // The Street View intent is pinned to the Google Maps package, not left to any app that
        // can handle the URI.
        assertEquals("com.google.android.apps.maps", app.getPackage());

        // With activity checking on, Robolectric throws ActivityNotFoundException when no activity
        // resolves the intent, so the next mail click must reach the toast branch.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        details.findViewById(R.id.detail_btn_modifiche).performClick();
        assertEquals("No email clients installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theStreetViewPanelShowsThePlace() {
        details = open("Parcheggio Fiera");
        StreetViewPanoramaFragment panel = (StreetViewPanoramaFragment) details.getFragmentManager().findFragmentById(R.id.detail_streetview);
        StreetViewPanorama[] panorama = new StreetViewPanorama[1];
        panel.getStreetViewPanoramaAsync(p -> panorama[0] = p);
        // The panorama must be positioned on the place's coordinates.
        assertEquals(new LatLng(45.478, 9.153), panorama[0].getPosition());
        // This part makes no assertion; it passes as long as the touch is handled without
        // throwing.
        long t = SystemClock.uptimeMillis();
        // the panel's touch wrapper calls the listener that setupStreetView sets
        panel.getView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }
}
