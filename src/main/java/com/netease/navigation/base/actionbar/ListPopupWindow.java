/*
 * Wraps a PopupWindow whose content is a DropdownListView, optionally with a header above or
 * below, shown as a dropdown under an anchor view. show first calls measureContentHeight, which
 * builds the list and content on first use and returns the height to use, then either updates the
 * showing window or sizes and shows it. dismiss drops the list, so the next show builds it again.
 * An adapter observer re-shows or dismisses the popup, a touch interceptor schedules
 * ForceShowRunnable, and helper listeners route list clicks and selections to performItemClick and
 * performItemSelect. An anchor must be set before show.
 */
package com.netease.navigation.base.actionbar;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * 以列表形式显示的下拉弹出窗口。
 *
 */
public class ListPopupWindow {

	private boolean enabled = true;
	private View anchorView;

	PopupWindow popupWindow;

	private Context context;
	private ListAdapter adapter;
	private DataSetObserver observer;
	/**
	 * Notified by PopupDataObserver after each data change, when not null.
	 */
	PopupChangeListener changeListener;

	private View headerView;

	private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int height = ViewGroup.LayoutParams.WRAP_CONTENT;

	/**
	 * Created lazily by measureContentHeight and set to null by dismiss; other classes in the
	 * package read it directly, so it can be null whenever the popup is not showing.
	 */
	DropdownListView dropDownList;
	private Runnable showWhenAttachedRunnable;
	private boolean ignoreOutsideTouch = false;
	private boolean clipToScreen = false;

	/**
	 * ForceShowRunnable acts only while the list has at most this many children.
	 */
	int visibleItemLimit = Integer.MAX_VALUE;
	/**
	 * Tracks whether setVerticalOffset was called; until then measureContentHeight sets the offset
	 * to minus the background's top padding.
	 */
	private boolean verticalOffsetSet;
	private int verticalOffset;
	/**
	 * Set by setFocusable; while false, the list is created with forced focus and show schedules
	 * an extra relayout.
	 */
	private boolean focusableSet;
	private int horizontalOffset;
	private int itemHeight; 
	private DropdownListFactory listFactory;

	private int hintPosition = 0;

	private int selectorResId;
	private int dividerResId;

	private AdapterView.OnItemClickListener itemClickListener;
	private AdapterView.OnItemSelectedListener itemSelectedListener;

	/**
	 * Posted by PopupTouchListener and removed from the handler by dismiss.
	 */
	final ForceShowRunnable  forceShowRunnable = new ForceShowRunnable(this);
	private final PopupTouchListener touchListener = new PopupTouchListener(this);
	private final RefreshPopupRunnable refreshRunnable = new RefreshPopupRunnable(this);

	Handler handler;
	private Rect tempRect = new Rect();

	public ListPopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		this.context = context;
		handler = new Handler();

