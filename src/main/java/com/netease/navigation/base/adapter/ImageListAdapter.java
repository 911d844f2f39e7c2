/*
 * Supplies BaseListAdapter's open image step by forwarding to loadImage, which is left abstract
 * for subclasses.
 */
package com.netease.navigation.base.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

/**
 * Row list adapter whose subclasses load image values themselves in loadImage.
 */
public abstract class ImageListAdapter extends BaseListAdapter {

    public ImageListAdapter(Context context, List data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }

    /**
     * Binds all mapped views of the row, text included, as it only runs bindView.
     */
    protected void bindImage(int position, View view) {
        bindView(position, view);
    }

    @Override
    public void setViewImage(ImageView v, String value) {
        loadImage(v, value);
    }

    public abstract void loadImage(ImageView view, String url);
}
