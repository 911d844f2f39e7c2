/*
 * Bridges PicListViewPager's url list to its pages. Each page is a new PicView that gets the pager
 * as its click listener and uses the pager's shared loader for its picture.
 */
package com.netease.navigation.base.view.piclist;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Builds a PicView for each url of the pager and starts loading its picture.
 */
class PicPagerAdapter extends PagerAdapter {
    final PicListViewPager pager;

    PicPagerAdapter(PicListViewPager pager) {
        this.pager = pager;
    }

    @Override
    public int getCount() {
        return pager.imageUrls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PicView view = new PicView(container.getContext());
        view.setOnClickListener(pager);
        // The load targets the view directly, and the view itself is the page key that
        // isViewFromObject compares by identity.
        pager.imageLoader.load((String) pager.imageUrls.get(position), view);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
