/*
 * Hosts the desktop grid of categories plus an overlay folder grid, both backed by AppGridAdapter
 * lists of HashMap items. These lists live in package-visible fields that the helper threads,
 * tasks and receivers read and write directly. LoadNavigationTask fills the main list, while
 * DownloadReceiver and PackageChangeReceiver patch the folder view when broadcasts arrive.
 * refreshData, refreshFolder and refreshRecent are the reload entry points, and onActivityCreated
 * must run before any of them because it builds the adapters they use. The package receiver
 * registered there is released in onDestroy.
 */
package com.netease.navigation.module.navigation;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.navigation.R;
import com.netease.navigation.base.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class DesktopFragment extends BaseFragment {

    /**
     * Registered through registerDownloadReceiver, whose unregister branch swallows the exception
     * thrown when it was never registered.
     */
    private BroadcastReceiver downloadReceiver = new DownloadReceiver(this);

    private BroadcastReceiver packageReceiver = new PackageChangeReceiver(this);
    /**
     * Last started load; refreshData checks its status so a second load is not started while this
     * one runs.
     */
    private LoadNavigationTask loadTask;
    /**
     * Main grid items are HashMaps keyed by strings such as fn for the category name and sicn for
     * its icon value.
     */
    ArrayList mainItems;
    AppGridAdapter mainAdapter;
    ArrayList folderItems;
    AppGridAdapter folderAdapter;

    MyFrameLayout frameLayout;

    /**
     * Package name of the last recent app that RecentIconsThread handled; the thread returns early
     * while the receiver's value still equals this.
     */
    String lastRecentName;

    /**
     * Cached show_recommend preference, compared in onStart to detect a change made while the
     * fragment was stopped.
     */
    private boolean showRecommend;

    /**
     * Whether the navigation data has been fetched; persisted as navigationInit and set by
     * LoadNavigationTask after a successful fetch.
     */
    boolean navigationInitialized;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        frameLayout = (MyFrameLayout) inflater.inflate(R.layout.fragment_navigation, null);
        return frameLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mainItems = new ArrayList();
        mainAdapter = new AppGridAdapter(mActivity, mainItems,
                R.layout.navigation_item, AppGridAdapter.DEFAULT_KEYS );
        frameLayout.setMainAdapter(mainAdapter);
		frameLayout.setFolderCallback(this);

        folderItems = new ArrayList();
        initFolderAdapter();

        // On first run no load starts here, so the main list stays empty until refreshData is
        // called.
        navigationInitialized = mPreferences.getBoolean("navigationInit", false);
        if (navigationInitialized) {
            loadTask = new LoadNavigationTask(this);
            loadTask.execute();
        }

        // Seeding with the current recent name makes the first refreshRecent return early instead
        // of reloading icons for an unchanged app.
        lastRecentName = RecentAppBroadcastReceiver.lastPackageName;
        registerDownloadReceiver(frameLayout.isFolderShown());
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.netease.navigation.action.packageadded");
        filter.addAction("com.netease.navigation.action.packageremoved");
        mActivity.registerReceiver(packageReceiver, filter);

        showRecommend = mPreferences.getBoolean("show_recommend", true);
    }

    @Override
    public void onStart() {
        super.onStart();

        boolean show = mPreferences.getBoolean("show_recommend", true);
        // XOR is true only when the stored value differs from the cached one; for example, cached
        // true and stored false triggers exactly one reload.
        if (showRecommend ^ show) {
            showRecommend = show;
            refreshData();
        }

        // The notification flag is consumed, reset to false, and forces one reload.
        if (mApp.isNotificationShown()) {
            mApp.setNotificationShown(false);
            refreshData();
        }

        if (folderAdapter != null) {
            folderAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshRecent();
    }

    public void refreshRecent() {
        RecentIconsThread thread = new RecentIconsThread(this);
        thread.start();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The category order is pushed through the adapter on every pause, and again before each
        // reload in refreshData.
        mainAdapter.updateCategoryOrder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // False unregisters the download receiver even if it was never registered; that path
        // ignores the resulting exception.
        registerDownloadReceiver(false);
        mActivity.unregisterReceiver(packageReceiver);
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only when an open folder was actually closed; false lets the caller
        // handle it.
        return this.closeFolder(true);
    }

    public boolean closeFolder(boolean animate) {
        if (frameLayout.isFolderShown()) {
            frameLayout.setFolderOpen(false, animate);
            return true;
        }
        return false;
    }

    public void refreshData() {
        // A reload request is dropped, not queued, while the previous load is RUNNING; a task that
        // is still PENDING does not block a new one.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        mainAdapter.updateCategoryOrder();
        loadTask = new LoadNavigationTask(this);
        loadTask.execute();
    }

    public void cleanupAndReload() {
        CleanupThread thread = new CleanupThread(this);
        thread.start();
    }

    public void registerDownloadReceiver(boolean register) {
        if (register) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.netease.navigation.download.notify");
            filter.addAction("com.netease.navigation.action.downloadfailed");
            filter.addAction("com.netease.navigation.download.changed");
            mActivity.registerReceiver(downloadReceiver, filter);
        } else {
            // Unregistering a receiver that is not registered throws, so the exception is
            // swallowed to make repeated false calls harmless.
            try {
                mActivity.unregisterReceiver(downloadReceiver);
            } catch (Exception e) {
            }
        }
    }

    public void refreshFolder() {
        if (folderAdapter != null) {
            // Reloads the open folder's apps by the frame layout's current category id, passing
            // false where FolderLoader passes true.
            folderAdapter.setData(AppListDao.loadFolderApps(mActivity, frameLayout.folderCategoryId, false));
            folderAdapter.notifyDataSetChanged();
        }
    }

    public void initFolderAdapter() {
        folderAdapter = new AppGridAdapter(mActivity, folderItems,
                R.layout.folder_navigation_item, new String[] { "sn", "sicn",
                        "sid", "install" }, new int[] { R.id.text, R.id.image,
                        R.id.progress, R.id.no_install_mask });
        folderAdapter.setViewBinder(new ItemStateBinder(this));
        frameLayout.setFolderAdapter(folderAdapter);
    }

    public boolean isFolderShown() {
        return frameLayout.isFolderShown();
    }

    public void removeNecessaryEntry() {
        // Requires a non-empty main list; the last item is removed only when the
        // necessary-category label ends with its fn name, and the adapter is notified either way.
        String name = (String) ((HashMap)mainItems.get(mainItems.size() - 1)).get("fn");
        if (mActivity.getString(R.string.navigation_necessary).endsWith(name)) {
            mainItems.remove(mainItems.size() - 1);
        }
        mainAdapter.notifyDataSetChanged();
    }

    public boolean isFolderNameFocused() {
        return frameLayout.folderNameEdit.isFocused();
    }

    public void saveFolder() {
        frameLayout.saveFolderName();
    }

    public void saveOrder() {
        // Saves the order of whichever grid is visible: the folder when shown, otherwise the main
        // grid.
        if (isFolderShown()) {
            folderAdapter.saveOrder();
        } else {
            mainAdapter.saveOrder();
        }
    }

}
