/*
 * prepare must be called before execute, because it builds the loader and request that
 * doInBackground uses; without it, or after release, the load reports failure. onPostExecute runs
 * on the main thread and wraps the outcome for the handler.
 */
package com.netease.navigation.module.info.detailpage;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.netease.navigation.module.browser.webview.image.NetworkImageLoader;
import com.netease.util.cache.LoadRequest;

/**
 * Loads one article image into the bitmap cache and reports the result to the MediaLoadHandler:
 * message 0 with a TextPair whose label is the image URL and whose value is the URL on success or
 * "" on failure.
 */
class ImageLoadTask extends AsyncTask<Void, Void, Boolean>
{
    private MediaLoadHandler handler;
    private Context appContext;
    private ArticleDraftState task;
    private NetworkImageLoader loader;
    private LoadRequest request;

    ImageLoadTask(final MediaLoadHandler handler, final Context appContext, final ArticleDraftState task)
    {
        this.handler = handler;
        this.appContext = appContext;
        this.task = task;
    }

    /**
     * Builds the request: an app icon's pixel is a single number and becomes the size key; an
     * image's "W*H" pixel is not a key, so the image is fetched at screen size.
     */
    void prepare()
    {
        loader = new NetworkImageLoader( appContext, null );
        request = new LoadRequest();
        request.url = task.url;
        // Whether the result is cached follows the task's enabled flag.
        request.cacheable = task.enabled;
        // The empty check is needed because isDigitsOnly accepts "". For example, "72" becomes the
        // key, while "480*800" or "" gives null.
        request.key = !TextUtils.isEmpty( task.pixel ) && TextUtils.isDigitsOnly( task.pixel ) ? task.pixel : null;
    }

    /**
     * For a task that never ran.
     */
    void release()
    {
        loader = null;
        request = null;
    }

    @Override
    protected Boolean doInBackground(final Void... params)
    {
        // A missing loader counts as failure without touching the network.
        return loader != null && loader.loadImage( appContext, null, request, false );
    }

    @Override
    protected void onPostExecute(final Boolean success)
    {
        TextPair result = new TextPair();
        result.label = task.url;
        result.value = success ? task.url : "";
        handler.obtainMessage( 0, result ).sendToTarget();
    }
}
