/*
 * Shows the popup only when its anchor view exists and is attached to a window, as a non-null
 * window token shows.
 */
package com.netease.navigation.base.actionbar;

import android.view.View;

class ShowWhenAttachedRunnable implements Runnable {
	
	final ListPopupWindow popup;
	
	ShowWhenAttachedRunnable(ListPopupWindow popup) {
		this.popup = popup;
	}
	
	public void run() {
		View v =(popup.getAnchorView());
		if (v != null && v.getWindowToken() != null) {
			popup.show();
		}
	}
}
