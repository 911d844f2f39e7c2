/*
 * One test launches the app as the launcher does and records its screens. Stub.start runs first,
 * then MainActivity is built; rest lets the looper, its clock and worker threads run. If the guide
 * is showing, it is printed, saved and swiped through, and the test waits for the loading layout
 * to go. The final screen is printed and saved. print walks only the views on screen and save
 * draws the decor view into a PNG next to test-classes.
 */
package com.netease.navigation;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.navigation.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README: mvn -B test -Dtest=StartApp): the stand-in server, then MainActivity launched as the
 * launcher does. On a first run the guide shows (printed, target/start-guide.png); swiping past its last page
 * runs the first desktop sync. The shown views are printed and the screen is saved to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi", shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server is up before the activity is built, so requests sent during setup can reach
        // it.
        Stub.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                MainScreen.launchIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
        rest();
        View root = activity.getWindow().getDecorView();
        ViewPager guide = (ViewPager) activity.findViewById(R.id.guide_pager);
        // The guide shows only on a first run; otherwise the test goes straight to the main
        // screen.
        if (guide.isShown()) {
            System.out.println("== first run: the guide");
            print(root, "");
            save(root, "start-guide.png");
            // The user swipes through the guide, then once more past its last page.
            for (int i = 0; i < guide.getAdapter().getCount(); i++) {
                MainScreen.swipeLeft(guide);
            }
            View loading = activity.findViewById(R.id.loading_layout);
            // Up to 20000 × 4 = 80 s of wall time for the first desktop sync.
            Stub.idleUntil(() -> !loading.isShown(), 20000);
        }
        rest();
        System.out.println("== the main screen");
        print(root, "");
        save(root, "start.png");
    }

    /** Lets the main looper, its clock and background work run for a while. */
    private static void rest() {
        // Twenty rounds of 400 ms wall-time idling plus 500 ms of looper clock: about 8 s real and
        // 10 s of clock in total.
        for (int i = 0; i < 20; i++) {
            Stub.idleUntil(() -> false, 100);
            MainScreen.pass(500);
        }
    }

    private static void print(View v, String indent) {
        // only what is on the screen (pages of a pager beside the shown one are not)
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        StringBuilder line = new StringBuilder(indent);
        // Views without an id print only their class.
        if (v.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws for ids with no resource entry, such as generated
                // ones; those print as # and the hex id.
                line.append(v.getResources().getResourceEntryName(v.getId())).append(' ');
            } catch (Exception e) {
                line.append('#').append(Integer.toHexString(v.getId())).append(' ');
            }
        }
        line.append(v.getClass().getSimpleName());
        // Empty texts are left out, so only labels that show are quoted.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                // Two more spaces for each level of nesting.
                print(g.getChildAt(i), indent + "  ");
            }
        }
    }

    private static void save(View root, String name) throws Exception {
        // createBitmap rejects a zero width or height, so root must already have been laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // target/ of this build: the parent of test-classes
        File buildDir = new File(StartApp.class.getResource("/robolectric.properties").toURI()).getParentFile().getParentFile();
        File out = new File(buildDir, name);
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("saved " + out.getAbsolutePath());
    }
}
