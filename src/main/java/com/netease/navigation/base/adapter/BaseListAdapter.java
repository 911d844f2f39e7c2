/*
 * Shows a List of Map rows through one layout, binding each row's values into views by a parallel
 * pairing of keys and view ids. getView reuses the recycled view when one is given, otherwise
 * inflates the layout, and then bindView fills it. Subclasses decide how string image values load
 * by implementing setViewImage, and may pass another layout through the four-argument getView.
 */
package com.netease.navigation.base.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Adapter over a list of Map rows: the value under from[i] is bound to the view with id to[i].
 * The binder is asked first; a TextView it leaves gets the value as text, an ImageView a resource
 * id, a Drawable or, for any other value, its string through setViewImage.
 */
public abstract class BaseListAdapter extends BaseAdapter {
    /**
     * Every element has to be a Map, since bindView casts each one.
     */
    protected List data;
    protected LayoutInflater inflater;
    protected int resource;
    /**
     * Paired with to by index; the length of to sets how many pairs bind, so from needs at least
     * that many entries.
     */
    protected String[] from;
    protected int[] to;
    protected ViewBinder viewBinder;

    public BaseListAdapter(Context context, List data, int resource, String[] from, int[] to) {
        this.data = data;
        this.resource = resource;
        this.from = from;
        this.to = to;
        inflater = LayoutInflater.from(context);
    }

    public void setViewBinder(ViewBinder binder) {
        viewBinder = binder;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent, resource);
    }

    protected View getView(int position, View convertView, ViewGroup parent, int resource) {
        // A recycled view is bound as it is, so it is expected to come from the same layout.
        View view = convertView != null ? convertView : inflater.inflate(resource, parent, false);
        bindView(position, view);
        return view;
    }

    protected void bindView(int position, View view) {
        Map item = (Map) data.get(position);
        for (int i = 0; i < to.length; i++) {
            View v = view.findViewById(to[i]);
            if (v == null) {
                continue;
            }
            Object value = item.get(from[i]);
            // A binder returning false, or no binder at all, leaves the value to the default
            // binding below.
            if (viewBinder != null && viewBinder.bindView(v, value)) {
                continue;
            }
            // A null value becomes empty text, or "" for setViewImage.
            String text = value == null ? "" : value.toString();
            // A Button is a TextView and gets text; views that are neither type are left unbound.
            if (v instanceof TextView) {
                ((TextView) v).setText(value instanceof CharSequence ? (CharSequence) value : text);
            } else if (v instanceof ImageView) {
                // An Integer is taken as a drawable resource id, and a Drawable is set directly.
                if (value instanceof Integer) {
                    ((ImageView) v).setImageResource((Integer) value);
                } else if (value instanceof Drawable) {
                    ((ImageView) v).setImageDrawable((Drawable) value);
                } else {
                    setViewImage((ImageView) v, text);
                }
            }
        }
    }

    public abstract void setViewImage(ImageView v, String value);
}
