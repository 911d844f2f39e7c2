/*
 * Supplies the image loading that BaseListAdapter leaves open: string image values go to
 * imageLoader.load together with their target view.
 */
package com.netease.navigation.base.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.netease.util.cache.ImageLoader;

import java.util.List;

/**
 * Row list adapter whose images load through an ImageLoader. items is the list given to the
 * constructor (the same list as data); setData refills it in place, so the owner's list stays
 * the one shown.
 */
public class CachedListAdapter extends BaseListAdapter {
    protected List items;
    protected ImageLoader imageLoader;

    public CachedListAdapter(Context context, List data, int resource, String[] from, int[] to, ImageLoader imageLoader) {
        super(context, data, resource, from, to);
        items = data;
        this.imageLoader = imageLoader;
    }

    /**
     * Passing the adapter's own list empties it, since the list is cleared before the copy.
     */
    public void setData(List list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void setViewImage(ImageView v, String value) {
        loadIcon(v, value);
    }

    public void loadIcon(ImageView imageView, String value) {
        // What the view shows while loading or on failure is left to the loader.
        imageLoader.load(value, imageView);
    }
}
