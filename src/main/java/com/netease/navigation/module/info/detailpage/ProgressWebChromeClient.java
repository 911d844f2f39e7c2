/*
 * Watches the WebView's loading progress. At 100 it switches the fragment's view state to
 * LoadingViewState and asks the page script to start loading images.
 */
package com.netease.navigation.module.info.detailpage;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.netease.navigation.module.browser.webview.WebViewUtil;

/**
 * 自定义WebChromeClient实现类，
 * 监测WebView的加载进度，当进度为100加载完成后
 * 将视图切换为LoadingViewState显示详情内容，并请求加载图片
 */
class ProgressWebChromeClient extends WebChromeClient
{
    final NewsPageFragment fragment;

    ProgressWebChromeClient(final NewsPageFragment fragment)
    {
        this.fragment = fragment;
    }

    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

        // Only exactly 100 triggers the switch; 99 or any lower value does nothing here.
        if (newProgress == 100)
        {
            // 在WebView中加载详情HTML内容完成
            this.fragment.viewState.showContent();

            // 切换视图状态，显示详情内容
            this.fragment.viewState = new LoadingViewState(this.fragment);
            // After the outgoing state's showContent has run, this shows the web view and hides
            // the progress and empty views.
            this.fragment.viewState.showState();

            // 调用JavaScript脚本requestImgLoading，参数为true
            if(this.fragment.webView != null){
                // The overlay is hidden before the page is asked to load its images.
                this.fragment.webView.setOverlayVisible(false);
                WebViewUtil.loadUrl(this.fragment.webView ,"javascript:requestImgLoading(true)");
            }
        }
    }
}
