package com.netease.util.cache;

import com.netease.util.cache.store.SizeBoundedCache;

class MemoryCacheImpl extends SizeBoundedCache {
    final MemoryCache owner;

    MemoryCacheImpl(final MemoryCache owner, int memorySize) {
        super(memorySize);
        this.owner = owner;
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        // Keys are always Strings here, since MemoryCache only passes String keys.
        return computeSize((String) key, value);
    }

    protected int computeSize(String key, Object value) {
        return owner.sizeOf(value);
    }
}
