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

/**
 * Adapter for ignored-update rows; icons load through the shared ImageLoader instead of the
 * default image binding.
 */
class IgnoreListAdapter extends SimpleListAdapter
{

    final UpdateIgnoreFragment fragment;
    private ImageLoader imageLoader;

    public IgnoreListAdapter(UpdateIgnoreFragment updateignorefragment, Context context, List list, int i, String as[], int ai[], ImageLoader imageloader)
    {
        super(context, list, i, as, ai);
        fragment = updateignorefragment;
        imageLoader = imageloader;
    }

    @Override
    public void setViewImage(ImageView imageview, String s)
    {
        imageLoader.load(s, imageview);
    }

    @Override
    protected View createViewFromResource(int i, View view, ViewGroup viewgroup, int j)
    {
        View view1 = super.createViewFromResource(i, view, viewgroup, j);
        Button button = (Button)view1.findViewById(R.id.manage_list_item_button);
        // Each call attaches a fresh listener bound to this row's button; the row map is read from
        // its tag at click time.
        button.setOnClickListener(new IgnoreButtonClickListener(this, button));
        return view1;
    }
}
