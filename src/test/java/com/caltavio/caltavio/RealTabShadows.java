package com.caltavio.caltavio;

// Host configuration shared by the tests and the start command (README): MainActivity's tabs run for real.

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's default ShadowTabHost / ShadowTabSpec / ShadowActivityGroup / ShadowTabActivity
 * replace the real tab logic (addTab only records specs; no child activity is started).
 * Registering these empty shadows (src/test/resources/robolectric.properties) replaces them, so the real
 * android-all code (TabHost + LocalActivityManager) runs.
 */
@SuppressWarnings("deprecation")
public final class RealTabShadows {
    private RealTabShadows() {}

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {}

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {}

    /**
     * ShadowActivity.getParent() returns a shadow-only field (set by ShadowActivity.setParent), not the
     * real Activity.mParent that LocalActivityManager's attach() fills in. Fall back to the real field.
     */
    @Implements(Activity.class)
    public static class ShadowActivityRealParent extends ShadowActivity {
        @RealObject private Activity self;

        @Implementation
        @Override
        protected Activity getParent() {
            Activity p = super.getParent();
            return p != null ? p : ReflectionHelpers.getField(self, "mParent");
        }
    }

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivityRealParent {}

    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealActivityGroup {}

    /** API 34+ ActivityThread.performLaunchActivity asks this with mSystemContext, which is null under Robolectric. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
