// Stand-in for AdMob's OnInitializationCompleteListener (README.md).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
