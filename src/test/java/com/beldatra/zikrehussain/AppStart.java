/*
 * Builds the app's start-up with AppHost and then waits a fixed time. It then collects the artist
 * names, the visible texts and the play bar state into one report, and renders the decor view as a
 * PNG.
 */
package com.beldatra.zikrehussain;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app in Robolectric as Android would (the player service created and bound,
 * the manifest's launcher launched), prints what the home screen shows and writes a picture of it
 * to target/home.png. Run with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.startService();
        MainActivity home = AppHost.launchHome();
        View root = home.getWindow().getDecorView();
        // The condition is never true, so await runs all 300 rounds of idling and 10 ms sleeps: a
        // fixed wait for the refreshers to post.
        AppHost.await(() -> false);

        StringBuilder out = new StringBuilder("Home screen of " + home.getString(R.string.app_name) + "\n");
        GridView grid = home.findViewById(R.id.gridView1);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // The typed adapter's getItem gives the artist, whose name is printed.
            out.append("  artist: ").append(((GridviewAdapter) grid.getAdapter()).getItem(i).getName()).append('\n');
        }
        appendTexts(root, out);
        out.append("  play bar: ").append(home.findViewById(R.id.playStreamLayout).getVisibility() == View.VISIBLE
                ? "shown" : "hidden").append('\n');

        // The bitmap takes the root's laid-out size, which exists because launch ran setup().
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The relative path resolves against the test's working directory.
        File file = new File("target/home.png");
        try (FileOutputStream png = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        out.append("  picture: ").append(file.getAbsolutePath());
        System.out.println(out);
    }

    private static void appendTexts(View view, StringBuilder out) {
        // Only TextViews that are shown are printed. A TextView is not searched for children, and
        // a hidden one is skipped.
        if (view instanceof TextView && view.isShown()) {
            out.append("  text: ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                appendTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
