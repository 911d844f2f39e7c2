/*
 * Watches the popup's adapter: on a change a showing popup is shown again to remeasure and the
 * change listener is told; on invalidation the popup is dismissed.
 */
package com.netease.navigation.base.actionbar;

import android.database.DataSetObserver;

class PopupDataObserver extends DataSetObserver {

	final ListPopupWindow popup;

	PopupDataObserver(ListPopupWindow popup) {
		this.popup = popup;
	}

	public void onChanged() {
		if (popup.isShowing()) {
			popup.show();
		}
		if (popup.changeListener != null) {
			popup.changeListener.onDataChanged();
		}
	}

	public void onInvalidated() {
		popup.dismiss();
	}

}
