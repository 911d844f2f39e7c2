/*
 * Switches the detail page to its failed state. showState hides the progress container and the web
 * view, shows the empty view and raises a load-failed toast. showContent shows the web view and
 * hides the other two.
 */
package com.netease.navigation.module.info.detailpage;

import android.view.View;

import com.netease.navigation.R;
import com.netease.navigation.base.view.ToastHelper;

/**
 * 加载失败提示状态类，
 * 隐藏加载进度条和详情WebView，显示加载失败视图
 *
 */
class ErrorViewState implements ViewStateListener
{
    final NewsPageFragment fragment;

    ErrorViewState(final NewsPageFragment fragment)
    {
        this.fragment = fragment;
    }

    /**
     * 显示加载失败视图
     */
    public void showState()
    {
        this.fragment.progressContainer.setVisibility(View.GONE); // 隐藏加载进度条
        this.fragment.webView.setVisibility(View.GONE); // 隐藏详情WebView
        this.fragment.emptyView.setVisibility(View.VISIBLE); // 显示空页面视图
        // The toast is raised on every showState call, so each switch into this state shows it
        // once.
        ToastHelper.makeText(this.fragment.mActivity, R.string.recommend_data_failed).show(); // 显示加载失败提示
    }

    /**
     * 隐藏加载进度条，显示详情WebView
     */
    public void showContent()
    {
        this.fragment.progressContainer.setVisibility(View.GONE); // 隐藏加载进度条
        this.fragment.webView.setVisibility(View.VISIBLE); // 显示详情WebView
        this.fragment.emptyView.setVisibility(View.GONE); // 隐藏空页面视图
    }
}
