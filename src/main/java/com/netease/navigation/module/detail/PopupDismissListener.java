/*
 * Sets the owning fragment's blurBackground to GONE whenever the popup is dismissed.
 */
package com.netease.navigation.module.detail;

import android.view.View;
import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {
    final AppDetailFragment owner;

    PopupDismissListener(AppDetailFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onDismiss() {
        owner.blurBackground.setVisibility(View.GONE);
    }
}
