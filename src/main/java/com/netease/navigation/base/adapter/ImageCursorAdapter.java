/*
 * Replaces SimpleCursorAdapter's default image handling, which tries the value as a resource id
 * and then as a URI, with a single call to the loader; other columns bind as usual.
 */
package com.netease.navigation.base.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.widget.ImageView;

import com.netease.util.cache.ImageLoader;

/**
 * SimpleCursorAdapter whose image columns load through the given ImageLoader.
 */
public class ImageCursorAdapter extends SimpleCursorAdapter {
    private ImageLoader imageLoader;

    public ImageCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, ImageLoader imageLoader) {
        super(context, layout, c, from, to, flags);
        this.imageLoader = imageLoader;
    }

    @Override
    public void setViewImage(ImageView v, String value) {
        // SimpleCursorAdapter's binding calls this for ImageView targets.
        imageLoader.load(value, v);
    }
}
