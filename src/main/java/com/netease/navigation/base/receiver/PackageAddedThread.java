/*
 * Adds or refreshes the installed package in the app list on a background thread. It then
 * broadcasts a packageadded action carrying the package and its resolved category, and calls
 * NavigationSync to report installs and update the app's info.
 */
package com.netease.navigation.base.receiver;

import android.content.Context;
import android.content.Intent;

import com.netease.navigation.module.navigation.AppListDao;
import com.netease.navigation.module.navigation.NavigationSync;

class PackageAddedThread extends Thread {
    final AppInstallReceiver receiver;
    final int categoryId;
    final Context context;
    final String packageName;
    final boolean replace;
    final String softId;

    PackageAddedThread(AppInstallReceiver appInstallReceiver, boolean replace, Context context, String packageName, int categoryId, String softId) {
        super();
        receiver = appInstallReceiver;
        this.replace = replace;
        this.context = context;
        this.packageName = packageName;
        this.categoryId = categoryId;
        this.softId = softId;
    }

    @Override
    public void run() {
        boolean known = false;
        // An upgrade, or an existing app_list row, means the row is updated rather than inserted.
        if (replace || AppListDao.hasApp(context, packageName)) {
            known = true;
        }

        int categoryId = -1;
        // The field is -1 when no download record supplied a category. In that case the local
        // categoryId, which shadows the field, comes from NavigationSync.
        if (this.categoryId == -1)
            categoryId=NavigationSync.getCategoryId(receiver.app, packageName);
        else
        	categoryId=this.categoryId;
        if (known) {
            AppListDao.updateInstalledApp(context, packageName,categoryId, replace);
        } else {
            AppListDao.insertApp(context, packageName,softId, categoryId,true);
        }
        Intent addIntent = new Intent("com.netease.navigation.action.packageadded");
        addIntent.putExtra("packagename", packageName);
        // Carries the resolved category, never the -1 that was passed in.
        addIntent.putExtra("fid", categoryId);
        context.sendBroadcast(addIntent);
        NavigationSync.reportInstalled(context);
        NavigationSync.updateAppInfo(packageName, context);

    }
}
