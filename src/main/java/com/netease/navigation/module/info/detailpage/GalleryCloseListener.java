/*
 * Gallery-close callback that finishes the activity hosting the given PicGalleryFragment, which
 * registers it on its picture pager.
 */
package com.netease.navigation.module.info.detailpage;

import com.netease.navigation.base.view.piclist.OnGalleryCloseListener;

class GalleryCloseListener implements OnGalleryCloseListener {
    final PicGalleryFragment gallery;

    GalleryCloseListener(PicGalleryFragment fragment) {
        gallery = fragment;
    }

    @Override
    public void onGalleryClose() {
        gallery.mActivity.finish();
    }
}
