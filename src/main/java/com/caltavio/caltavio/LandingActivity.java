/*
 * Drives a map screen that shows stored places near a location, both in a list and as map markers,
 * with an address search box and a map that expands or collapses. On create it opens the
 * PlaceAdapter database, asks for the map asynchronously, resolves a start location from the
 * LocationManager (falling back to fixed coordinates) and loads nearby places; once onMapReady has
 * run, every camera move reloads places around the camera target and redraws the markers. Searches
 * go through GeocoderTask, which uses the platform Geocoder online or the local database offline,
 * and hands over to HttpTask and the web geocoding service when the Geocoder finds nothing.
 * nearestPlaces is shared by the list, the markers and marker clicks, and drawnMarkers is kept
 * index-aligned with it so that a clicked marker maps back to its place. A search blocks touches
 * on the whole window until one of the task completions clears the flag.
 */
package com.caltavio.caltavio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.caltavio.caltavio.database.PlaceAdapter;
import com.caltavio.caltavio.models.Place;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LandingActivity extends FragmentActivity implements LocationListener, OnMarkerClickListener, OnMapReadyCallback {

	private static final int MY_PERMISSIONS_REQUEST_COARSE_LOCATION = 124;
	/**
	 * Null until onMapReady delivers the map, which arrives asynchronously after setupMap; the
	 * calls made from onCreate reach it inside try/catch blocks, so an early null is swallowed
	 * there.
	 */
	private GoogleMap googleMap;
	/**
	 * Places from the last database query; the list view, the markers built by
	 * drawNearestPlacesOnMap and onMarkerClick all index into it, so drawnMarkers must be rebuilt
	 * whenever this list is replaced.
	 */
	private List<Place> nearestPlaces;
	/**
	 * Set once in setupCurrentLocation, to the first resolved location or to the fallback one.
	 */
	private Location oldLocation;
	/**
	 * Used by the home marker and the my-location button; it holds the initial (possibly fallback)
	 * location first and is then overwritten by a second lookup that can be null.
	 */
	private Location startLocation;
	/**
	 * Opened in onCreate and closed in onDestroy; every place query goes through it.
	 */
	private PlaceAdapter placeAdapter;
    /**
     * These are fractions of the display height that the map animates to. On a 2000 px tall
     * display the collapsed map is 400 px and the expanded one 1100 px.
     */
    private static final double MAP_FRACTION_HEIGHT_CLOSED = .2;
	public static final double MAP_FRACTION_HEIGHT_OPEN = .55;

	/**
	 * Callers of setupMapHeight set this flag only after the call, because setupMapHeight reads
	 * the value from before the change.
	 */
	private Boolean isMapExpanded = false;
    /**
     * Set only by setOfflineMode. Once true, searches query the local database instead of
     * geocoding, and setupMapHeight skips the address-field fade.
     */
    private Boolean isOffline = false;
	/**
	 * Spinner and backdrop shown while a search runs; whichever completion ends the search hides
	 * them.
	 */
	private ProgressBar spinner;
    private ViewGroup spinnerBackground;
    /**
     * Kept so drawHomeMarker can remove the previous home marker before adding a new one, leaving
     * at most one on the map.
     */
    private Marker homeMarker;
    /**
     * Holds one entry per place in nearestPlaces, in the same order, with null where a place has
     * no coordinates, so indexOf on a marker gives its place's index.
     */
    private List<Marker> drawnMarkers = new ArrayList<Marker>();
	Context context;
	/**
	 * Created for the first non-null list and reused afterwards, so later lists go through
	 * updatePlaces.
	 */
	private PlacesListAdapter adapter;
	/**
	 * Preferences from the file named by preference_file_key, which hold the map type; the
	 * purchase value is read from the separate MyPreferences file.
	 */
	private SharedPreferences sharedPref;
	private Editor prefsEditor;
	
	/**
	 * Fling limits in pixels and pixels per second. A fling collapses the map only if it moves up
	 * by more than 50, drifts sideways by at most 250, and has a vertical speed above 180.
	 */
	private static final int SWIPE_MIN_DISTANCE = 50;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 180;
	private GestureDetector gestureScanner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only the application context is kept here; the dialogs below are built on
		// LandingActivity.this, since a dialog needs an activity window.
		context =  getApplicationContext();
		super.onCreate(savedInstanceState);
		// The layout must be set before the setup calls below, because they all look up views by
		// id.
		setContentView(R.layout.activity_landing);
		setupAdMob();
		sharedPref = this.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		prefsEditor = sharedPref.edit();
		// The database is opened before setupCurrentLocation, which queries it for nearby places.
		placeAdapter = new PlaceAdapter(this.getApplicationContext());
		placeAdapter.open();
		spinner = (ProgressBar) findViewById(R.id.progressBar1);
        spinnerBackground = (ViewGroup) findViewById(R.id.progressBarBackground);
		setupGestureListener(); 
		setupMapHeight(MAP_FRACTION_HEIGHT_OPEN);
		isMapExpanded = true;
		
		setupHeightTransition();

		setupSearch();
		// The map is delivered later through onMapReady, so setupCurrentLocation can run while
		// googleMap is still null; its map calls then fail inside their catch blocks.
		setupMap();
		setupCurrentLocation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requesting the map again makes onMapReady reapply the map type from preferences, so a
		// type changed meanwhile shows on return.
		setupMap();

		// A stored purchase string shorter than five characters, including the default "0", keeps
		// the ad and the gotoprod button visible; a longer string removes both.
		if(isOnline()){
			if(getApplicationContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getString("purchase", "0").length()<5){
				findViewById(R.id.adView).setVisibility(View.VISIBLE);
				findViewById(R.id.landing_imgbtn_gotoprod).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.adView).setVisibility(View.GONE);
				findViewById(R.id.landing_imgbtn_gotoprod).setVisibility(View.GONE);

				//margine
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(R.id.landing_imgbtn_myloc).getLayoutParams();
					// setMargins takes pixels, so this is 20 px on every side, not dp.
					lp.setMargins(20, 20, 20, 20);
					findViewById(R.id.landing_imgbtn_myloc).setLayoutParams(lp);
			}
		}else{
			// INVISIBLE keeps the views' space in the layout, unlike GONE in the purchased branch.
			findViewById(R.id.adView).setVisibility(View.INVISIBLE);
			findViewById(R.id.landing_imgbtn_gotoprod).setVisibility(View.INVISIBLE);
		}
		
		findViewById(R.id.landing_imgbtn_gotoprod).setOnClickListener(
				new OnClickListener() {


					@Override
					public void onClick(View v) {
						// The button's context is this activity, and its parent must be a
						// MainActivity; the click switches that activity's tab host to the tab at
						// index 3.
						MainActivity ma = (MainActivity) ((LandingActivity)v.getContext()).getParent();
						TabHost tabHost = ma.tabHost;
						tabHost.setCurrentTab(3);
					}
				});	
	}
	
	/**
	 * Loads an ad only under the same purchase test as onResume; otherwise the ad view is removed
	 * from the layout.
	 */
	private void setupAdMob() {
		AdView mAdView = (AdView) findViewById(R.id.adView);
		if(getApplicationContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getString("purchase", "0").length()<5){
		    AdRequest adRequest = new AdRequest.Builder()
		    .build();
		    mAdView.loadAd(adRequest);

		}else{
			mAdView.setVisibility(View.GONE);
		}

  }

	
	/**
	 * Returns true when an active network exists and is connected or connecting; with no active
	 * network netInfo is null and the result is false.
	 */
	private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
	
	/**
	 * One GestureDetector is shared by the arrow button and the place list, so an upward fling on
	 * either collapses the map.
	 */
	private void setupGestureListener() {
		SimpleOnGestureListener gestureListener = new SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				return super.onDown(e);
			}
			
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
               
               try {
                       // A fling from y=600 to y=500 at 400 px/s with 30 px of sideways drift
                       // passes all three tests and collapses the map; with 300 px of drift it
                       // returns here instead.
                       if (Math.abs(e1.getX() - e2.getX()) > SWIPE_MAX_OFF_PATH)
                               return false;
                       
                       if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                    	   setupMapHeight(MAP_FRACTION_HEIGHT_CLOSED);
							((ImageButton) findViewById(R.id.landing_imgbtn_arrow)).setImageResource(R.drawable.white_arrow_down);
							isMapExpanded = false;
                       }
               } catch (Exception e) {
               }
               // Every path returns false and leaves the event unconsumed, so the arrow's click
               // and the list's scrolling still receive the touch.
               return false;
            }

		};
		gestureScanner = new GestureDetector(this,gestureListener);

		findViewById(R.id.landing_imgbtn_arrow).setOnTouchListener(new OnTouchListener() {

			
			public boolean onTouch(View v, MotionEvent event) {
				  // Returns whatever the detector reports, so events it does not handle fall
				  // through to the view's own touch handling.
				  return gestureScanner.onTouchEvent(event);
			}
		});
		findViewById(R.id.landing_list_places).setOnTouchListener(new OnTouchListener() {

			
			public boolean onTouch(View v, MotionEvent event) {
				  return gestureScanner.onTouchEvent(event);
			}
		});
	}
	
	/**
	 * Wires up the address box. The search action or the Enter key starts a GeocoderTask, focus
	 * and typing show the annulla and clear buttons, and those buttons empty the box.
	 */
	private void setupSearch(){
		final EditText search = (EditText)findViewById(R.id.landing_edtxt_address);
		search.setOnEditorActionListener(new OnEditorActionListener() {
			
			
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A search shows the spinner and makes the whole window ignore touches; every way
				// GeocoderTask or HttpTask can finish must clear FLAG_NOT_TOUCHABLE, or the screen
				// stays frozen.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					spinner.setVisibility(View.VISIBLE);
	                spinnerBackground.setVisibility(View.VISIBLE);
	                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
					hideAnnullaBtn(true);
					hideClearBtn(true);
					hideKeyboard(v);
					// Brings back the parent's tab bar, which focusing the box had hidden.
					hideTabHost(false);
					// The text is read here on the UI thread and passed to the task as its only
					// parameter.
					new GeocoderTask().execute(search.getText().toString());
					return true;
				}
				else 
					return false;
			}
		});
		
		search.setOnKeyListener(new OnKeyListener() {
			
			
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The Enter key starts the same search as the IME search action, once: on its down.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					// The up event is consumed too, so no other handler gets it, but only the down
					// event starts a search.
					if (event.getAction() != KeyEvent.ACTION_DOWN) return true;
					spinner.setVisibility(View.VISIBLE);
	                spinnerBackground.setVisibility(View.VISIBLE);
	                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
					hideAnnullaBtn(true);
					hideClearBtn(true);
					hideKeyboard(v);
					hideTabHost(false);
					new GeocoderTask().execute(search.getText().toString());
					return true;
				}
				return false;
			}
		});
		
		search.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus shows both buttons and hides the parent's tab bar; losing focus does the
				// reverse.
				hideAnnullaBtn(!hasFocus);
				hideClearBtn(!hasFocus);
				hideTabHost(hasFocus);
			}
			
		});
		search.addTextChangedListener(new TextWatcher() {
			
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			
			public void afterTextChanged(Editable s) {
				// Only non-empty text shows the buttons; emptying the box leaves them as they are,
				// so the clear and annulla handlers hide them explicitly.
				if (search.getText().length() > 0){
					hideAnnullaBtn(false);
					hideClearBtn(false);
				}
				
			}
		});
		findViewById(R.id.landing_imgbtn_clear).setOnClickListener(new OnClickListener() {
			
			
			public void onClick(View v) {
				// setText fires afterTextChanged with empty text, which changes nothing, so hiding
				// the buttons after it sticks.
				search.setText("");
				hideAnnullaBtn(true);
				hideClearBtn(true);
			}

		});
		
		findViewById(R.id.landing_btn_annulla).setOnClickListener(new OnClickListener() {
			
			
			public void onClick(View v) {
				// Same as clear, plus dismissing the keyboard and restoring the tab bar, which
				// undoes what focusing the box did.
				search.setText("");
				hideAnnullaBtn(true);
				hideClearBtn(true);
				hideKeyboard(v);
				hideTabHost(false);
			}
		});
	}
	
	/**
	 * v only supplies the window token whose soft keyboard gets hidden.
	 */
	private void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager)getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		
	}

	/**
	 * Hides the button by setting its width to 0 instead of changing visibility, so it takes no
	 * room; WRAP_CONTENT restores its natural width.
	 */
	private void hideAnnullaBtn(Boolean hidden){
		ViewGroup.LayoutParams params = findViewById(R.id.landing_btn_annulla).getLayoutParams();
		if(hidden){
			params.width = 0;
		}else{
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		}

		findViewById(R.id.landing_btn_annulla).setLayoutParams(params);
	} 
	
    /**
     * The tab bar lives in the parent activity's layout, so this needs a parent with a view of id
     * tabhost; hiding sets the tab widget's height to 0.
     */
    private void hideTabHost(Boolean hide) {
    	TabHost mTabHost = (TabHost) this.getParent().findViewById(R.id.tabhost);
    	ViewGroup.LayoutParams params = mTabHost.getTabWidget().getLayoutParams();
		if(hide){
			params.height = 0;
		}else{
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		mTabHost.getTabWidget().setLayoutParams(params);
    
	}
    
	/**
	 * Collapses or restores the clear button's width, the same way hideAnnullaBtn does.
	 */
	private void hideClearBtn(Boolean hide){
		
		ViewGroup.LayoutParams params = findViewById(R.id.landing_imgbtn_clear).getLayoutParams();
		if(hide){
			params.width = 0;
		}else{
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		findViewById(R.id.landing_imgbtn_clear).setLayoutParams(params);
	} 
	
	/**
	 * Arrow clicks choose the target height and icon from isMapExpanded and flip the flag last.
	 */
	private void setupHeightTransition() {
		
		findViewById(R.id.landing_imgbtn_arrow).setOnClickListener(new OnClickListener() {

			
			public void onClick(View v) {
				if (isMapExpanded) {
					setupMapHeight(MAP_FRACTION_HEIGHT_CLOSED);
					((ImageButton) findViewById(R.id.landing_imgbtn_arrow)).setImageResource(R.drawable.white_arrow_down);
					
				} else {
					setupMapHeight(MAP_FRACTION_HEIGHT_OPEN);
					((ImageButton)findViewById(R.id.landing_imgbtn_arrow)).setImageResource(R.drawable.white_arrow_up);

				}

				isMapExpanded = !isMapExpanded;
			}
		});
		
	}
	
	/**
	 * Animates the map view from its current height to fractionOfScreenHeight times the display
	 * height over 500 ms.
	 */
	private void setupMapHeight(final double fractionOfScreenHeight) {
		final SupportMapFragment map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));

		final Point size = new Point();
		// Display size in pixels, read once so that every frame uses the same target.
		getWindowManager().getDefaultDisplay().getSize(size);
		Animation a = new Animation()
		{
		    @Override
		    protected void applyTransformation(float interpolatedTime, Transformation t) {
		    	// Each frame moves the current height toward the target by interpolatedTime of the
		    	// remaining gap, and the last frame snaps to the target. Opening from 400 to 1100
		    	// on a 2000 px display, t=0.5 gives 400 + 700*0.5 = 750; the next frame starts
		    	// from 750, so the height grows ahead of the interpolator.
		    	if (isMapExpanded) {
		    		map.getView().getLayoutParams().height = (int) (interpolatedTime == 1
							? size.y * fractionOfScreenHeight
							: map.getView().getLayoutParams().height + (size.y * fractionOfScreenHeight -
							map.getView().getLayoutParams().height) * interpolatedTime);
				} else {
					map.getView().getLayoutParams().height = (int) (interpolatedTime == 1
							? size.y * fractionOfScreenHeight
							: map.getView().getLayoutParams().height + (size.y * fractionOfScreenHeight -
							map.getView().getLayoutParams().height) * interpolatedTime);
				}
		        // requestLayout makes the new height take effect in this frame.
		        map.getView().requestLayout();
		    }



		    @Override
		    public boolean willChangeBounds() {
		        // Tells the framework that the view's size changes during the animation.
		        return true;
		    }
		
		};
		a.setDuration(500);
		map.getView().startAnimation(a);
        // In offline mode the address field is left as setOfflineMode shows it.
        if (isOffline) return;
		// isMapExpanded still holds the state before this change: collapsing an expanded map fades
		// the address field out, and expanding a collapsed one fades it in.
		if (isMapExpanded) {
			YoYo.with(Techniques.FadeOutLeft)
	        .duration(700)
	        .playOn(findViewById(R.id.landing_edtxt_address));
		} else {
			YoYo.with(Techniques.FadeInLeft)
	        .duration(700)
	        .playOn(findViewById(R.id.landing_edtxt_address));
		}
	}


	/**
	 * Either shows the Play Services error dialog with request code 10, or asks the map fragment
	 * for the map, which then arrives in onMapReady on this activity.
	 */
	private void setupMap() {
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());

		if (status != ConnectionResult.SUCCESS) {

			// Google Play Services are not available
			int requestCode = 10;
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
			dialog.show();

		} else {

			// Google Play Services are available
			SupportMapFragment supportFm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
			supportFm.getMapAsync(this);
		}
	}


	private void setupCurrentLocation() {
		Location l = null;
		boolean isCurrentLoc = true;
		// Calls getLocation up to 10 times and stops at the first non-null result; each call only
		// reads last known fixes, so the loop does not wait for a new fix.
		for (int i = 0; i < 10; i++) {
			if (l == null) {
				l = getLocation();
			} else {
				break;
			}
		}
		// With no fix, fixed fallback coordinates are used and isCurrentLoc turns false, so
		// drawNearestPlacesOnMap below skips the home marker.
		if (l == null) {
			if (l == null) {
				l = new Location("");
				l.setLatitude(45.465422);
				l.setLongitude(9.185924);
				isCurrentLoc = false;
			}
		}

		oldLocation = l;
		startLocation = l;
		centerMapOnLocation(l);
		AlertDialog alertDialog = new AlertDialog.Builder(
	            LandingActivity.this).create();

        // Setting Dialog Title
        alertDialog.setTitle("Attenzione");

        // Setting Dialog Message
        alertDialog.setMessage("Setup localizzazione iniziale");

        // Setting OK Button
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                }
        });
		// Places around l are loaded before the second lookup, so the list is filled even when no
		// fix exists.
		updateNearestPlacesList(l);
		findViewById(R.id.landing_imgbtn_myloc).setOnClickListener(new OnClickListener() {

			
			public void onClick(View v) {
				// startLocation is read at click time, so later reassignments change where this
				// button goes.
				centerMapOnLocation(startLocation);
			}
		});
		try {
			// Query the location again for the start position
			Location current = null;
			// A second lookup like the first, but with no fallback: if all 10 tries return null,
			// startLocation becomes null, and the home marker and the delayed recenter then end in
			// their catch blocks.
			for (int i = 0; i < 10; i++) {
				if (current == null) {
					current = getLocation();

				} else {
					break;
				}
			}
			startLocation = current;

			// Draws markers for the places loaded above, adding the home marker only when the
			// first lookup succeeded.
			drawNearestPlacesOnMap(isCurrentLoc);
			Handler handler = new Handler(); 
			// Recenters two seconds later on whatever startLocation holds then, so the move is
			// repeated after the map may have become ready.
			handler.postDelayed(new Runnable() { 
				public void run() { 
					centerMapOnLocation(startLocation);
				} 
			}, 2000); 
		} catch (Exception e) {

		}


	}
	
