/*
 * Hands every touch on the detail header to the fragment's gestureDetector and reports its result
 * as whether the touch was consumed.
 */
package com.netease.navigation.module.detail;

import android.view.MotionEvent;
import android.view.View;

class DetailTouchListener implements View.OnTouchListener {
    final AppDetailFragment owner;

    DetailTouchListener(AppDetailFragment detailFragment) {
        owner = detailFragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent) {
        return owner.gestureDetector.onTouchEvent(motionevent);
    }
}
