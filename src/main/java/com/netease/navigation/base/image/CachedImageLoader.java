/*
 * When NetworkUtils.shouldHideImages is true and the request is not cacheable, the loader shows
 * only a cached bitmap or the placeholder without fetching; otherwise it runs the inherited load.
 */
package com.netease.navigation.base.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.netease.navigation.http.NetworkUtils;
import com.netease.util.cache.CacheUtils;
import com.netease.util.cache.LoadRequest;

public class CachedImageLoader extends RemoteImageLoader {

    public CachedImageLoader(Context context, Bitmap placeholder) {
        super(context, placeholder);
    }

    public CachedImageLoader(Context context, int width, int height) {
        super(context, width, height);
    }

    @Override
    public void load(LoadRequest req, ImageView imageview) {
        if (NetworkUtils.shouldHideImages(context) && !req.cacheable) {
            onPrepare(imageview);

            // Memory is checked before disk, both keyed by the hashed url; loaded is true only
            // when a cached bitmap was found.
            String key = CacheUtils.hashUrl(req.url);
            Bitmap bitmap = getCache().getMemory(key);
            if (bitmap == null) {
                bitmap = getCache().getDisk(key);
            }

            if (bitmap == null) {
                bitmap = placeholder;
            }
            imageview.setImageBitmap(bitmap);

            onDone(imageview, bitmap != placeholder);
        } else {
            super.load(req, imageview);
        }
    }
}
