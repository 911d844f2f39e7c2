/*
 * Callback for action bar events: action clicks with a position, and back clicks.
 */
package com.netease.navigation.base.actionbar;

public interface ActionBarListener {
	void onActionClick(int actionId, int position);
	void onBackClick();
}
