/*
 * Size-bounded LRU over Object values. Subclasses define each value's weight through sizeOf, which
 * the LruCache subclass calls.
 */
package com.netease.util.cache;

import android.content.Context;

import android.support.v4.util.LruCache;

public abstract class MemoryCache {
    private LruCache memoryCache;

    public MemoryCache(Context context, int memorySize) {
        // never use more than half of the app's memory class
        int maxImageMemorySize = CacheUtils.getMemoryClassMb(context) * 1024 * 1024 / 2;
        // With a 64 MB memory class, any requested size above 33,554,432 bytes is cut down to
        // that.
        if (memorySize > maxImageMemorySize) {
            memorySize = maxImageMemorySize;
        }
        memoryCache = new MemoryCacheImpl(this, memorySize);
    }

    public void put(String key, Object value) {
        // An existing entry is kept: a second put under the same key is ignored, even with a
        // different value.
        final Object cache = memoryCache.get(key);
        if (cache == null) {
            memoryCache.put(key, value);
        }
    }

    public Object get(String key) {
        return memoryCache.get(key);
    }

    public void clear() {
        memoryCache.evictAll();
    }

    protected abstract int sizeOf(Object value);
}
