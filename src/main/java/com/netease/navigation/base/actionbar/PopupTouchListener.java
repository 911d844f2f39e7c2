/*
 * Intercepts touches on the popup window: a down inside its bounds schedules ForceShowRunnable for
 * 250 ms later, and an up cancels it. Returning false leaves the touch to the window as usual.
 */
package com.netease.navigation.base.actionbar;

import android.view.MotionEvent;
import android.view.View;

class PopupTouchListener implements View.OnTouchListener {
	final ListPopupWindow popup;

	PopupTouchListener(ListPopupWindow popup) {
		this.popup = popup;
	}

	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();

		// Example: for a 300 by 400 popup, a down at (10, 20) schedules the runnable, while a down
		// at (-5, 20) does not.
		if (action == MotionEvent.ACTION_DOWN && popup.popupWindow != null
				&& popup.popupWindow.isShowing()
				&& (x >= 0 && x < popup.popupWindow.getWidth())
				&& (y >= 0 && y < popup.popupWindow.getHeight())) {

			popup.handler.postDelayed(popup.forceShowRunnable, 250);

		} else if (action == MotionEvent.ACTION_UP) {
			popup.handler.removeCallbacks(popup.forceShowRunnable);
		}

		return false;
	}

}
