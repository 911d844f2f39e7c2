/*
 * Binds image URLs to ImageViews. load shows a memory hit at once; otherwise it installs a
 * LoadingDrawable holding the placeholder and a new BitmapLoadTask, which later calls back here to
 * fetch, transform, cache and display. The drawable is how a view's pending task is found, so
 * isLoadNeeded can skip a duplicate request or cancel one for another URL when a view is reused.
 * Subclasses supply fetchBitmap and may override createRequest, transform and the on* hooks. Once
 * destroyed is set, running tasks drop their results.
 */
package com.netease.util.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import org.apache.http.client.methods.HttpGet;

import com.netease.util.async.AsyncTaskHelper;

public abstract class ImageLoader {
    private boolean crossFade = true;
    boolean destroyed = false;
    protected Bitmap placeholder;
    BitmapCache bitmapCache;
    protected Context context;
    protected int width;
    protected int height;

    protected ImageLoader(Context context) {
        // Holding the application context keeps the loader from retaining an Activity. All loaders
        // share the BitmapCache singleton, so this default config matters only when the singleton
        // is first created.
        this.context = context.getApplicationContext();
        bitmapCache = CacheManager.getBitmapCache(this.context, new ImageCacheConfig());
    }

    public ImageLoader(Context context, int width, int height) {
        this(context);
        setSize(width, height);
    }

    public ImageLoader(Context context, Bitmap placeholderBitmap) {
        this(context);
        setPlaceholder(placeholderBitmap);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void load(LoadRequest loadRequest, ImageView view) {
        onPrepare(view);
        // A null request or an empty URL shows the placeholder and reports failure.
        if (loadRequest != null && !TextUtils.isEmpty(loadRequest.url)) {
            Bitmap cachedMem = null;
            if (bitmapCache != null) {
                // Memory holds untransformed bitmaps, so transform is applied on every hit.
                cachedMem = transform(loadRequest, bitmapCache.getMemory(CacheUtils.hashUrl(loadRequest.url)));
            }
            // A recycled bitmap can't be drawn and is treated as a miss.
            if (cachedMem != null && !cachedMem.isRecycled()) {
                // Called for its side effect: a pending task for another URL is cancelled, and a
                // pending task for this URL loses its view once the LoadingDrawable is replaced
                // below.
                isLoadNeeded(loadRequest.url, view);
                applyBitmap(view, cachedMem, false);
                onDone(view, true);
                return;
            }

            if (isLoadNeeded(loadRequest.url, view)) {
                final BitmapLoadTask loadTask = new BitmapLoadTask(this, view, loadRequest);
                // The drawable both shows the placeholder and ties the view to the task; the
                // task's getAttachedView depends on it.
                LoadingDrawable d = new LoadingDrawable(context.getResources(), placeholder, loadTask);
                view.setImageDrawable(d);
                // Runs on the shared executor from AsyncTaskHelper rather than on AsyncTask's
                // default executor.
                AsyncTaskHelper.getTaskExecutor().execute(loadTask);
            }

        } else {
            view.setImageBitmap(placeholder);
            onDone(view, false);
        }
    }

    protected Bitmap transform(LoadRequest request, Bitmap src) {
        return src;
    }

    public void load(String url, ImageView view) {
        LoadRequest req = new LoadRequest();
        req.url = url;
        load(req, view);
    }

    public void setPlaceholder(Bitmap bitmap) {
        placeholder = bitmap;
        if (placeholder != null) {
            // The placeholder's dimensions become the loader's target size, replacing any earlier
            // setSize.
            setSize(placeholder.getWidth(), placeholder.getHeight());
        }
    }

    protected HttpGet createRequest(String url) {
        // With no request object, a cancelled task has nothing to abort, and fetchBitmap receives
        // null.
        return null;
    }

    protected abstract Bitmap fetchBitmap(ProgressListener listener, LoadRequest loadRequest, HttpGet get);

    public BitmapCache getCache() {
        return bitmapCache;
    }

    public static boolean isLoadNeeded(String url, ImageView view) {
        boolean needsLoading = true;
        BitmapLoadTask loadTask = getLoaderTask(view);
        // A finished task no longer blocks a new load for the view.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            LoadRequest request = loadTask.request;
            if (request != null && !TextUtils.isEmpty(request.url) && request.url.equals(url)) {
                needsLoading = false;
            } else {
                // cancel(true) may interrupt the background thread and leads to onCancelled, which
                // aborts the HttpGet.
                loadTask.cancel(true);
            }
        }
        return needsLoading;
    }

    static BitmapLoadTask getLoaderTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            // Any other drawable means no load is pending for the view.
            if (drawable instanceof LoadingDrawable) {
                final LoadingDrawable downloadedDrawable = (LoadingDrawable) drawable;
                return downloadedDrawable.getTask();
            }
        }

        return null;
    }

    protected void onStart() {
    }

    protected void onLoaded(Bitmap bitmap) {
    }

    protected void onPrepare(ImageView view) {
    }

    protected void onProgress(int status, ImageView view) {
    }

    protected void onDone(ImageView view, boolean success) {
    }

    protected void cacheMemory(String key, Bitmap bitmap) {
        // Only called after loadBitmap has checked that bitmapCache is non-null.
        bitmapCache.putMemory(key, bitmap);
    }

    protected void cacheDisk(String key, Bitmap bitmap) {
        // Same precondition as cacheMemory: it is reached only when bitmapCache is non-null.
        bitmapCache.putBitmap(key, bitmap);
    }

    protected void showBitmap(ImageView imageView, Bitmap bitmap) {
        applyBitmap(imageView, bitmap, crossFade);
    }

    protected void applyBitmap(ImageView imageView, Bitmap bitmap, boolean fadeIn) {
        if (imageView == null || bitmap == null) {
            return;
        }
        if (fadeIn) {
            // Cross-fades from the placeholder to the new bitmap over 200 ms.
            final TransitionDrawable td = new TransitionDrawable(new Drawable[]{
                    new BitmapDrawable(context.getResources(), placeholder),
                    new BitmapDrawable(context.getResources(), bitmap)
            });

            td.setCrossFadeEnabled(true);
            imageView.setImageDrawable(td);
            td.startTransition(200);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    public void setCrossFade(boolean crossFade) {
        this.crossFade = crossFade;
    }
}
