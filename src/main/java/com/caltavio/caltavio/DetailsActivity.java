/*
 * Shows the details of one place passed in as JSON: its name, address, note, a category icon, a
 * row of service icons, a favourite toggle, a small map and a street view panorama, plus actions
 * that open email, directions or street view in other apps. onCreate decodes the Place, builds the
 * static views once and binds the favourite button. onResume re-attaches the map and panorama
 * fragments, whose ready callbacks come back to this activity and read the same selectedPlace.
 * Banner and interstitial handling depend on the "purchase" string in "MyPreferences": a value
 * shorter than five characters, the default "0" included, leads to ad loading. Each of the three
 * interstitial loaders shows its ad as soon as it loads, and two of them start street view or
 * directions only after the ad is dismissed.
 */
package com.caltavio.caltavio;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.caltavio.caltavio.database.PlacePreferredAdapter;
import com.caltavio.caltavio.models.Place;

/**
 * Acts as the callback target for both getMapAsync and getStreetViewPanoramaAsync, so onMapReady
 * and onStreetViewPanoramaReady run here and use the selectedPlace that onCreate has already set.
 */
public class DetailsActivity extends FragmentActivity
        implements
        OnStreetViewPanoramaReadyCallback, OnMapReadyCallback

{


    /**
     * Tag for the Log calls in the interstitial load callbacks.
     */
    private static final String TAG = "DetailsActivity";
    private static final long GAME_LENGTH_MILLISECONDS = 3000;
    /**
     * Intent extra key under which the caller must put the Place serialized to JSON; onCreate
     * reads it back with Gson.
     */
    public static final String DETAILS_ACT_PLACE_KEY = "DETAILS_ACT_PLACE_KEY";


    /**
     * Place corrente
     */
    private Place selectedPlace;

    /**
     * Stato della mappa
     */
    private SharedPreferences sharedPref;

    /**
     * ScrollView
     */
    private ScrollView mScrollView;

    /**
     * Typeface
     */
    private Typeface tf;

    private Button retryButton;
    public ImageView close;

    private long timerMilliseconds;
    private CountDownTimer countDownTimer;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_details);

        //AdMob
        if (getApplicationContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getString("purchase", "0").length() < 5) {
            // The banner is requested before MobileAds.initialize is called, and the
            // initialization listener is empty, so nothing here waits for initialization to
            // finish. The test uses only the length of the stored "purchase" string: the default
            // "0" has length 1 and takes this path, while any value of five or more characters
            // skips both calls.
            setupAdMob();
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
        }

        // Preferences file whose map type key onMapReady reads; it is opened here so it is set
        // before onResume can trigger the map callback.
        sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        tf = Typeface.createFromAsset(getAssets(), "fonts/roboto_condensed_light.ttf");

        Gson gson = new Gson();
        String placeString = getIntent().getStringExtra(DETAILS_ACT_PLACE_KEY);
        // Gson returns null for a null string, so a missing extra leaves selectedPlace null, and
        // setupUI below dereferences it straight away; every other method also assumes it holds a
        // decoded Place.
        selectedPlace = gson.fromJson(placeString, Place.class);

        // The back button only finishes this activity, so the user returns to whatever screen
        // started it.
        findViewById(R.id.detail_imgbtn_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        finish();
                    }
                }
        );

        // setupUI appends service icons to a layout and is called only here, so each activity
        // instance gets one set of icons; calling it again would append a second set.
        setupUI();
        // setupFavourite looks up selectedPlace in the database, so it must run after the Gson
        // decode above.
        setupFavourite();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both fragment callbacks are requested again on every resume, so onMapReady and
        // onStreetViewPanoramaReady can run more than once per activity, and each run re-applies
        // the map type, marker, camera and panorama position.
        setupMap();
        setupStreetView();

        // With no active network, or one that is neither connected nor connecting, the banner is
        // taken out of the layout; otherwise the street view label is made visible.
        if (!isOnline()){
            findViewById(R.id.adView).setVisibility(View.GONE);
        }else {
            findViewById(R.id.detail_lbl_streetview).setVisibility(View.VISIBLE);
        }

        // Both branches leave relativeLayoutAdFull invisible; the long-"purchase" branch also
        // removes the banner, and it checks for a null view first in case the layout has no
        // adView.
        if (getApplicationContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getString("purchase", "0").length() < 5) {
            findViewById(R.id.relativeLayoutAdFull).setVisibility(View.INVISIBLE);
        }else {
                try {
                    if (findViewById(R.id.adView)!=null)
                    findViewById(R.id.adView).setVisibility(View.GONE);
                } catch (Exception e) {
                    // ignored
                }
            findViewById(R.id.relativeLayoutAdFull).setVisibility(View.INVISIBLE);
        }
    }

    private InterstitialAd interstitialAd;

    private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    /**
     * Loads one interstitial and shows it as soon as it arrives. Once the ad is dismissed the
     * field is cleared and the banner at adView is reloaded. A failed load only logs and clears
     * the field, so no retry follows.
     */
    private void setupInterstitialAd() {

        AdRequest adRequest = new AdRequest.Builder().build();
        // The load is asynchronous and this method returns at once; everything after it happens in
        // the callbacks below.
        InterstitialAd.load(this, AD_UNIT_ID, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The interstitialAd reference will be null until
                // an ad is loaded.
                DetailsActivity.this.interstitialAd = interstitialAd;
                Log.i(TAG, "onAdLoaded");
                // The ad is shown from inside the load callback, and the full-screen callback is
                // attached right after show, so the dismissal, failure and shown events all pass
                // through it.
                interstitialAd.show(DetailsActivity.this);
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        DetailsActivity.this.interstitialAd = null;

                        //faccio ripartire la pubblicità sullo schermo
                                AdView mAdView;
                                // The banner is reloaded with a fresh request only after the
                                // full-screen ad has closed.
                                mAdView = findViewById(R.id.adView);
                                AdRequest adRequest = new AdRequest.Builder().build();
                                mAdView.loadAd(adRequest);


                        Log.d("TAG", "The ad was dismissed.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        DetailsActivity.this.interstitialAd = null;
                        // A failure to show clears the field and logs; the banner is not reloaded
                        // on this path.
                        Log.d("TAG", "The ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        Log.d("TAG", "The ad was shown.");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Handle the error
                Log.i(TAG, loadAdError.getMessage());
                // The field is cleared, so a later check finds no pending ad.
                interstitialAd = null;

                String error =
                        String.format(
                                "domain: %s, code: %d, message: %s",
                                loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());

            }


        });

    }

    /**
     * Same load-and-show flow as setupInterstitialAd, but dismissal opens street view for the
     * place instead of reloading the banner. Street view is started only from the dismissal
     * callback, so a failed load or a failed show does not open it.
     */
    private void setupInterstitialAdThenStreetView() {

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, AD_UNIT_ID, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The interstitialAd reference will be null until
                // an ad is loaded.
                DetailsActivity.this.interstitialAd = interstitialAd;
                Log.i(TAG, "onAdLoaded");
                interstitialAd.show(DetailsActivity.this);
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        DetailsActivity.this.interstitialAd = null;

                            // The Place strings go into the URI unchanged: lat "41.9" and lng
                            // "12.5" give google.streetview:cbll=41.9,12.5. setPackage restricts
                            // the intent to the Google Maps app.
                            Uri streetViewUri = Uri.parse("google.streetview:cbll=" + selectedPlace.getLat() + "," + selectedPlace.getLng());
                            Intent streetViewIntent = new Intent(Intent.ACTION_VIEW, streetViewUri);
                            streetViewIntent.setPackage("com.google.android.apps.maps");
                        startActivity(streetViewIntent);

                        Log.d("TAG", "The ad was dismissed.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        DetailsActivity.this.interstitialAd = null;
                        Log.d("TAG", "The ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        Log.d("TAG", "The ad was shown.");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Handle the error
                Log.i(TAG, loadAdError.getMessage());
                interstitialAd = null;

                String error =
                        String.format(
                                "domain: %s, code: %d, message: %s",
                                loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());


            }


        });

    }

    /**
     * Same load-and-show flow again, ending in a directions URL for the place; that URL is opened
     * only when the ad is dismissed, not when it fails to load or to show.
     */
    private void setupInterstitialAdThenDirections() {

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, AD_UNIT_ID, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The interstitialAd reference will be null until
                // an ad is loaded.
                DetailsActivity.this.interstitialAd = interstitialAd;
                Log.i(TAG, "onAdLoaded");
                interstitialAd.show(DetailsActivity.this);
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        DetailsActivity.this.interstitialAd = null;

                        String daddr = "http://maps.google.com/maps?daddr=" + selectedPlace.getLat() + "," + selectedPlace.getLng();
                        Intent googleMapsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(daddr));
                        startActivity(googleMapsIntent);

                        Log.d("TAG", "The ad was dismissed.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        DetailsActivity.this.interstitialAd = null;
                        Log.d("TAG", "The ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        Log.d("TAG", "The ad was shown.");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Handle the error
                Log.i(TAG, loadAdError.getMessage());
                interstitialAd = null;

                String error =
                        String.format(
                                "domain: %s, code: %d, message: %s",
                                loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());

            }


        });

    }

    /**
     * The long-"purchase" branch hides adView if the layout has one. The short branch requests the
     * banner.
     */
    private void setupAdMob() {

        if (getApplicationContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getString("purchase", "0").length() < 5) {
            AdView mAdView;
            // findViewById is assigned to an AdView, so the layout must hold an AdView under
            // adView for loadAd to be reached.
            mAdView = findViewById(R.id.adView);
            mAdView.loadAd(new AdRequest.Builder().build());
        } else {
            if(findViewById(R.id.adView) != null)
            findViewById(R.id.adView).setVisibility(View.GONE);
        }
    }


    /**
     * Binds the favourite button for selectedPlace: the icon shows the current database state, and
     * a click flips that state and rebinds.
     */
    private void setupFavourite() {

        // A new adapter is created and opened on every call, including every re-entry from the
        // click handler, which closes the one before.
        final PlacePreferredAdapter ppa = new PlacePreferredAdapter(getApplicationContext());
        ppa.open();
        // preferred is captured when the listener is built, and the click acts on this snapshot.
        // For example, for a place that is not yet a favourite a click creates the row and closes
        // the adapter; the re-run then reads true and shows fav_sel.
        final boolean preferred = ppa.isPlacePreferred(selectedPlace);
        ImageButton ib = (ImageButton) findViewById(R.id.detail_img_favourite);
        if (preferred)
            ib.setImageResource(R.drawable.fav_sel);
        else
            ib.setImageResource(R.drawable.fav_not_sel);
        // Each run replaces the listener on the same button, so a click always acts on the most
        // recent snapshot.
        ib.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Rows are added and removed by getWpslId, while the lookup above takes
                        // the whole Place.
                        if (preferred)
                            ppa.deletePreferredPlace(selectedPlace.getWpslId());
                        else
                            ppa.createPreferredPlace(selectedPlace.getWpslId());
                        // The write happens before close, and the re-run below reads through its
                        // own newly opened adapter.
                        ppa.close();

                        setupFavourite();
                    }
                }
        );
    }

    /**
     * Map callback requested by setupMap. Panning is disabled so the map stays centred on the
     * place at zoom level 13 while the page scrolls.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        UiSettings mUiSettings = map.getUiSettings();
        mUiSettings.setScrollGesturesEnabled(false);
        // Uses the map type saved in sharedPref, and the normal type when the key is absent.
        map.setMapType(sharedPref.getInt(getString(R.string.preference_map_type_key), GoogleMap.MAP_TYPE_NORMAL));
        // Latitude and longitude are strings in Place; parseDouble throws on text that is not a
        // number, which ends the callback before the marker is added.
        LatLng currentPlaceLatLng = new LatLng(Double.parseDouble(selectedPlace.getLat()), Double.parseDouble(selectedPlace.getLng()));


        // Marker colour order: toll parking wins, then checkpoint only when getParcheggio is not
        // "1", then getCaricoScarico, and red otherwise. For example, toll "0", checkpoint "1",
        // parcheggio "1" and caricoScarico "1" fail the green test and end on blue.
        int drawableId;
        if (selectedPlace.getTollParking().equalsIgnoreCase("1")) {
            drawableId = R.drawable.parking_orange;
        } else if (selectedPlace.getCheckpoint().equalsIgnoreCase("1") && !selectedPlace.getParcheggio().equalsIgnoreCase("1")) {
            drawableId = R.drawable.parking_green;
        } else if (selectedPlace.getCaricoScarico().equalsIgnoreCase("1")) {
            drawableId = R.drawable.parking_blue;
        } else {
            drawableId = R.drawable.parking_red;
        }

        Bitmap mapMarker = BitmapFactory.decodeResource(getResources(), drawableId);
        // Halved with integer division: a 96×96 resource gives 48×48, and an odd width of 75 gives
        // 37. Passing false turns off filtering while scaling.
        Bitmap smallMarker = Bitmap.createScaledBitmap(mapMarker, mapMarker.getWidth() / 2, mapMarker.getHeight() / 2, false);


        map.addMarker(new MarkerOptions().position(currentPlaceLatLng)
                .icon(BitmapDescriptorFactory.fromBitmap(smallMarker))
        );
        map.moveCamera(
                CameraUpdateFactory.newLatLngZoom(

                        currentPlaceLatLng,
                        13

                )
        );

    }

    /**
     * Points the map fragment at this activity and makes touches on it take the gesture away from
     * the enclosing ScrollView.
     */
    private void setupMap() {

        ((WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.detail_map)).getMapAsync(this);


        // mScrollView is set here, before either touch listener can fire, and both listeners use
        // it. setupStreetView relies on this method having run first, which the call order in
        // onResume ensures.
        mScrollView = (ScrollView) findViewById(R.id.detail_scrollView);

        ((WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.detail_map)).setListener(new WorkaroundMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                // Stops the ScrollView from intercepting the rest of the gesture, so touches on
                // the map reach the map instead of scrolling the page.
                mScrollView.requestDisallowInterceptTouchEvent(true);
            }
        });

        // Returns the page to the top on every resume.
        mScrollView.smoothScrollTo(0, 0);


    }


    @Override
    public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {
        // The panorama opens at the place's coordinates, parsed from strings as in onMapReady.
        panorama.setPosition(new LatLng(Double.parseDouble(selectedPlace.getLat()), Double.parseDouble(selectedPlace.getLng())));
    }


    private void setupStreetView() {
        // Looked up through the platform fragment manager, not the support one used for the map,
        // so the layout must declare it as a platform fragment for the cast to hold.
        WorkaroundStreetViewPanoramaFragment streetView =
                (WorkaroundStreetViewPanoramaFragment) getFragmentManager().findFragmentById(R.id.detail_streetview);
        // The panorama is delivered to onStreetViewPanoramaReady on this activity.
        streetView.getStreetViewPanoramaAsync(this);
        streetView.setListener(new WorkaroundStreetViewPanoramaFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                // As for the map: drags on the panel turn the panorama instead of scrolling the page.
                mScrollView.requestDisallowInterceptTouchEvent(true);
            }
        });
    }

    /**
     * Fills the static detail views from selectedPlace and wires the email, street view and
     * directions actions.
     */
    private void setupUI() {


        ((TextView) findViewById(R.id.detail_txt_name)).setText(selectedPlace.getStore().replace("APOSTROFO", "'"));
        ((TextView) findViewById(R.id.detail_txt_name)).setText(selectedPlace.getStore().replace("APOSTROFO", "'"));

        // Apostrophes are stored as the token "APOSTROFO" and restored in the name, address and
        // city. For example, address "Via Roma 1", zip "00184", city "Roma" and state "RM" give
        // "Via Roma 1\n00184 Roma (RM)"; with state "" the bracketed part is left off.
        String address = (selectedPlace.getAddress().replace("APOSTROFO", "'"))
                        + "\n" + selectedPlace.getZip() + " "
                        + (selectedPlace.getCity().replace("APOSTROFO", "'"));

        if (!selectedPlace.getState().equalsIgnoreCase("")) {
            address = address + " (" + selectedPlace.getState() + ")";
        }

        ((TextView) findViewById(R.id.detail_txt_address)).setText(address);

        // A description that is empty or only whitespace shows "-", so the note field never
        // appears blank.
        if (selectedPlace.getDesc().trim().equalsIgnoreCase("")) {
            ((TextView) findViewById(R.id.detail_txt_note)).setText("-");
        } else {
            ((TextView) findViewById(R.id.detail_txt_note)).setText(selectedPlace.getDesc());
        }


        findViewById(R.id.detail_btn_modifiche).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The "message/rfc822" type steers the chooser toward email apps.
                        // Recipient and subject are filled in and the body is left empty; if no
                        // app can take the intent, the exception is caught and a toast shown.
                        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        emailIntent.setType("message/rfc822");
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"info@contact.example"});
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.subject_contact_me));
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");

                        try {
                            startActivity(Intent.createChooser(emailIntent, getString(R.string.subject_contact_me)));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(DetailsActivity.this, "No email clients installed", Toast.LENGTH_SHORT).show();
                        }

                    }
                }

        );


        findViewById(R.id.detail_lbl_streetview).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getApplicationContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getString("purchase", "0").length() < 5) {
                            // Opens street view at the place's coordinates, limited to the Google
                            // Maps app as in setupInterstitialAdThenStreetView.
                            Uri streetViewUri = Uri.parse("google.streetview:cbll=" + selectedPlace.getLat() + "," + selectedPlace.getLng());
                            Intent streetViewIntent = new Intent(Intent.ACTION_VIEW, streetViewUri);
                            streetViewIntent.setPackage("com.google.android.apps.maps");
                            startActivity(streetViewIntent);
                        } else {
                            Uri streetViewUri = Uri.parse("google.streetview:cbll=" + selectedPlace.getLat() + "," + selectedPlace.getLng());
                            Intent streetViewIntent = new Intent(Intent.ACTION_VIEW, streetViewUri);
                            streetViewIntent.setPackage("com.google.android.apps.maps");
                            startActivity(streetViewIntent);
                        }
                    }
                }

        );



        // The header icon follows the marker's colour order except that checkpoint "1" gives green
        // whatever getParcheggio holds: checkpoint "1" with parcheggio "1" is green here, while
        // onMapReady moves on to the later tests.
        int drawableId;
        if (selectedPlace.getTollParking().equalsIgnoreCase("1")) {
            drawableId = R.drawable.parking_orange;
        } else if (selectedPlace.getCheckpoint().equalsIgnoreCase("1")) {
            drawableId = R.drawable.parking_green;
        } else if (selectedPlace.getCaricoScarico().equalsIgnoreCase("1")) {
            drawableId = R.drawable.parking_blue;
        } else {
            drawableId = R.drawable.parking_red;

        }

        ((ImageView)findViewById(R.id.detail_img_icon)).setImageResource(drawableId);


        // Each service flag equal to "1" adds one icon, in the order tested below; the comparison
        // is against "1" alone, so any other value adds nothing.
        LinearLayout detail_ll_servicies_icons = (LinearLayout) findViewById(R.id.detail_ll_servicies_icons);

        // Layout params exist only after addView, which gives the child default
        // LinearLayout.LayoutParams. That is why sizes are set after the add and why the cast to
        // LinearLayout.LayoutParams holds. All sizes are raw pixels: 70×70.
        if (selectedPlace.getParcheggio().equalsIgnoreCase("1")) {
            ImageView iv = new ImageView(getApplicationContext());
            iv.setImageResource(R.drawable.icon_13);
            detail_ll_servicies_icons.addView(iv);
            iv.getLayoutParams().height = 70;
            iv.getLayoutParams().width = 70;
        }
        if (selectedPlace.getTollParking().equalsIgnoreCase("1")) {
            ImageView iv = new ImageView(getApplicationContext());
            iv.setImageResource(R.drawable.icon_30);
            detail_ll_servicies_icons.addView(iv);
            iv.getLayoutParams().height = 70;
            iv.getLayoutParams().width = 70;
        }
        // From this icon on, each one gets a 10 px start margin; the two above have none.
        if (selectedPlace.getToilet().equalsIgnoreCase("1")) {
            ImageView iv = new ImageView(getApplicationContext());
            iv.setImageResource(R.drawable.icon_23);
            detail_ll_servicies_icons.addView(iv);
            iv.getLayoutParams().width = 70;
            iv.getLayoutParams().height = 70;
            ((LinearLayout.LayoutParams) iv.getLayoutParams()).setMarginStart(10);
        }
        if (selectedPlace.getBed().equalsIgnoreCase("1")) {
            ImageView iv = new ImageView(getApplicationContext());
            iv.setImageResource(R.drawable.icon_21);
            detail_ll_servicies_icons.addView(iv);
            iv.getLayoutParams().width = 70;
            iv.getLayoutParams().height = 70;
            ((LinearLayout.LayoutParams) iv.getLayoutParams()).setMarginStart(10);
        }
        if (selectedPlace.getFarmacia().equalsIgnoreCase("1")) {
            ImageView iv = new ImageView(getApplicationContext());
            iv.setImageResource(R.drawable.icon_22);
            detail_ll_servicies_icons.addView(iv);
            iv.getLayoutParams().height = 70;
            iv.getLayoutParams().width = 70;
            ((LinearLayout.LayoutParams) iv.getLayoutParams()).setMarginStart(10);
        }
        if (selectedPlace.getGasoline().equalsIgnoreCase("1")) {
            ImageView iv = new ImageView(getApplicationContext());
            iv.setImageResource(R.drawable.icon_12);
            detail_ll_servicies_icons.addView(iv);
            iv.getLayoutParams().height = 70;
            iv.getLayoutParams().width = 70;
            ((LinearLayout.LayoutParams) iv.getLayoutParams()).setMarginStart(10);
        }
        if (selectedPlace.getHandicap().equalsIgnoreCase("1")) {
            ImageView iv = new ImageView(getApplicationContext());
            iv.setImageResource(R.drawable.icon_18);
            detail_ll_servicies_icons.addView(iv);
            iv.getLayoutParams().height = 70;
            iv.getLayoutParams().width = 70;
            ((LinearLayout.LayoutParams) iv.getLayoutParams()).setMarginStart(10);
        }
        if (selectedPlace.getTelefono().equalsIgnoreCase("1")) {
            ImageView iv = new ImageView(getApplicationContext());
            iv.setImageResource(R.drawable.icon_14);
            detail_ll_servicies_icons.addView(iv);
            iv.getLayoutParams().height = 70;
            iv.getLayoutParams().width = 70;
            ((LinearLayout.LayoutParams) iv.getLayoutParams()).setMarginStart(10);
        }
        if (selectedPlace.getPolice().equalsIgnoreCase("1")) {
            ImageView iv = new ImageView(getApplicationContext());
            iv.setImageResource(R.drawable.icon_19);
            detail_ll_servicies_icons.addView(iv);
            iv.getLayoutParams().height = 70;
            iv.getLayoutParams().width = 70;
            ((LinearLayout.LayoutParams) iv.getLayoutParams()).setMarginStart(10);
        }
        if (selectedPlace.getRestaurant().equalsIgnoreCase("1")) {
            ImageView iv = new ImageView(getApplicationContext());
            iv.setImageResource(R.drawable.icon_25);
            detail_ll_servicies_icons.addView(iv);
            iv.getLayoutParams().height = 70;
            iv.getLayoutParams().width = 70;
            ((LinearLayout.LayoutParams) iv.getLayoutParams()).setMarginStart(10);
        }
        if (selectedPlace.getRelax().equalsIgnoreCase("1")) {
            ImageView iv = new ImageView(getApplicationContext());
            iv.setImageResource(R.drawable.icon_24);
            detail_ll_servicies_icons.addView(iv);
            iv.getLayoutParams().height = 70;
            iv.getLayoutParams().width = 70;
            ((LinearLayout.LayoutParams) iv.getLayoutParams()).setMarginStart(10);
        }
        if (selectedPlace.getMarket().equalsIgnoreCase("1")) {
            ImageView iv = new ImageView(getApplicationContext());
            iv.setImageResource(R.drawable.icon_17);
            detail_ll_servicies_icons.addView(iv);
            iv.getLayoutParams().height = 70;
            iv.getLayoutParams().width = 70;
            ((LinearLayout.LayoutParams) iv.getLayoutParams()).setMarginStart(10);
        }
        if (selectedPlace.getUta().equalsIgnoreCase("1")) {
            ImageView iv = new ImageView(getApplicationContext());
            iv.setImageResource(R.drawable.icon_16);
            detail_ll_servicies_icons.addView(iv);
            iv.getLayoutParams().height = 70;
            iv.getLayoutParams().width = 70;
            ((LinearLayout.LayoutParams) iv.getLayoutParams()).setMarginStart(10);
        }
        if (selectedPlace.getDkw().equalsIgnoreCase("1")) {
            ImageView iv = new ImageView(getApplicationContext());
            iv.setImageResource(R.drawable.icon_15);
            detail_ll_servicies_icons.addView(iv);
            iv.getLayoutParams().height = 70;
            iv.getLayoutParams().width = 70;
            ((LinearLayout.LayoutParams) iv.getLayoutParams()).setMarginStart(10);
        }
        if (selectedPlace.getCitybus().equalsIgnoreCase("1")) {
            ImageView iv = new ImageView(getApplicationContext());
            iv.setImageResource(R.drawable.icon_26);
            detail_ll_servicies_icons.addView(iv);
            iv.getLayoutParams().height = 70;
            iv.getLayoutParams().width = 70;
            ((LinearLayout.LayoutParams) iv.getLayoutParams()).setMarginStart(10);
        }
        if (selectedPlace.getFontana().equalsIgnoreCase("1")) {
            ImageView iv = new ImageView(getApplicationContext());
            iv.setImageResource(R.drawable.icon_20);
            detail_ll_servicies_icons.addView(iv);
            iv.getLayoutParams().height = 70;
            iv.getLayoutParams().width = 70;
            ((LinearLayout.LayoutParams) iv.getLayoutParams()).setMarginStart(10);
        }
        if (selectedPlace.getCaricoScarico().equalsIgnoreCase("1")) {
            ImageView iv = new ImageView(getApplicationContext());
            iv.setImageResource(R.drawable.icon_11);
            detail_ll_servicies_icons.addView(iv);
            iv.getLayoutParams().height = 70;
            iv.getLayoutParams().width = 70;
            ((LinearLayout.LayoutParams) iv.getLayoutParams()).setMarginStart(10);
        }
        if (selectedPlace.getCheckpoint().equalsIgnoreCase("1")) {
            ImageView iv = new ImageView(getApplicationContext());
            iv.setImageResource(R.drawable.icon_29);
            detail_ll_servicies_icons.addView(iv);
            iv.getLayoutParams().height = 70;
            iv.getLayoutParams().width = 70;
            ((LinearLayout.LayoutParams) iv.getLayoutParams()).setMarginStart(10);
        }
        if (selectedPlace.getScaricoWc().equalsIgnoreCase("1")) {
            ImageView iv = new ImageView(getApplicationContext());
            iv.setImageResource(R.drawable.icon_28);
            detail_ll_servicies_icons.addView(iv);
            iv.getLayoutParams().height = 70;
            iv.getLayoutParams().width = 70;
            ((LinearLayout.LayoutParams) iv.getLayoutParams()).setMarginStart(10);
        }
        if (selectedPlace.getRoutex().equalsIgnoreCase("1")) {
            ImageView iv = new ImageView(getApplicationContext());
            iv.setImageResource(R.drawable.icon_27);
            detail_ll_servicies_icons.addView(iv);
            iv.getLayoutParams().height = 70;
            iv.getLayoutParams().width = 70;
            ((LinearLayout.LayoutParams) iv.getLayoutParams()).setMarginStart(10);
        }


        // Directions open through a web maps URL built as in setupInterstitialAdThenDirections,
        // with ACTION_VIEW and no package set.
        findViewById(R.id.detail_btn_directions).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getApplicationContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getString("purchase", "0").length() < 5) {
                            String daddr = "http://maps.google.com/maps?daddr=" + selectedPlace.getLat() + "," + selectedPlace.getLng();
                            Intent googleMapsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(daddr));
                            startActivity(googleMapsIntent);
                        } else {
                            String daddr = "http://maps.google.com/maps?daddr=" + selectedPlace.getLat() + "," + selectedPlace.getLng();
                            Intent googleMapsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(daddr));
                            startActivity(googleMapsIntent);
                        }
                    }
                }
        );

    }

    /**
     * Returns true only when an active network exists and is connected or connecting;
     * getActiveNetworkInfo returns null when there is no active network, and that gives false.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
}
