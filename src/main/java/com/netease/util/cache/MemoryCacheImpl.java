/*
 * LruCache that weighs each entry by asking its owning MemoryCache, so the size limit is in
 * whatever unit the owner reports.
 */
package com.netease.util.cache;

import android.support.v4.util.LruCache;

class MemoryCacheImpl extends LruCache {
    final MemoryCache owner;

    MemoryCacheImpl(final MemoryCache owner, int memorySize) {
        super(memorySize);
        this.owner = owner;
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        return computeSize((String) key, value);
    }

    protected int computeSize(String key, Object value) {
        return owner.sizeOf(value);
    }
}
