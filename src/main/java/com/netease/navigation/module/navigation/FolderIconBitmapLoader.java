/*
 * Loads grid icons whose URL is a comma-separated list of sources, each either an http URL or an
 * installed package name. A single source becomes one icon: it is downloaded, or it is the
 * package's icon with optional rounding. Several sources, at most four, are each resolved and then
 * merged into one bitmap by BitmapUtil.mergeBitmaps; http entries use the placeholder bitmap.
 * transform shrinks a single cacheable icon into the same inner frame.
 */
package com.netease.navigation.module.navigation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.netease.navigation.R;
import com.netease.navigation.base.image.RemoteImageLoader;
import com.netease.navigation.http.BitmapUtil;
import com.netease.util.cache.CacheUtils;
import com.netease.util.cache.LoadRequest;
import com.netease.util.cache.ProgressListener;

import org.apache.http.client.methods.HttpGet;

public class FolderIconBitmapLoader extends RemoteImageLoader {
    private int iconInnerSize;
    private int folderIconPadding;

    public FolderIconBitmapLoader(Context context, Bitmap defaultBitmap) {
        super(context, defaultBitmap);
        Resources res = context.getResources();
        // The inner size is the icon size minus the navigation folder padding.
        this.iconInnerSize = (int) res.getDimension(R.dimen.icon_size);
        this.iconInnerSize -= (int) res.getDimension(R.dimen.navigation_folder_padding);
        this.folderIconPadding = (int) res.getDimension(R.dimen.folder_icon_padding);
        setRoundCorners(true, (int) res.getDimension(R.dimen.icon_radius));
    }

    @Override
    protected HttpGet createRequest(String url) {
        // Only http URLs get a request object; package names and lists get null.
        if (CacheUtils.isHttpUrl(url)) {
            return super.createRequest(url);
        } else {
            return null;
        }
    }

    @Override
    protected Bitmap transform(LoadRequest request, Bitmap bitmap) {
        if (request.cacheable && bitmap != null) {
            return BitmapUtil.mergeBitmaps(iconInnerSize, iconInnerSize, 2, 0, bitmap);
        } else {
            return bitmap;
        }
    }

    @Override
    protected Bitmap fetchBitmap(ProgressListener listener, LoadRequest request, HttpGet httpGet) {
        //a single http icon is downloaded, package icons are rounded; several icons are merged with http ones as placeholder
        String[] iconValues = request.url.split(",");
        int count = Math.min(4, iconValues.length);
        Bitmap bmp = null;
        try {
            // With one source, only an http value goes through the inherited download.
            if (count == 1) {
                String value = iconValues[0];
                if (CacheUtils.isHttpUrl(value)) bmp = super.fetchBitmap(listener, request, httpGet);
                else {
                    bmp = BitmapUtil.getDrawableBitmap(context.getPackageManager().getApplicationIcon(value));
                    bmp = applyRounding(bmp);
                }
            } else {
                Bitmap[] bitmaps = new Bitmap[count];
                for (int i = 0; i < count; i++) {
                    String value = iconValues[i];
                    // Remote icons inside a multi-icon folder are not downloaded; the placeholder
                    // bitmap is used for them.
                    if (CacheUtils.isHttpUrl(value)) bitmaps[i] = placeholder;
                    else {
                        bitmaps[i] = BitmapUtil.getDrawableBitmap(context.getPackageManager().getApplicationIcon(value));
                        bitmaps[i] = applyRounding(bitmaps[i]);
                    }
                }
                bmp = BitmapUtil.mergeBitmaps(iconInnerSize, iconInnerSize, 2, folderIconPadding, bitmaps);
            }
        } catch (Exception e) {
        }
        // On any exception, such as an unknown package name, this returns whatever bmp held at
        // that point, or null if nothing was assigned.
        return bmp;
    }

    /**
     * Rounds the bitmap with the corner radius set in the constructor, but only when rounding is
     * enabled.
     */
    public Bitmap applyRounding(Bitmap bitmap) {
        if (roundEnabled) {
            return BitmapUtil.roundBitmap(bitmap, cornerRadius);
        } else {
            return bitmap;
        }
    }
}
