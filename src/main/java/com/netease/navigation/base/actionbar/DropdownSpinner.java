/*
 * A clickable TextView that opens a SpinnerPopup anchored below itself and shows the picked item's
 * text. Picking a row in the popup calls selectPosition, which updates the selection and then
 * notifies the SpinnerItemSelectedListener. Popup offsets come from styled attributes when the
 * view is inflated from XML.
 */
package com.netease.navigation.base.actionbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.navigation.AttrIds;
import com.netease.navigation.R;

public class DropdownSpinner extends TextView {

	private boolean selectionLocked;
	private ArrayAdapter adapter;
	private SpinnerPopup popup;
	private SpinnerItemSelectedListener itemSelectedListener;

	/**
	 * Scratch rect that SpinnerPopup.show fills with the popup background's padding.
	 */
	Rect tempPadding = new Rect();
	int selectedPosition = ListView.INVALID_POSITION;
	int popupOffsetX;
	int popupOffsetY;

	public DropdownSpinner(Context context) {
		super(context);
		init(context, null);
	}

	public DropdownSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public DropdownSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {

		popup = new SpinnerPopup(this, context);
		setClickable(true); 
		popup.setItemHeight((int) getResources().getDimension( 
				R.dimen.base_action_bar_overflow_item_height));
		popup.setWidth((int) getResources().getDimension( 
				R.dimen.base_action_bar_overflow_width));
		// Divider 0 gives the list no divider while its height is first measured;
		// SpinnerPopup.show sets its own divider afterwards.
		popup.setDividerResource(0);
		popup.setBackground(new ColorDrawable(Color.TRANSPARENT));

		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs,
					AttrIds.ids);

			popupOffsetX = typedArray.getDimensionPixelOffset(0, 0);
			popupOffsetY = typedArray.getDimensionPixelOffset(1, 0);
			typedArray.recycle();
		}

	}

	public void selectPosition(int index) {
		setSelectedPosition(index);
		// The listener is called even when the selection is locked or unchanged.
		if (itemSelectedListener != null)
			itemSelectedListener.onSpinnerItemSelected(this, index);

	}

	public void setSelectedPosition(int index) {
		// Locked or repeated indices are ignored; otherwise, with an adapter set, index must be a
		// valid adapter position, since its item becomes the text.
		if (selectionLocked || selectedPosition == index)
			return;

		selectedPosition = index;
		if (adapter != null)
			setText((CharSequence) adapter.getItem(index));

		popup.setSelection(index);
	}

	public void setSelectionLocked(boolean lock) {
		selectionLocked = lock;
	}

	public void setAdapter(ArrayAdapter adp) {
		adapter = adp;
		popup.setAdapter(adapter);
	}
	
	public void setItemSelectedListener(SpinnerItemSelectedListener listener) {
		this.itemSelectedListener = listener;
	}

	@Override
	public boolean performClick() { 
		// Clicks only open the popup and super is not called, so any OnClickListener on the
		// spinner is not run; true marks the click as handled.
		if (!popup.isShowing()) {
			popup.show();
		}

		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Dismissing keeps the popup from staying on screen after its anchor leaves the window.
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
	}

	 
}
