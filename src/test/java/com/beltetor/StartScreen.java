/*
 * Renders every tab of the main activity as a PNG under target/, named by tab index such as
 * target/screen-tab0.png. For each tab, the test selects it, calls ResultsScreenTest.idle, lays
 * out the window's decor view at a fixed 1080x1920, and draws it into a bitmap. The class-level
 * NATIVE graphics mode is what gives the bitmap real pixels.
 */
package com.beltetor;

import android.graphics.Bitmap;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as Android does and saves its screen, one PNG a tab, under target/.
 * Run with: mvn test -Dtest=StartScreen
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        for (int tab = 0; tab < tabs.getTabCount(); tab++) {
            tabs.getTabAt(tab).select();
            ResultsScreenTest.idle();
            View screen = activity.getWindow().getDecorView();
            // EXACTLY forces the view to 1080x1920 whatever the emulated display is. Measure and
            // layout must both run before draw, or the views draw at their old or zero bounds.
            screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            screen.draw(new android.graphics.Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen-tab" + tab + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
