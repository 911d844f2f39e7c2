/*
 * A ListView for popup menus that keeps its own selected position and marks the matching visible
 * child as selected on every layout and scroll. It can be told to report focus and window focus it
 * may not have, so selection states still draw while the popup window lacks focus.
 */
package com.netease.navigation.base.actionbar;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class DropdownListView extends ListView implements AbsListView.OnScrollListener  {

	private boolean forceFocus;

	int selectedPosition;
	boolean selectionVisible;
	private AbsListView.OnScrollListener userScrollListener;

	public DropdownListView(Context context, boolean forceFocus) {
		super(context, null);
		this.forceFocus = forceFocus;
		setCacheColorHint(Color.TRANSPARENT);
		// The list is its own scroll listener so it can refresh selection on scroll;
		// setOnScrollListener stores any other listener and onScroll and onScrollStateChanged
		// forward to it.
		super.setOnScrollListener(this);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		if (l == this)
			super.setOnScrollListener(l);
		else
			userScrollListener = l;

	}

	public boolean isInTouchMode() {
		// With forced focus and selectionVisible both set, the list reports touch mode whatever
		// the real state is.
		return (forceFocus && selectionVisible) || super.isInTouchMode();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) { 
		super.onLayout(changed, left, top, right, bottom);

		refreshSelection();
	}

	void refreshSelection() { 
		int position = selectedPosition;
		if (position == INVALID_POSITION) {
			clearSelection();
		} else {

			int first = getFirstVisiblePosition();
			int last = getLastVisiblePosition();

			if (position >= first && position <= last) {
				int count = getChildCount();

				for (int i = 0; i < count; ++i) {
					View v = getChildAt(i);
					int index = first + i;
					v.setSelected(index == position);
				}
			} else {
				clearSelection();
			}

		}

	}

	private void clearSelection() {
		int count = getChildCount();
		for (int i = 0; i < count; ++i) {
			View v = getChildAt(i);
			v.setSelected(false);
		}
	}

	public boolean hasWindowFocus() {
		return forceFocus || super.hasWindowFocus();
	}

	public boolean isFocused() {
		return forceFocus || super.isFocused();
	}

	public boolean hasFocus() {
		return forceFocus || super.hasFocus();
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (userScrollListener != null)
			userScrollListener.onScrollStateChanged(view, scrollState);
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		refreshSelection();

		if (userScrollListener != null) {
			userScrollListener.onScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount);
		}
	}

}
