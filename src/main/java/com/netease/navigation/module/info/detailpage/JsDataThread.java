package com.netease.navigation.module.info.detailpage;

import java.util.HashMap;

/**
 * JsInterface内部构造的线程类，用于加载资讯tail内容
 *
 */
class JsDataThread extends Thread
{
	/**
	 * JavaScriptInterface内部类对象引用，
	 * 调用JavaScriptInterface内部类所包含的外部类NewsPageFragment对象的方法
	 */
    final NewsPageFragment.JavaScriptInterface jsInterface;

    /**
     * 构造方法
     * @param jsInterface JavaScriptInterface内部类对象引用
     */
    JsDataThread(final NewsPageFragment.JavaScriptInterface jsInterface)
    {
        this.jsInterface = jsInterface;
    }

    /**
     * 子线程执行：加载资讯内容并投递到UI线程
     */
    public void run()
    {
        // This runs off the UI thread. Only the finished holder is handed to the UI thread.
        CacheHolder holder = new CacheHolder(); // 缓存实现类，存取资讯内容的Map集合
        // This requests the "tail" part of the article. The data is wrapped and posted even when
        // it is null.
        HashMap data = InfoDetailDataLoader.loadArticleDetail(this.jsInterface.fragment.appContext,
                this.jsInterface.fragment.newsState.docId, "tail"); // 根据资讯ID获取Map
        holder.setCache(data); // 将Map放入CacheHolder
        ShowDataRunnable task = new ShowDataRunnable(this.jsInterface.fragment, holder);
        // post hands the task to the UI thread through the fragment's handler.
        this.jsInterface.fragment.handler.post(task); // 将ShowDataRunnable添加到UI线程中执行
    }
}
