/*
 * The popup a DropdownSpinner owns: anchored to it, focusable, with any header above the list.
 * Each show sets offsets from the spinner, then switches the list to single choice, sets the
 * divider and restores the spinner's selection.
 */
package com.netease.navigation.base.actionbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.netease.navigation.R;

class SpinnerPopup extends ListPopupWindow {

	final DropdownSpinner spinner;

	public SpinnerPopup(DropdownSpinner spinner, Context context) {

		super(context);

		this.spinner = spinner;

		setAnchorView(spinner);
		setFocusable(true);
		setHintPosition(0);
		setOnItemClickListener(new SpinnerItemClickListener(this, spinner));
	}

	@Override
	public void show() {
		int paddingOffset = 0;
		int offsetX = spinner.popupOffsetX;

		Drawable background = getBackground();
		if (background != null) {
			background.getPadding(spinner.tempPadding);
			// Example: popupOffsetX 8 with a left background padding of 12 gives a horizontal
			// offset of -4.
			paddingOffset = -spinner.tempPadding.left;
		}

		offsetX += paddingOffset;

		setHorizontalOffset(offsetX);
		setVerticalOffset(spinner.popupOffsetY);
		setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);

		super.show();   

		// The list exists after super.show, and single choice must be set before setSelection for
		// the row to be checked.
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE); 
		getListView().setDivider(spinner.getContext().getResources().getDrawable(
				R.drawable.list_divider));    
		setSelection(spinner.selectedPosition);
	}
}
