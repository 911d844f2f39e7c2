/*
 * Handles selection changes in the popup's list, then forwards them to performItemSelect.
 */
package com.netease.navigation.base.actionbar;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class PopupItemSelectedListener implements  AdapterView.OnItemSelectedListener{

	final ListPopupWindow popup;

	PopupItemSelectedListener(ListPopupWindow popup) {
		this.popup = popup;
	}

	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		// The position is stored in the list so refreshSelection marks that row; a valid position
		// also clears selectionVisible, ending forced touch mode.
		popup.dropDownList.selectedPosition = position;
		if (position != ListView.INVALID_POSITION) { 
			final DropdownListView v = popup.dropDownList;
			if (v != null) {
				v.selectionVisible = false;  
			}
		}
		popup.performItemSelect(position);
	}

	public void onNothingSelected(AdapterView parent){
	}

}
