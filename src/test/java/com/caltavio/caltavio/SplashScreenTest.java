/*
 * Drives the launcher activity under Robolectric through AppRun and checks where it leads and what
 * it leaves behind: the Intent for the next activity, the place ids stored in the local database,
 * and the purchase kept in MyPreferences. StubServer, the stub.places property and the
 * AppRun.network flags set what the sync meets, and TestStore sets which subscriptions the billing
 * stub reports as owned. The ids 101 to 112 are the places the tests call shipped and 201 to 212
 * the server's, so comparing placeIds with ids(...) tells which set was stored.
 */
package com.caltavio.caltavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestStore;
import com.caltavio.caltavio.database.PlaceAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** What the launcher activity does before MainActivity: jobs 2, 3 and 22. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    /**
     * TestStore is used through static calls, so a purchase owned by one test would otherwise
     * still be owned in the next.
     */
    @After
    public void forgetPurchases() {
        TestStore.clear();
    }

    /**
     * Reads column 0 of each row in cursor order, so the equality checks also depend on the order
     * fetchAllPlaces gives; an empty table gives an empty list.
     */
    private static List<String> placeIds() {
        List<String> ids = new ArrayList<>();
        Cursor cursor = new PlaceAdapter(AppRun.app()).open().fetchAllPlaces();
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(0));
        }
        cursor.close();
        return ids;
    }

    /**
     * Both bounds are inclusive: ids(201, 212) gives the twelve strings "201" to "212", and from
     * greater than to gives an empty list.
     */
    private static List<String> ids(int from, int to) {
        List<String> ids = new ArrayList<>();
        for (int id = from; id <= to; id++) {
            ids.add(String.valueOf(id));
        }
        return ids;
    }

    @Test
    public void onWifiThePlacesAreReplacedByTheServersOnes() throws Exception {
        StubServer.start();
        AppRun.network(true, true);
        SplashScreenActivity splash = AppRun.splash();
        Intent next = AppRun.opened();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The places are already replaced when the next activity is reported, before AppRun.idle
        // runs.
        assertEquals(ids(201, 212), placeIds());
        AppRun.idle();
        assertEquals("1/10", ((TextView) splash.findViewById(R.id.synch_step)).getText().toString());
    }

    @Test
    public void aFailedSyncOpensMainActivityWithTheShippedPlaces() throws Exception {
        StubServer.start();
        AppRun.network(true, true);
        System.setProperty("stub.places", "missing.json");
        // The property is cleared in finally, so a failed assertion cannot leave the broken file
        // name set for later tests.
        try {
            assertEquals(MainActivity.class.getName(), AppRun.launch().getComponent().getClassName());
        } finally {
            System.clearProperty("stub.places");
        }
        assertEquals(ids(101, 112), placeIds());
    }

    @Test
    public void withTheServerDownTheShippedPlacesStay() throws Exception {
        StubServer.stop();
        AppRun.network(true, true);
        assertEquals(MainActivity.class.getName(), AppRun.launch().getComponent().getClassName());
        assertEquals(ids(101, 112), placeIds());
    }

    @Test
    public void offlineMainActivityOpensInOfflineMode() throws Exception {
        AppRun.network(false, false);
        Intent next = AppRun.launch();
        // The default is false, so this passes only if the splash put true into the Intent.
        assertTrue(next.getBooleanExtra(SplashScreenActivity.OFFLINE_KEY, false));
        assertEquals(ids(101, 112), placeIds());
    }

    @Test
    public void anOwnedSubscriptionIsStoredAndAcknowledged() throws Exception {
        Purchase owned = TestStore.own("pyb12month", "token-1");
        AppRun.network(false, false);
        AppRun.launch();
        // The default is null, so the check fails if the launch wrote no purchase at all.
        assertEquals("pyb12month", AppRun.app().getSharedPreferences("MyPreferences", 0).getString("purchase", null));
        assertTrue(owned.isAcknowledged());
        // The second launch, with nothing owned, must overwrite the stored id with "0", so the
        // value is rewritten on each launch rather than kept.
        TestStore.clear();
        AppRun.launch();
        assertEquals("0", AppRun.app().getSharedPreferences("MyPreferences", 0).getString("purchase", null));
    }
}
