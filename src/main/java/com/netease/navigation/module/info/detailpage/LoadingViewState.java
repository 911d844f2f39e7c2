package com.netease.navigation.module.info.detailpage;

import android.view.View;

/**
 * 加载完成后详情页面的视图类
 *
 */
class LoadingViewState implements ViewStateListener
{
    final NewsPageFragment fragment;

    LoadingViewState(final NewsPageFragment fragment)
    {
        this.fragment = fragment;
    }

    /**
     * 显示加载完成后详情页面视图
     * 
     * View可见属性说明：
     * VISIBLE		0	可见
     * INVISIBLE	4	组件不可见，但是组件在布局上仍然占有一片位置
     * GONE			8	组件不可见，不占用空间，按钮会消失，空间腾出来分给了其它组件
     */
    public void showState()
    {
        // showState and showContent produce the same result: WebView visible, progress and empty
        // views gone. Only the order of the calls differs.
        this.fragment.webView.setVisibility(View.VISIBLE); // 显示详情WebView
        this.fragment.progressContainer.setVisibility(View.GONE); // 隐藏加载进度条
        this.fragment.emptyView.setVisibility(View.GONE); // 隐藏空页面视图
    }

    /**
     * 显示详情WebView,隐藏加载进度条和空页面视图
     * View可见属性说明：
     * VISIBLE		0	可见
     * INVISIBLE	4	组件不可见，但是组件在布局上仍然占有一片位置
     * GONE			8	组件不可见，不占用空间，按钮会消失，空间腾出来分给了其它组件
     */
    public void showContent()
    {
        this.fragment.webView.setVisibility(View.VISIBLE); // 显示详情WebView
        this.fragment.emptyView.setVisibility(View.GONE); // 隐藏空页面视图
        this.fragment.progressContainer.setVisibility(View.GONE); // 隐藏加载进度条
    }
}
