/*
 * Two-level bitmap cache: a size-bounded in-memory LRU in front of a DiskLruCache directory named
 * "bitmap" under the external cache root. Reads go through getBitmap, which tries memory and then
 * disk. Writes are split: callers such as ImageLoader call putMemory and putBitmap separately. One
 * process-wide instance is built by getInstance and later found by peekInstance. close empties
 * memory and closes the disk cache, while clear also deletes the disk files.
 */
package com.netease.util.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.netease.navigation.http.Logger;
import com.jakewharton.disklrucache.DiskLruCache;

/**
 * 图片缓存，同时支持内存和文件存储
 * 内存使用lrucache，文件使用diskLRuCache
 * @see #putMemory(String, android.graphics.Bitmap)
 * @see #putBitmap(String, android.graphics.Bitmap)
 */
public class BitmapCache extends DiskCache {
    /**
     * Process-wide singleton. It is set once by getInstance and never reset to null here, so close
     * and reopen act on the same object.
     */
    private static BitmapCache instance;
    private MemoryBitmapCache memoryCache;
    static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;

    private BitmapCache(Context context, ImageCacheConfig config) {
        super(context, config);
        // A negative size, such as the ImageCacheConfig default of -1, means one eighth of the
        // app's memory class in bytes: a 64 MB class gives 8,388,608. The config object is updated
        // in place.
        if (config.memorySize < 0) {
            Logger.error("Utils.getMemoryClass(context) " + CacheUtils.getMemoryClassMb(context));
            config.memorySize = CacheUtils.getMemoryClassMb(context) * 1024 * 1024 / 8;
        }
        // With the memory cache disabled, memoryCache stays null, so getMemory returns null and
        // putMemory does nothing.
        if (config.memoryCacheEnabled) {
            memoryCache = new MemoryBitmapCache(this, context, config.memorySize);
        }
    }

    /**
     * The config is used only when the instance is first built. Later calls ignore it and only
     * reopen the disk cache if it was closed.
     */
    public static synchronized BitmapCache getInstance(Context context, ImageCacheConfig config) {
        if (instance == null) {
            instance = new BitmapCache(context, config);
        } else if (instance.isClosed()) {
            instance.reopen(context);
        }
        return instance;
    }

    public static synchronized BitmapCache peekInstance() {
        return instance;
    }

    public Bitmap getBitmap(String key) {
        // checkState closes the disk cache if its directory has vanished, so getDisk then yields
        // null instead of reading from a missing directory.
        checkState();
        Bitmap result = getMemory(key);
        // A disk hit is not copied into memory here; BitmapLoadTask does that through
        // ImageLoader.cacheMemory.
        if (result == null) {
            result = getDisk(key);
        }
        return result;
    }

    public void putBitmap(String key, Bitmap bitmap) {
        if (diskCache != null) {
            OutputStream stream = null;
            DiskLruCache.Editor editor;
            try {
                // edit returns null while another edit of the same key is open, and the write is
                // then skipped.
                editor = diskCache.edit(key);
                if (editor != null) {
                    stream = new BufferedOutputStream(editor.newOutputStream(0), 8 * 1024);
                    ImageCacheConfig c = (ImageCacheConfig) config;
                    // Format and quality come from the config (PNG and 80 by default); PNG ignores
                    // the quality value.
                    bitmap.compress(c.compressFormat, c.quality, stream);
                    editor.commit();
                    // Flushing after each commit writes the journal record now rather than at a
                    // later operation.
                    diskCache.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void putMemory(String key, Bitmap bitmap) {
        if (memoryCache != null) {
            memoryCache.put(key, bitmap);
        }
    }

    public Bitmap getMemory(String key) {
        Bitmap result = null;
        if (memoryCache != null) {
            result = (Bitmap) memoryCache.get(key);
        }
        return result;
    }

    public Bitmap getDisk(String key) {
        // openStream yields null on a miss, a closed cache or a read error, and decodeStream
        // returns null for data it can't decode.
        InputStream stream = openStream(key);
        Bitmap result = null;
        if (stream != null) {
            result = BitmapFactory.decodeStream(stream);
            try {
                stream.close();
            } catch (Exception ignore) {
            }
        }
        return result;
    }

    /**
     * 0 clears the memory cache only, 1 clears memory and disk.
     */
    public void trimMemory(int level) {
        switch (level) {
            case 0:
                if (memoryCache != null) {
                    memoryCache.clear();
                }
                break;
            case 1:
                clear();
                break;
            default:
                break;
        }
    }

    @Override
    public void close() {
        // Memory is cleared before the disk cache is closed, so a closed cache serves no bitmaps
        // from memory either.
        trimMemory(0);
        super.close();
    }

    @Override
    public void clear() {
        // Disk files are deleted first, which also closes the disk cache, and then the memory
        // entries are evicted.
        super.clear();
        if (memoryCache != null) {
            memoryCache.clear();
        }
    }

    @Override
    protected File getCacheDir(Context context) {
        // External storage only: when it is not ready this returns null, and DiskCache.open leaves
        // the disk cache unopened.
        return CacheUtils.resolveExternalFile(context, "bitmap");
    }
}
