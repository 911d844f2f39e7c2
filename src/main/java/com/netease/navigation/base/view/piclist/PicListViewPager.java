/*
 * Holds the url list and a screen-sized RemoteImageLoader, and PicPagerAdapter reads both directly
 * through package access. The adapter builds one PicView per url and makes this pager the click
 * listener of each, so a tap reaches onClick and then the registered close listener.
 */
package com.netease.navigation.base.view.piclist;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.netease.navigation.base.image.RemoteImageLoader;

import java.util.ArrayList;

/**
 * Pages through a list of picture urls, one zoomable PicView per page. Pictures go through the
 * shared image cache under their url, so they can be read back from it. A tap on a picture closes
 * the gallery.
 */
public class PicListViewPager extends ViewPager implements View.OnClickListener {
    /**
     * Raw list whose items the adapter casts to String. getCount reads its size, so it must be
     * assigned before the pager gets an adapter, which setImageUrls does in that order.
     */
    ArrayList imageUrls;
    final RemoteImageLoader imageLoader;
    private OnGalleryCloseListener closeListener;

    public PicListViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        imageLoader = new RemoteImageLoader(context, dm.widthPixels, dm.heightPixels);
        imageLoader.setCrossFade(false);
    }

    public void setImageUrls(ArrayList urls) {
        imageUrls = urls;
        // A fresh adapter on every call rebuilds all pages, and ViewPager ignores setCurrentItem
        // while it has no adapter, so call setCurrentPosition after this.
        setAdapter(new PicPagerAdapter(this));
    }

    public void setCurrentPosition(int position) {
        setCurrentItem(position, false);
    }

    public void setOnGalleryCloseListener(OnGalleryCloseListener listener) {
        closeListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (closeListener != null) {
            closeListener.onGalleryClose();
        }
    }
}
