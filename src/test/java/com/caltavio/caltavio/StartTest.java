/*
 * Runs the whole start as the README command does: the launch with the stub server up, then
 * MainActivity built from the returned Intent, its four tabs, and the landing tab's list of twelve
 * places with "Carico Scarico Brera" first. The decor view of the window is then walked for
 * visible texts, which are printed, and drawn into an ARGB_8888 bitmap saved as a PNG. NATIVE
 * graphics mode is what makes the drawing produce real pixels.
 */
package com.caltavio.caltavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.caltavio.caltavio.models.Place;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * Job 1, and the README's start command: the launcher activity, with what it needs from stubs/, into MainActivity.
 * Prints the texts of the first screen and writes its picture to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startSyncsAndOpensTheTabsWithTheNearestPlaces() throws Exception {
        StubServer.start();
        AppRun.network(true, false);
        Intent next = AppRun.launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Nothing is owned in the billing stub here, so the launch stores "0".
        assertEquals("0", AppRun.app().getSharedPreferences("MyPreferences", 0).getString("purchase", null));

        MainActivity main = AppRun.main(next);
        assertEquals(4, main.tabHost.getTabWidget().getTabCount());
        LandingActivity landing = AppRun.tab(main, 0);
        ListView list = landing.findViewById(R.id.landing_list_places);
        assertEquals(12, list.getAdapter().getCount());
        assertEquals("Carico Scarico Brera", ((Place) list.getAdapter().getItem(0)).getStore());

        View screen = main.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(screen, texts);
        System.out.println("First screen:" + texts);
        // Uses the laid-out size of the decor view; a zero width or height would make createBitmap
        // throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The relative path resolves against the working directory, and the target folder must
        // already exist or FileOutputStream throws.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            assertTrue(picture.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    /**
     * Depth-first in child order: a view that is not VISIBLE or has no size is skipped with all
     * its children, so texts of hidden tabs stay out, and each non-empty TextView, buttons
     * included, adds a line indented by two spaces.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
