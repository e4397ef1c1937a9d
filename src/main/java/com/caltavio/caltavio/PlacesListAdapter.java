/*
 * Feeds a ListView with Place rows. Each row shows the store name and the address plus city in a
 * supplied font, with a parking icon chosen from the place's flags. Rows are recycled through
 * convertView, and updatePlaces swaps the backing list and asks the ListView to redraw.
 */
package com.caltavio.caltavio;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltavio.caltavio.models.Place;

import java.util.List;

public class PlacesListAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<Place> places;
    private Context context;
    private Typeface customFont;

    /**
     * The list is kept by reference, and the font is applied to both text views of every row.
     */
    public PlacesListAdapter(Activity activity, List<Place> places, Typeface font) {
        this.activity = activity;
        this.context = this.activity.getApplicationContext();
        this.places = places;
        this.customFont = font;
    }

    @Override
    public int getCount() {
        return this.places.size();
    }

    @Override
    public Object getItem(int position) {
        return this.places.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they don't follow a place after updatePlaces changes the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflater is fetched on the first getView call and reused afterwards.
        if (inflater == null) {
            inflater = (LayoutInflater) this.activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // A recycled row still holds the previous place's values, so every view below is set again
        // on each call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tab_row_landing, null);
        }

        Place place = places.get(position);


        TextView storeView = (TextView) convertView.findViewById(R.id.fav_row_lbl_name);
        TextView addressView = (TextView) convertView.findViewById(R.id.landing_row_lbl_address);
        storeView.setTypeface(customFont);
        addressView.setTypeface(customFont);

        // The literal token "APOSTROFO" in stored text is turned back into an apostrophe, for
        // example "DAPOSTROFOAMICO" becomes "D'AMICO".
        storeView.setText(place.getStore().replace("APOSTROFO", "'"));
        addressView.setText(place.getAddress().replace("APOSTROFO", "'") + " "
                + place.getCity().replace("APOSTROFO", "'"));

        int imageId;

        // Flags count as set only when equal to "1", ignoring case, and the first match wins in
        // this order: toll parking orange, checkpoint green, loading flag blue, otherwise red. A
        // place with both toll and checkpoint set shows orange.
        if(place.getTollParking().equalsIgnoreCase("1")) {
            imageId = R.drawable.parking_orange;
        } else if (place.getCheckpoint().equalsIgnoreCase("1")) {
            imageId = R.drawable.parking_green;
        } else if (place.getCaricoScarico().equalsIgnoreCase("1")) {
            imageId = R.drawable.parking_blue;
        } else {
            imageId = R.drawable.parking_red;
        }


        ImageView typeIcon = (ImageView) convertView.findViewById(R.id.fav_row_img_icon);
        typeIcon.setImageResource(imageId);

        return convertView;
    }

    /**
     * Replaces the list reference and notifies the ListView so it rebuilds its rows from the new
     * list.
     */
    public void updatePlaces(List<Place> places) {
        this.places = places;
        notifyDataSetChanged();
    }
}
