/*
 * Deletes the download records of a newly installed package off the broadcast thread, reaching the
 * content resolver through the receiver's app field.
 */
package com.netease.navigation.base.receiver;

import com.netease.navigation.module.download.DownloadDb;

class DownloadRecordCleanupThread extends Thread {
    final AppInstallReceiver receiver;
    final String packageName;

    DownloadRecordCleanupThread(AppInstallReceiver appInstallReceiver, String packageName) {
        super();
        receiver = appInstallReceiver;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        DownloadDb.deleteByPackage(receiver.app.getContentResolver(),
                                        packageName, false);
    }
}
