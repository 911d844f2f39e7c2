package com.netease.util.cache;

import android.content.Context;

import java.io.File;

public class StringDiskCache extends DiskCache {
    private static StringDiskCache instance;

    public static synchronized StringDiskCache peekInstance() {
        return instance;
    }

    @Override
    protected File getCacheDir(Context context) {
        // External cache when it is ready; otherwise internal, subject to config.internalFallback.
        return resolveDir(context, "strings");
    }

    protected StringDiskCache() {
        super(null, null);
    }
}