		popupWindow = new PopupWindow(context, attrs);
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
	}

	public ListPopupWindow(Context context) {
		this(context, null, 0, 0);
	}

	public ListPopupWindow(Context context, AttributeSet attrs) {
		this(context, attrs, 0, 0);
	}

	public ListPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	public void setAdapter(ListAdapter adp) {
		// One observer is created and moved between adapters: it is unregistered from the old
		// adapter before the new one is registered.
		if (observer == null) {
			observer = new PopupDataObserver(this);
		} else if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = adp;
		if (adapter != null) {
			adp.registerDataSetObserver(observer);
		}

		if (dropDownList != null) {
			dropDownList.setAdapter(adapter);
		}
	}

	public void setHintPosition(int hintPosition) {
		this.hintPosition = hintPosition;
	}

	public void setFocusable(boolean focusable) {
		focusableSet = true;
		popupWindow.setFocusable(focusable);
	}

	public void setDividerResource(int resId) {
		dividerResId = resId;
	}

	public Drawable getBackground() {
		return popupWindow.getBackground();
	}

	public void setBackground(Drawable d) {
		popupWindow.setBackgroundDrawable(d);
	}

	public View getAnchorView() {
		return anchorView;
	}

	public void setAnchorView(View anchor) {
		anchorView = anchor;
	}

	public void setHorizontalOffset(int offset) {
		horizontalOffset = offset;
	}

	public void setVerticalOffset(int offset) {
		verticalOffset = offset;
		verticalOffsetSet = true;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setItemHeight(int height) {
		this.itemHeight = height;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener clickListener) {
		itemClickListener = clickListener;
	}

	public void show() {

		if (!enabled)
			return;

		int height = measureContentHeight();
		int widthSpec = 0;
		int heightSpec = 0;

		final boolean noInputMethod = isInputMethodNotNeeded(); 
		if (popupWindow.isShowing()) {
			// Already showing: sizes are resolved and passed to update. A WRAP_CONTENT width takes
			// the anchor's width, and a WRAP_CONTENT height keeps the measured height.
			int width = 0;
			if (this.width == ViewGroup.LayoutParams.MATCH_PARENT) {
				width = ViewGroup.LayoutParams.MATCH_PARENT;
			} else if (this.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
				width = getAnchorView().getWidth();
			} else {
				width = this.width;
			}

			if (this.height == ViewGroup.LayoutParams.MATCH_PARENT) {
				// For a MATCH_PARENT height the window fills the available height, unless no input
				// method is needed, in which case the measured height goes to update with a height
				// layout mode of 0.
				if (!noInputMethod) {
					height = ViewGroup.LayoutParams.MATCH_PARENT;
				}
				if (noInputMethod) {
					popupWindow.setWindowLayoutMode(
							(this.width == ViewGroup.LayoutParams.MATCH_PARENT) ?
									ViewGroup.LayoutParams.MATCH_PARENT : 0,
									0); 
				} else {
					popupWindow.setWindowLayoutMode(
							(this.width == ViewGroup.LayoutParams.MATCH_PARENT) ?
									ViewGroup.LayoutParams.MATCH_PARENT : 0,
									ViewGroup.LayoutParams.MATCH_PARENT); 
				}
			} else if (this.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
			} else {
				height = this.height;
			} 

			popupWindow.setOutsideTouchable((!clipToScreen && !ignoreOutsideTouch));

			popupWindow.update(getAnchorView(), horizontalOffset, verticalOffset,
					width, height);
		} else {
			// Not showing yet: width here is the field, since the local width exists only in the
			// branch above. Layout mode 0 makes the window use the explicit width and height set
			// here.
			if (width == ViewGroup.LayoutParams.MATCH_PARENT) {
				widthSpec = ViewGroup.LayoutParams.MATCH_PARENT;
			} else {
				if (width == ViewGroup.LayoutParams.WRAP_CONTENT) {
					popupWindow.setWidth(getAnchorView().getWidth());
				} else {
					popupWindow.setWidth(width);
				}
				widthSpec = 0;
			}

			if (this.height == ViewGroup.LayoutParams.MATCH_PARENT) {
				heightSpec = ViewGroup.LayoutParams.MATCH_PARENT;
			} else {
				if (this.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
					popupWindow.setHeight(height);
				} else {
					popupWindow.setHeight(this.height);
				}
				heightSpec = 0;
			}

			popupWindow.setWindowLayoutMode(widthSpec,heightSpec);

			popupWindow.setOutsideTouchable((!clipToScreen && !ignoreOutsideTouch));
			popupWindow.setTouchInterceptor(touchListener);

			// Shown below the anchor at the current offsets; the list's own selection is cleared
			// right after.
			popupWindow.showAsDropDown(getAnchorView(), horizontalOffset, verticalOffset);
			dropDownList.setSelection(ListView.INVALID_POSITION);

			// relayoutDropDown sets selectionVisible, which together with forced focus makes the
			// list report touch mode.
			if (!focusableSet || dropDownList.isInTouchMode()) {
				relayoutDropDown();
			}

			if (!focusableSet) {
				handler.post( refreshRunnable );
			}

		}
	}

	public void dismiss() {
		if (!enabled)
			return;

		// The header is detached from its container so it can be added again on the next show;
		// then the content and list are released and any pending force-show is cancelled.
		popupWindow.dismiss();
		removeHeaderView();
		popupWindow.setContentView(null);
		dropDownList = null;
		handler.removeCallbacks(forceShowRunnable);
	}


	private void removeHeaderView() {
		if (headerView != null) {
			ViewParent p = headerView.getParent();
			if (p instanceof ViewGroup) {
				((ViewGroup) p).removeView(headerView);
			}
		}
	}

	public void setInputMethodMode(int mode) {
		popupWindow.setInputMethodMode(mode);
	}

	public void setSelection(int position) {
		DropdownListView list = dropDownList;
		// Acts only while showing and with a list present; selectedPosition drives
		// DropdownListView.refreshSelection, and clearing selectionVisible ends its forced touch
		// mode.
		if (isShowing() || !enabled) { 

			if (list != null) {
				list.selectedPosition = position;
				list.selectionVisible = false;

				if (enabled) {
					list.setSelection(position);
				}

				// setItemChecked runs only in a choice mode, so the mode must be set before this
				// call for the row to show as checked.
				if (list.getChoiceMode() != ListView.CHOICE_MODE_NONE) {
					list.setItemChecked(position, true);
				}
			} 
		}
	}

	public void relayoutDropDown() {
		DropdownListView list = dropDownList;
		if (list != null) {
			list.selectionVisible = true;
			list.requestLayout();
		}
	}

	public boolean isShowing() {
		return popupWindow.isShowing();
	}

	public boolean isInputMethodNotNeeded() {
		return popupWindow.getInputMethodMode() == PopupWindow.INPUT_METHOD_NOT_NEEDED;
	}


	/**
	 * Maps the adapter position to a visible child by subtracting the first visible position;
	 * returns true while showing even when no listener is set.
	 */
	final boolean performItemClick(int position) {

		if (isShowing() || !enabled) {

			if (itemClickListener != null) { 
				final View view = dropDownList.getChildAt(position -
						dropDownList.getFirstVisiblePosition());
				final ListAdapter adp = dropDownList.getAdapter(); 
				itemClickListener.onItemClick(dropDownList, view, position,
						adp.getItemId(position));
			}
			return true;
		}

		return false;
	}

	final void performItemSelect(int position) {

		if (isShowing() || !enabled) {

			if (itemSelectedListener != null) {
				final View view = dropDownList.getChildAt(position - dropDownList.getFirstVisiblePosition());
				final ListAdapter adp = dropDownList.getAdapter();
				itemSelectedListener.onItemSelected(dropDownList, view, position,
						adp.getItemId(position));
			}
		}

	}


	public ListView getListView() {
		return dropDownList;
	}

	/**
	 * Builds the list and its content on the first call, otherwise reuses the header's measured
	 * height. Returns the list content plus header and background padding, capped at the height
	 * available below the anchor plus that padding.
	 */
	private int measureContentHeight() { 
		int headerViewHeight = 0;

		if (dropDownList == null)
		{
			Context context = this.context;

			showWhenAttachedRunnable = new ShowWhenAttachedRunnable(this);

			if (listFactory != null) {
				// The list gets forced focus only when setFocusable was never called.
				dropDownList = listFactory.createDropdownList(context,!focusableSet);
			} else {
				dropDownList = new DropdownListView(context,!focusableSet);
			}

			if (selectorResId != 0)
				dropDownList.setSelector(selectorResId);
			else
				dropDownList.setSelector(android.R.color.transparent);
			if (dividerResId != 0)
				dropDownList.setDivider(this.context.getResources().getDrawable(dividerResId));
			else {
				dropDownList.setDivider(null);
				dropDownList.setDividerHeight(0);
			}
			dropDownList.setAdapter(adapter);
			dropDownList.setFocusable(true);
			dropDownList.setFocusableInTouchMode(true);
			dropDownList.setOnItemSelectedListener(new PopupItemSelectedListener(this));
			dropDownList.setOnItemClickListener( new PopupItemClickListener(this));

			View contentView = dropDownList;
			View header = headerView;

			if (header != null) {
				LinearLayout container = new LinearLayout(context);
				container.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f); 
				// hintPosition 0 puts the header above the list and 1 below it; any other value
				// logs an error and adds neither view. The list takes the remaining height through
				// weight 1.
				switch (hintPosition) {
				case 0:
					container.addView(header);
					container.addView(contentView, listParams);
					break;

				case 1:
					container.addView(contentView, listParams);
					container.addView(header);
					break;

				default:
					Log.e("ListPopupWindow", "Invalid hint position " + hintPosition);
					break;
				} 

				// The header is measured with the popup width as an upper bound, so its height
				// plus margins can be added to the total.
				int mode = View.MeasureSpec.AT_MOST;
				final int widthSpec = View.MeasureSpec.makeMeasureSpec(width, mode);
				header.measure(widthSpec, 0);

				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) header.getLayoutParams();
				headerViewHeight = header.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

				contentView = container; 
			}

			popupWindow.setContentView(contentView); 
		} else {
			final View view = headerView;
			if (view != null) {
				final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
				headerViewHeight = view.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			}

		}

		Drawable background = popupWindow.getBackground();
		int popupPadding = 0;

		if (background != null) {
			background.getPadding(tempRect);
			popupPadding = tempRect.top + tempRect.bottom;

			// Unless setVerticalOffset was called, the offset becomes minus the background's top
			// padding, raising the popup by that amount.
			if (!verticalOffsetSet) {
				verticalOffset = -tempRect.top;
			}
		} 

		final boolean ignoreBottomDecorations = popupWindow.getInputMethodMode() == PopupWindow.INPUT_METHOD_NOT_NEEDED;
		final int maxHeight = popupWindow.getMaxAvailableHeight(getAnchorView(), verticalOffset);

		final int height;
		// Example: itemHeight 48, divider height 0 and 3 items give 144, the result with no header
		// or padding when maxHeight is at least 144; 20 items (960) are capped at maxHeight.
		// Background padding is added only when the list has content.
		if (ignoreOutsideTouch || this.height == ViewGroup.LayoutParams.MATCH_PARENT) {
			height = maxHeight + popupPadding;
		} else {
			final int listContent;
			if (adapter == null || adapter.isEmpty()) {
				listContent = 0;
			} else {
				listContent = (itemHeight + dropDownList.getDividerHeight()) * adapter.getCount();
			}

			if (listContent > 0) {
				headerViewHeight += popupPadding;
			} 

			height = Math.min(listContent + headerViewHeight, maxHeight + popupPadding);
		}

		return height;
	}


}
