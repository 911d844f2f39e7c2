/*
 * List adapter for the ignored-updates screen. Images load through the given ImageLoader, and each
 * row view produced gets a new IgnoreButtonClickListener bound to its button. That listener reads
 * the row map from the button tag, which UpdateIgnoreFragment.bindItemView sets.
 */
package com.netease.navigation.module.manage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.netease.navigation.R;
import com.netease.navigation.base.adapter.SimpleListAdapter;
import com.netease.util.cache.ImageLoader;

import java.util.List;

class IgnoreListAdapter extends SimpleListAdapter
{

    final UpdateIgnoreFragment fragment;
    private ImageLoader imageLoader;

    public IgnoreListAdapter(UpdateIgnoreFragment updateignorefragment, Context context, List list, int resource, String from[], int to[], ImageLoader imageloader)
    {
        super(context, list, resource, from, to);
        fragment = updateignorefragment;
        imageLoader = imageloader;
    }

    @Override
    public void setViewImage(ImageView imageview, String url)
    {
        // Every image column is loaded by URL through the loader, so the sicn value is used as an
        // image address.
        imageLoader.load(url, imageview);
    }

    @Override
    protected View createViewFromResource(int position, View view, ViewGroup viewgroup, int resource)
    {
        View rowView = super.createViewFromResource(position, view, viewgroup, resource);
        Button button = (Button)rowView.findViewById(R.id.manage_list_item_button);
        // A new listener is attached each time a row view is produced, so it holds the button of
        // that row; the row data itself comes through the button's tag.
        button.setOnClickListener(new IgnoreButtonClickListener(this, button));
        return rowView;
    }
}
