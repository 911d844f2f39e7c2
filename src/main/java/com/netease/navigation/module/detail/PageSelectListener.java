/*
 * Receives the page index shown when the user taps a screenshot.
 */
package com.netease.navigation.module.detail;

public interface PageSelectListener {

	public void onPositionSelected(int selectedIndex);
}
