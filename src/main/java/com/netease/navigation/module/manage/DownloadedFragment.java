/*
 * Lists finished downloads, which DownloadRecordQuery.getFinishedDownloads reads in the background
 * and DownloadedAdapter displays. Each load replaces the whole list. A status line then shows the
 * row count, and the clear-all button is made clickable only when rows exist. Every
 * download-notify or package added/removed broadcast reloads from page 0. Tapping a row opens
 * AppDetailFragment with the row's name, soft id, package name and icon bitmap. The row button
 * installs the saved APK, and clear-all asks for confirmation before ClearAllListener removes
 * every row.
 */
package com.netease.navigation.module.manage;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.navigation.R;
import com.netease.navigation.base.activity.BaseFragmentActivity;
import com.netease.navigation.base.fragment.ListViewFragment;
import com.netease.navigation.base.view.AlertDialogBuilder;
import com.netease.navigation.http.AppUtil;
import com.netease.navigation.http.BitmapUtil;
import com.netease.navigation.http.NavigationConfig;
import com.netease.navigation.module.detail.AppDetailFragment;
import com.netease.navigation.module.download.DownloadRecordQuery;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadedFragment
extends ListViewFragment {
    /**
     * Shared as the adapter's data list and read by ClearAllListener, so it is cleared and
     * refilled in place rather than replaced.
     */
    ArrayList downloadedItems;

    @Override
    protected IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.netease.navigation.download.notify");
        intentFilter.addAction("com.netease.navigation.action.packageadded");
        intentFilter.addAction("com.netease.navigation.action.packageremoved");
        return intentFilter;
    }

    @Override
    public void onInitView() {
        this.downloadedItems = new ArrayList();
        // Only icon_url and name are bound by the base adapter; the other keys of each row map are
        // read by the adapter and the click handlers.
        this.adapter = new DownloadedAdapter(this, this.downloadedItems, R.layout.downloaded_list_item, new String[]{"icon_url", "name"}, new int[]{R.id.list_item_img, R.id.list_item_title}, this.imageLoader);
        this.innerListView.setAdapter(this.adapter);
        this.innerListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected boolean hasPullRefresh() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.downloaded_fragment_layout, viewGroup, false);
        // initListView runs before onInitView, which then configures innerListView and attaches
        // the adapter.
        this.initListView(view);
        this.onInitView();
        return view;
    }

    @Override
    public void onDataLoaded(int page, ArrayList results) {
        this.listView.showContent();
        this.downloadedItems.clear();
        this.downloadedItems.addAll(results);
        this.adapter.notifyDataSetChanged();
        // The caller's results list is emptied after its rows are copied, so the rows live only in
        // downloadedItems.
        results.clear();
        // Runs after notifyDataSetChanged so the count text matches the rows just loaded.
        this.updateStatus();
    }

    @Override
    public ArrayList loadInBackground(int page) {
        return DownloadRecordQuery.getFinishedDownloads(this.mActivity);
    }

    private void updateStatus() {
        View view = this.getView();
        // getView() is null before the view is created or after it is destroyed; then the status
        // update is skipped.
        if (view != null) {
            TextView textView = (TextView)view.findViewById(R.id.downloaded_status_text);
            Button button = (Button)view.findViewById(R.id.downloaded_all_button);
            // The fragment becomes the button's listener only when rows exist; with none, the
            // button is just made unclickable.
            if (this.downloadedItems.size() > 0) {
                button.setClickable(true);
                button.setOnClickListener(this);
            } else {
                button.setClickable(false);
            }
            textView.setText(this.getString(R.string.manage_downlaoded_uninstall_text, Integer.valueOf(this.downloadedItems.size())));
        }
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
        // A missing package name becomes an empty ssch, so the detail page always receives a value.
        bundle.putString("ssch", item.get("package_name") == null ? "" : item.get("package_name").toString());
        bundle.putString("sn", (String)item.get("name"));
        bundle.putString("softid", (String)item.get("soft_id"));
        // The icon comes from the bitmap already drawn in the row's image view, not from a fresh
        // load of icon_url.
        bundle.putParcelable("sicn", BitmapUtil.getImageViewBitmap((ImageView)view.findViewById(R.id.list_item_img)));
        BaseFragmentActivity.start(this.mActivity, AppDetailFragment.class.getName(), bundle);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.downloaded_all_button: {
                this.confirmClearAll();
                break;
            }
            case R.id.list_item_button: {
                String label = ((Button)view).getText().toString();
                if (!"\u5b89\u88c5".equals(label)) break;
                this.installDownloaded(view);
            }
        }
    }

    private void confirmClearAll() {
        new AlertDialogBuilder(this.mActivity).setMessage(this.getString(R.string.manage_downlaoded_clearall_msg)).setPositiveButton(R.string.button_positive, new ClearAllListener(this)).setNegativeButton(R.string.button_negative, null).show();
        // The event is logged when the dialog opens, whether or not the user confirms.
        NavigationConfig.logEvent(this.mActivity, "app_clean", "app_clean");
    }

    private void installDownloaded(View view) {
        NavigationConfig.logEvent(this.mActivity, "app_install", "app_install");
        HashMap item = (HashMap)((Button)view).getTag();
        String status = (String)item.get("status");
        String saveFile = (String)item.get("save_file");
        String textContent = (String)item.get("text_content");
        String softId = (String)item.get("soft_id");
        if ("9".equals(status) && "\u5b89\u88c5".equals(textContent)) {
            AppUtil.installApk(this.mActivity, saveFile, softId);
        }
    }

    @Override
    public void onBroadcast(Intent intent) {
        // Any of the three filtered actions reloads from page 0; the intent's contents are not
        // read.
        this.loadData(0);
    }

}
