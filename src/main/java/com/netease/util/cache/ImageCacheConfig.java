/*
 * Bitmap cache settings: memorySize -1 asks BitmapCache to use one eighth of the memory class, and
 * disk writes use compressFormat at the given quality.
 */
package com.netease.util.cache;

import android.graphics.Bitmap;

public class ImageCacheConfig extends CacheConfig {
    public int memorySize = -1;
    /**
     * Its own size field, read and written by the overridden accessors below, so DiskCache reads
     * and lowers this value rather than the superclass field.
     */
    private long maxSize = 20 * 1024 * 1024;
    public Bitmap.CompressFormat compressFormat = BitmapCache.compressFormat;
    public int quality = 80;
    public boolean memoryCacheEnabled = true;

    @Override
    public long getMaxSize() {
        return maxSize;
    }

    @Override
    public void setMaxSize(long size) {
        maxSize = size;
    }
}
