/*
 * Sets up a screen of four tabs, each running its own activity through the local activity manager.
 * The order of the addTab calls fixes the tab indices 0 to 3, which other code uses (the tests
 * switch to tab 3 for the shop). If the launch intent carries the offline flag, the landing
 * activity is switched to offline mode once every tab has been added.
 */
package com.caltavio.caltavio;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * The tab host that SplashScreenActivity opens: the landing (0), the favourites (1), the settings (2)
 * and the shop (3), each tab an activity of its own.
 */
public class MainActivity extends ActivityGroup {

    /**
     * Public so that code outside the class, such as the tests, can switch tabs and read the tab
     * widget.
     */
    public TabHost tabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        tabHost = (TabHost) findViewById(R.id.tabhost);
        // This must run before any addTab call, because tabs whose content is an Intent need the
        // local activity manager to start their activities.
        tabHost.setup(getLocalActivityManager());
        addTab("landing", R.string.tab_landing, LandingActivity.class);
        addTab("preferiti", R.string.tab_preferiti, PreferitiActivity.class);
        addTab("settings", R.string.tab_settings, SettingsActivity.class);
        addTab("payment", R.string.tab_payment, PaymentActivity.class);

        // The flag defaults to false, so an intent without the extra means online. The landing
        // activity is found by its "landing" tag because it is the first tab added and so the one
        // already started.
        if (getIntent().getBooleanExtra(SplashScreenActivity.OFFLINE_KEY, false)) {
            ((LandingActivity) getLocalActivityManager().getActivity("landing")).setOfflineMode();
        }
    }

    private void addTab(String tag, int labelId, Class<?> activity) {
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(labelId))
                .setContent(new Intent(this, activity)));
    }
}
