/*
 * Base class wrapping a DiskLruCache with one value per entry, in a directory chosen by the
 * subclass through getCacheDir. The constructor opens the cache at once; if the directory can't be
 * resolved or opening fails, diskCache stays null and reads and writes do nothing. open caps the
 * size at a third of free space and can wipe or trim old files first. close nulls diskCache, so
 * clear, reopen and checkState all depend on open to rebuild it.
 */
package com.netease.util.cache;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import com.jakewharton.disklrucache.DiskLruCache;

public abstract class DiskCache {
    protected DiskLruCache diskCache;
    /**
     * Shared with the caller; open may lower its max size in place.
     */
    protected CacheConfig config;

    /**
     * Because open runs from this constructor, a subclass's getCacheDir runs before that
     * subclass's own fields are initialised.
     */
    protected DiskCache(Context context, CacheConfig config) {
        this.config = config;
        open(context);
    }

    public File getDirectory() {
        return diskCache != null ? diskCache.getDirectory() : null;
    }

    protected void checkState() {
        File file = getDirectory();
        // A directory deleted outside the cache is detected here, and the cache is closed rather
        // than left pointing at missing files.
        if ((file == null || !file.exists()) && !isClosed()) {
            close();
        }
    }

    public File getFile(String key) {
        // Entries hold a single value at index 0. DiskLruCache.open below is given a value count of
        // 1.
        return new File(getDirectory(), key + ".0");
    }

    public synchronized boolean remove(String key) throws IOException {
        if (diskCache == null) {
            return false;
        }
        // A missing key is not an error: true only means the cache was open.
        diskCache.remove(key);
        diskCache.flush();
        return true;
    }

    public void clear() {
        // Read the directory first: close() nulls diskCache, after which getDirectory() returns
        // null.
        File dir = getDirectory();
        close();
        try {
            deleteRecursive(dir);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isClosed() {
        return diskCache == null ? true : diskCache.isClosed();
    }

    protected void open(Context context) {
        // Any failure, including a failed delete during clearOnInit or trimExpired, is swallowed
        // and leaves diskCache as it was.
        try {
            // An already open cache is left alone, so calling open twice keeps the existing
            // instance.
            if (diskCache == null || diskCache.isClosed()) {
                File dir = getCacheDir(context);
                if (dir != null) {
                    long freespace = CacheUtils.getUsableBytes(dir.getParentFile());
                    // keep the cache within a third of the free space
                    if (config.getMaxSize() * 3 > freespace) {
                        // With the 20 MB default and 30 MB free, 60 MB exceeds 30 MB, so the cap
                        // drops to 10 MB.
                        config.setMaxSize(freespace / 3);
                    }
                    if (config.clearOnInit) {
                        deleteRecursive(dir);
                    }
                    if (config.clearExpired) {
                        trimExpired(dir);
                    }
                    // 201205 is passed as the app version and 1 as the value count, so each entry
                    // has exactly one file, at index 0.
                    diskCache = DiskLruCache.open(dir, 201205, 1, config.getMaxSize());
                }
            }
        } catch (Exception e) {
        }
    }

    public void reopen(Context context) {
        // close is overridable; in BitmapCache it also empties the memory cache.
        close();
        open(context);
    }

    public synchronized void close() {
        if (diskCache != null && !diskCache.isClosed()) {
            try {
                diskCache.close();
            } catch (IOException e) {
            }
            // Nulling diskCache makes isClosed true and makes later reads return null.
            diskCache = null;
        }
    }

    protected InputStream openStream(String key) {
        InputStream is = null;
        if (null != diskCache) {
            try {
                // The snapshot's stream is handed to the caller, who must close it.
                DiskLruCache.Snapshot snapshot = diskCache.get(key);
                if (snapshot != null) {
                    is = snapshot.getInputStream(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return is;
    }

    private static void deleteRecursive(File fileOrDirectory) throws IOException {
        File[] files = listFiles(fileOrDirectory);
        if (files != null) {
            for (File child : files) {
                if (child.isDirectory()) {
                    deleteRecursive(child);
                }
                // Children are deleted but the directory itself stays. Any failed delete stops the
                // walk with an IOException.
                if (!child.delete()) {
                    throw new IOException("failed to delete file: " + child);
                }
            }
        }
    }

    private void trimExpired(File dir) throws IOException {
        File[] files = listFiles(dir);
        if (files != null) {
            final long now = System.currentTimeMillis();
            for (File child : files) {
                if (child.isDirectory()) {
                    trimExpired(child);
                }
                // Age is judged by lastModified: with the five-day default, a file last written
                // six days ago is deleted. A directory is trimmed first and then removed only if
                // it is old itself; a non-empty directory can't be deleted and throws.
                if (child.lastModified() + config.maxAge < now && !child.delete()) {
                    throw new IOException("failed to delete file: " + child);
                }
            }
        }
    }

    private static File[] listFiles(File dir) {
        File[] files = null;
        if (dir != null && dir.exists() && dir.isDirectory()) {
            files = dir.listFiles();
        }
        return files;
    }

    /**
     * With external storage ready, the internal copy is deleted. Otherwise internal storage is
     * used only when internalFallback is set, else the result is null.
     */
    protected File resolveDir(Context context, String name) {
        File dir = null;
        if (CacheUtils.isExternalStorageReady()) {
            dir = CacheUtils.resolveExternalFile(context, name);
            try {
                deleteRecursive(CacheUtils.resolveInternalFile(context, name));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (config.internalFallback) {
            dir = CacheUtils.resolveInternalFile(context, name);
        }
        return dir;
    }

    protected abstract File getCacheDir(Context context);
}
