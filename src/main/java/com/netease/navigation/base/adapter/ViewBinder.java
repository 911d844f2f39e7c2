/*
 * BaseListAdapter.bindView consults this for each from/to pair before its default binding.
 */
package com.netease.navigation.base.adapter;

import android.view.View;

/**
 * Binds one value of a row to its view. Returning true means the view is bound, false leaves it to
 * the adapter's default binding.
 */
public interface ViewBinder {
    boolean bindView(View view, Object data);
}
