/*
 * Runnable posted by CancelDownloadListener that removes the cached download size for one soft id,
 * reaching the app object through the listener's fragment.
 */
package com.netease.navigation.module.manage;

import com.netease.navigation.module.download.DownloadSizeCache;

class RemoveFileTask
    implements Runnable
{
    final CancelDownloadListener cancelListener;

    final String softId;

    RemoveFileTask(CancelDownloadListener canceldownloadlistener, String softId)
    {
        cancelListener = canceldownloadlistener;
        this.softId = softId;
    }

    @Override
    public void run()
    {
        DownloadSizeCache.removeDownloadSize(cancelListener.downloadFragment.mApp, softId);
    }
}
