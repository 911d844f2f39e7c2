/*
 * Hosts a PullListView and turns a downward drag at the list's top into a pull.
 * onInterceptTouchEvent takes over the gesture, onTouchEvent moves the header through its top
 * padding, and release starts a refresh or hides the header. Every state change passes through
 * setState to the listener, so setMessageLayout and setPullListener have to be called before the
 * first pull.
 */
package com.netease.navigation.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 下拉刷新列表：列表在顶部时向下拖动拉出头部，拉过头部高度后松手开始刷新。
 * 状态：0 平时，1 下拉，2 松开可刷新，3 刷新中
 */
public class PullRefreshListView extends FrameLayout {
	private PullListView listView;
	private View header;
	/**
	 * Set by setMessageLayout; minus this as top padding hides the header exactly.
	 */
	private int headerHeight;
	private int state;
	private String page;
	private PullRefreshListener listener;
	private float downY;
	private float startY;
	private int touchSlop;

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		listView = new PullListView(context);
		addView(listView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 头部作为列表的第一个 header，平时用负的上边距藏起来
	 */
	public void setMessageLayout(int layout) {
		header = LayoutInflater.from(getContext()).inflate(layout, listView, false);
		// Measured without limits, since the header is not laid out yet and its height is needed
		// now.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		header.measure(unspecified, unspecified);
		headerHeight = header.getMeasuredHeight();
		setHeaderTop(-headerHeight);
		listView.addHeaderView(header, null, false);
	}

	public PullListView getListView() {
		return listView;
	}

	public void setPullListener(String page, PullRefreshListener listener) {
		this.page = page;
		this.listener = listener;
	}

	/**
	 * 刷新结束，收起头部
	 */
	public void onRefreshComplete() {
		setHeaderTop(-headerHeight);
		setState(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// 列表已在顶部并向下拖动时，由这里接管后面的事件
				if (state == 0 && ev.getY() - downY > touchSlop && isAtTop()) {
					// The pull is measured from this point, so the slop distance does not count
					// toward it.
					startY = ev.getY();
					setState(1);
					return true;
				}
				break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When idle or refreshing, touches get the frame's normal handling.
		if (state != 1 && state != 2) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				// 拖动距离的一半作为头部露出的高度
				int top = (int) ((ev.getY() - startY) / 2) - headerHeight;
				// Example: with headerHeight 60, a 100 px drag gives top -10 and state 1, and a
				// 140 px drag gives top 10 and state 2; dragging back above the start stays fully
				// hidden.
				setHeaderTop(Math.max(top, -headerHeight));
				setState(top >= 0 ? 2 : 1);
				break;
			case MotionEvent.ACTION_UP:
				// The header stays fully shown at top 0 in state 3 until the owner calls
				// onRefreshComplete.
				if (state == 2 && listener.isConnected(page)) {
					setHeaderTop(0);
					setState(3);
					listener.onLoadEnd(page);
				} else {
					onRefreshComplete();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				onRefreshComplete();
				break;
		}
		return true;
	}

	private boolean isAtTop() {
		return listView.getFirstVisiblePosition() == 0 && (listView.getChildCount() == 0
				|| listView.getChildAt(0).getTop() >= listView.getPaddingTop());
	}

	private void setHeaderTop(int top) {
		header.setPadding(header.getPaddingLeft(), top, header.getPaddingRight(), header.getPaddingBottom());
	}

	private void setState(int newState) {
		if (newState != state) {
			int oldState = state;
			state = newState;
			listener.updateHeader(page, header, oldState, newState);
		}
	}
}
