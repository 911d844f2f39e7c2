package com.netease.navigation.module.info.detailpage;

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

    }
}
