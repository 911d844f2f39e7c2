/*
 * RelativeLayout that stacks a GridView, a loading panel and a failure panel, all built by init
 * from each constructor. showGrid, showLoading and showFailed each make exactly one of them
 * visible. Callers reach the grid and the failure panel through getters, and hook the failure
 * panel's refresh button with setRetryListener.
 */
package com.netease.navigation.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.netease.navigation.R;

public class GridViewWithLoadInfo extends RelativeLayout {
	protected LayoutInflater inflater;
	protected GridView gridView;
	protected LinearLayout loadingView;
	protected LinearLayout failedView;

	/**
	 * gridview widget with load info 带加载状态的gridview，
	 * 其中附带加载状态显示以及加载失败的显示，就不用每次都写个加载失败界面了
	 * 
	 * @param context
	 */
	public GridViewWithLoadInfo(Context context) {
		super(context);
		init(context);
	}

	public GridViewWithLoadInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void init(Context context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the layout params passed to addView decide its size.
		gridView = (GridView) inflater.inflate(R.layout.gridview, null);
		addView(gridView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));

		// One params object is shared by both status panels, which are centred in this layout.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingView = (LinearLayout) inflater.inflate(
				R.layout.loading_layout, null);
		// Added after the grid, so the panels draw above it.
		addView(loadingView, layoutParams);

		failedView = (LinearLayout) inflater.inflate(
				R.layout.load_failed_layout, null);
		addView(failedView, layoutParams);
	}

	public void showGrid() {
		gridView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		failedView.setVisibility(View.GONE);
	}

	public void showLoading() {
		gridView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		failedView.setVisibility(View.GONE);
	}

	public void showFailed() {
		gridView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		failedView.setVisibility(View.VISIBLE);
	}

	public GridView getGridView() {
		return gridView;
	}

	public LinearLayout getFailedView() {
		return failedView;
	}

	/**
	 * set listenor after click the button
	 * 
	 * @param l
	 */
	public void setRetryListener(OnClickListener l) {
		// Looks up the button on every call; load_failed_layout must contain refresh_btn.
		Button button = (Button) failedView.findViewById(R.id.refresh_btn);
		button.setOnClickListener(l);
	}
}
