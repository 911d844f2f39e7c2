/*
 * Static helpers for the article detail page. They build the JavaScript call that shows one image,
 * test a URL's file suffix, and save and read the parsed detail map in the object disk cache under
 * a hash of the document id. saveToCache passes the write to CacheSaveRunnable through the
 * application object. loadFromCache reads the same key and applies attachMediaList before
 * returning the map.
 */
package com.netease.navigation.module.info.detailpage;

import android.content.Context;
import android.text.TextUtils;

import com.netease.navigation.APP;
import com.netease.navigation.module.info.detailpage.html.ImageBlock;
import com.netease.navigation.module.info.detailpage.html.PixelTracker;
import com.netease.util.cache.CacheConfig;
import com.netease.util.cache.CacheManager;
import com.netease.util.cache.CacheUtils;
import com.netease.util.cache.ObjectDiskCache;
import com.netease.util.image.BitmapCacheUtil;
import com.netease.util.json.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 资讯详情缓存及图片脚本工具类
 *
 */

public class DetailCache {

    /**
    * 生成图片显示的JavaScript脚本
    * @param position 图片序号
    * @param imagePath 图片资源地址
    * @return JavaScript脚本
    */
    public static String buildImageScript(final Context context, Boolean fullScreenShowImg, final int position, String imagePath, List mediaList)
    {
        // position must be a valid index into mediaList, or the lookup below throws.
        StringBuilder builder = new StringBuilder();
        // An empty path, or the name big_reload_img.png, goes into the script unchanged.
        if (!TextUtils.isEmpty(imagePath) && !"big_reload_img.png".equals(imagePath))
        {

            if (imagePath.startsWith("http://"))
            { // 若为网络资源，判断是否已有缓存图片，如没有则去掉_small后缀
                String cachedPath = BitmapCacheUtil.getExistingCachePath(context, imagePath); // 判断是否已缓存该图片
                // Example: an uncached remote path ending in a_small.jpg is rewritten to end in
                // a.jpg, while a cached image is replaced by its local cache path.
                imagePath = TextUtils.isEmpty(cachedPath) ? imagePath.replace("_small", "") : cachedPath;
            }
            else
            { // 本地资源：将imagePath转换为缓存地址
                // Any other path is hashed and mapped to the bitmap cache path for that hash.
                String hashedName = CacheUtils.hashKey(imagePath);
                imagePath = BitmapCacheUtil.getCachedPath(context, hashedName);
            }
        }

        // media中未提供pixel属性时，计算图片显示尺寸
        String mediaPixel = JsonUtil.getString((Map)mediaList.get(position), "pixel");
        // Without a pixel value, the size is computed from the image read at the resolved path and
        // the last argument is 1. With a pixel value, every argument after the path is 0.
        if (TextUtils.isEmpty(mediaPixel))
        {
            PixelTracker imageSize = ImageBlock.computeImageSize(context, BitmapCacheUtil.readImageSize(imagePath)); // 进行图片显示尺寸计算
            // 调用JavaScript函数setAddImgShowAndImgContent
            builder.append("javascript:setAddImgShowAndImgContent('").append(position).append("', '");
            builder.append(imagePath).append("', '").append(imageSize.displayWidth).append("', '")
                    .append(imageSize.displayHeight).append("', '").append(imageSize.borderImage).append("', '")
                    .append(imageSize.screenWidth).append("', '").append(imageSize.dimStyle).append("', '")
                    .append(1).append("');"); // bImageDataLoaded为true
        }
        else
        {
            // 调用JavaScript函数setAddImgShowAndImgContent
            builder.append("javascript:setAddImgShowAndImgContent('").append(position).append("', '");
            builder.append(imagePath).append("', '").append(0).append("', '")
                    .append(0).append("', '").append(0).append("', '")
                    .append(0).append("', '").append(0).append("', '")
                    .append(0).append("');");
        }
        return builder.toString();
    }

    public static boolean isImageUrl(String mediaUrl)
    {
        // The suffix test is case sensitive, so a name ending in .JPG returns false.
        return mediaUrl.endsWith(".jpg") || mediaUrl.endsWith(".gif") || mediaUrl.endsWith(".png")
				|| mediaUrl.endsWith(".jpeg");
    }

    /**
     * 缓存Map集合
     * 通过APP的post方法执行CacheSaveRunnable，将数据写入对象缓存，key为docId
     * @param context 上下文
     * @param data 详情数据解析成的Map集合数据
     * @param topicId 栏目ID
     * @param docId 资讯ID,用于缓存关键字
     * @param lastModify 最后修改时间
     */
    public static void saveToCache(final Context context, HashMap data, final String topicId, final String docId,
                               final String lastModify)
    {
        // A null or empty map is skipped, so nothing is posted.
        if (data != null && !data.isEmpty())
        {
            ((APP)context.getApplicationContext()).post(new CacheSaveRunnable((APP)context.getApplicationContext(),
                    data, docId));
        }
    }

    /**
     * 从缓存中读取Map集合
     * @param context 上下文
     * @param docId 资讯ID,用于缓存关键字
     * @return 查找到的HashMap集合
     */
    public static HashMap loadFromCache(final Context context, final String docId)
    {
        HashMap data = null;
        // A fresh default CacheConfig is used here, as in CacheSaveRunnable, so reads and writes
        // reach the same cache.
        ObjectDiskCache objectDiskCache = CacheManager.getObjectCache(context, new CacheConfig());
        if (objectDiskCache == null)
        {
            return null;
        }
        CacheHolder holder = null;
        try {
            // The cached object is cast to CacheHolder. A failed read or cast lands in the catch
            // and returns null, the same as a miss.
            holder = (CacheHolder)objectDiskCache.getObject(CacheUtils.hashKey(docId));
            if (holder != null)
            {
                data = holder.getCache();
                // attachMediaList is applied to every hit before it is returned.
                InfoDetailDataLoader.attachMediaList(data);
                return data;
            }
            else
            {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }
}
