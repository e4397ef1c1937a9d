// Stand-in for AdMob's FullScreenContentCallback (README.md).
package com.google.android.gms.ads;

/**
 * AdMob's adds onAdImpression and onAdClicked.
 */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
