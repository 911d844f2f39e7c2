/*
 * Handles the download button of an app item and reports its download state. A click checks the
 * network, then uses the shared state held by APP to choose one path: install a finished download,
 * pause a running one, resume or queue a stopped one, or show a confirmation dialog. That state is
 * a map of soft id to a (downloaded, total) size pair, a map of running FileDownloader tasks and a
 * pending queue of soft ids. getDownloadStatus reads the same three structures to return a string
 * resource for display. cancelDownload clears the app from all of them and also removes its file,
 * database row, record and notification.
 */
package com.netease.navigation.module.navigation;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.navigation.APP;
import com.netease.navigation.R;
import com.netease.navigation.base.image.RemoteImageLoader;
import com.netease.navigation.base.view.AlertDialogBuilder;
import com.netease.navigation.base.view.ToastHelper;
import com.netease.navigation.http.AppUtil;
import com.netease.navigation.http.DataUtil;
import com.netease.navigation.http.FileUtil;
import com.netease.navigation.http.NetworkUtils;
import com.netease.navigation.module.download.DownloadDb;
import com.netease.navigation.module.download.DownloadStarter;
import com.netease.navigation.module.download.FileDownloader;

import java.util.HashMap;

public class AppDownloadHelper {
    public static void handleDownloadClickById(Context context, String softId, View view) {
        HashMap item = AppListDao.loadAppDetail(context, softId);
        handleDownloadClick(context, item, view);
    }

