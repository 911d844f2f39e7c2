/*
 * Re-shows a ListPopupWindow, first setting its input method mode to not needed, when its list has
 * more items than laid-out children and no more children than visibleItemLimit.
 */
package com.netease.navigation.base.actionbar;

import android.widget.PopupWindow;

class ForceShowRunnable implements Runnable {

	final ListPopupWindow popup;

	ForceShowRunnable(ListPopupWindow popup) {
		this.popup = popup;
	}

	public void run() {

		if (popup.dropDownList != null && popup.dropDownList.getCount() > popup.dropDownList.getChildCount()
				&& popup.dropDownList.getChildCount() <= popup.visibleItemLimit) {

			popup.popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);

			popup.show();
		}
	}
}
