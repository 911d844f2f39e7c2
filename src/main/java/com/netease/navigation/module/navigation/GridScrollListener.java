/*
 * Passes the grid's scroll events to its gesture listener, handing over only the first visible
 * position and the number of visible items.
 */
package com.netease.navigation.module.navigation;

import android.widget.AbsListView;

/**
 * Lets the grid's gesture listener decide, as the grid scrolls, whether the search bar slides away
 * or back.
 */
class GridScrollListener implements AbsListView.OnScrollListener {
	final DragGridView grid;

	GridScrollListener(DragGridView gridView) {
		this.grid = gridView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// A grid with no scroll callback set skips the check entirely, and scroll-state changes
		// are ignored.
		if (grid.scrollCallback != null) {
			grid.gestureListener.checkScroll(firstVisibleItem, visibleItemCount);
		}
	}
}
