/*
 * RelativeLayout that holds a list, a loading panel and a failure panel and shows one at a time.
 * Unlike the grid version, the constructors build nothing. A caller calls setUsePullRefresh if
 * needed, then init, before any show method or getter, since those use the views init creates.
 * With pull refresh the list comes from an inflated PullRefreshListView; otherwise a
 * ListViewNoScroll is used.
 */
package com.netease.navigation.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.netease.navigation.R;
import com.netease.navigation.http.AppUtil;

public class ListViewWithLoadInfo extends RelativeLayout {
	protected LayoutInflater inflater;
	protected ListView listView;
	protected LinearLayout loadingView;
	protected LinearLayout failedView;
	private boolean usePullRefresh;
	private PullRefreshListView pullRefreshListView;

	/**
	 * listview widget with load info 带加载状态的listview，
	 * 其中附带加载状态显示以及加载失败的显示，就不用每次都写个加载失败界面了
	 * 
	 * @param context
	 */
	public ListViewWithLoadInfo(Context context) {
		super(context);
	}

	public ListViewWithLoadInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The list is added first and the panels after it, so the panels draw above the list.
	 */
	public void init(Context context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initListView(context);
		loadingView = (LinearLayout) inflater.inflate(
				R.layout.loading_layout, null);
		addView(loadingView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		failedView = (LinearLayout) inflater.inflate(
				R.layout.load_failed_layout, null);
		addView(failedView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	private void initListView(Context context) {
		ViewGroup stretchable;
		// usePullRefresh is read only here, so changing it after init has no effect.
		if (usePullRefresh) {
			pullRefreshListView = (PullRefreshListView) inflater.inflate(
					R.layout.base_pull_list_layout, null);
			pullRefreshListView.setMessageLayout(R.layout.base_pull_list_msg_layout);
			listView = pullRefreshListView.getListView();
			// The whole pull-refresh wrapper becomes the child view, while listView points at the
			// list inside it.
			stretchable = pullRefreshListView;
		} else {
			listView = new ListViewNoScroll(context) {
			};
			stretchable = listView;
		}
		// A zero cache colour hint keeps scrolling from painting a solid background behind the
		// rows, and a fading edge length of 0 dp removes the edge fade.
		listView.setCacheColorHint(0);
		listView.setDivider(context.getResources().getDrawable(R.drawable.list_divider));
		listView.setFadingEdgeLength(AppUtil.dpToPx(context, 0.0F));
		addView(stretchable, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	public void showContent() {
		listView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		failedView.setVisibility(View.GONE);
	}

	/**
	 * 收起下拉刷新的头部并显示列表
	 */
	public void onRefreshComplete() {
		// Null unless init ran with pull refresh on, so plain lists go straight to showContent.
		if (pullRefreshListView != null) {
			pullRefreshListView.onRefreshComplete();
		}
		showContent();
	}

	public void showLoading() {
		listView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		failedView.setVisibility(View.GONE);
	}

	public void showFailed() {
		listView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		failedView.setVisibility(View.VISIBLE);
	}

	public ListView getListView() {
		return listView;
	}

	public PullRefreshListView getPullRefreshListView() {
		return pullRefreshListView;
	}

	/**
	 * set listenor after click the button
	 * 
	 * @param l
	 */
	public void setRetryListener(OnClickListener l) {
		Button button = (Button) failedView.findViewById(R.id.refresh_btn);
		button.setOnClickListener(l);
	}

	public void setUsePullRefresh(boolean usePullRefresh) {
		// Must be called before init to take effect.
		this.usePullRefresh = usePullRefresh;
	}
}
