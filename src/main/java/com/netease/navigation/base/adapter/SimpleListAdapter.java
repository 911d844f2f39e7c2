/*
 * Loads string image values itself: a value that parses as an integer is used as a resource id,
 * and anything else is read as a URI.
 */
package com.netease.navigation.base.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Row list adapter in the manner of android.widget.SimpleAdapter, with createViewFromResource open
 * to subclasses.
 */
public class SimpleListAdapter extends BaseListAdapter {

    public SimpleListAdapter(Context context, List data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }

    @Override
    protected View getView(int position, View convertView, ViewGroup parent, int resource) {
        // All view creation goes through createViewFromResource, whose default is the base
        // reuse-or-inflate-then-bind path.
        return createViewFromResource(position, convertView, parent, resource);
    }

    protected View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
        return super.getView(position, convertView, parent, resource);
    }

    @Override
    public void setViewImage(ImageView v, String value) {
        try {
            // Example: "17" is loaded as a resource id, while a file path throws in parseInt and
            // is set as a URI.
            v.setImageResource(Integer.parseInt(value));
        } catch (NumberFormatException nfe) {
            v.setImageURI(Uri.parse(value));
        }
    }
}
