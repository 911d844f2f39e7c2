/*
 * Runs NavigationSync.reportInstalled on a background thread after a non-replacing removal, so the
 * broadcast handler does not wait for it.
 */
package com.netease.navigation.base.receiver;

import android.content.Context;

import com.netease.navigation.module.navigation.NavigationSync;

class PackageRemovedThread extends Thread {
    final AppInstallReceiver receiver;
    final Context context;

    PackageRemovedThread(AppInstallReceiver appInstallReceiver, Context context) {
        super();
        receiver = appInstallReceiver;
        this.context = context;
    }

    @Override
    public void run() {
        NavigationSync.reportInstalled(context);
    }
}
