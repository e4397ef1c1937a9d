// Stand-in for the Google Maps SDK's Marker (README.md): a position on the GoogleMap stand-in.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final LatLng position;
    private final List<Marker> map;

    public Marker(LatLng position, List<Marker> map) {
        this.position = position;
        this.map = map;
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
        map.remove(this);
    }
}
