package com.netease.navigation.module.info.detailpage;

import com.netease.navigation.module.browser.webview.WebViewUtil;

import java.util.HashMap;

/**
 * 持有加载到的资讯数据并在UI线程中执行的任务
 *
 */
class ShowDataRunnable implements Runnable
{
    /**
     * 外部NewsPageFragment对象引用
     */
    final NewsPageFragment fragment;
    /**
     * 加载到的资讯数据
     */
    CacheHolder data;

    /**
     * 构造方法，将外部NewsPageFragment和CacheHolder对象设置为内部属性
     * @param fragment	NewsPageFragment对象
     * @param data		CacheHolder对象
     */
    public ShowDataRunnable(final NewsPageFragment fragment, CacheHolder data)
    {
        // JsDataThread builds this on a worker thread and posts it, holding the loaded
        // CacheHolder.
        this.fragment = fragment;
        this.data = data;
    }

    public void run()
    {
        // The tail part becomes moreData, its media join the loader's list, and the page is asked
        // to fetch and insert it through getMoreBody.
        this.fragment.newsState.moreData = this.data.getCache() != null ? this.data.getCache() : new HashMap();
        if (this.fragment.newsBridge != null)
        {
            this.fragment.newsBridge.setMediaList(this.fragment.mergeMediaList(this.fragment.newsState.newsData, this.fragment.newsState.moreData));
        }
        WebViewUtil.loadUrl(this.fragment.webView, "javascript:showMore()");
    }
}
