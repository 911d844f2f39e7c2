/*
 * Handles a drag message whose arg1 and arg2 carry the touch point. It moves the dragged item step
 * by step to the cell under that point and marks the grid for a pending reorder.
 */
package com.netease.navigation.module.navigation;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

class DragHandler extends Handler {

	final DragGridView grid;

	DragHandler(DragGridView gridView) {
		super();
		this.grid = gridView;
	}

	@Override
	public void handleMessage(Message m) {
		// Drops any other queued 1001 messages so only the position being handled now takes
		// effect.
		removeMessages(1001);
		int x = m.arg1;
		int y = m.arg2;
		int position = grid.pointToPosition(x, y);
		if (grid.dragPosition != position && position != AdapterView.INVALID_POSITION) {
			View child = grid.getChildAt(position - grid.getFirstVisiblePosition());
			child.setPressed(true);
			ViewGroup itemLayout = (ViewGroup) grid.getChildAt(position - grid.getFirstVisiblePosition());
			itemLayout.setVisibility(View.INVISIBLE);
			int toPosition = grid.dragPosition;
			// Adjacent moves shift every item in between by one; for example, dragging from 2 to 5
			// moves 2 to 3, 3 to 4, then 4 to 5.
			if (position > grid.dragPosition) {
				for (int i = grid.dragPosition; i < position; i++) {
					toPosition++;
					grid.adapter.moveItem(i, toPosition);
				}
			} else {
				for (int i = grid.dragPosition; i > position; i--) {
					toPosition--;
					grid.adapter.moveItem(i, toPosition);
				}
			}
			grid.dragTarget = position;
			grid.adapter.setSelectedPosition(grid.dragTarget);
			grid.pendingReorder = true;
			grid.adapter.notifyDataSetChanged();
		}
	}
}
