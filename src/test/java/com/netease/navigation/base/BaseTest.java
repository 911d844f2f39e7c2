/*
 * Robolectric tests for the shared layer. Images and cached objects written through the disk
 * caches survive CacheManager.closeAll and are read back instead of fetched again. A run of error
 * answers from HttpUtil.httpGet must not block a later good request. Removal from a cleared object
 * cache reports false, and a FitImageView sized by its aspect ratio draws with no image set. Every
 * test first passes through setUp, which calls Stub.start and CacheManager.closeAll, so caches
 * opened by an earlier test don't carry over.
 */
package com.netease.navigation.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;

import com.netease.navigation.APP;
import com.netease.navigation.Stub;
import com.netease.navigation.base.constant.types.KeyValuePair;
import com.netease.navigation.base.image.RemoteImageLoader;
import com.netease.navigation.base.view.FitImageView;
import com.netease.navigation.http.HttpUtil;
import com.netease.util.cache.CacheConfig;
import com.netease.util.cache.CacheManager;
import com.netease.util.cache.CacheUtils;
import com.netease.util.cache.ObjectDiskCache;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shared base the screens stand on: the disk caches. */
@RunWith(RobolectricTestRunner.class)
public class BaseTest {
    /**
     * The running application, cast to APP, used as the Context for the caches and for HTTP calls.
     */
    private APP app;

    @Before
    public void setUp() {
        Stub.start();
        app = (APP) RuntimeEnvironment.getApplication();
        // The caches are process-wide: start them in this test's directories, as after the app's exit.
        CacheManager.closeAll();
    }

    /** The bitmap an ImageView shows: the loaded one fades in over the placeholder, or is set as it is. */
    private static Bitmap shown(ImageView view) {
        // A TransitionDrawable holds the loaded picture as layer 1 over the placeholder in layer
        // 0. Anything that isn't a BitmapDrawable gives null, which the waits read as not loaded
        // yet.
        Drawable d = view.getDrawable();
        if (d instanceof TransitionDrawable) {
            d = ((TransitionDrawable) d).getDrawable(1);
        }
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    @Test
    public void imagesAndObjectsComeBackFromDiskAfterTheMemoryIsGone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String icon = "http://img.cdn.example/base/disk.png";
        ImageView first = new ImageView(activity);
        // The loader is built for 48 by 48, the width the second copy is checked against after its
        // disk read.
        new RemoteImageLoader(activity, 48, 48).load(icon, first);
        // The wait ends once the view shows a bitmap, and the assert fails if that takes more than
        // 10000 ms.
        assertTrue(Stub.idleUntil(() -> shown(first) != null, 10000));
        String pageUrl = "http://m.portal.example/android/info/infonav.json";
        // The object is stored under CacheUtils.hashKey of the page URL. The read below hashes the
        // same string, so both calls must be given identical URLs.
        CacheManager.getObjectCache(app, new CacheConfig()).putObject(CacheUtils.hashKey(pageUrl),
                new KeyValuePair("Wed, 01 Jan 2014 00:00:00 GMT", "{\"columns\":[]}"));

        // Closing every cache between the writes and the reads means both reads below are served
        // by freshly opened caches.
        CacheManager.closeAll();
        ImageView second = new ImageView(activity);
        new RemoteImageLoader(activity, 48, 48).load(icon, second);
        assertTrue(Stub.idleUntil(() -> shown(second) != null, 10000));
        // Exactly one request for the image path shows the second load came from disk; a count of
        // 2 would mean it was fetched again.
        assertEquals("read from the disk, not fetched again", 1, Stub.received("/i/img.cdn.example/base/disk.png").size());
        assertEquals(48, shown(second).getWidth());
        KeyValuePair page = (KeyValuePair) CacheManager.getObjectCache(app, new CacheConfig())
                .getObject(CacheUtils.hashKey(pageUrl));
        assertEquals("Wed, 01 Jan 2014 00:00:00 GMT", page.key);
        assertEquals("{\"columns\":[]}", page.value);
    }

    @Test
    public void errorAnswersGiveTheirConnectionsBackToThePool() throws Exception {
        // The 25 failing calls and the final good call run on a thread of their own, and get with
        // 30 seconds bounds the whole run. If connections were held after the error answers, the
        // last call would stall and the test would time out.
        FutureTask<String> calls = new FutureTask<>(() -> {
            for (int i = 0; i < 25; i++) {
                assertEquals("rest_not_ok", HttpUtil.httpGet("http://m.portal.example/no/such/page", 5000, app));
            }
            return HttpUtil.httpGet("http://m.navportal.example/android/info/infonav.json", 5000, app);
        });
        new Thread(calls).start();
        // A reply starting with "[" shows the last call got its JSON array body.
        assertTrue(calls.get(30, TimeUnit.SECONDS).startsWith("["));
    }

    @Test
    public void removingFromAClearedCacheRemovesNothing() throws Exception {
        // The cache is taken before clearAll, so remove runs on an instance whose store was
        // cleared underneath it; false means nothing was removed.
        ObjectDiskCache objects = CacheManager.getObjectCache(app, new CacheConfig());
        CacheManager.clearAll();
        assertFalse(objects.remove(CacheUtils.hashKey("http://m.portal.example/android/info/infonav.json")));
    }

    @Test
    public void aFitImageViewDrawsBeforeItsImageIsSet() {
        FitImageView view = new FitImageView(Robolectric.buildActivity(Activity.class).setup().get());
        // A ratio of 0.5 and an exact width of 100 measure to a height of 50, which layout then
        // uses and the assert checks.
        view.setAspectRatio(0.5f);
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, 100, view.getMeasuredHeight());
        // Drawing with no drawable set must not throw. The canvas bitmap matches the 100 by 50
        // layout.
        view.draw(new Canvas(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)));
        assertEquals(50, view.getHeight());
    }
}
