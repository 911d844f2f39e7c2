/*
 * Handles the two buttons of an update-list row, reading the row's data map from the button tag.
 * The update button acts on the stored download status. Status "1" starts the queued item, and
 * status "9" installs or disables depending on the button label. Otherwise a running task is
 * cancelled, or a new download is queued or started, subject to the limit of three tasks and the
 * wifi preference. The ignore button puts the app version on the ignore list through
 * ManageListAdapter. It refuses while status is "0" or "1", and for status "9" it first deletes
 * the file, record, notification and cached state.
 */
package com.netease.navigation.module.manage;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.netease.navigation.R;
import com.netease.navigation.base.view.ToastHelper;
import com.netease.navigation.http.AppUtil;
import com.netease.navigation.http.FileUtil;
import com.netease.navigation.http.NavigationConfig;
import com.netease.navigation.http.NetworkUtils;
import com.netease.navigation.module.download.DownloadDb;
import com.netease.navigation.module.download.DownloadSizeCache;
import com.netease.navigation.module.download.DownloadStarter;
import com.netease.navigation.module.download.FileDownloader;
import com.netease.navigation.module.navigation.AppListDao;

import java.util.HashMap;

class ManageItemClickListener implements android.view.View.OnClickListener {

    /**
     * Gives access to the owning fragment's activity and application, whose task map, pending
     * queue and download records this listener changes.
     */
    final ManageListAdapter adapter;

    ManageItemClickListener(ManageListAdapter pAdapter) {
        this.adapter = pAdapter;
    }

