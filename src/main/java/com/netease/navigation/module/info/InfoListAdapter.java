/*
 * Extends the cached list adapter for the info list: before the base binding runs for a row, it
 * tags the topic more panel with the row position and gives the article image the shared layout
 * ratio. InfoContentFragment reads that tag when the panel is clicked, to open the matching
 * article.
 */
package com.netease.navigation.module.info;

import android.content.Context;
import android.view.View;

import com.netease.navigation.R;
import com.netease.navigation.base.adapter.CachedListAdapter;
import com.netease.navigation.base.view.FitImageView;
import com.netease.util.cache.ImageLoader;

import java.util.List;

class InfoListAdapter extends CachedListAdapter {
    final InfoContentFragment owner;

    public InfoListAdapter(InfoContentFragment owner, Context context, List data, int resId, String[] from, int[] to, ImageLoader imageLoader) {
        super(context, data, resId, from, to, imageLoader);
        this.owner = owner;
    }

    @Override
    protected void bindView(int position, View v) {
        v.findViewById(R.id.info_special_more_panel).setTag(Integer.valueOf(position));
        FitImageView imageView = (FitImageView) v.findViewById(R.id.info_item_image);
        imageView.setAspectRatio(InfoDataUtils.getLayoutRatio());
        super.bindView(position, v);
    }
}
