/*
 * Hands every touch the popup intercepts to its owner's gesture detector and returns the
 * detector's result as the consumed flag.
 */
package com.netease.navigation.module.detail;

import android.view.MotionEvent;
import android.view.View;

class PopupTouchListener implements View.OnTouchListener {

    final DetailPopupWindow owner;

    PopupTouchListener(DetailPopupWindow owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return owner.gestureDetector.onTouchEvent(event);
    }
}
