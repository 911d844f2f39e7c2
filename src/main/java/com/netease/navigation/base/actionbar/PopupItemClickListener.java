/*
 * Forwards list item clicks to the popup's performItemClick, which passes them on to its own click
 * listener while showing.
 */
package com.netease.navigation.base.actionbar;

import android.view.View;
import android.widget.AdapterView;

class PopupItemClickListener 
	implements AdapterView.OnItemClickListener {

	final ListPopupWindow popup;

	PopupItemClickListener(ListPopupWindow popup) {
		this.popup = popup;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		popup.performItemClick(position);
	}
}
