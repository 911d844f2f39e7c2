package com.netease.navigation.base.fragment;

import android.view.View;

import com.netease.navigation.base.adapter.ViewBinder;

/**
 * 把每个视图的绑定转发给 ListViewFragment 的 bindItemView
 */
public class ItemLongClickListener implements ViewBinder {

    final ListViewFragment owner;

    public ItemLongClickListener(ListViewFragment listViewFragment) {
        owner = listViewFragment;
    }

    @Override
    public boolean bindView(View v, Object item) {
        // The fragment's return value passes through unchanged. Its default false leaves the view
        // to the adapter's default binding.
        return owner.bindItemView(v, item);
    }
}
