/*
 * Helpers that tests use to reach the app's main screen under Robolectric. launch builds
 * MainActivity through its whole setup and lets the main looper run. firstRun then swipes the
 * guide with synthetic touch events and waits until the loading layout is hidden. pass moves the
 * main looper's clock so animations and delayed messages become due, and swipeLeft and tapCell use
 * it to let gestures settle. install registers a package with a MAIN/LAUNCHER activity in the
 * shadow package manager.
 */
package com.netease.navigation;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.netease.navigation.module.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

/**
 * Test support: the app started from the launcher (MainActivity with MAIN/LAUNCHER), the first-run guide swiped
 * through as a user does, and apps installed on the device.
 */
public final class MainScreen {

    public static Intent launchIntent() {
        // An explicit component, so the intent resolves to MainActivity without a manifest lookup.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
    }

    public static MainActivity launch(Intent intent) {
        // setup() runs create, start and resume and makes the window visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The condition is always false, so this idles for the whole 200 ms × 4 = 800 ms of wall
        // time; the false result is ignored.
        Stub.idleUntil(() -> false, 200);
        return activity;
    }

    /** A first start: the guide is swiped past its last page and the first desktop sync comes to rest. */
    public static MainActivity firstRun() {
        MainActivity activity = launch(launchIntent());
        ViewPager guide = (ViewPager) activity.findViewById(R.id.guide_pager);
        // With N guide pages this makes N swipes: N − 1 reach the last page, and the last one
        // moves past it.
        for (int i = 0; i < guide.getAdapter().getCount(); i++) {
            swipeLeft(guide);
        }
        View loading = activity.findViewById(R.id.loading_layout);
        // Waits up to 20000 × 4 = 80 s of wall time for the first sync to hide the loading layout.
        Stub.idleUntil(() -> !loading.isShown(), 20000);
        return activity;
    }

    public static void swipeLeft(View view) {
        // Drags from 4/5 of the width, at half the height, leftward over ten moves.
        int y = view.getHeight() / 2;
        int from = view.getWidth() * 4 / 5;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        int x = from;
        for (int i = 1; i <= 10; i++) {
            // Integer steps. Example: width 720 gives from = 576; i = 1 gives 528 and i = 10 gives
            // 576 − 480 = 96, so the drag covers 480 px.
            x = from - (from * i / 12);
            // 10 ms of looper clock between moves gives the pager a finite velocity, so the
            // gesture reads as a fling.
            pass(10);
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // One second for the page to settle after the finger lifts.
        pass(1000);
    }

    /** Lets ms of the main looper's clock pass (animations, delayed messages). */
    public static void pass(long ms) {
        // Advances the paused main looper's clock by ms and runs every message that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps the cell whose item holds name under key ("fn" a desktop tile, "sn" a folder member). */
    public static void tapCell(GridView grid, String key, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each adapter item must be a Map; the first item whose value under key equals name is
            // tapped.
            if (name.equals(((Map) grid.getAdapter().getItem(i)).get(key))) {
                // Selecting scrolls the cell into view, because performItemClick below needs its
                // child view.
                grid.setSelection(i);
                pass(100);
                // Children are indexed from the first visible position, so the adapter position is
                // shifted by it.
                grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, i);
                pass(500);
                return;
            }
        }
        // No matching item fails the test with the name as the message.
        throw new AssertionError(name);
    }

    /** Installs a launchable app. */
    public static void install(String pkg, String label) throws Exception {
        // Builds the minimum the package manager lists: a package name, a version, and a label as
        // both name and non-localized label.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = 1;
        info.versionName = "0.9";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = "/data/app/" + pkg + ".apk";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // Example: pkg "a.b" gets the activity a.b/a.b.Main; the MAIN/LAUNCHER filter below makes
        // it show up in launcher queries.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /**
     * Static helpers only.
     */
    private MainScreen() {
    }
}
