/*
 * Shows the places saved as favourites and opens a details screen on tap, with a banner ad unless
 * a subscription is stored. onCreate sets the layout and decides on the ad. onResume rereads the
 * favourites from the local database every time the screen comes back, so changes made elsewhere
 * appear, and it hides the ad if a purchase was stored in the meantime. Tapping a row serializes
 * that Place to JSON and passes it to DetailsActivity.
 */
package com.caltavio.caltavio;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.caltavio.caltavio.database.PlacePreferredAdapter;
import com.caltavio.caltavio.models.Place;

import java.util.List;

public class PreferitiActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferiti);

        SharedPreferences preferences = getApplicationContext().getSharedPreferences("MyPreferences", MODE_PRIVATE);
        // A stored "purchase" shorter than 5 characters, including the default "0", means no
        // subscription, so an ad is requested; otherwise the banner is removed from the layout.
        if (preferences.getString("purchase", "0").length() < 5) {
            setupAdMob();
        } else {
            AdView adView = (AdView) findViewById(R.id.adView);
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupFavs();
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("MyPreferences", MODE_PRIVATE);
        // The no-subscription branch does nothing because onCreate has already requested the ad; a
        // subscription saved while this screen was paused hides the banner here.
        if (preferences.getString("purchase", "0").length() < 5) {
            //do nothing
        } else {
            AdView adView = (AdView) findViewById(R.id.adView);
            adView.setVisibility(View.GONE);
        }
    }

    private void setupAdMob() {
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }

    private void setupFavs() {

        ListView listView = (ListView) findViewById(R.id.favs_listView);
        TextView noEntryView = (TextView) findViewById(R.id.favs_no_entry);

        // The database helper is opened only for the fetch and closed right after it.
        PlacePreferredAdapter adapter = new PlacePreferredAdapter(getApplicationContext());
        adapter.open();
        final List<Place> favs = adapter.fetchAllPreferredPlaces();
        adapter.close();
        // An empty result shows the no-entry text and hides the list in its place.
        if (favs.size() > 0) {

            noEntryView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            // The font is loaded from assets on each setupFavs call, that is, on every resume.
            PlacesListAdapter favListAdapter = new PlacesListAdapter(this, favs,
                    Typeface.createFromAsset(getAssets(), "fonts/roboto_condensed_light.ttf"));
            listView.setAdapter(favListAdapter);
            // The handler captures this call's favs list, so a tapped position maps to the same
            // list the adapter displays.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Place place = favs.get(position);
                    goToDetail(place);
                }
            });
        } else {
            noEntryView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    private void goToDetail(Place place) {
        // The Place travels as a JSON string extra under DETAILS_ACT_PLACE_KEY, so DetailsActivity
        // has to parse it back into the same model.
        Gson gson = new Gson();
        String placeJSON = gson.toJson(place);

        Intent intent = new Intent(this.getApplicationContext(), DetailsActivity.class);
        intent.putExtra(DetailsActivity.DETAILS_ACT_PLACE_KEY, placeJSON);
        startActivity(intent);
    }
}
