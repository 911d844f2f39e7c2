package com.netease.navigation.module.info.detailpage;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 读取缓存中某个资讯内容的异步类
 * 根据传入的资讯ID，从缓存查询返回详情Map集合，
 * 回调给NewsPageFragment
 *
 */
class MapLoadTask extends AsyncTask<Void, Void, Map>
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
	 * The application context is kept, so the task does not hold an Activity alive.
	 */
	private Context appContext;

	/**
     * 后台工作线程：从缓存读取资讯内容
     * @param params 任务所需参数
     * @return 异步任务执行完毕后的返回值
     */
    @Override
    protected Map doInBackground(final Void... params) {
        return this.loadMap();
    }

    /**
     * UI线程：将Map集合数据回调给NewsPageFragment
     * @param result 后台方法执行的返回值
     */
    @Override
    protected void onPostExecute(final Map result) {
        this.onMapLoaded(result);
    }

    /**
     * 构造方法
     * @param context 上下文
     * @param docId 资讯ID
     * @param fragment 外部NewsPageFragment对象引用
     */
	MapLoadTask(final Context context, final String docId, final NewsPageFragment fragment)
	{
		this.appContext = context.getApplicationContext();
		this.docId = docId;
		// A weak reference lets the fragment be collected before the cache read finishes.
		this.fragmentRef = new WeakReference(fragment);
	}

    /**
     * 根据资讯ID，从缓存中查询相应资讯的Map集合
     * @param params doInBackgroud方法中传入的参数
     * @return 查询到的Map集合
     */
    protected Map loadMap(final Void... params)
    {
        // Returns null when no cache is available, when there is no entry for docId, or when the
        // read fails.
        return DetailCache.loadFromCache(this.appContext, this.docId);
    }

    /**
     * 当Map加载完成之后，将数据回调给NewsPageFragment
     * @param result 查询到的Map集合
     */
    protected void onMapLoaded(final Map result)
    {
    	super.onPostExecute(result);
        // If the fragment is gone the map is dropped. Otherwise onDataLoaded receives it even when
        // it is null, so a cache miss is handled there.
        NewsPageFragment fragment = this.fragmentRef != null ? (NewsPageFragment)this.fragmentRef.get() : null;
        if (fragment != null)
        { // 可以通过NewsPageFragment对象引用，则将加载的数据回调给NewsPageFragment
            NewsPageFragment.dispatchNewsLoaded(fragment, result);
        }
    }
}
