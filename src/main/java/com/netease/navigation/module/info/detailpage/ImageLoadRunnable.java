package com.netease.navigation.module.info.detailpage;

/**
 * 点击图片查看
 *
 */
class ImageLoadRunnable implements Runnable
{
	/**
	 * JavaScriptInterface内部类，由Javascript脚本调用到JavaScriptInterface类处理相关事件
	 * 例如：点击图片查看事件
	 */
    final NewsPageFragment.JavaScriptInterface javaScriptInterface;
    /**
     * 图片Index
     */
    final int position;

    /**
     * 构造方法
     * @param javaScriptInterface JavaScriptInterface内部类对象引用
     * @param position 图片Index
     */
    ImageLoadRunnable(final NewsPageFragment.JavaScriptInterface javaScriptInterface, final int position)
    {
        this.javaScriptInterface = javaScriptInterface;
        // position is an index into the fragment's image list.
        this.position = position;
    }

    /**
     * 点击图片查看
     */
    public void run()
    {
        // newsData and moreData are read when run executes, not at construction, so the current
        // news state is used.
        this.javaScriptInterface.fragment.openGallery(this.position, this.javaScriptInterface.fragment.newsState.newsData, this.javaScriptInterface.fragment.newsState.moreData);
    }
}
