/*
 * Writes one article's detail map to the object disk cache when run. The caller supplies the app,
 * the map and the document id, and hands the task off to be executed.
 */
package com.netease.navigation.module.info.detailpage;

import com.netease.navigation.APP;
import com.netease.util.cache.CacheConfig;
import com.netease.util.cache.CacheManager;
import com.netease.util.cache.CacheUtils;
import com.netease.util.cache.ObjectDiskCache;

import java.util.HashMap;

/**
 * 缓存Map实现类
 *
 */
final class CacheSaveRunnable implements Runnable
{
    /**
     * APP对象引用
     */
    final APP app;
    /**
     * 需要缓存的Map集合对象
     */
    final HashMap data;
    /**
     * 资讯ID,用于缓存关键字
     */
    final String docId;

    /**
     * 构造方法
     * @param app APP对象引用
     * @param data 需要缓存的Map集合
     * @param docId 资讯ID,用于缓存关键字
     */
    CacheSaveRunnable(final APP app, final HashMap data, final String docId)
    {
        this.app = app;
        this.data = data;
        this.docId = docId;
    }

    /**
     * 将Map集合写入对象缓存
     */
    public void run()
    {
        ObjectDiskCache objectDiskCache = CacheManager.getObjectCache(this.app, new CacheConfig());
        // When no object cache can be obtained, the map is dropped without an error and nothing is
        // stored.
        if (objectDiskCache == null)
        {
            return;
        }
        CacheHolder cache = new CacheHolder();
        cache.setCache(this.data);
        // The key is CacheUtils.hashKey(docId), the same key DetailCache.loadFromCache reads. The
        // map is wrapped in a CacheHolder because the reader casts to that type.
        objectDiskCache.putObject(CacheUtils.hashKey(this.docId), cache);
    }
}
