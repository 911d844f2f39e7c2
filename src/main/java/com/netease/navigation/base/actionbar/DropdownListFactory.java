/*
 * Creates the dropdown list a ListPopupWindow uses in place of its default one.
 */
package com.netease.navigation.base.actionbar;

import android.content.Context;

public interface DropdownListFactory {
	DropdownListView createDropdownList(Context context,
			boolean hijackFocus); 
}
