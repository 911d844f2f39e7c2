/*
 * Drives an action bar view that is already inflated: it finds the back button, optional icon,
 * title text, title dropdown and actions row, and lets callers fill them. Added action views are
 * kept in a map by action ID, so adding an ID again replaces its old view. Clicks on the back
 * button or icon, clicks on added views, and item picks in any DropdownSpinner all go to one
 * ActionBarListener, which must be set with setListener to receive anything.
 */
package com.netease.navigation.base.actionbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.navigation.R;

public class ActionBarController implements View.OnClickListener, SpinnerItemSelectedListener {

	private View rootView;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Maps each action ID to the view currently shown for it in actionsLayout; used to remove a
	 * replaced view and by getActionView.
	 */
	private SparseArray actionViews = new SparseArray();

	/**
	 * Inflates without attaching to parent; the result is meant to be passed to the constructor as
	 * rootView.
	 */
	public static View inflate(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(R.layout.base_action_bar_layout, parent, false);
	}

	private ImageView iconView;
	private ImageView backButton;
	private ImageView backDivider;
	private TextView titleView;
	private LinearLayout actionsLayout;
	private DropdownSpinner titleSpinner;

	private ActionBarListener listener;

	/**
	 * 实例化类
	 */
	public ActionBarController(Context context, View rootView) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.rootView = rootView;

		// The layout must contain the back button and title spinner, which get listeners without a
		// null check; the icon is optional here, but setIcon and setIconVisible need it.
		backButton = (ImageView) this.rootView
				.findViewById(R.id.base_action_bar_back);
		backDivider = (ImageView) this.rootView
				.findViewById(R.id.base_action_bar_back_divider);
		iconView = (ImageView) this.rootView
				.findViewById(R.id.base_action_bar_icon);
		titleView = (TextView) this.rootView
				.findViewById(R.id.base_action_bar_title);
		actionsLayout = (LinearLayout) this.rootView
				.findViewById(R.id.base_action_bar_actions);
		titleSpinner = (DropdownSpinner) this.rootView
				.findViewById(R.id.base_action_bar_title_spinner);

		backButton.setOnClickListener(this);
		titleSpinner.setItemSelectedListener(this);

		if (iconView != null) {
			iconView.setOnClickListener(this);
		}
	}



	public View getRootView() {
		return rootView;
	}

	public void setIcon(Bitmap bitmap) {
		iconView.setImageBitmap(bitmap);
	}

	public void setTitle(int resId) {
		titleView.setText(resId);
	}

	public void setTitleText(String text) {
		titleView.setText(text);
	}

	public void setTitle(String text) {
		setTitleText(text);
	}
	
	public void setIconVisible(boolean visible) {
		iconView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setUpEnabled(boolean enable) {
	}

	public void addIconAction(int actionId,  int resId) {
		// An ID already present has its old view removed first, so each ID shows at most once in
		// the row.
		View oldView = (View) actionViews.get(actionId);
		if (oldView != null)
			actionsLayout.removeView(oldView);

		// The layout's root must be an ImageView, since it is cast directly.
		View view = inflater.inflate(
				R.layout.base_action_bar_icon_action_layout, actionsLayout,
				false);
		ImageView iconView = (ImageView) view;
		iconView.setImageResource(resId);

		attachAction(actionId, view);
	}

	/**
	 * 添加自定义视图行动。
	 */
	public void addActionView(int actionId, View view) {
		View oldView = (View) actionViews.get(actionId);
		if (oldView != null)
			actionsLayout.removeView(oldView);

		attachAction(actionId, view);
	}

	private void attachAction(int actionId, View view) {
		actionsLayout.addView(view);
		// The ID is stored as an Integer tag, which onClick reads back to report the action.
		view.setTag(actionId);
		view.setOnClickListener(this);

		actionViews.put(actionId, view);
	}


	/**
	 * 添加带下拉的下拉框
	 * @param adapter 下拉的数组
	 */
	public void addSpinnerAction(int actionId, int resId, ArrayAdapter adapter) {
		View oldView = (View) actionViews.get(actionId);
		if (oldView != null)
			actionsLayout.removeView(oldView);

		// Spinner actions open their own popup on click instead of going through onClick; a picked
		// item reaches onSpinnerItemSelected with the spinner's tag as action ID.
		DropdownSpinner spinner =new DropdownSpinner(context);
		spinner.setItemSelectedListener(this);
		spinner.setTag(actionId);
		spinner.setBackgroundResource(resId);
		actionsLayout.addView(spinner);
		actionViews.put(actionId, spinner);

		// Locking keeps the spinner's text and selection unchanged when an item is picked, while
		// the listener is still called with the position.
		spinner.setSelectionLocked(true);
		spinner.setAdapter(adapter);
	}

	/**
	 * 添加溢出行动
	 */
	public void addOverflowAction(int actionId, String[] items) {
		// Overflow menus are spinner actions whose rows use the overflow item layout, with the
		// more-action drawable as background.
		ArrayAdapter adapter = new ArrayAdapter(context, R.layout.base_action_bar_overflow_list_item_layout,items);
		addSpinnerAction(actionId, R.drawable.base_action_bar_action_more, adapter);
	}

	public View getActionView(int actionId) {
		return (View) actionViews.get(actionId);
	}

	@Override
	public void onClick(View view) {
		// View IDs are checked before tags, so the back button and icon always report a back
		// click; any other view reports its Integer tag as action ID with position 0, and views
		// without such a tag are ignored.
		switch (view.getId()) {
		case R.id.base_action_bar_back:
		case R.id.base_action_bar_icon:
			notifyBackClick();
			break;

		default:
			Object tag = view.getTag();
			if (tag != null && tag instanceof Integer) {
				notifyActionClick((Integer) tag, 0);
			}
		}
	}

	@Override
	public void onSpinnerItemSelected(DropdownSpinner spinner, int position) {
		// The title spinner has no action tag, so its picks are reported under the fixed ID 100002
		// with the chosen position.
		if (titleSpinner == spinner) {
			// 标题下拉框的行动ID
			notifyActionClick(100002, position);
		} else {
			Object tag = spinner.getTag();
			if (tag != null && tag instanceof Integer) {
				notifyActionClick((Integer) tag, position);
			}
		}
	}
	
	private void notifyActionClick(int actionId, int position) { 
		if (listener != null) {
			listener.onActionClick(actionId, position);
		}
	}
	
	private void notifyBackClick() { 
		if (listener != null) {
			listener.onBackClick();
		}
	}
	
	public void showTitleSpinner(ArrayAdapter adapter, int index) {
		// A null adapter leaves the title spinner as it was, visible or not.
		if (adapter == null) {
			return;
		}
		
		titleSpinner.setVisibility(View.VISIBLE);
		titleSpinner.setAdapter(adapter);
		// setSelectedPosition skips an index equal to the current one, so the title text changes
		// only when index differs from the last selection.
		titleSpinner.setSelectedPosition(index);
	}
	
	public void showTitleItems(String[] items, int selectedIndex) {
    	ArrayAdapter adapter = new ArrayAdapter(
    			context,
    			R.layout.base_action_bar_overflow_list_item_layout,
    			items);
    	
    	showTitleSpinner(adapter, selectedIndex);
    }
	
	public void setListener(ActionBarListener listener) {
		this.listener = listener;
	}
}
