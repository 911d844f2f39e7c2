/*
 * Static entry point to the cache singletons. The getters create or reopen the object and bitmap
 * caches. reopenAll, closeAll and clearAll act only on instances that already exist, in the order
 * object, string, bitmap, so a cache never requested is skipped.
 */
package com.netease.util.cache;

import android.content.Context;

public class CacheManager {
    public static ObjectDiskCache getObjectCache(Context context, CacheConfig config) {
        return ObjectDiskCache.getInstance(context, config);
    }

    public static BitmapCache getBitmapCache(Context context, ImageCacheConfig config) {
        return BitmapCache.getInstance(context, config);
    }

    /**
     * reopen first calls the overridden close, so reopening the bitmap cache also empties its
     * memory level.
     */
    public static void reopenAll(Context context) {
        ObjectDiskCache oc = ObjectDiskCache.peekInstance();
        if (oc != null) {
            oc.reopen(context);
        }

        StringDiskCache sc = StringDiskCache.peekInstance();
        if (sc != null) {
            sc.reopen(context);
        }

        BitmapCache bc = BitmapCache.peekInstance();
        if (bc != null) {
            bc.reopen(context);
        }
    }

    public static void closeAll() {
        ObjectDiskCache oc = ObjectDiskCache.peekInstance();
        if (oc != null) {
            oc.close();
        }

        StringDiskCache sc = StringDiskCache.peekInstance();
        if (sc != null) {
            sc.close();
        }

        BitmapCache bc = BitmapCache.peekInstance();
        if (bc != null) {
            bc.close();
        }
    }

    /**
     * clear deletes the disk files and leaves each cache closed; the getters reopen a closed cache
     * on the next request.
     */
    public static void clearAll() {
        ObjectDiskCache oc = ObjectDiskCache.peekInstance();
        if (oc != null) {
            oc.clear();
        }

        StringDiskCache sc = StringDiskCache.peekInstance();
        if (sc != null) {
            sc.clear();
        }

        BitmapCache bc = BitmapCache.peekInstance();
        if (bc != null) {
            bc.clear();
        }
    }
}