    @Override
    public void onClick(View theView) {
        switch (theView.getId()) {
            case R.id.manage_list_item_button: {
                NavigationConfig.logEvent(adapter.owner.mActivity, "app_update", "app_update");

                Button currentButton = (Button) theView;
                HashMap data = (HashMap) theView.getTag();
                String softId = (String) data.get("sid");

                // Check the current download status
                HashMap download = DownloadDb.getDownloadBySoftId(adapter.owner.mApp.getContentResolver(), softId);

                // With no stored record the status counts as "0", so the code below looks for a
                // task or starts a new download.
                String status = "0";
                if (download != null) {
                    status = (String) download.get("status");
                }
                // This block handles only statuses other than empty, "0" and "2", and each of them
                // ends the click here; any such status other than "1" and "9" does nothing.
                if (!TextUtils.isEmpty(status) && !"0".equals(status) && !"2".equals(status)) {
                    if ("1".equals(status)) {
                        // "1" is what a queued download is given below, so this takes it off the
                        // waiting list, stores "0" and starts it.
                        adapter.owner.mApp.getPendingQueue().remove(softId);
                        currentButton.setText("暂停");
                        DownloadDb.updateDownloadStatus(adapter.owner.mApp, softId, null, "0", "暂停");
                        DownloadStarter.startDownloadService(adapter.owner.mActivity, softId, null);
                    } else if ("2".equals(status)) {
                        currentButton.setText("暂停");
                        DownloadDb.updateDownloadStatus(adapter.owner.mApp, softId, null, "0", "暂停");
                    } else if ("9".equals(status)) {
                        // For status "9" the button's current label chooses the action. "安装"
                        // installs the file stored under "save_file", or an empty path when none
                        // is stored; any other label turns the button off.
                        String buttonText = ((Button) theView).getText().toString();
                        if ("安装".equals(buttonText)) {
                            String path = (download.get("save_file") == null ? ""
                                    : (String) download.get("save_file"));
                            AppUtil.installApk(adapter.owner.getActivity(), path, softId);
                        } else {
                            currentButton.setBackgroundDrawable(null);
                            currentButton.setEnabled(false);
                        }
                    }
                    break;
                }

                // Reached for empty, "0" and "2" statuses. A task in the download task map means a
                // download is running, so this click cancels it instead of starting one.
                FileDownloader task = (FileDownloader) adapter.owner.mApp.getDownloadTasks().get(softId);
                // remove this task, and also cancel it
                if (task != null) {
                    // Cancelling, storing status "0" and removing the task from the map all happen
                    // under the map's lock, so other code locking the map never sees the cancelled
                    // task still in it. The wakeup broadcast follows the removal.
                    synchronized (adapter.owner.mApp.getDownloadTasks()) {
                        task.cancel();

                        final String pausedStr = "继续";
                        final String pausedStr2 = "开始";
                        currentButton.setText(pausedStr);
                        // The button shows "继续" while the stored label is "开始".
                        DownloadDb.updateDownloadStatus(adapter.owner.mApp, softId, null, "0", pausedStr2);
                        adapter.owner.mApp.getDownloadTasks().remove(softId);
                        Intent wakeIntent = new Intent("com.netease.navigation.wakeup");
                        adapter.owner.mActivity.sendBroadcast(wakeIntent);

                        break;
                    }
                }

                // only download over wifi when the preference asks for it
                if (PreferenceManager.getDefaultSharedPreferences(adapter.owner.mApp).getBoolean(
                        "without_wifi_download", false)
                        && !NetworkUtils.isWifi(adapter.owner.mApp)) {
                    ToastHelper.makeText(adapter.owner.mApp,
                            R.string.without_wifi_download_title, Toast.LENGTH_SHORT)
                            .show();
                    break;
                }

                // No running task: start a new download
                String name = (!data.containsKey("sn") ? "" : (String) data
                        .get("sn"));

                String downloadUrl = (!data.containsKey("sdlu") ? "" : (String) data
                        .get("sdlu"));

                String scheme = (!data.containsKey("ssch") ? "" : (String) data
                        .get("ssch"));
                String size = (!data.containsKey("ssz") ? "0" : (String) data
                        .get("ssz"));


                // The fid is looked up by scheme and stays -1 when the map is null or lacks that
                // scheme.
                HashMap schFidMap = AppListDao.loadSchemaFidMap(adapter.owner.mActivity, scheme);
                int fid = -1;
                if (schFidMap != null && schFidMap.containsKey(scheme)) {
                    fid = ((Integer) schFidMap.get(scheme));
                }

                // too many running downloads: queue this one
                if (adapter.owner.mApp.getDownloadTasks().size() >= 3) {
                    adapter.owner.mApp.getPendingQueue().add(softId);
                    final String pausedStr = "继续";
                    DownloadDb.updateDownloadStatus(adapter.owner.mApp, softId, null, "1", pausedStr);

                    ToastHelper.makeText(adapter.owner.mActivity, R.string.download_wait, Toast.LENGTH_SHORT)
                            .show();
                    break;
                }
                final String pausedStr = "暂停";
                // Status "0" with the label "暂停" is stored before the service starts.
                DownloadDb.updateDownloadStatus(adapter.owner.mApp, softId, null, "0", pausedStr);


                String fpkgSchema = !data.containsKey("ssch") ? "" : (String) data
                        .get("ssch");
                // Builds the map handed to the download service from the row data: id, name, url,
                // scheme, size, "svscd" (empty when missing) and the fid found above.
                HashMap itemData = new HashMap();
                itemData.put("sid", softId);
                itemData.put("sn", name);
                itemData.put("sdlu", downloadUrl);
                itemData.put("ssch", fpkgSchema);
                itemData.put("ssz", size);
                itemData.put("svscd", (!data.containsKey("svscd") ? ""
                        : data.get("svscd")));

                itemData.put("fid", fid);

                DownloadStarter.startDownloadService(adapter.owner.mActivity, softId, itemData);
            }
            break;
            case R.id.manage_list_item_ignore_button: {
                // The ignore button reads the same row data, turning null values into empty
                // strings and a missing "svscd" into -1. A present "svscd" must be numeric text
                // for Long.valueOf.
                HashMap data = (HashMap) theView.getTag();
                String name = (data.get("sn") == null ? "" : (String) data
                        .get("sn"));
                String softId = (data.get("sid") == null ? "" : (String) data
                        .get("sid"));
                String sch = (data.get("ssch") == null ? "" : (String) data
                        .get("ssch"));
                Long vsCode = (data.get("svscd") == null ? -1 : Long.valueOf((String) data
                        .get("svscd")));

                // An empty soft id leaves the list unchanged.
                if (!TextUtils.isEmpty(softId)) {
                    HashMap download = DownloadDb.getDownloadBySoftId(adapter.owner.mApp.getContentResolver(), softId);
                    if (download != null) {

                        String status = (String) download.get("status");

                        // A null or "2" status ignores the item. "0" and "1", the states stored
                        // when a download starts or is queued, are refused with a toast. "9" also
                        // removes the download, and any other status does nothing.
                        if (status == null || status.equalsIgnoreCase("2")) {
                            adapter.removeDownloadItem(name, sch, vsCode);
                        } else if (status.equalsIgnoreCase("0") || status.equalsIgnoreCase("1")) {
                            ToastHelper.makeText(adapter.owner.mActivity,
                                    R.string.update_ignore_downloading, Toast.LENGTH_LONG)
                                    .show();
                        } else if (status.equalsIgnoreCase("9")) {
                            adapter.removeDownloadItem(name, sch, vsCode);

                            // The cleanup removes the download from the pending queue, the size
                            // cache, the disk, the in-memory records keyed by auto_id, the
                            // database and the info map.
                            String downloadingSoftId = (String) download.get("soft_id");
                            int autoId = (Integer) download.get("auto_id");
                            adapter.owner.mApp.getPendingQueue().remove(downloadingSoftId);
                            DownloadSizeCache.removeDownloadSize(adapter.owner.mApp, downloadingSoftId);
                            // delete the downloaded file
                            FileUtil.deleteApk((String) download.get("save_file"));
                            adapter.owner.mApp.getDownloadRecords().remove(Integer.valueOf(autoId));
                            DownloadDb.deleteByAutoId(adapter.owner.mApp.getContentResolver(), autoId);
                            adapter.owner.mApp.getInfoMap().remove(downloadingSoftId);
                            // delete the notification
                            NotificationManager nm = (NotificationManager) adapter.owner.mActivity
                                    .getSystemService(Context.NOTIFICATION_SERVICE);
                            // The record's auto_id serves as the notification id.
                            nm.cancel(autoId);

                            // send the download changed broadcast with the soft id
                            Intent broadIntent = new Intent("com.netease.navigation.download.changed");
                            // The broadcast tells listeners for download changes that this soft id
                            // was cancelled.
                            broadIntent.putExtra("cancel", true);
                            broadIntent.putExtra("msoftid", downloadingSoftId);
                            adapter.owner.mActivity.sendBroadcast(broadIntent);
                        }
                    } else {
                        // No record means nothing to clean up, so the item is only ignored.
                        adapter.removeDownloadItem(name, sch, vsCode);
                    }
                }
            }
            break;

        }
    }
}
