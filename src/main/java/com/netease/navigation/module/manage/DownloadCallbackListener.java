/*
 * Relays batch-download callbacks to the update screen: once downloads are prepared, it posts an
 * AddToDownloadToast to the fragment's activity UI thread, and failures are ignored.
 */
package com.netease.navigation.module.manage;

import com.netease.navigation.module.download.DownloadStateListener;

class DownloadCallbackListener implements DownloadStateListener {
    final UpdateManageFragment fragment;
    DownloadCallbackListener(UpdateManageFragment updatemanagefragment)
    {
        fragment = updatemanagefragment;
    }

    @Override
    public void onFailed()
    {
    }

    @Override
    public void onPrepared()
    {
        fragment.mActivity.runOnUiThread(new AddToDownloadToast(this));
    }
}
