/*
 * Loads remote images and installed-app icons as bitmaps for the ImageLoader base class.
 * createRequest rewrites a source url through getIconUrl and buildIconUrl into a sized
 * image-service url and wraps it in an HttpGet. fetchBitmap takes an HttpGet with its LoadRequest
 * and either downloads and decodes the image, with progress reported through ProgressInputStream
 * and optional corner rounding, or, for a non-http request url, loads an application icon. The
 * onPrepare, onProgress and onDone hooks toggle the optional loadingView and forward each event to
 * every ImageLoadListener in the listeners list.
 */
package com.netease.navigation.base.image;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.navigation.http.BitmapUtil;
import com.netease.navigation.http.HttpClientManager;
import com.netease.navigation.http.Logger;
import com.netease.navigation.http.NetworkUtils;
import com.netease.util.cache.CacheUtils;
import com.netease.util.cache.ImageLoader;
import com.netease.util.cache.LoadRequest;
import com.netease.util.cache.ProgressListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class RemoteImageLoader extends ImageLoader {
    /**
     * Set together by setRoundCorners; applied only to bitmaps downloaded over http, never to
     * application icons.
     */
    protected boolean roundEnabled = false;
    protected int cornerRadius = 0;

    public RemoteImageLoader(Context context, Bitmap placeholder) {
        super(context, placeholder);
    }

    public RemoteImageLoader(Context context, int width, int height) {
        super(context, width, height);
    }

    /**
     * Returns null for a null or empty url, otherwise an HttpGet for the url rewritten with this
     * loader's width and height, so the request never targets the source url directly.
     */
    @Override
    protected HttpGet createRequest(String url) {
        HttpGet req = null;
        if (url != null && !url.equals("")) {
            url = getIconUrl(context, url, width, height);
            req = new HttpGet(url);
        }
        return req;
    }

    /**
     * Returns the placeholder when get is null or aborted, or when the response has no content
     * stream. Whether to download is decided by req.url, the source url, while get carries the
     * rewritten one; a non-http req.url is passed to getApplicationIcon as a package name. Any
     * Exception or OutOfMemoryError on the download path, and a missing package, is swallowed, so
     * the result can be null.
     */
    @Override
    protected Bitmap fetchBitmap(ProgressListener progress, LoadRequest req, HttpGet get) {
        Bitmap bitmap = null;
        HttpEntity entity = null;

        if (get != null && !get.isAborted()) {
            if (CacheUtils.isHttpUrl(req.url)) {
                InputStream inputStream = null;
                try {
                    final BasicHttpParams params = new BasicHttpParams();
                    // Both the connect and the read timeout are 30 000 ms.
                    HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
                    HttpConnectionParams.setSoTimeout(params, 30 * 1000);
                    DefaultHttpClient httpClient = HttpClientManager.getHttpClient(params);
                    NetworkUtils.setProxy(httpClient, context);

                    HttpResponse response = httpClient.execute(get);
                    entity = response.getEntity();

                    inputStream = entity.getContent();
                    // Returning here still runs the finally block, so the entity is consumed.
                    if (inputStream == null) {
                        return placeholder;
                    }

                    // getContentLength is negative when the length is unknown; ProgressInputStream
                    // then estimates a total from the first chunk.
                    inputStream = new ProgressInputStream(inputStream, entity.getContentLength(),
                            progress);
                    bitmap = BitmapFactory.decodeStream(inputStream);

                    if (roundEnabled) {
                        bitmap = BitmapUtil.roundBitmap(bitmap, cornerRadius);
                    }

                } catch (OutOfMemoryError e) {
                } catch (Exception e) {
                } finally {
                    // Closes the stream before consumeContent so the entity's resources are
                    // released; this runs on success, on failure and on the early placeholder
                    // return.
                    try {
                        if (inputStream != null) inputStream.close();
                        if (entity != null) entity.consumeContent();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

            } else {
                try {
                    Drawable drawable = context.getPackageManager().getApplicationIcon(req.url);
                    bitmap = BitmapUtil.getDrawableBitmap(drawable);
                    bitmap = BitmapUtil.scaleBitmap(bitmap, width, height);
                } catch (PackageManager.NameNotFoundException e) { /* package doesn't exists */
                }
            }
        } else {
            bitmap = placeholder;
        }

        return bitmap;
    }

    public void setRoundCorners(boolean enabled, int radius) {
        this.roundEnabled = enabled;
        this.cornerRadius = radius;
    }

    private LinearLayout loadingView;
    private List listeners = new ArrayList();

    @Override
    protected void onPrepare(ImageView imageView) {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }

        // Callbacks must not add or remove listeners, because the ArrayList iterator is fail-fast
        // and would throw ConcurrentModificationException mid-loop.
        final List listeners = this.listeners;
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ImageLoadListener listener = (ImageLoadListener) iter.next();
            listener.onPrepare(imageView);
        }
    }

    @Override
    protected void onProgress(int progress, ImageView imageView) {
        final List listeners = this.listeners;
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ImageLoadListener listener = (ImageLoadListener) iter.next();
            listener.onProgress(progress, imageView);
        }
    }

    @Override
    protected void onDone(ImageView imageView, boolean loaded) {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        final List listeners = this.listeners;
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ImageLoadListener listener = (ImageLoadListener) iter.next();
            listener.onDone(imageView, loaded);
        }
    }

    /**
     * url must not be null, because buildIconUrl calls contains on it. randomHost is 1, 2 or 3,
     * since Math.random()*3+1 lies in [1, 4) and the cast truncates. Only the first of the img4,
     * img5 or img6 cache hosts found is swapped for that numbered host, at every occurrence.
     */
    public String getIconUrl(Context context, String url, int width, int height) {
        final int randomHost = (int) (Math.random() * 3 + 1);
        if (url != null) {
            if (url.contains("img4.cache.acmesoft.example")) {
                url = url.replace("img4.cache.acmesoft.example", "img" + randomHost + ".cache.acmesoft.example");
            } else if (url.contains("img5.cache.acmesoft.example")) {
                url = url.replace("img5.cache.acmesoft.example", "img" + randomHost + ".cache.acmesoft.example");
            } else if (url.contains("img6.cache.acmesoft.example")) {
                url = url.replace("img6.cache.acmesoft.example", "img" + randomHost + ".cache.acmesoft.example");
            }
        }

        url = buildIconUrl(context, url, width, height);
        Logger.info("getIconUrl:" + url);
        return url;
    }

    public String buildIconUrl(Context context, String url, int width, int height) {
        StringBuffer sb = new StringBuffer();
        sb.append("http://s.cimg.acmeportal.example/i/");

        if (url.contains("http://")) {
            sb.append(url.replace("http://", ""));
        } else {
            sb.append(url);
        }

        sb.append(".").append(width).append("x").append(height);

        /* 2G和3G网络、WAP条件下按照50%比例。 */
        if (!NetworkUtils.isWifi(context)) {
            sb.append(".50");
        }

        sb.append(".auto.jpg");

        return sb.toString();
    }

    /**
     * Ignores null and any listener already present by equals, so each listener is notified once
     * per event.
     */
    public void addListener(ImageLoadListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Removes the first equal entry; null is ignored.
     */
    public void removeListener(ImageLoadListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }
}