public boolean checkLocationPermission() {
		
		    String permission = "android.permission.ACCESS_FINE_LOCATION";
		    // Checks fine location permission for this process or its caller; getLocation makes
		    // the same check through ContextCompat.
		    int res = this.checkCallingOrSelfPermission(permission);
		    return (res == PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * Replaces the home marker at l with the marker_home image at half size; a null l or a map not
	 * yet ready ends in the catch with no marker.
	 */
	private void drawHomeMarker(Location l) {
		try {
			if (homeMarker != null){
				homeMarker.remove();
			}
			LatLng coordinate = new LatLng(l.getLatitude(), l.getLongitude());
			Bitmap bmp=BitmapFactory.decodeResource(this.getResources(), R.drawable.marker_home);
			// Halves both sides: a 64x80 image becomes 32x40, and integer division drops the extra
			// pixel of an odd side.
			Bitmap smallMarker = Bitmap.createScaledBitmap(bmp, bmp.getWidth()/2, bmp.getHeight()/2, false);

			homeMarker = googleMap.addMarker(new MarkerOptions()
			.position(coordinate)
			.icon(BitmapDescriptorFactory.fromBitmap(smallMarker)));

		} catch (Exception e) {

		}
	}


	/**
	 * Jumps to l at zoom 13 without animation; a null l or a null googleMap throws inside the try
	 * and leaves the camera as it was.
	 */
	private void centerMapOnLocation(Location l) {
		try {
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(l.getLatitude(), l.getLongitude()), 13);
			googleMap.moveCamera(cameraUpdate);
		} catch (Exception e) {

		}

	}


	private void updateNearestPlacesList(Location l) {

		// Stores the places near l in nearestPlaces and shows them in the list; markers are
		// redrawn separately by drawNearestPlacesOnMap.
		nearestPlaces = placeAdapter.getNearestPlaces(l);
		AlertDialog alertDialog = new AlertDialog.Builder(
	            LandingActivity.this).create();

        // Setting Dialog Title
        alertDialog.setTitle("Attenzione");

        // Setting Dialog Message
        alertDialog.setMessage("Preparo i posti da visualizzare prendendoli dal database");

        // Setting OK Button
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                }
        });
		setupListAdapter(nearestPlaces);
	}
	
	
	/**
	 * Same query and list update as updateNearestPlacesList, called by the camera change listener
	 * with the camera target.
	 */
	private void updateNearestPlacesListOnCameraChange(Location l) {
		nearestPlaces = placeAdapter.getNearestPlaces(l);
		AlertDialog alertDialog = new AlertDialog.Builder(
	            LandingActivity.this).create();
        // Setting Dialog Title
        alertDialog.setTitle("Attenzione");
        // Setting Dialog Message
        alertDialog.setMessage("Preparo i posti da visualizzare prendendoli dal database arrivando dalla ricerca");
        // Setting OK Button
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        }
        });
		setupListAdapter(nearestPlaces);
	}
	/**
	 * Builds a dialog with a fixed title, message m and an OK button that dismisses it.
	 */
	private void ChiRisolveLaRicerca(String m) {
		AlertDialog alertDialog = new AlertDialog.Builder(
	            LandingActivity.this).create();
        // Setting Dialog Title
        alertDialog.setTitle("Attenzione");
        // Setting Dialog Message
        alertDialog.setMessage(m);
        // Setting OK Button
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                }
        });
	}
	private void setupListAdapter(final List<Place> list)  {
		// A null list changes nothing. The first non-null list creates the adapter with the
		// condensed font from assets and attaches it; later lists go to updatePlaces on that
		// adapter.
		if (list != null) {

			ListView lv = (ListView) findViewById(R.id.landing_list_places);
			if (adapter != null) {
				AlertDialog alertDialog = new AlertDialog.Builder(
			            LandingActivity.this).create();

		        // Setting Dialog Title
		        alertDialog.setTitle("Attenzione");

		        // Setting Dialog Message
		        alertDialog.setMessage("Aggiorno i luoghi A");

		        // Setting OK Button
		        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                dialog.dismiss();
		                }
		        });

				adapter.updatePlaces(list);
			} else {

				Typeface tf = Typeface.createFromAsset(getAssets(),
						"fonts/roboto_condensed_light.ttf");
				adapter = new PlacesListAdapter(this, list, tf);
				lv.setAdapter(adapter);
				AlertDialog alertDialog = new AlertDialog.Builder(
			            LandingActivity.this).create();

		        // Setting Dialog Title
		        alertDialog.setTitle("Attenzione");

		        // Setting Dialog Message
		        alertDialog.setMessage("Aggiorno i luoghi B");

		        // Setting OK Button
		        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                dialog.dismiss();
		                }
		        });
				
			}


			// The click listener is replaced on every call and captures this list, so positions
			// map to the list passed in most recently.
			lv.setOnItemClickListener(new OnItemClickListener() {

				
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					Place p = list.get(position);
					goToDetail(p);
				}

				
			});
		}
	}

	/**
	 * The place travels as Gson JSON under DetailsActivity.DETAILS_ACT_PLACE_KEY, the key that
	 * DetailsActivity reads.
	 */
	private void goToDetail(Place p) {
		Gson gson = new Gson();

		String placeJSON = gson.toJson(p);
		Intent intent = new Intent(getApplicationContext(),
				DetailsActivity.class);
		intent.putExtra(DetailsActivity.DETAILS_ACT_PLACE_KEY, placeJSON);
		startActivity(intent);
	}

	private void drawNearestPlacesOnMap(boolean isCurrentLoc) {
		// Any exception, such as googleMap still being null or an unparsable coordinate, stops the
		// loop and leaves drawnMarkers holding only the places handled so far.
		try {
			googleMap.clear();
			drawnMarkers.clear();
			if(isCurrentLoc)drawHomeMarker(startLocation);
			Bitmap bmp = null;
			for (Place p : nearestPlaces) {
				// Icon priority runs toll parking, then checkpoint, then getCaricoScarico, then
				// red; a place with both toll parking and checkpoint set to "1" shows orange.
				if (p.getTollParking().equalsIgnoreCase("1")) {
					bmp=BitmapFactory.decodeResource(this.getResources(), R.drawable.parking_orange);
				} else if (p.getCheckpoint().equalsIgnoreCase("1")) {
					bmp=BitmapFactory.decodeResource(this.getResources(), R.drawable.parking_green);
				}else if(p.getCaricoScarico().equalsIgnoreCase("1")){
                    bmp=BitmapFactory.decodeResource(this.getResources(), R.drawable.parking_blue);
                }else {
					bmp=BitmapFactory.decodeResource(this.getResources(), R.drawable.parking_red);
				}
				Bitmap smallMarker = Bitmap.createScaledBitmap(bmp, bmp.getWidth()/2, bmp.getHeight()/2, false);
				// Coordinates are stored as strings and parsed here; a place missing either one
				// still gets a null entry below.
				if ((p.getLat() != null) && (p.getLng() != null)) {
					LatLng coordinate = new LatLng(Double.parseDouble(p.getLat()), Double.parseDouble(p.getLng()));		
					Marker placeMarker = googleMap.addMarker(new MarkerOptions()
					.position(coordinate)
					.icon(BitmapDescriptorFactory.fromBitmap(smallMarker)));
					drawnMarkers.add(placeMarker);
				} else {
					// Keeps each marker at its place's index in nearestPlaces
					drawnMarkers.add(null);
				}

			}

		} catch (Exception e) {

		}


	}	

	/**
	 * Returns null without fine location permission, or when neither the GPS nor the network
	 * provider is enabled (that case also hides the my-location button). Otherwise it registers
	 * this activity for updates from each enabled provider and returns the GPS-branch fix if it
	 * has one, else the network fix.
	 */
	public Location getLocation() {
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){

			Location networkLocation = null;
		Location gpsLocation = null;
		try {

			// Getting LocationManager object from System Service
			// LOCATION_SERVICE
				final AlertDialog alertDialog = new AlertDialog.Builder(
			            LandingActivity.this).create();
				LocationManager locationManager = (LocationManager) getApplicationContext()
						.getSystemService(LOCATION_SERVICE);
	
				// Getting GPS status
				boolean isGPSEnabled = locationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER);
	
				// Getting network status
				boolean isNetworkEnabled = locationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	
				if (!isGPSEnabled && !isNetworkEnabled) {
					findViewById(R.id.landing_imgbtn_myloc).setVisibility(View.GONE);
				} else {
					if (isNetworkEnabled) {

				        // Setting Dialog Title
				        alertDialog.setTitle("Attenzione");
				
				        // Setting Dialog Message
				        alertDialog.setMessage("Network abilitato, cerco di recuperare la posizione velocemente");
	
				        // Setting OK Button
				        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int which) {
				                dialog.dismiss();
				                }
				        });
						// Network updates come at most every 60000 ms and only after 3000 m of
						// movement.
						locationManager.requestLocationUpdates(
								LocationManager.NETWORK_PROVIDER,
								MIN_TIME_BW_UPDATES,
								MIN_DISTANCE_MAP_CHANGE_FOR_UPDATES, this);
						if (locationManager != null) {
							networkLocation = locationManager
									.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	
				        // Setting Dialog Title
				        alertDialog.setTitle("Attenzione");
				
				        // Setting Dialog Message
				        alertDialog.setMessage("Posizione dal Network recuperata");
	
				        // Setting OK Button
				        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int which) {
				                dialog.dismiss();
				                }
				        });
						} else {

					        // Setting Dialog Title
					        alertDialog.setTitle("Attenzione");
					
					        // Setting Dialog Message
					        alertDialog.setMessage("Posizione dal Network non recuperata");
	
					        // Setting OK Button
					        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
					                public void onClick(DialogInterface dialog, int which) {
					                dialog.dismiss();
					                }
					        });
						}
					}
					
					if (isGPSEnabled) {
						
						// GPS updates have no time or distance limit; the fix read below comes
						// from the passive provider's last known location, not the GPS provider's.
						locationManager.requestLocationUpdates(
								LocationManager.GPS_PROVIDER, 0, 0, this);
				        // Setting Dialog Title
				        alertDialog.setTitle("Attenzione");
				
				        // Setting Dialog Message
				        alertDialog.setMessage("Posizione non recupera dal network provo dal GPS con pi\u00F9 tempo");

				        // Setting OK Button
				        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int which) {
				                dialog.dismiss();
				                }
				        });
						if (locationManager != null) {

							gpsLocation = locationManager
									.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
							alertDialog.setTitle("Attenzione");
					        // Setting Dialog Message
					        alertDialog.setMessage("Posizione dal GPS recuperata");

					        // Setting OK Button
					        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
					                public void onClick(DialogInterface dialog, int which) {
					                dialog.dismiss();
					                }
					        });
						}else{
							alertDialog.setTitle("Attenzione");
							// Setting Dialog Message
							alertDialog.setMessage("Posizione dal GPS non recuperata");
	
							// Setting OK Button
							alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
							        public void onClick(DialogInterface dialog, int which) {
							        dialog.dismiss();
							        }
							});
						}
					}
				}
	
		} catch (Exception e) {
			// After a failure here, the code still returns whichever fix was read before it.
			e.printStackTrace();
		}

		// The GPS location takes precedence over the network one
		if (gpsLocation != null) {

			return gpsLocation;
		} else {
			return networkLocation;
		}
		} else {
			return null;
		}

	}


	@Override
	protected void onDestroy() {
		((LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE)).removeUpdates(this);
		// Closes the database opened in onCreate.
		placeAdapter.close();
		super.onDestroy();
	}

	 /**
	  * Minimum interval between network updates: 1000 * 60 * 1 = 60000 ms.
	  */
	 private  static final int MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 min
	 private  static final int MIN_DISTANCE_CHANGE_FOR_UPDATES = 3000; // 3
	// km
	 private  static final int MIN_DISTANCE_MAP_CHANGE_FOR_UPDATES = 3000;


	/**
	 * Switches to offline use. isOffline is set before setupMapHeight so its fade is skipped; the
	 * map collapses and is dimmed to half opacity, the arrow, my-location button and ad are
	 * removed, and the address field is faded in directly.
	 */
	public void setOfflineMode(){
        isOffline = true;
		setupMapHeight(MAP_FRACTION_HEIGHT_CLOSED);
		((ImageButton) findViewById(R.id.landing_imgbtn_arrow)).setImageResource(R.drawable.white_arrow_down);
		// The flag is toggled, not set, so it ends false only when the map was expanded before
		// this call.
		isMapExpanded = !isMapExpanded;
        findViewById(R.id.landing_imgbtn_arrow).setVisibility(View.GONE);
        findViewById(R.id.map).setAlpha(.5f);
        findViewById(R.id.landing_imgbtn_myloc).setVisibility(View.GONE);
        YoYo.with(Techniques.FadeInLeft)
                .duration(700)
                .playOn(findViewById(R.id.landing_edtxt_address));
        findViewById(R.id.adView).setVisibility(View.GONE);
	}

	
	/**
	 * Builds a dialog for each update; the fix itself is not stored, so startLocation and the
	 * camera do not follow it.
	 */
	public void onLocationChanged(Location location) {

        final AlertDialog alertDialog = new AlertDialog.Builder(
	            LandingActivity.this).create();

        // Setting Dialog Title
     alertDialog.setTitle("Attenzione");

        // Setting Dialog Message
        alertDialog.setMessage("aggiornamento localizzazione");

        // Setting OK Button
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                }
        });
	}

	
	/**
	 * Required by LocationListener; provider status and enablement changes are ignored.
	 */
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	
	public void onProviderEnabled(String provider) {

	}

	
	public void onProviderDisabled(String provider) {

	}


	
	public boolean onMarkerClick(Marker marker) {
		  // get marker index
		  int markerIndex = drawnMarkers.indexOf(marker);
		  if (markerIndex != -1) {
			  goToDetail(nearestPlaces.get(markerIndex));
		  }
		  // Returning false keeps the map's default marker handling after the detail screen is
		  // started.
		  return false;
		}

	
	/**
	 * Runs after each getMapAsync, including the one in onResume.
	 */
	public void onMapReady(GoogleMap map) {
		googleMap = map;
		googleMap.setMapType(
				sharedPref.getInt(
						getString(R.string.preference_map_type_key),
						GoogleMap.MAP_TYPE_NORMAL));
		googleMap.setOnMarkerClickListener(this);
		// Every camera change, including moves from search results and from centerMapOnLocation,
		// reloads places around the camera target and redraws all markers, the home marker among
		// them.
		googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			
			public void onCameraChange(CameraPosition position) {
				LatLng l = position.target;
				// The provider name is only a label on a Location built from coordinates.
				Location loc = new Location("Test");
				loc.setLatitude(l.latitude);
				loc.setLongitude(l.longitude);
				updateNearestPlacesListOnCameraChange(loc);
				drawNearestPlacesOnMap(true);
			}
		});
	}

	/**
	 * Queries the web geocoding service for the address text, limited to the country of the
	 * configured locale, and returns the first result's coordinates; any failure shows
	 * error_no_place and returns null.
	 */
	public LatLng getLocationFromString(String location) throws JSONException, UnsupportedEncodingException {
		HttpGet httpGet = null;
		double lng;
		double lat;
		try {
			String paese = getResources().getConfiguration().locale.getCountry();
			// The address is URL-encoded as UTF-8, so "Via Roma 1" is sent as Via+Roma+1.
			httpGet = new HttpGet("https://maps.google.com/maps/api/geocode/json?address="
					+ URLEncoder.encode(location, "UTF-8") + "&components=country:" + paese + "&ka&sensor=false&key=YOUR_API_KEY");
			HttpClient client = new DefaultHttpClient();
			HttpResponse response;
			StringBuilder stringBuilder = new StringBuilder();
			// Protocol and I/O errors are dropped here and leave the builder empty, so the JSON
			// parse below throws and ends in the outer catch.
			try {
				response = client.execute(httpGet);
				HttpEntity entity = response.getEntity();
				Reader stream = new InputStreamReader(entity.getContent(), "UTF-8");
				int b;
				// Reads the body one character at a time into the builder.
				while ((b = stream.read()) != -1) {
					stringBuilder.append((char) b);
				}
				stream.close();
				client.getConnectionManager().shutdown();
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}

			JSONObject jsonObject = new JSONObject(stringBuilder.toString());

			// Both coordinates come from results[0].geometry.location; an empty results array
			// throws, which the outer catch handles.
			lng = ((JSONArray) jsonObject.get("results"))
					.getJSONObject(0).getJSONObject("geometry")
					.getJSONObject("location").getDouble("lng");

			lat = ((JSONArray) jsonObject.get("results"))
					.getJSONObject(0).getJSONObject("geometry")
					.getJSONObject("location").getDouble("lat");

		} catch (Exception e) {
			// This runs in HttpTask's background thread, where no toast can be made.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getBaseContext(), getString(R.string.error_no_place), Toast.LENGTH_SHORT).show();
				}
			});
			return null;
		}
		try {
			return new LatLng(lat, lng);
		} catch (Exception e) {
			return null;
		}

	}

	public List<Address> getStringFromLocation(final double lat,
			final double lon) throws ClientProtocolException, IOException,
			JSONException {

		// Locale.ENGLISH keeps a dot as decimal separator on any device locale, and %f prints six
		// decimals, so 12.5 becomes 12.500000.
		String address = String
				.format(Locale.ENGLISH,
						"http://maps.googleapis.com/maps/api/geocode/json?latlng=%1$f,%2$f&sensor=true&language="
								+ Locale.getDefault().getLanguage(), lat, lon);

		HttpGet httpGet = new HttpGet(address);
		HttpClient client = new DefaultHttpClient();
		HttpResponse response;
		StringBuilder stringBuilder = new StringBuilder();
		response = client.execute(httpGet);
		HttpEntity entity = response.getEntity();
		Reader stream = new InputStreamReader(entity.getContent(), "UTF-8");

		int b;
		while ((b = stream.read()) != -1) {
			stringBuilder.append((char) b);
		}
		stream.close();
		client.getConnectionManager().shutdown();

		JSONObject jsonObject = new JSONObject(stringBuilder.toString());
		List<Address> retList = new ArrayList<Address>();

		if ("OK".equalsIgnoreCase(jsonObject.getString("status"))) {
			JSONArray results = jsonObject.getJSONArray("results");
			for (int i = 0; i < results.length(); i++) {
				JSONObject result = results.getJSONObject(i);
				String indiStr = result.getString("formatted_address");
				Address addr = new Address(Locale.getDefault());
				addr.setAddressLine(0, indiStr);
				retList.add(addr);
			}
		}

		return retList;
	}




	/*
	*************
	 * AsyncTask
	 **********^
	 */




	private class GeocoderTask extends AsyncTask<String, Void, List<Address>> {

		/**
		 * Search text of the last online attempt, written in doInBackground and read in
		 * onPostExecute for the HTTP fallback; AsyncTask makes the background write visible there.
		 */
		private String addressSearch;
		
		
		/**
		 * Online, asks the platform Geocoder for one match, retrying up to five times while it
		 * returns null and stopping on an I/O error. Offline, searches the database by text,
		 * writes nearestPlaces directly and returns null, so onPostExecute takes the offline
		 * branch.
		 */
		protected List<Address> doInBackground(String... params) {
			List<Address> geoAddress = null;
			if (!isOffline) {
				Geocoder geocoder = new Geocoder(getBaseContext());

				for (int i = 0; i < 5; i++) {
					if (geoAddress == null) {
						try {
							addressSearch = params[0];
							geoAddress = geocoder.getFromLocationName(params[0], 1);
						} catch (IOException e) {
							e.printStackTrace();
							break;
						}
					} else {
						break;
					}
				}
			} else {
				nearestPlaces = placeAdapter.fetchPlacesByString(params[0]);
				// A null or empty database result becomes an empty list, so setupListAdapter still
				// receives a non-null list.
				if (nearestPlaces == null || nearestPlaces.size() == 0){
					nearestPlaces = new ArrayList<>();
				}
			}

			return geoAddress;
		}

		
		protected void onPostExecute(List<Address> geoAddress) {

			// With no address, offline results go to the list and the search ends here; online,
			// the search passes to HttpTask, which then has to clear the spinner and the touch
			// block.
			if (geoAddress ==null  ||geoAddress.size()==0) {
				if (isOffline) {
					setupListAdapter(nearestPlaces);
					spinner.setVisibility(View.INVISIBLE);
					spinnerBackground.setVisibility(View.INVISIBLE);
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
					return;
				}
				ChiRisolveLaRicerca("Ho recuperato il luogo dal HTTP [Play services GPS non disponibile]");
				new HttpTask().execute(addressSearch);
			} else {

				try {
					ChiRisolveLaRicerca("Ho recuperato il luogo dal GPS via play services se disponibile");
					// Clears the markers and animates the camera to the first address over 1000
					// ms; the camera change listener then reloads and redraws places around it.
					googleMap.clear();
					Address address = geoAddress.get(0);

					CameraUpdate cameraUpdate = CameraUpdateFactory
							.newLatLng(new LatLng(address.getLatitude(), address
									.getLongitude()));
					googleMap.animateCamera(cameraUpdate, 1000, null);
					spinner.setVisibility(View.INVISIBLE);
					spinnerBackground.setVisibility(View.INVISIBLE);
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

				} catch (Exception e) {
					// A failure still ends the search, restoring touches before the error toast.
					spinner.setVisibility(View.INVISIBLE);
					spinnerBackground.setVisibility(View.INVISIBLE);
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
					Toast.makeText(getBaseContext(), getString(R.string.error_search),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Fallback search that runs getLocationFromString on a background thread and moves the camera
	 * to the result.
	 */
	private class HttpTask extends AsyncTask<String, Void, LatLng> {

		
		protected LatLng doInBackground(String... params) {
			LatLng addr = null;
			// Every exception is printed and yields a null result.
			try {
				addr = getLocationFromString(params[0]);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return addr;
		}

		
		protected void onPostExecute(LatLng geoAddress) {

			// A null result leaves the map and camera untouched.
			if (geoAddress != null) {
				googleMap.clear();
				CameraUpdate cameraUpdate = CameraUpdateFactory
						.newLatLng(geoAddress);
				googleMap.animateCamera(cameraUpdate, 1000, null);
			}
			// Spinner and touch block are cleared on both outcomes, ending the search that
			// GeocoderTask handed over.
			spinner.setVisibility(View.INVISIBLE);
			spinnerBackground.setVisibility(View.INVISIBLE);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
	}
}
