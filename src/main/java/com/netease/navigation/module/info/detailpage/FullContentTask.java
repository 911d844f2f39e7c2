/*
 * Loads the full version of one article on a background thread and passes it to a NewsPageFragment
 * on the UI thread. It keeps the application context and a weak reference to the fragment.
 * doInBackground calls loadFullContent, which asks InfoDetailDataLoader.loadArticleDetail for the
 * "full" variant. onPostExecute calls onFullContentLoaded, which forwards the map through
 * NewsPageFragment.dispatchNewsReloaded unless the fragment is gone.
 */
package com.netease.navigation.module.info.detailpage;

import android.content.Context;
import android.os.AsyncTask;

import com.netease.navigation.http.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 查询资讯全文内容异步类
 * 根据传入的资讯ID，异步调用后台，获取全文详情内容
 *
 */
class FullContentTask extends AsyncTask<Void, Void, Map>
{
    /**
     * 资讯ID
     */
	private String docId;
	/**
     * 对外部NewsPageFragment的弱引用
     */
	private WeakReference fragmentRef;
	
	private Context appContext;

	/**
     * 后台工作线程：加载全文内容
     * @param params 任务所需参数
     * @return 异步任务执行完毕后的返回值
     */
    @Override
    protected Map doInBackground(final Void... params) {
        return this.loadFullContent();
    }

    /**
     * UI线程：将全文内容回调给NewsPageFragment
     * @param result 后台方法执行的返回值
     */
    @Override
    protected void onPostExecute(final Map result) {
        this.onFullContentLoaded(result);
    }

    /**
     * 构造方法
     * @param context 上下文
     * @param docId 资讯ID
     * @param fragment 外部NewsPageFragment对象引用
     */
	FullContentTask(final Context context, final String docId, final NewsPageFragment fragment)
	{
		this.appContext = context.getApplicationContext();
		this.docId = docId;
		this.fragmentRef = new WeakReference(fragment);
	}

    /**
     * 异步调用后台接口，获取全文详情内容，网络不可用时返回null
     * @param params doInBackgroud方法中传入的参数
     * @return map集合
     */
    protected Map loadFullContent(final Void... params)
    {
    	// With no network the result is null, and that null is still forwarded to the fragment.
    	if (!NetworkUtils.isNetworkAvailable(this.appContext))
    		return null;
        return InfoDetailDataLoader.loadArticleDetail(this.appContext, this.docId, "full");
    }

    /**
     * 当全文内容加载完成之后，将数据回调给NewsPageFragment
     * @param result 全文内容
     */
    protected void onFullContentLoaded(final Map result)
    {
    	super.onPostExecute(result);

        // If the reference is missing or the fragment has been collected, the result is dropped.
        NewsPageFragment fragment = this.fragmentRef != null ? (NewsPageFragment)this.fragmentRef.get() : null;
        if (fragment != null)
        { // 可以通过NewsPageFragment对象引用，则将加载的数据回调给NewsPageFragment
            NewsPageFragment.dispatchNewsReloaded(fragment, result);
        }
    }
}
