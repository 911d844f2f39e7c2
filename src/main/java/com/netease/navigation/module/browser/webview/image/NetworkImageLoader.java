/*
 * Fetches a single image for a request, rewriting its URL to a sized variant and caching the
 * decoded bitmap under a hash of the request URL. loadImage builds the rewritten URL, then
 * fetchBitmap checks the cache, downloads through the parent loader on a miss and stores the
 * result. The returned map holds the bitmap and a success flag. The parent's cacheMemory hook is
 * overridden to do nothing.
 */
package com.netease.navigation.module.browser.webview.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.netease.navigation.base.image.RemoteImageLoader;
import com.netease.navigation.http.NetworkUtils;
import com.netease.util.cache.CacheUtils;
import com.netease.util.cache.LoadRequest;
import com.netease.util.cache.ProgressListener;
import com.netease.util.device.ScreenUtil;

import java.util.HashMap;

import org.apache.http.client.methods.HttpGet;

public class NetworkImageLoader extends RemoteImageLoader {

    private boolean cancelled = false;

    private boolean cacheEnabled = false;

    public NetworkImageLoader(Context context, Bitmap defaultBitmap) {
        super(context, defaultBitmap);
    }

    public boolean loadImage(Context context, ProgressListener listener, LoadRequest data, boolean setBitmapDirectly) {

        // A missing request or URL fails without any network work.
        if (data == null || TextUtils.isEmpty(data.url)) {
            return false;
        }

        HttpGet httpGet = new HttpGet(buildUrl(context, data));
        HashMap result = fetchBitmap(listener, context, data, httpGet, false, true);

        return (Boolean) result.get("success");
    }

    @Override
    protected void cacheMemory(String url, Bitmap bitmap) {
        // DO NOTHING
    }

    protected HashMap fetchBitmap(ProgressListener listener, Context context, LoadRequest data, HttpGet httpGet,
            boolean isListThumb, boolean priority) {
        Bitmap bitmap = null;
        HashMap result = new HashMap();

        // images are skipped when the network says so, unless the request is cacheable
        boolean enableCache = (!NetworkUtils.shouldHideImages(context)) || data.cacheable;
        if (enableCache) {
            // The key hashes the request URL, not the rewritten one, so the same image requested
            // at another size maps to the same entry.
            String cacheKey = CacheUtils.hashUrl(data.url);
            bitmap = getCache().getBitmap(cacheKey);
            if (bitmap == null) {
                bitmap = super.fetchBitmap(listener, data, httpGet);
                if (bitmap != null) {
                    // Only successful downloads are cached, so a failure is retried on the next
                    // call.
                    getCache().putBitmap(cacheKey, bitmap);
                }
            }
            result.put("bitmap", bitmap);
            result.put("success", bitmap != null);
        } else {
            // A skipped request reports a null bitmap and failure.
            result.put("bitmap", bitmap);
            result.put("success", false);
        }
        return result;
    }

    public static String buildUrl(Context context, LoadRequest data) {

        String buildUrl = "";
        if (!TextUtils.isEmpty(data.url)) {
            StringBuilder builder = new StringBuilder(data.url);
            String key = "";
            if (TextUtils.isEmpty(data.key)) {
                key = ScreenUtil.getScreenSizeString(context);
            } else {
                key = data.key + "x" + data.key;
            }
            builder.insert("http://".length(), "img.cdn.example/i/");
            builder.append(".").append(key).append(".auto.jpg");
            buildUrl = builder.toString();
        }

        return buildUrl;
    }

}
