/*
 * Placeholder drawable that records which BitmapLoadTask is loading into its ImageView;
 * ImageLoader.getLoaderTask reads it back from the view.
 */
package com.netease.util.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

class LoadingDrawable extends BitmapDrawable
{
    /**
     * A weak reference, so the drawable doesn't keep a task alive; getTask returns null once the
     * task is collected.
     */
    private final WeakReference taskRef;

    public LoadingDrawable(Resources res, Bitmap bitmap, BitmapLoadTask task)
    {
        super(res, bitmap);
        taskRef = new WeakReference(task);
    }

    public BitmapLoadTask getTask()
    {
        return (BitmapLoadTask)taskRef.get();
    }
}
