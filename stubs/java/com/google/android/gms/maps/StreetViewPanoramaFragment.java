// Stand-in for the Google Maps SDK's StreetViewPanoramaFragment (README.md): an empty frame whose
// StreetViewPanorama stand-in goes to each getStreetViewPanoramaAsync callback.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class StreetViewPanoramaFragment extends Fragment {
    private final StreetViewPanorama panorama = new StreetViewPanorama();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void getStreetViewPanoramaAsync(OnStreetViewPanoramaReadyCallback callback) {
        callback.onStreetViewPanoramaReady(panorama);
    }
}
