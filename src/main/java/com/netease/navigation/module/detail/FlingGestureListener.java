/*
 * Opens the info popup and fades in the blur overlay on a leftward fling across the detail header,
 * as a tap does in DetailClickListener. All other gestures are left alone.
 */
package com.netease.navigation.module.detail;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;

class FlingGestureListener implements GestureDetector.OnGestureListener {
    final AppDetailFragment owner;

    FlingGestureListener(AppDetailFragment detailFragment) {
        owner = detailFragment;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
                           float velocityX, float velocityY) {
        //right to left

        if (e1.getX() - e2.getX() > 20 && Math.abs(velocityX) > 0) {
            if (owner.infoPopup != null && !owner.infoPopup.isShowing()) {

                owner.infoPopup.show(owner.getView());
                AlphaAnimation anim = new AlphaAnimation(0.0F, 1.0F);
                anim.setDuration(200L);
                owner.blurBackground.setVisibility(View.VISIBLE);
                owner.blurBackground.startAnimation(anim);
            }
            return false;
        }

        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
}
