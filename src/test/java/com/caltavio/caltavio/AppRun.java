package com.caltavio.caltavio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Test helper: runs the app the way its user does, from the launcher activity into MainActivity's tabs. */
final class AppRun {
    private AppRun() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** No network at all, or a connected network, on Wi-Fi or not. */
    static void network(boolean online, boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    static SplashScreenActivity splash() {
        return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    }

    /** Waits, up to 20 s, for the activity that the app starts next. */
    static Intent opened() throws InterruptedException {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    /** Launches SplashScreenActivity, as the launcher does, and returns the activity that it starts. */
    static Intent launch() throws InterruptedException {
        splash();
        return opened();
    }

    static MainActivity main(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static MainActivity main(boolean offline) {
        return main(new Intent(app(), MainActivity.class).putExtra(SplashScreenActivity.OFFLINE_KEY, offline));
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T tab(MainActivity main, int index) {
        main.tabHost.setCurrentTab(index);
        idle();
        return (T) main.getLocalActivityManager().getCurrentActivity();
    }

    /** The map that a map fragment hands to its callbacks. */
    static GoogleMap map(FragmentActivity activity, int fragmentId) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(fragmentId)).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    /** The next activity that the app started, from any of its activities. */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits, up to 20 s, for background work to end, running the main thread's tasks meanwhile. */
    static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i == 200) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(100);
            idle();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
