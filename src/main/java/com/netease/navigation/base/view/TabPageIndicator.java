/*
 * Keeps a row of text tabs in step with a ViewPager in both directions. setViewPager makes the
 * indicator the pager's page change listener and builds the tabs. A tab click sets the pager's
 * current item, and the pager's onPageSelected then marks and centres that tab. Other code sets
 * its page listener here instead of on the pager, and calls notifyDataSetChanged after the
 * adapter's titles or count change.
 */
package com.netease.navigation.base.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page title of the ViewPager's adapter. Clicking a tab turns the pager to
 * that page; the selected page's tab is highlighted and scrolled into view. The indicator takes the
 * pager's page change listener and passes every call on to the one set here.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener, View.OnClickListener {

	public interface OnTabClickListener {
		void onTabClick(int position);
	}

	/**
	 * One TextView per page in position order; each tab's tag holds its position for onClick.
	 */
	private LinearLayout tabLayout;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener pageListener;
	private OnTabClickListener tabClickListener;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Few tabs are stretched to the full width; many keep their own width and scroll.
		setFillViewport(true);
		tabLayout = new LinearLayout(context);
		addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Has to run before notifyDataSetChanged, which reads viewPager.
	 */
	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		pager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageListener = listener;
	}

	public void setOnTabClickListener(OnTabClickListener listener) {
		tabClickListener = listener;
	}

	/**
	 * Rebuilds the tabs from the adapter's current count and titles.
	 */
	public void notifyDataSetChanged() {
		tabLayout.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		// A pager without an adapter gets no tabs.
		int count = adapter != null ? adapter.getCount() : 0;
		float density = getResources().getDisplayMetrics().density;
		// Selected tabs take the first colour and all others the second. The order matters, as the
		// first matching state set wins and the empty set matches every state.
		ColorStateList textColors = new ColorStateList(
				new int[][] { new int[] { android.R.attr.state_selected }, new int[0] },
				new int[] { 0xFF1E88E5, 0xFF666666 });
		for (int i = 0; i < count; i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setTextColor(textColors);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine(true);
			// Padding is given in dp, e.g. 16 dp is 32 px at density 2.
			tab.setPadding((int) (16 * density), (int) (10 * density), (int) (16 * density), (int) (10 * density));
			tab.setTag(i);
			tab.setOnClickListener(this);
			tabLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// The current page is marked here, since the pager does not report onPageSelected for the
		// page already shown.
		selectTab(viewPager.getCurrentItem());
		requestLayout();
	}

	private void selectTab(int position) {
		int count = tabLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			View tab = tabLayout.getChildAt(i);
			tab.setSelected(i == position);
			if (i == position) {
				// Centres the tab: a tab at left 400 and width 100 in a view 480 wide scrolls to
				// 400 - 190 = 210.
				smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
			}
		}
	}

	@Override
	public void onClick(View tab) {
		int position = (Integer) tab.getTag();
		// The highlight moves when the pager reports onPageSelected. Clicking the tab already
		// shown reports nothing, but the click listener is still told.
		viewPager.setCurrentItem(position);
		if (tabClickListener != null) {
			tabClickListener.onTabClick(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (pageListener != null) {
			pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The highlight changes before the forwarded call, so the outer listener already sees the
		// new tab selected.
		selectTab(position);
		if (pageListener != null) {
			pageListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (pageListener != null) {
			pageListener.onPageScrollStateChanged(state);
		}
	}
}
