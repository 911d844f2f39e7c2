/*
 * Callback invoked by DropdownSpinner.selectPosition with the picked position.
 */
package com.netease.navigation.base.actionbar;

public interface SpinnerItemSelectedListener {
	public void onSpinnerItemSelected(DropdownSpinner spinner, int position);
}
