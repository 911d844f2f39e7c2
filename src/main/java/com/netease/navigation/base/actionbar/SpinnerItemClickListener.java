/*
 * On a popup row click, selects that position on the popup's spinner, which updates it and
 * notifies its listener, then dismisses the popup.
 */
package com.netease.navigation.base.actionbar;

import android.view.View;
import android.widget.AdapterView;

class SpinnerItemClickListener implements AdapterView.OnItemClickListener {
	
	final SpinnerPopup popup;
	final DropdownSpinner spinner;
	
	SpinnerItemClickListener(SpinnerPopup popup, DropdownSpinner spinner) {
		this.popup = popup;
		this.spinner= spinner;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		
		popup.spinner.selectPosition( position);
		popup.dismiss();
	}
}
