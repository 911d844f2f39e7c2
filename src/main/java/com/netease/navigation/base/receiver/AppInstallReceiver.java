/*
 * Reacts to package-added and package-removed broadcasts by updating the download records, the app
 * list, the in-memory download state and the pending-update list, then asking the update notifier
 * to refresh. Part of the database work runs on helper threads that read the app field set here,
 * so onReceive must assign it before starting them. Removing any package other than this one is
 * rebroadcast as a packageremoved action.
 */
package com.netease.navigation.base.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.netease.navigation.APP;
import com.netease.navigation.http.AppUpdateManager;
import com.netease.navigation.module.download.DownloadDb;
import com.netease.navigation.module.navigation.AppListDao;
import com.netease.navigation.module.setting.UpdateNotifier;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Keeps the app list, the download records and the pending updates in sync
 * when packages are installed or removed.
 */
public class AppInstallReceiver extends BroadcastReceiver {

    /**
     * Assigned on every broadcast. The helper threads read it after they start, so it is set
     * before any of them is created.
     */
    APP app = null;

    /**
     * Fetched once, then reused for later broadcasts this instance receives.
     */
    private NotificationManager notificationManager = null;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        app = (APP) context.getApplicationContext();
        PackageManager packageManager = context.getPackageManager();

        String dataString = intent.getDataString();
        if (notificationManager == null) {
            notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (dataString == null) {
            return;
        }
        // The data arrives as a package URI, so package:com.example.game becomes com.example.game.
        String packageName = dataString.replace("package:","");
        // True when this add or remove is one half of an upgrade to an already installed package.
        boolean replace = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {

            HashMap<String,Object> map = DownloadDb.getIdInfoByPackage(app.
                    getContentResolver(), packageName);
            // -1 means no download record was found, which leaves PackageAddedThread to look up
            // the category itself.
            int fid = -1;
            String softId = null;
            if (map != null) {
                //delete record in download table
                new DownloadRecordCleanupThread(this,packageName).start();
                //delete from app's download item list
                softId = (String)map.get("soft_id");
                app.getInfoMap().remove(softId);
                app.getPendingItems().remove(softId);
                int autoId = (Integer)map.get("auto_id");
                // Cancels the notification whose id is the record's auto_id.
                notificationManager.cancel(autoId);
                fid = (Integer)map.get("fid");
            }

            new PackageAddedThread(this,replace,context,packageName,fid,softId).start();

            if (!packageName.equals("com.netease.navigation")) {
                try {
                    if (AppUpdateManager.pendingUpdates != null && AppUpdateManager.pendingUpdates.size() > 0) {
                        Iterator<HashMap<String,Object>> iterator = AppUpdateManager.pendingUpdates.iterator();
                        while (iterator.hasNext()) {
                            HashMap<String,Object> update = iterator.next();
                            if (update.get("ssch").equals(packageName)) {
                                Long installedCode=Long.valueOf(packageManager.getPackageInfo(packageName, 0).versionCode);
                                Long pendingCode=Long.valueOf(update.get("svscd").toString());
                                // Drops the pending update once the installed versionCode has
                                // caught up. With svscd 12, an installed 12 or 13 removes the
                                // entry, while 11 keeps it. Only the first entry for the package
                                // is examined.
                                if (pendingCode<=installedCode) {
                                    AppUpdateManager.pendingUpdates.remove(update);
                                }
                                break;
                            }
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // If the package's info cannot be read, the error is logged and the pending
                    // list is left as it is.
                    e.printStackTrace();
                }
            }
            UpdateNotifier.notifyIfEnabled(context);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            // A replacing removal is followed by an add broadcast, so the app stays listed and
            // gets updated there instead.
            if (!replace) {
                // Delete the app from the app list
            	 AppListDao.deleteBySchema(context, packageName);
                new PackageRemovedThread(this,context).start();
            }
            if (!packageName.equals("com.netease.navigation")) {
                // Lets other components of this app react to the removal.
                Intent removeIntent = new Intent("com.netease.navigation.action.packageremoved");
                removeIntent.putExtra("packagename", packageName);
                context.sendBroadcast(removeIntent);
                if (AppUpdateManager.pendingUpdates != null && AppUpdateManager.pendingUpdates.size() > 0) {
                    Iterator<HashMap<String,Object>> iterator = AppUpdateManager.pendingUpdates.iterator();
                    while (iterator.hasNext()) {
                        HashMap<String,Object> update = iterator.next();
                        if (update.get("ssch").equals(packageName)) {
                            // Stops at the first entry for the package, so any further entries for
                            // it stay.
                            AppUpdateManager.pendingUpdates.remove(update);
                            break;
                        }
                    }
                }
            }
            // During an upgrade, the add broadcast that follows does the notifying, so it is
            // skipped here.
            if (!replace) {
                UpdateNotifier.notifyIfEnabled(context);
            }
        }
    }
}
