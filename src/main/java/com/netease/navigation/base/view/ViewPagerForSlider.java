/*
 * Nested pagers registered with addPager are checked by their screen rectangles whenever this
 * pager asks canScroll. A hit returns true, which ViewPager reads as a child that can scroll, so
 * it leaves the drag alone. Only registered pagers that are shown count, wherever they sit in the
 * view hierarchy.
 */
package com.netease.navigation.base.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * A ViewPager that holds pagers nested in its pages. A horizontal drag that starts inside a shown
 * nested pager is left to that pager instead of turning this one's pages.
 */
public class ViewPagerForSlider extends ViewPager {
	private ArrayList<ViewPager> pagers = new ArrayList<ViewPager>();
	/**
	 * Reused buffers for getLocationOnScreen, so no array is allocated per check.
	 */
	private int[] location = new int[2];
	private int[] pagerLocation = new int[2];

	public ViewPagerForSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addPager(ViewPager pager) {
		// Duplicates are ignored, so one removePager call unregisters a pager.
		if (!pagers.contains(pager)) {
			pagers.add(pager);
		}
	}

	public void removePager(ViewPager pager) {
		pagers.remove(pager);
	}

	/**
	 * ViewPager asks this before it starts a drag; x and y are relative to v, which is this pager
	 * on the outer call.
	 */
	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		// Only the outer call is handled; ViewPager's recursion into children goes to super
		// unchanged.
		if (v == this) {
			getLocationOnScreen(location);
			int screenX = location[0] + x;
			int screenY = location[1] + y;
			for (ViewPager pager : pagers) {
				if (pager.isShown()) {
					pager.getLocationOnScreen(pagerLocation);
					// Right and bottom edges are exclusive: a pager at screen x 0 with width 300
					// covers x 0 to 299.
					if (screenX >= pagerLocation[0] && screenX < pagerLocation[0] + pager.getWidth()
							&& screenY >= pagerLocation[1] && screenY < pagerLocation[1] + pager.getHeight()) {
						return true;
					}
				}
			}
		}
		return super.canScroll(v, checkV, dx, x, y);
	}
}
