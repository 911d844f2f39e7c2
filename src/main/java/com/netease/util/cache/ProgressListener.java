/*
 * Receives integer progress during a fetch; BitmapLoadTask passes it to its UI-thread progress
 * callback.
 */
package com.netease.util.cache;

public interface ProgressListener {
    public void reportProgress(int percent);
}
