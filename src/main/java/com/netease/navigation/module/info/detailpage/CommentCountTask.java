/*
 * Fetches the comment count for one document on a background thread and hands it to a
 * NewsPageFragment on the UI thread. The constructor keeps the application context and a weak
 * reference to the fragment. doInBackground delegates to queryCount, and onPostExecute delegates
 * to onCountLoaded. onCountLoaded forwards the value through NewsPageFragment.dispatchCommentCount
 * only while the fragment is still reachable.
 */
package com.netease.navigation.module.info.detailpage;

import android.content.Context;
import android.os.AsyncTask;

import com.netease.navigation.http.NetworkUtils;

import java.lang.ref.WeakReference;

/**
 * 查询评论数异步类
 * 根据传入的资讯ID查询评论数，返回给NewsPageFragment
 *
 */
class CommentCountTask extends AsyncTask<Void,Void,Integer>
{
    /**
     * 资讯ID
     */
	private String docId;
	/**
     * 对外部NewsPageFragment的弱引用
     */
	private WeakReference fragmentRef;
	
	/**
	 * The application context is kept instead of the passed context, so a running query does not
	 * keep an Activity alive.
	 */
	private Context appContext;

	/**
     * 后台工作线程：查询评论数
     * @param params 任务所需参数
     * @return 评论数
     */
    @Override
    protected Integer doInBackground(final Void... params)
    {
        return this.queryCount();
    }

    /**
     * UI线程：将评论数回调给NewsPageFragment
     * @param result 后台方法执行的返回值
     */
    @Override
    protected void onPostExecute(final Integer result)
    {
        this.onCountLoaded(result);
    }

    /**
     * 构造方法
     * @param context 上下文
     * @param docId 资讯ID
     * @param fragment 外部NewsPageFragment对象引用
     */
	CommentCountTask(final Context context, final String docId, final NewsPageFragment fragment)
	{
		this.appContext = context.getApplicationContext();
		this.docId = docId;
		this.fragmentRef = new WeakReference(fragment);
	}

    /**
     * 查询评论数量，网络不可用时返回0
     * @param params doInBackgroud方法中传入的参数
     * @return 评论数量
     */
    protected Integer queryCount(final Void... params)
    {
    	// With no network the task reports 0 without calling the loader, so the fragment receives
    	// 0 here as it would for a document with no comments.
    	if (!NetworkUtils.isNetworkAvailable(this.appContext))
    		return 0;
        return InfoDetailDataLoader.getCommentCount(this.appContext, this.docId);
    }

    /**
     * 评论数查询完成之后，回调给NewsPageFragment
     * @param result 评论数
     */
    protected void onCountLoaded(final Integer result)
    {
        super.onPostExecute(result);
        NewsPageFragment fragment = this.fragmentRef != null ? (NewsPageFragment)this.fragmentRef.get() : null;
        if (fragment != null)
        { // 可以通过NewsPageFragment对象引用，则将加载的数据回调给NewsPageFragment
            NewsPageFragment.dispatchCommentCount(fragment, result);
        }
    }
}
