// Stand-in for the Google Maps SDK's StreetViewPanorama (README.md): keeps its position, draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class StreetViewPanorama {
    private LatLng position;

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}
