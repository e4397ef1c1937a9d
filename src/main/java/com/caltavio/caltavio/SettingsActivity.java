/*
 * Settings screen with a map type choice, a switch for syncing over mobile data, the app version,
 * and a banner ad shown only without a stored subscription. The map type lives in the preferences
 * file named by preference_file_key. The mobile data flag and the purchase check use
 * "MyPreferences", so a reader has to use the matching store. Every change is committed at once
 * from its click or change listener.
 */
package com.caltavio.caltavio;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.GoogleMap;

import info.hoang8f.android.segmented.SegmentedGroup;

public class SettingsActivity extends Activity {

    /**
     * Keeps the switch label's original text, so each status suffix is added to it rather than to
     * an earlier suffix.
     */
    private String baseText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setupAdMob();
        setupButtons();

        // If the package info is not found, only a stack trace is printed and the version label
        // keeps its layout text.
        try {
            setupVersion();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void setupAdMob() {
        AdView adView = (AdView) findViewById(R.id.adView);
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("MyPreferences", MODE_PRIVATE);
        // The default "0" is 1 character long, so with no stored purchase an ad loads; a stored id
        // of 5 or more characters removes the banner.
        if (preferences.getString("purchase", "0").length() < 5) {
            //Se non ho comprato nulla vedo l'ADV
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }

    }

    private void setupVersion() throws PackageManager.NameNotFoundException {

        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        String version = pInfo.versionName;

        TextView versionView = (TextView) findViewById(R.id.settings_version);
        // The label is the settings_version string followed directly by versionName, with no
        // separator added.
        versionView.setText(getResources().getString(R.string.settings_version) + version);
    }

    /**
     * Both are created in setupButtons and shared by the four map-type listeners, which therefore
     * rely on setupButtons having run.
     */
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor prefsEditor;


    private void setupButtons() {

        SegmentedGroup group = (SegmentedGroup)findViewById(R.id.segmentedController);
        group.setTintColor(getResources().getColor(R.color.boedeaux));



        sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        prefsEditor = sharedPref.edit();


        // A missing key defaults to MAP_TYPE_NORMAL, so a first launch selects Standard; a stored
        // value outside the four cases leaves every button unselected.
        int mapType = sharedPref.getInt(getString(R.string.preference_map_type_key), GoogleMap.MAP_TYPE_NORMAL);

          switch(mapType) {

            case GoogleMap.MAP_TYPE_NORMAL:
                RadioButton btnStandard = (RadioButton)findViewById(R.id.buttonStandard);
                btnStandard.toggle();

                break;
            case GoogleMap.MAP_TYPE_TERRAIN:

                RadioButton btnTerreno = (RadioButton)findViewById(R.id.buttonTerreno);

                btnTerreno.toggle();

                break;
            case GoogleMap.MAP_TYPE_SATELLITE:
                RadioButton btnSatellite = (RadioButton)findViewById(R.id.buttonSatellite);

                btnSatellite.toggle();
                break;
            case GoogleMap.MAP_TYPE_HYBRID:
                RadioButton btnHybrid = (RadioButton)findViewById(R.id.buttonHybrid);


                btnHybrid.toggle();
                break;
        }





        // Each of the four buttons writes its own map type constant under the same key and commits
        // synchronously.
        findViewById(R.id.buttonStandard).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        prefsEditor.putInt(getString(R.string.preference_map_type_key), GoogleMap.MAP_TYPE_NORMAL);
                        prefsEditor.commit();
                    }
                });


        findViewById(R.id.buttonHybrid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefsEditor.putInt(getString(R.string.preference_map_type_key), GoogleMap.MAP_TYPE_HYBRID);
                prefsEditor.commit();
            }
        });


        findViewById(R.id.buttonSatellite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefsEditor.putInt(getString(R.string.preference_map_type_key), GoogleMap.MAP_TYPE_SATELLITE);
                prefsEditor.commit();
            }
        });


        findViewById(R.id.buttonTerreno).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefsEditor.putInt(getString(R.string.preference_map_type_key), GoogleMap.MAP_TYPE_TERRAIN);
                prefsEditor.commit();
            }
        });



        //people using 3g 4g or 5g - yes or no

        SharedPreferences preferences = getApplicationContext().getSharedPreferences("MyPreferences", MODE_PRIVATE);
        // Syncing over mobile data counts as enabled until the key has been written once.
        boolean isChecked = preferences.getBoolean("enable_3g4g5g", true);
        Switch switchSynch = (Switch)findViewById(R.id.enable_synch_switch);
        TextView textView = (TextView)findViewById(R.id.text_synch_switch);
        // Read before any suffix is added, so baseText is the plain label from the layout.
        baseText = (String) textView.getText();
        // setChecked runs before the change listener is attached below, so restoring the stored
        // state does not write it back.
        if(isChecked) {

            switchSynch.setChecked(Boolean.TRUE);
            ((TextView) findViewById(R.id.text_synch_switch)).setText(baseText+ " - ATTIVO");
        } else {
            switchSynch.setChecked(Boolean.FALSE);
            ((TextView) findViewById(R.id.text_synch_switch)).setText(baseText+ " - DISATTIVO");
        }

        // Each toggle stores the new value and rewrites the label from baseText, so the new suffix
        // replaces the old one instead of piling up.
        switchSynch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        SharedPreferences preferences = getApplicationContext().getSharedPreferences("MyPreferences", MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();

                        editor.putBoolean("enable_3g4g5g", isChecked);
                        if(isChecked) {
                            ((TextView) findViewById(R.id.text_synch_switch)).setText(baseText+ " - ON");
                        } else {
                            ((TextView) findViewById(R.id.text_synch_switch)).setText(baseText+ " - OFF");
                        }
                        editor.commit();
                    }
                });


    }

}
