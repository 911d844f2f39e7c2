/*
 * Adapts the platform Scroller to the Scroller2 interface, forwarding each call directly. The
 * overscroll distances passed to fling are dropped because Scroller.fling takes no overscroll
 * bounds, so flings stop at the min/max limits.
 */
package com.netease.navigation.base.view.piclist;

import android.content.Context;
import android.widget.Scroller;

class LegacyScroller extends Scroller2 {

    private Scroller scroller;

    public LegacyScroller(Context context) {
        scroller = new Scroller(context);
    }

    /**
     * Returns true while the animation is still running; call it before currX/currY to advance the
     * position.
     */
    @Override
    public boolean updateScroll() {
        return scroller.computeScrollOffset();
    }

    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY,
            int maxY, int overX,
            int overY) {
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }

    @Override
    public void forceFinish(boolean finished) {
        scroller.forceFinished(finished);
    }

    @Override
    public int currX() {
        return scroller.getCurrX();
    }

    @Override
    public int currY() {
        return scroller.getCurrY();
    }

}
