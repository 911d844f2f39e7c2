package com.netease.navigation.module.info.detailpage;

import android.view.View;

/**
 * 资讯详情页面的视图显示类，切换加载进度条和详情WebView
 *
 */
class ContentViewState implements ViewStateListener
{
    final NewsPageFragment fragment;

    ContentViewState(final NewsPageFragment fragment)
    {
        this.fragment = fragment;
    }

    /**
     * 显示加载进度条
     * 
     * View可见属性说明：
     * VISIBLE		0	可见
     * INVISIBLE	4	组件不可见，但是组件在布局上仍然占有一片位置
     * GONE			8	组件不可见，不占用空间，按钮会消失，空间腾出来分给了其它组件
     */
    public void showState()
    {
        // This is the loading state: only the progress container is visible.
        this.fragment.emptyView.setVisibility(View.GONE); // 隐藏空页面视图
        this.fragment.webView.setVisibility(View.GONE); // 隐藏详情WebView
        this.fragment.progressContainer.setVisibility(View.VISIBLE); // 显示加载进度条
    }

    /**
     * 显示详情WebView
     * View可见属性说明：
     * VISIBLE		0	可见
     * INVISIBLE	4	组件不可见，但是组件在布局上仍然占有一片位置
     * GONE			8	组件不可见，不占用空间，按钮会消失，空间腾出来分给了其它组件
     */
    public void showContent()
    {
        this.fragment.emptyView.setVisibility(View.GONE); // 隐藏空页面视图
        // Only the WebView is visible, with progress and empty views gone.
        this.fragment.webView.setVisibility(View.VISIBLE); // 显示详情WebView
        this.fragment.progressContainer.setVisibility(View.GONE); // 隐藏加载进度条
    }
}
