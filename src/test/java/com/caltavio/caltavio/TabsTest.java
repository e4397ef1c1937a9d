/*
 * Exercises the tabs after the first: each test builds MainActivity through AppRun and selects
 * tabs by index, 0 landing, 1 favourites, 2 settings and 3 shop, then checks views, the
 * MyPreferences file and the next started Intent. Favourites are written straight into the
 * database with PlacePreferredAdapter, and a paid purchase is delivered by calling the shop's
 * onPurchasesUpdated directly, because the buy flow of the billing stub only reports
 * BILLING_UNAVAILABLE. After the purchase a new MainActivity is built and each screen's ads are
 * checked again.
 */
package com.caltavio.caltavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.caltavio.caltavio.database.PlacePreferredAdapter;
import com.caltavio.caltavio.models.Place;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.GoogleMap;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

/** The other tabs: favourites, settings and the shop, and the ads on every screen: jobs 18 to 21. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /**
     * Mode 0 is Context.MODE_PRIVATE; this one file holds both the purchase id and the sync
     * switch.
     */
    private static SharedPreferences purchases() {
        return AppRun.app().getSharedPreferences("MyPreferences", 0);
    }

    /**
     * Throws ClassCastException when the view is not a TextView, so a wrong id fails the test at
     * once.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void theFavouritesTabListsThePreferredPlaces() {
        AppRun.network(true, false);
        MainActivity main = AppRun.main(false);
        PreferitiActivity favourites = AppRun.tab(main, 1);
        // With no preferred place yet, the empty-state view shows.
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.favs_no_entry).getVisibility());

        // Place 110 is marked preferred directly in the database, then tab 0 and tab 1 are
        // selected again before the list is read.
        new PlacePreferredAdapter(AppRun.app()).open().createPreferredPlace("110");
        AppRun.tab(main, 0);
        AppRun.tab(main, 1);
        ListView list = favourites.findViewById(R.id.favs_listView);
        assertEquals(View.GONE, favourites.findViewById(R.id.favs_no_entry).getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        // A null view still reaches the list's item-click listener for position 0; the started
        // Intent carries the place as JSON under DETAILS_ACT_PLACE_KEY, read back here with Gson.
        list.performItemClick(null, 0, 0);
        Place opened = new Gson().fromJson(AppRun.nextStarted().getStringExtra(DetailsActivity.DETAILS_ACT_PLACE_KEY), Place.class);
        assertEquals("Parcheggio Gianicolo", opened.getStore());
    }

    @Test
    public void theSettingsStoreTheMapTypeAndTheSyncSwitch() {
        AppRun.network(true, false);
        MainActivity main = AppRun.main(false);
        SettingsActivity settings = AppRun.tab(main, 2);
        assertEquals("Versione 4.60", text(settings.findViewById(R.id.settings_version)));
        // The map type chosen on the settings tab must reach the map on the landing tab.
        settings.findViewById(R.id.buttonTerreno).performClick();
        LandingActivity landing = AppRun.tab(main, 0);
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, AppRun.map(landing, R.id.map).getMapType());

        TextView label = settings.findViewById(R.id.text_synch_switch);
        assertTrue(text(label).endsWith(" - ATTIVO"));
        ((Switch) settings.findViewById(R.id.enable_synch_switch)).setChecked(false);
        // The default true makes this fail if unchecking the switch never wrote the key.
        assertFalse(purchases().getBoolean("enable_3g4g5g", true));
        assertEquals(settings.getString(R.string.settings_synch) + " - OFF", text(label));
    }

    @Test
    public void theShopSellsTheOffersAndAPurchaseHidesTheAds() throws Exception {
        AppRun.network(true, false);
        MainActivity main = AppRun.main(false);
        LandingActivity landing = AppRun.tab(main, 0);
        // In the AdView stub isLoading only records that loadAd was called, so these checks show
        // each of the first three tabs requested a banner.
        assertTrue(((AdView) landing.findViewById(R.id.adView)).isLoading());
        assertTrue(((AdView) AppRun.tab(main, 1).findViewById(R.id.adView)).isLoading());
        assertTrue(((AdView) AppRun.tab(main, 2).findViewById(R.id.adView)).isLoading());

        PaymentActivity shop = AppRun.tab(main, 3);
        RecyclerView offers = shop.findViewById(R.id.recyclerview);
        assertEquals(2, offers.getAdapter().getItemCount());
        // The first laid-out row must be the yearly offer, priced as the billing stub's catalog
        // gives it.
        View row = offers.getChildAt(0);
        assertTrue(text(row.findViewById(R.id.item)).contains("annuale"));
        assertEquals("€ 16,99", text(row.findViewById(R.id.price)));
        // The billing stub answers the buy with BILLING_UNAVAILABLE, so after AppRun.idle nothing
        // is stored and the shop content stays visible.
        row.findViewById(R.id.buy).performClick();
        AppRun.idle();
        assertEquals("0", purchases().getString("purchase", "0"));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.scrollviewcontent).getVisibility());

        // the store's answer once paid: code among the tests alone makes it
        Purchase bought = new Purchase("{\"productId\":\"pyb6month\",\"purchaseToken\":\"t\",\"purchaseState\":0}", "");
        // purchaseState 0 in the JSON reads as PURCHASED in the Purchase stub; the call comes from
        // the test, not from the billing client.
        shop.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(bought));
        assertEquals("pyb6month", purchases().getString("purchase", "0"));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.info_payment_view).getVisibility());
        assertEquals("Sei abbonato: SEMESTRALE", text(shop.findViewById(R.id.title_subscription)));

        // A new MainActivity recreates every tab after the purchase was stored; the old instance
        // is not checked again.
        main = AppRun.main(false);
        assertEquals(View.GONE, AppRun.tab(main, 0).findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, AppRun.tab(main, 0).findViewById(R.id.landing_imgbtn_gotoprod).getVisibility());
        assertEquals(View.GONE, AppRun.tab(main, 1).findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, AppRun.tab(main, 2).findViewById(R.id.adView).getVisibility());
        // DetailsTest.open opens a place's details, whose banner must be hidden as well.
        assertEquals(View.GONE, DetailsTest.open("Parcheggio Fiera").findViewById(R.id.adView).getVisibility());
        PaymentActivity paid = AppRun.tab(main, 3);
        assertEquals(View.VISIBLE, paid.findViewById(R.id.info_payment_view).getVisibility());
        // Right after the update the title reads SEMESTRALE, but on a shop opened afresh it reads
        // semestrale, so both paths are pinned.
        assertEquals("Sei abbonato: semestrale", text(paid.findViewById(R.id.title_subscription)));
    }

    @Test
    public void offlineTheShopAsksToCheckTheConnection() {
        AppRun.network(false, false);
        AppRun.tab(AppRun.main(true), 3);
        // Robolectric's latest alert dialog must still be showing once the shop tab is opened
        // offline.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
