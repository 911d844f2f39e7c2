/*
 * Background task that loads one image for one ImageView. It tries the disk cache, then downloads
 * through the owning ImageLoader, fills both cache levels, and on the UI thread shows the result
 * or the placeholder. The view is held weakly and counts as attached only while its
 * LoadingDrawable still points to this task, so a view rebound to another request is never written
 * by a stale task. Cancelling aborts any in-flight HttpGet. Progress from the fetch arrives
 * through reportProgress and is passed on to the loader.
 */
package com.netease.util.cache;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import org.apache.http.client.methods.HttpGet;

public class BitmapLoadTask extends AsyncTask<Void, Integer, Bitmap> implements ProgressListener {
    final ImageLoader loader;
    LoadRequest request;
    private final WeakReference viewRef;
    private HttpGet httpGet;

    public BitmapLoadTask(ImageLoader loader, ImageView view, LoadRequest loadRequest) {
        this.loader = loader;
        viewRef = new WeakReference(view);
        // The request is copied so later changes to the caller's object don't affect this load;
        // the copy leaves out the key field.
        request = new LoadRequest(loadRequest);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        synchronized (this) {
            if (httpGet != null) {
                httpGet.abort();
                httpGet = null;
            }
        }

        // Reports failure; the view argument is null if the view has since been rebound to another
        // task.
        loader.onDone(getAttachedView(), false);
    }

    @Override
    protected void onProgressUpdate(Integer[] status) {
        updateProgress(status);
    }

    protected void updateProgress(Integer... values) {
        loader.onProgress(values[0], getAttachedView());
    }

    @Override
    protected Bitmap doInBackground(Void[] params) {
        return loadBitmap(params);
    }

    protected Bitmap loadBitmap(Void[] params) {
        // The key is hashed the same way as in ImageLoader.load, so memory and disk lookups for
        // one URL agree.
        String key = CacheUtils.hashUrl(request.url);
        Bitmap cachedDisk = null;
        if (loader.bitmapCache != null
                && !isCancelled() && getAttachedView() != null && !loader.destroyed) {
            cachedDisk = loader.bitmapCache.getDisk(key);
            if (cachedDisk != null && !isCancelled()) {
                loader.cacheMemory(key, cachedDisk);
            }
            // transform runs on every result, null included, while the caches keep the
            // untransformed bitmap.
            cachedDisk = loader.transform(request, cachedDisk);
        }

        if (cachedDisk == null && !isCancelled() && getAttachedView() != null && !loader.destroyed) {
            httpGet = loader.createRequest(request.url);
            Bitmap bitmap = loader.fetchBitmap(this, request, httpGet);
            // The raw download is what gets cached; only the transformed copy is returned for
            // display.
            if (bitmap != null && loader.bitmapCache != null) {
                loader.cacheMemory(key, bitmap);
                loader.cacheDisk(key, bitmap);
            }

            return loader.transform(request, bitmap);
        }

        return cachedDisk;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        onBitmapLoaded(bitmap);
    }

    protected void onBitmapLoaded(Bitmap bitmap) {
        // A task that was cancelled, or whose loader was destroyed while it was loading, delivers
        // null, and the placeholder is shown instead.
        if (isCancelled() || loader.destroyed) {
            bitmap = null;
        }
        loader.onLoaded(bitmap);
        ImageView imageView = getAttachedView();
        if (imageView != null) {
            loader.showBitmap(imageView, bitmap != null ? bitmap : loader.placeholder);
        }
        loader.onDone(imageView, bitmap != null);
    }

    /**
     * Returns the view only while it is still bound to this task.
     */
    private ImageView getAttachedView() {
        final ImageView imageView = (ImageView) viewRef.get();
        final BitmapLoadTask bitmapWorkerTask = ImageLoader.getLoaderTask(imageView);
        if (this == bitmapWorkerTask) {
            return imageView;
        }
        return null;
    }

    @Override
    public void reportProgress(int status) {
        publishProgress(status);
    }
}
