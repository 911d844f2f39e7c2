/*
 * Memory cache whose entries are bitmaps weighed by their byte count, so the LRU limit is a number
 * of bytes.
 */
package com.netease.util.cache;

import android.content.Context;
import android.graphics.Bitmap;

class MemoryBitmapCache extends MemoryCache {
    final BitmapCache owner;

    MemoryBitmapCache(final BitmapCache owner, Context context, int memorySize) {
        super(context, memorySize);
        this.owner = owner;
    }

    @Override
    protected int sizeOf(Object value) {
        return CacheUtils.byteSize((Bitmap) value);
    }
}
