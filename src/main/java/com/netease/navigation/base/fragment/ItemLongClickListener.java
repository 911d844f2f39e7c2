package com.netease.navigation.base.fragment;

import android.view.View;

import com.netease.navigation.base.adapter.ViewBinder;

/**
 * 把长按事件转发给 ListViewFragment 的 bindItemView
 */
public class  ItemLongClickListener implements ViewBinder {

    final ListViewFragment owner;

    public ItemLongClickListener(ListViewFragment listViewFragment) {
        owner = listViewFragment;
    }

    @Override
    public boolean bindView(View v, Object item) {
        // The fragment's return value passes through unchanged. Its default false leaves the long
        // press unconsumed.
        return owner.bindItemView(v, item);
    }
}
