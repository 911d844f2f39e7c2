/*
 * Tracks the vertical scroll distance of a drag gesture, restarting the total whenever the
 * direction flips. checkScroll then asks the grid's callback to scroll once the total passes the
 * 10 dp threshold.
 */
package com.netease.navigation.module.navigation;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.netease.navigation.http.AppUtil;

class DragGestureListener extends GestureDetector.SimpleOnGestureListener {

	private int lastDirection;

	private int scrollAccum;

	private int scrollThreshold;

	final DragGridView grid;

	DragGestureListener(DragGridView gridView) {
		super();
		this.grid = gridView;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		scrollAccum = 0;
		// The threshold is recomputed on every down event from the grid's activity.
		scrollThreshold = AppUtil.dpToPx(grid.activity, 10.0F);
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// 方向改变时重新累计滚动距离
		if (lastDirection == 0) {
			lastDirection = (int) distanceY;
		}
		// Opposite signs make the product negative; for example, 5 followed by -3 gives -15, so
		// the total restarts.
		if (lastDirection * distanceY < 0) {
			lastDirection = (int) distanceY;
			scrollAccum = 0;
		}
		scrollAccum += distanceY;
		return false;
	}

	public void checkScroll(int touchY, int floatTop) {
		// 检查是否应该滚动页面
		if (scrollAccum > scrollThreshold) {
			grid.scrollCallback.scrollUp();
		} else if (scrollAccum < -scrollThreshold) {
			if (touchY < grid.numColumns) {
				grid.scrollCallback.scrollDown();
			}
		}
	}
}
