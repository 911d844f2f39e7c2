/*
 * Acts as the process-wide Application object that owns download state shared across the app:
 * running downloaders by soft id, a pending queue, pending items, download records and a status
 * map loaded from DownloadDb. onCreate creates these collections, so it must finish before the
 * getters are used; the getters return the live collections, and callers change shared state
 * directly through them. A static HandlerThread gives one background looper, and post() queues
 * work onto it in order. onExit writes a launch flag, stops the download service when idle,
 * refreshes recommendations at most every twelve hours and closes caches.
 */
package com.netease.navigation;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Pair;

import com.netease.navigation.base.constant.types.DownloadRecord;
import com.netease.navigation.module.download.DownloadDb;
import com.netease.navigation.module.download.DownloadService;
import com.netease.navigation.module.download.FileDownloader;
import com.netease.navigation.module.navigation.AppListDao;
import com.netease.navigation.module.navigation.NavigationSync;
import com.netease.navigation.module.setting.ShareAccountDao;
import com.netease.util.cache.CacheManager;

import java.util.HashMap;
import java.util.Vector;

public class APP extends Application {
    /**
     * Started once in the static initializer when the class loads and never quit in this class, so
     * its looper serves the whole process.
     */
    private static final HandlerThread workerThread;
    private static final Handler workerHandler;
    private HashMap<String, FileDownloader> downloadTasks;
    private HashMap<String, String> infoMap;
    private boolean updateAvailable;
    private boolean notificationShown;
    private boolean checkedUpdate;
    private boolean downloading;
    /**
     * Keyed by soft id; installApk removes an entry when its apk file is gone.
     */
    private HashMap<String, Pair<Long, Long>> pendingItems;
    private Vector<String> pendingQueue;
    private HashMap<Integer, DownloadRecord> downloadRecords;
    private boolean loggedIn;
    private boolean userStatsUpdated;

    /**
     * Runnables run one at a time, in the order posted, on the worker thread rather than on the
     * caller's thread.
     */
    public void post(Runnable r) {
        workerHandler.post(r);
    }

    static {
        workerThread = new HandlerThread("MyApplication");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    public Vector<String> getPendingQueue() {
        return pendingQueue;
    }

    public synchronized HashMap<Integer, DownloadRecord> getDownloadRecords() {
        return downloadRecords;
    }

    public HashMap<String, Pair<Long, Long>> getPendingItems() {
        return pendingItems;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setUserStatsUpdated(boolean userStatsUpdated) {
        this.userStatsUpdated = userStatsUpdated;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    /**
     * Also writes the flag to the default preferences under last_have_newversion using commit,
     * which blocks until the write finishes.
     */
    public void setUpdateAvailable(boolean updateAvailable) {
        this.updateAvailable = updateAvailable;
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("last_have_newversion",updateAvailable).commit();
    }

    public void setCheckedUpdate(boolean checkedUpdate) {
        this.checkedUpdate = checkedUpdate;
    }

    public boolean isNotificationShown() {
        return notificationShown;
    }

    public void setNotificationShown(boolean notificationShown) {
        this.notificationShown = notificationShown;
    }

    /**
     * Synchronized on the APP instance, while putDownloadTask locks the downloadTasks map itself,
     * so these two methods do not exclude each other.
     */
    public synchronized boolean hasActiveDownloads() {
        int downloadingCount = downloadTasks.size();
        int pendingCount = pendingQueue.size();
        return downloadingCount > 0 || pendingCount > 0;
    }

    /**
     * 退出时调用：没有下载任务时停止下载服务，并同步推荐数据
     */
    public void onExit() {
        SharedPreferences config = PreferenceManager.getDefaultSharedPreferences(this);
        config.edit().putBoolean("launched", false).commit();
        if (!hasActiveDownloads()) {
            // The service stays running while any download or any pending queue entry remains.
            stopService(new Intent(this, DownloadService.class));
        }
        //同步推荐数据
        long currentTime = System.currentTimeMillis();
        // Defaulting to now means a missing timestamp gives a difference of zero: no sync runs,
        // but the equality check below stores now as the baseline.
        long lastUpdateTime = config.getLong("lastUpdateRecommendTime", currentTime);

        boolean successed = false;
        // Twelve hours in milliseconds is 1000 * 3600 * 12 = 43,200,000, which fits in int before
        // being widened for the long comparison.
        if (currentTime - lastUpdateTime > 1000 * 3600 * 12) {

            String fids = AppListDao.getFolderIds(this, true);
            // Runs on the calling thread, and its result decides whether the stored timestamp
            // moves forward.
            successed = NavigationSync.loadRecommendByFids(this, fids, true);
        }

        // A failed sync keeps the old timestamp, so the next exit tries again.
        if (successed || currentTime == lastUpdateTime) {
            config.edit().putLong("lastUpdateRecommendTime", currentTime).commit();
        }
        CacheManager.closeAll();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs while the download maps below are still null.
        initFirstLaunch();
        downloadTasks = new HashMap<String, FileDownloader>();
        pendingQueue = new Vector<String>();
        pendingItems = new HashMap<String, Pair<Long, Long>>();
        downloadRecords = new HashMap<Integer, DownloadRecord>();
        // Filled from DownloadDb during startup; installApk removes entries from it by soft id.
        infoMap = DownloadDb.getStatusMap(this);
    }
    private void initFirstLaunch(){
    	 SharedPreferences config = PreferenceManager.getDefaultSharedPreferences(this);
    	 // Defaults to true, so a device with no stored flag counts as a first launch; the flag is
    	 // cleared before the share accounts are initialized.
    	 boolean isFirstInit = config.getBoolean("isFirstLaunched", true) ;
    	 if(isFirstInit){
    		 config.edit().putBoolean("isFirstLaunched", false).commit();
    		 ShareAccountDao.initShareAccounts(this);
    	 }
    }
    public synchronized HashMap<String, FileDownloader> getDownloadTasks() {
        return downloadTasks;
    }

    /**
     * Any existing downloader under the same soft id is cancelled before it is replaced, so the
     * map holds at most one task per id.
     */
    public void putDownloadTask(String softId, FileDownloader task) {
        synchronized (downloadTasks) {
            FileDownloader existingTask = downloadTasks.get(softId);
            if (existingTask != null) {
                existingTask.cancel();
                downloadTasks.remove(softId);
            }
            downloadTasks.put(softId, task);
        }
    }

    public HashMap<String, String> getInfoMap() {
        return infoMap;
    }
}
