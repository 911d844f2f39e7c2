/*
 * Callback run after the popup's adapter data changes.
 */
package com.netease.navigation.base.actionbar;

public interface PopupChangeListener {
	
	void onDataChanged();
}
