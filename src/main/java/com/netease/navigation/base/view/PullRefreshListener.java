/*
 * Lets the owner of a PullRefreshListView draw each header state, refuse a refresh through
 * isConnected and run the refresh, with the page string passed on every call.
 */
package com.netease.navigation.base.view;

import android.view.View;

/**
 * PullRefreshListView 的回调：更新下拉头部、判断网络、松手后开始刷新
 */
public interface PullRefreshListener {
	/**
	 * @param page   setPullListener 时给出的页面标识
	 * @param header setMessageLayout 加载的头部
	 * @param headerState 原状态，state 新状态：0 平时，1 下拉，2 松开可刷新，3 刷新中
	 */
	void updateHeader(String page, View header, int headerState, int state);

	boolean isConnected(String page);

	/** 松手后开始刷新 */
	void onLoadEnd(String page);
}
