/*
 * Disk cache settings read by DiskCache.open: a 20 MB size cap, an optional wipe on open, and
 * optional deletion of files older than maxAge.
 */
package com.netease.util.cache;

public class CacheConfig {
    private long maxSize = 20 * 1024 * 1024;
    public boolean clearOnInit = false;
    /**
     * Five days in milliseconds, 432,000,000; the int product fits before it is widened to long.
     */
    public long maxAge = 5 * 24 * 60 * 60 * 1000;
    public boolean clearExpired = false;
    public boolean internalFallback = true;

    public long getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(long size) {
        maxSize = size;
    }
}
