// Stand-in for AdMob's InitializationStatus (README.md).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
