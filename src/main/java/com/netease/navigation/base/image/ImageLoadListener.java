/*
 * Callbacks a RemoteImageLoader sends to each registered listener before, during and after an
 * image load.
 */
package com.netease.navigation.base.image;

import android.widget.ImageView;

public interface ImageLoadListener {

    void onPrepare(ImageView imageview);

    void onProgress(int progress, ImageView imageview);

    void onDone(ImageView imageview, boolean loaded);

}
