/*
 * Callback that PicListViewPager invokes from its onClick when a picture on one of its pages is
 * tapped.
 */
package com.netease.navigation.base.view.piclist;

/**
 * Told when the user closes the picture gallery.
 */
public interface OnGalleryCloseListener {
    void onGalleryClose();
}
