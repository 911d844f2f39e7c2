/*
 * Adapts OverScroller to the Scroller2 interface, forwarding each call unchanged. Unlike
 * LegacyScroller, fling passes overX and overY through, so a fling may travel past the min/max
 * bounds by up to those distances.
 */
package com.netease.navigation.base.view.piclist;

import android.annotation.TargetApi;
import android.content.Context;
import android.widget.OverScroller;

@TargetApi(9)
class OverScrollerScroller extends Scroller2 {

    private OverScroller scroller;

    public OverScrollerScroller(Context context) {
        scroller = new OverScroller(context);
    }

    /**
     * True while the fling is still animating; each call advances the values returned by currX and
     * currY.
     */
    @Override
    public boolean updateScroll() {
        return scroller.computeScrollOffset();
    }

    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY,
            int maxY, int overX,
            int overY) {
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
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
