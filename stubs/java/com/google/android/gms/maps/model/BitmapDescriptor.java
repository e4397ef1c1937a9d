// Stand-in for the Google Maps SDK's BitmapDescriptor (README.md): a marker image that nothing draws.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
