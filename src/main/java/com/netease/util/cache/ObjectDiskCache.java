/*
 * Singleton disk cache that stores Java-serialized objects in an "object" directory under internal
 * cache storage. getObject deserializes an entry's single value, and putObject serializes into a
 * new edit, then commits and flushes it. Both call checkState first and swallow any error, so a
 * miss and a failure both read as null.
 */
package com.netease.util.cache;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.jakewharton.disklrucache.DiskLruCache;

public class ObjectDiskCache extends DiskCache {
    private static ObjectDiskCache instance;

    private ObjectDiskCache(Context context, CacheConfig config) {
        super(context, config);
    }

    /**
     * The config matters only on first creation; later calls reopen the cache if it was closed.
     */
    public static synchronized ObjectDiskCache getInstance(Context context, CacheConfig config) {
        if (instance == null) {
            instance = new ObjectDiskCache(context, config);
        } else if (instance.isClosed()) {
            instance.reopen(context);
        }
        return instance;
    }

    public static synchronized ObjectDiskCache peekInstance() {
        return instance;
    }

    public Object getObject(String key) {
        // The stored class must still deserialize; if it no longer can, readObject throws and null
        // is returned.
        checkState();
        Object obj = null;
        ObjectInputStream in = null;

        try {
            InputStream fin = openStream(key);
            if (fin == null) return obj;
            in = new ObjectInputStream(fin);
            obj = in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return obj;
    }

    public void putObject(String key, Object object) {
        checkState();
        ObjectOutputStream out = null;
        try {
            // A closed cache, or an entry already being edited, means nothing is written.
            DiskLruCache.Editor editor = diskCache.edit(key);
            if (editor != null) {
                out = new ObjectOutputStream(editor.newOutputStream(0));
                out.writeObject(object);
                // commit publishes the entry, and flush writes the journal at once.
                editor.commit();
                diskCache.flush();
            }
        } catch (Exception e) {
        } finally {
            try {
                out.close();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected File getCacheDir(Context context) {
        return CacheUtils.resolveInternalFile(context, "object");
    }
}
