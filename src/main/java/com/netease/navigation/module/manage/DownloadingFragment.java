/*
 * Lists active downloads from DownloadRecordQuery.getActiveDownloads and lets the user pause,
 * resume, queue, delete or install each row, or start or pause them all. Running downloads are the
 * FileDownloader entries in the app's getDownloadTasks() map, keyed by soft id and capped at
 * three. Requests over the cap go into getPendingQueue(). Each change is written with
 * updateDownloadRecord as a status plus a label. Most actions end with loadData(0), and each of
 * the five filtered broadcasts does the same, so the list and status bar are rebuilt from stored
 * records rather than edited in place. An empty result turns the failure view into an empty state
 * whose button opens RecommendMoreFragment.
 */
package com.netease.navigation.module.manage;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.navigation.R;
import com.netease.navigation.base.activity.BaseFragmentActivity;
import com.netease.navigation.base.fragment.ListViewFragment;
import com.netease.navigation.base.view.AlertDialogBuilder;
import com.netease.navigation.base.view.ToastHelper;
import com.netease.navigation.http.AppUtil;
import com.netease.navigation.http.BitmapUtil;
import com.netease.navigation.http.NavigationConfig;
import com.netease.navigation.http.NetworkUtils;
import com.netease.navigation.module.detail.AppDetailFragment;
import com.netease.navigation.module.download.DownloadRecordQuery;
import com.netease.navigation.module.download.DownloadStarter;
import com.netease.navigation.module.download.FileDownloader;
import com.netease.navigation.module.navigation.RecommendMoreFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadingFragment
extends ListViewFragment
implements AdapterView.OnItemLongClickListener {
    /**
     * The adapter's data list, refilled in place by onDataLoaded; startAll and pauseAll walk it by
     * index.
     */
    private ArrayList downloadingItems;

    @Override
    protected IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.netease.navigation.download.notify");
        intentFilter.addAction("com.netease.navigation.download.changed");
        intentFilter.addAction("com.netease.navigation.download.started");
        intentFilter.addAction("com.netease.navigation.action.packageadded");
        intentFilter.addAction("com.netease.navigation.action.packageremoved");
        return intentFilter;
    }

    @Override
    public void onInitView() {
        this.downloadingItems = new ArrayList();
        this.adapter = new DownloadListAdapter(this, this.downloadingItems, R.layout.downloading_list_item, new String[]{"icon_url", "name"}, new int[]{R.id.list_item_img, R.id.list_item_title}, this.imageLoader);
        this.innerListView.setAdapter(this.adapter);
        this.innerListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        this.innerListView.setOnItemLongClickListener(this);
    }

    @Override
    protected boolean hasPullRefresh() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.downloading_fragment_layout, viewGroup, false);
        this.initListView(view);
        this.onInitView();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        // The all button's listener is set here once the view exists; refreshStatus sets it again
        // whenever rows are present.
        super.onActivityCreated(bundle);
        ((Button)this.getView().findViewById(R.id.downloading_all_button)).setOnClickListener(this);
    }

    @Override
    public void onDataLoaded(int page, ArrayList results) {
        // Cleared first so both branches start from an empty list; a null or empty result leaves
        // it empty.
        this.downloadingItems.clear();
        Button refreshButton = (Button)this.listView.findViewById(R.id.refresh_btn);
        Button refresh2Button = (Button)this.listView.findViewById(R.id.refresh2_btn);
        // Null and empty results are handled alike. The failed view is reused as an empty state:
        // the normal refresh button is hidden, and refresh2_btn, wired to this fragment, opens
        // RecommendMoreFragment through onClick.
        if (results != null && results.size() > 0) {
            this.listView.showContent();
            this.downloadingItems.addAll(results);
            // The caller's list is emptied after copying, so the rows live only in
            // downloadingItems.
            results.clear();
        } else {
            this.listView.showFailed();
            refreshButton.setVisibility(View.GONE);
            ((TextView)this.listView.findViewById(R.id.load_failed_text)).setText(R.string.manage_downlaod_none_text);
            refresh2Button.setVisibility(View.VISIBLE);
            refresh2Button.setText(R.string.manage_downlaod_none_button2_text);
            refresh2Button.setTextColor(Color.WHITE);
            refresh2Button.setOnClickListener(this);
        }
        this.adapter.notifyDataSetChanged();
        this.refreshStatus();
    }

    @Override
    public ArrayList loadInBackground(int page) {
        return DownloadRecordQuery.getActiveDownloads(this.mActivity);
    }

    private void refreshStatus() {
        // The status text counts live downloader tasks, not list rows, so queued and paused rows
        // are not included. For example, 5 rows with 2 tasks running shows the count 2.
        int runningCount = this.getApp().getDownloadTasks().size();
        View view = this.getView();
        if (view != null) {
            TextView textView = (TextView)view.findViewById(R.id.downloading_status_text);
            Button button = (Button)view.findViewById(R.id.downloading_all_button);
            if (runningCount > 0) {
                textView.setText(this.getString(R.string.manage_downlaod_status_text, Integer.valueOf(runningCount)));
            } else {
                textView.setText(R.string.manage_downlaod_status_none_text);
            }
            if (this.downloadingItems != null && this.downloadingItems.size() > 0) {
                button.setEnabled(true);
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(this);
                // The label comes from a separate pending-downloads query: any pending row gives
                // the pause-all label, otherwise start-all. onClick picks its action by comparing
                // this label text, so the label is the button's only state.
                ArrayList pendingList = DownloadRecordQuery.getPendingDownloads(this.mActivity);
                if (pendingList != null && pendingList.size() > 0) {
                    button.setText(R.string.manage_downlaod_all_pause);
                } else {
                    button.setText(R.string.manage_downlaod_all_start);
                }
            } else {
                button.setEnabled(false);
                // INVISIBLE hides the button but keeps its layout space.
                button.setVisibility(View.INVISIBLE);
                textView.setText(R.string.manage_downlaod_status_none_text);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
        View button = view.findViewById(R.id.list_item_button);
        if (button != null) {
            this.confirmDelete(button);
        }
        // Returning true consumes the long press, including for rows with no list_item_button, so
        // no normal item click follows it.
        return true;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        HashMap item = (HashMap)adapterView.getItemAtPosition(position);
        Bundle bundle = new Bundle();
        String textContent = (String)item.get("text_content");
        if ("\u5b89\u88c5".equals(textContent)) {
            bundle.putString("button_text", textContent);
        } else {
            bundle.putString("button_text", "\u4e0b\u8f7d\u4e2d");
        }
        bundle.putString("ssch", item.get("package_name") == null ? "" : item.get("package_name").toString());
        bundle.putString("sn", (String)item.get("name"));
        bundle.putString("softid", (String)item.get("soft_id"));
        bundle.putParcelable("sicn", BitmapUtil.getImageViewBitmap((ImageView)view.findViewById(R.id.list_item_img)));
        // The bundle keys match DownloadedFragment.onItemClick, so AppDetailFragment receives the
        // same fields from either tab.
        BaseFragmentActivity.start(this.mActivity, AppDetailFragment.class.getName(), bundle);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.downloading_all_button: {
                String label = ((Button)view).getText().toString();
                // A case-insensitive match with the pause-all string chooses pauseAll; any other
                // label, including start-all, runs startAll.
                if (this.getString(R.string.manage_downlaod_all_pause).equalsIgnoreCase(label)) {
                    this.pauseAll();
                    break;
                }
                this.startAll();
                break;
            }
            case R.id.list_item_button: {
                String label = ((Button)view).getText().toString();
                if ("\u5b89\u88c5".equals(label)) {
                    this.installDownloading(view);
                    break;
                }
                if ("\u5220\u9664".equals(label)) {
                    this.confirmDelete(view);
                    break;
                }
                if ("\u6682\u505c".equals(label)) {
                    this.toggleDownload(view);
                    break;
                }
                if ("\u7ee7\u7eed".equals(label)) {
                    this.toggleDownload(view);
                    break;
                }
                if (!"\u4e0b\u8f7d".equals(label)) break;
                this.toggleDownload(view);
                break;
            }
            case R.id.refresh2_btn: {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.mActivity);
                Bundle bundle = new Bundle();
                // root_cateogory_id is read under that exact key, defaulting to -1 when absent;
                // lastpage and lastsid are passed as -1.
                bundle.putInt("fid", sharedPreferences.getInt("root_cateogory_id", -1));
                bundle.putInt("lastpage", -1);
                bundle.putInt("lastsid", -1);
                BaseFragmentActivity.start(this.mActivity, RecommendMoreFragment.class.getName(), bundle);
            }
        }
    }

    private void installDownloading(View view) {
        HashMap item = (HashMap)((Button)view).getTag();
        String status = (String)item.get("status");
        String saveFile = (String)item.get("save_file");
        String textContent = (String)item.get("text_content");
        String softId = (String)item.get("soft_id");
        if ("9".equals(status) && "\u5b89\u88c5".equals(textContent)) {
            AppUtil.installApk(this.mActivity, saveFile, softId);
        }
    }

    private void confirmDelete(View view) {
        // The row map is the button's tag. A long press passes the row's list_item_button, so both
        // paths find the same map. Confirming hands that map to CancelDownloadListener.
        HashMap item = (HashMap)view.getTag();
        String message = this.getString(R.string.delete_confirm, item.get("name"));
        new AlertDialogBuilder(this.mActivity).setMessage(message).setPositiveButton(R.string.button_positive, new CancelDownloadListener(this, item)).setNegativeButton(R.string.button_negative, null).show();
    }

    /**
     * Branches on the row status. "0" with a live downloader pauses it; "0" without one, or "1",
     * starts it, and a "0" row is queued instead when three are already running. "2" is either
     * queued or started again.
     */
    private void toggleDownload(View view) {
        Button button = (Button)view;
        HashMap item = (HashMap)button.getTag();
        String status = (String)item.get("status");
        String softId = (String)item.get("soft_id");
        if ("0".equals(status)) {
            // A "0" row counts as running only if the task map holds a downloader for its soft id.
            FileDownloader fileDownloader = (FileDownloader)this.mApp.getDownloadTasks().get(softId);
            if (fileDownloader == null) {
                // With the wifi-only preference on and no wifi connection, this returns before
                // loadData, so nothing changes and no reload happens.
                if (PreferenceManager.getDefaultSharedPreferences(this.mApp).getBoolean("without_wifi_download", false) && !NetworkUtils.isWifi(this.mApp)) {
                    ToastHelper.makeText(this.mApp, R.string.without_wifi_download_title, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (this.mApp.getDownloadTasks().size() >= 3) {
                    this.mApp.getPendingQueue().add(softId);
                    button.setText("\u4e0b\u8f7d");
                    DownloadRecordQuery.updateDownloadRecord(this.mApp, softId, null, "1", "\u5f00\u59cb");
                    Toast.makeText(this.mActivity, R.string.download_wait, Toast.LENGTH_SHORT).show();
                } else {
                    button.setText("\u6682\u505c");
                    DownloadRecordQuery.updateDownloadRecord(this.mApp, softId, null, "0", "\u6682\u505c");
                    // The soft id upgrade_softid, matched ignoring case, goes to
                    // DownloadStarter.checkUpgrade with the row's url, or an empty string if the
                    // url is missing, instead of to the download service.
                    if ("upgrade_softid".equalsIgnoreCase(softId)) {
                        String url = item.get("url") == null ? "" : (String)item.get("url");
                        DownloadStarter.checkUpgrade(this.mActivity, url);
                    } else {
                        DownloadStarter.startDownloadService(this.mActivity, softId, null);
                    }
                }
            } else {
                // Cancelling, recording and removing happen while holding the task map's lock, so
                // other code synchronized on the map cannot see this downloader cancelled but
                // still registered.
                synchronized (this.mApp.getDownloadTasks()) {
                    fileDownloader.cancel();
                    button.setText("\u7ee7\u7eed");
                    DownloadRecordQuery.updateDownloadRecord(this.mApp, softId, null, "1", "\u5f00\u59cb");
                    this.mApp.getDownloadTasks().remove(softId);
                    Button allButton = (Button)this.getView().findViewById(R.id.downloading_all_button);
                    // The wakeup broadcast is sent only when the all button is visible and
                    // currently shows the pause-all label.
                    if (allButton.isShown() && allButton.getText().toString().equalsIgnoreCase(this.getString(R.string.manage_downlaod_all_pause))) {
                        Intent intent = new Intent("com.netease.navigation.wakeup");
                        this.mActivity.sendBroadcast(intent);
                    }
                }
            }
        } else if ("1".equals(status)) {
            // For a "1" row the cap is checked before the wifi setting. At the cap only a toast is
            // shown, and the row is not added to the queue again.
            if (this.mApp.getDownloadTasks().size() >= 3) {
                Toast.makeText(this.mActivity, R.string.download_wait, Toast.LENGTH_SHORT).show();
            } else {
                if (PreferenceManager.getDefaultSharedPreferences(this.mApp).getBoolean("without_wifi_download", false) && !NetworkUtils.isWifi(this.mApp)) {
                    ToastHelper.makeText(this.mApp, R.string.without_wifi_download_title, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Removing the soft id from the pending queue keeps a row that has now started out
                // of the queue.
                this.mApp.getPendingQueue().remove(softId);
                button.setText("\u6682\u505c");
                DownloadRecordQuery.updateDownloadRecord(this.mApp, softId, null, "0", "\u6682\u505c");
                if ("upgrade_softid".equalsIgnoreCase(softId)) {
                    String url = item.get("url") == null ? "" : (String)item.get("url");
                    DownloadStarter.checkUpgrade(this.mActivity, url);
                } else {
                    DownloadStarter.startDownloadService(this.mActivity, softId, null);
                }
            }
        } else if ("2".equals(status)) {
            // A "2" row goes straight to the cap check; this branch has no wifi-only check.
            if (this.mApp.getDownloadTasks().size() >= 3) {
                this.mApp.getPendingQueue().add(softId);
                button.setText("\u4e0b\u8f7d");
                DownloadRecordQuery.updateDownloadRecord(this.mApp, softId, null, "1", "\u5f00\u59cb");
                Toast.makeText(this.mActivity, R.string.download_wait, Toast.LENGTH_SHORT).show();
            } else {
                // Only this branch also writes the new status into the row map; the reload that
                // follows replaces the map anyway.
                item.put("status", "0");
                button.setText("\u6682\u505c");
                DownloadRecordQuery.updateDownloadRecord(this.mApp, softId, null, "0", "\u6682\u505c");
                if ("upgrade_softid".equalsIgnoreCase(softId)) {
                    DownloadStarter.checkUpgrade(this.mActivity, item.get("url") == null ? "" : (String)item.get("url"));
                } else {
                    DownloadStarter.startDownloadService(this.mActivity, softId, null);
                }
            }
        } else if ("9".equals(status)) {
        }
        // Every path that reaches here reloads; only the wifi-only early returns skip it.
        this.loadData(0);
    }

    @Override
    public void onBroadcast(Intent intent) {
        this.loadData(0);
    }

    private void startAll() {
        // The network checks come first. With no network a long download_failed toast is shown;
        // with wifi-only on and no wifi the wifi toast is shown. Both return without reloading.
        if (!NetworkUtils.isNetworkAvailable(this.mActivity)) {
            ToastHelper.makeText(this.mActivity, R.string.download_failed, Toast.LENGTH_LONG).show();
            return;
        }
        if (PreferenceManager.getDefaultSharedPreferences(this.mApp).getBoolean("without_wifi_download", false) && !NetworkUtils.isWifi(this.mApp)) {
            ToastHelper.makeText(this.mApp, R.string.without_wifi_download_title, Toast.LENGTH_SHORT).show();
            return;
        }
        if (this.mApp.getPendingQueue() != null && this.mApp.getPendingQueue().size() >= 0) {
            // onlyWifi repeats the wifi-only check using mPreferences and the connection type
            // reported by NetworkUtils.
            boolean onlyWifi = this.mPreferences.getBoolean("without_wifi_download", false);
            if (NetworkUtils.getNetworkType(this.mActivity) == ConnectivityManager.TYPE_WIFI || !onlyWifi) {
                // running counts the downloads under way plus those started in this loop, capping
                // the total at three. For example, with 1 running, at most 2 more start.
                int running = this.mApp.getDownloadTasks().size();
                for (int i = 0; i < this.downloadingItems.size(); ++i) {
                    String softId = ((HashMap)this.downloadingItems.get(i)).get("soft_id") == null ? "" : (String)((HashMap)this.downloadingItems.get(i)).get("soft_id");
                    // Rows with an empty soft id, rows already running and every row once the cap
                    // is reached are skipped with continue, so the loop always walks the whole
                    // list.
                    if (TextUtils.isEmpty(softId)) continue;
                    if (running >= 3) continue;
                    if (this.mApp.getDownloadTasks().get(softId) != null) continue;
                    this.mApp.getPendingQueue().remove(softId);
                    DownloadRecordQuery.updateDownloadRecord(this.mApp, softId, null, "0", "\u6682\u505c");
                    if ("upgrade_softid".equalsIgnoreCase(softId)) {
                        String url = ((HashMap)this.downloadingItems.get(i)).get("url") == null ? "" : (String)((HashMap)this.downloadingItems.get(i)).get("url");
                        DownloadStarter.checkUpgrade(this.mActivity, url);
                    } else {
                        DownloadStarter.startDownloadService(this.mActivity, softId, null);
                    }
                    ++running;
                }
            }
        }
        this.loadData(0);
    }

    private void pauseAll() {
        for (int i = 0; i < this.downloadingItems.size(); ++i) {
            String softId = ((HashMap)this.downloadingItems.get(i)).get("soft_id") == null ? "" : (String)((HashMap)this.downloadingItems.get(i)).get("soft_id");
            if (TextUtils.isEmpty(softId)) continue;
            FileDownloader fileDownloader = (FileDownloader)this.mApp.getDownloadTasks().get(softId);
            if (fileDownloader == null) continue;
            synchronized (this.mApp.getDownloadTasks()) {
                fileDownloader.cancel();
                DownloadRecordQuery.updateDownloadRecord(this.mApp, softId, null, "1", "\u7ee7\u7eed");
                this.mApp.getDownloadTasks().remove(softId);
            }
        }
        // Emptying the map after the loop also removes entries whose soft ids are not in
        // downloadingItems.
        this.mApp.getDownloadTasks().clear();
        this.loadData(0);
        // The event is logged after the reload has been requested.
        NavigationConfig.logEvent(this.mActivity, "app_stopped", "app_stopped");
    }

}
