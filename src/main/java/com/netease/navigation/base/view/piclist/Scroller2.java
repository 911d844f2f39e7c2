/*
 * A static factory picks the implementation once from the platform level. PicView starts flings
 * with fling, advances them from computeScroll through updateScroll and reads the position with
 * currX and currY.
 */
package com.netease.navigation.base.view.piclist;

import android.content.Context;
import android.os.Build;

/**
 * Common face of Scroller and OverScroller, so a fling runs the same on every platform level.
 */
public abstract class Scroller2 {

    /**
     * OverScroller exists from API 9; earlier platforms get the plain Scroller.
     */
    public static Scroller2 create(Context context) {
        if (Build.VERSION.SDK_INT < 9) {
            return new LegacyScroller(context);
        } else {
            return new OverScrollerScroller(context);
        }
    }

    /**
     * Advances the scroll; false once it has finished.
     */
    public abstract boolean updateScroll();

    /**
     * Bounds are in scroll coordinates, and overX and overY allow going past them; PicView passes
     * 0 for both.
     */
    public abstract void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
            int minY, int maxY, int overX, int overY);

    public abstract void forceFinish(boolean finished);

    public abstract int currX();

    public abstract int currY();

}