    /**
     * The view must contain a text child; the progress bar may be absent. The text view is written
     * to without a null check in both the pause and resume branches.
     */
    public static void handleDownloadClick(Context context, HashMap item, View view) {
        TextView textView = (TextView) view.findViewById(R.id.text);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);
        // Without a network every click only shows a toast, including a click on a finished
        // download that would otherwise install.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastHelper.makeText(context, R.string.recommend_data_failed).show();
        } else {
            String softId = (String) item.get("sid");
            APP app = (APP) context.getApplicationContext();
            // The pair holds (downloaded bytes, total bytes) as Longs. A null pair means this app
            // has no download progress, so the click falls through to the confirmation dialog.
            Pair downloadedInformation = app.getPendingItems().get(softId);
            if (downloadedInformation != null) {
                long downloadedSize = ((Long) downloadedInformation.first).longValue();
                long size = ((Long) downloadedInformation.second).longValue();
                // A downloaded size at or past the total means the download is complete, the same
                // check as getDownloadStatus.
                if (downloadedSize >= size) {
                    HashMap<String, Object> download = DownloadDb.getDownloadBySoftId(context.getContentResolver(), softId);
                    String savedFile = (String) download.get("save_file");
                    AppUtil.installApk(context, savedFile, softId);
                } else {
                    // A live task means the download is running, so this click pauses it. No task
                    // means it is paused or queued, so this click resumes it.
                    FileDownloader downloader = app.getDownloadTasks().get(softId);
                    if (downloader != null) {
                        // The cancel, status write and removal happen while holding the task map's
                        // lock, so they do not interleave with other blocks that lock the same
                        // map.
                        synchronized (app.getDownloadTasks()) {
                            textView.setText(R.string.download_pause);
                            downloader.cancel();
                            // Stores the size reached so far with status "1", the same status the
                            // queued branch below writes.
                            DownloadDb.updateDownloadStatus(
                                    app, softId, downloadedSize, "1", "\u7ee7\u7eed");
                            app.getDownloadTasks().remove(softId);
                            // The wakeup broadcast is sent only after the task has left the map,
                            // so the map holds one entry fewer when it goes out.
                            Intent intent = new Intent("com.netease.navigation.wakeup");
                            context.sendBroadcast(intent);
                        }
                    } else {
                        textView.setText(R.string.downloading);
                        if (progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        // This path keeps running tasks to three. With three or more active, the
                        // soft id is queued once (a duplicate is skipped) and marked "1"; below
                        // three it is marked "0" and started at once. Example: with A, B and C
                        // running, clicking D only queues D.
                        if (app.getDownloadTasks().size() >= 3) {
                            if (!app.getPendingQueue().contains(softId)) {
                                app.getPendingQueue().add(softId);
                            }
                            DownloadDb.updateDownloadStatus(app, softId, null, "1", "\u7ee7\u7eed");
                        } else {
                            DownloadDb.updateDownloadStatus(app, softId, null, "0", "\u6682\u505c");
                            DownloadStarter.startDownloadIfAllowed(context, item);
                        }
                    }
                }
            } else {
                showDownloadDialog(context, item, textView, progressBar);
            }
        }
    }

    /**
     * With the "without_wifi_download" preference on and no wifi connection, a toast is shown
     * instead of the dialog. textView and progressBar are handed to the confirm listener so the
     * row can update once the user confirms.
     */
    private static void showDownloadDialog(final Context context, final HashMap item, final TextView textView, final ProgressBar progressBar) {
        boolean withoutWifiDownload = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("without_wifi_download", false);
        if (withoutWifiDownload && !NetworkUtils.isWifi(context)) {
            ToastHelper.makeText(context, R.string.without_wifi_download_title, Toast.LENGTH_SHORT).show();
        } else {
            final AlertDialogBuilder dialog = new AlertDialogBuilder(context);
            View contentView = View.inflate(context, R.layout.dialog_download_layout, null);
            // Tapping the dialog body opens the app's detail page and closes the dialog.
            contentView.setOnClickListener(new DetailClickListener(context, item, dialog));

            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_icon);
            // The default icon is shown until the remote icon named by "sicn" has loaded.
            RemoteImageLoader loader = new RemoteImageLoader(context, bitmap);
            ImageView imageView = (ImageView) contentView.findViewById(R.id.image);
            loader.load((String) item.get("sicn"), imageView);

            ((TextView) contentView.findViewById(R.id.soft_name)).setText((String) item.get("sn"));
            ((TextView) contentView.findViewById(R.id.soft_size))
                    .setText(Formatter.formatFileSize(context, Integer.valueOf((String) item.get("ssz"))));
            ((TextView) contentView.findViewById(R.id.subject)).setText((String) item.get("rcmdrs"));
            ((RatingBar) contentView.findViewById(R.id.score))
                    .setRating(DataUtil.ratingStars((Integer) item.get("ssco")));

            // Only the positive button starts a download; the negative button gets no listener.
            dialog.setView(contentView)
                    .setPositiveButton(R.string.button_download, new DownloadConfirmListener(context, textView, progressBar, item))
                    .setNegativeButton(R.string.button_negative, null)
                    .show();
        }
    }

    /**
     * Returns a string resource id, or -1 when the app has neither a progress pair nor a queue
     * entry. With a pair: downloaded at or past total gives downloaded; no running task and not
     * queued gives paused; otherwise downloading. Example: pair (500, 1000), no task and not
     * queued returns download_pause.
     */
    public static int getDownloadStatus(Context context, String softId) {
        APP app = (APP) context.getApplicationContext();
        int result = -1;
        Pair downloadedInformation = app.getPendingItems().get(softId);
        if (downloadedInformation == null) {
            // A queued app that has no progress pair yet still reports downloading.
            if (app.getPendingQueue().contains(softId)) {
                result = R.string.downloading;
            }
        } else {
            long downloadedSize = (Long) downloadedInformation.first;
            long size = (Long) downloadedInformation.second;
            if (downloadedSize >= size) {
                return R.string.downloaded;
            }
            if (!app.getDownloadTasks().containsKey(softId) && !app.getPendingQueue().contains(softId)) {
                return R.string.download_pause;
            } else {
                return R.string.downloading;
            }
        }
        return result;
    }

    /**
     * Stops a running task with pause(), or removes the id from the queue when no task exists. The
     * progress pair is dropped in both cases.
     */
    public static void cancelDownload(Context context, String softId) {
        APP app = (APP) context.getApplicationContext();
        FileDownloader downloader = app.getDownloadTasks().get(softId);
        if (downloader != null) {
            downloader.pause();
            app.getDownloadTasks().remove(softId);
        } else {
            app.getPendingQueue().remove(softId);
        }
        app.getPendingItems().remove(softId);

        HashMap<String, Object> download = DownloadDb.getDownloadBySoftId(context.getContentResolver(), softId);
        String savedFile = (String) download.get("save_file");
        // The saved file name is appended directly to the APK directory path.
        FileUtil.deleteFile(FileUtil.getApkDir() + savedFile);

        // The row's auto_id is the key for the in-memory record map, the database row and the
        // notification id, so one value clears all three.
        int autoId = (Integer) download.get("auto_id");
        app.getDownloadRecords().remove(Integer.valueOf(autoId));

        DownloadDb.deleteByAutoId(context.getContentResolver(), autoId);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(autoId);
    }
}
