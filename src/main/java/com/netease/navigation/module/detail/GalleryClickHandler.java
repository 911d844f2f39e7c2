/*
 * Opens the full-screen image browser from the owner fragment's activity when a gallery page is
 * picked. It passes the picked position, the url list given at construction and the black color
 * resource as the background.
 */
package com.netease.navigation.module.detail;

import android.os.Bundle;

import com.netease.navigation.R;
import com.netease.navigation.base.activity.BaseFragmentActivity;

import java.util.ArrayList;

class GalleryClickHandler implements PageSelectListener {
    final AppDetailFragment owner;
    final ArrayList imageUrls;

    GalleryClickHandler(AppDetailFragment fragment, ArrayList urls) {
        owner = fragment;
        imageUrls = urls;
    }

    @Override
    public void onPositionSelected(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("gallery_position", position);
        bundle.putStringArrayList("imgsList", imageUrls);
        bundle.putInt("gallery_bgcolor", owner.getResources().getColor(R.color.black));
        BaseFragmentActivity.start(owner.mActivity, FinalAppImageBrowserFragment.class.getName(), bundle);
    }
}
