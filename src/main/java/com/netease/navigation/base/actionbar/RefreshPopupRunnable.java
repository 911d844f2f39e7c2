/*
 * Runs the popup's relayoutDropDown; show posts it when setFocusable was never called.
 */
package com.netease.navigation.base.actionbar;

class RefreshPopupRunnable implements Runnable {
    final ListPopupWindow popup;

    RefreshPopupRunnable(ListPopupWindow popup) {
        this.popup = popup;
    }

    public void run() {
        popup.relayoutDropDown();
    }
}
