// Stand-in for AdMob's AdView (README.md): an empty view; a requested banner never arrives, as no ad server
// can be reached here.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private boolean loading;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        loading = true;
    }

    /** True once a banner has been requested: the request stays open. */
    public boolean isLoading() {
        return loading;
    }
}
