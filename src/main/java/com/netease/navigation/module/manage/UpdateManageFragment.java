/*
 * Shows the app updates that are not ignored and drives their downloads. loadData clears the list
 * and starts a load through the base fragment. onDataLoaded adds version and size text to each
 * entry, appends it and sets the title count. bindItemView styles each row's button from the
 * download status. onBroadcast keeps rows and button states in step with package installs, package
 * removals and download progress. The overflow menu opens the ignore list or queues every
 * downloadable update on a MultiDownloadThread, and the action-bar animation shows whether
 * downloads are running.
 */
package com.netease.navigation.module.manage;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.navigation.APP;
import com.netease.navigation.R;
import com.netease.navigation.base.activity.BaseFragmentActivity;
import com.netease.navigation.base.constant.ApiParamKeys;
import com.netease.navigation.base.fragment.ActionBarListFragment;
import com.netease.navigation.base.fragment.ItemLongClickListener;
import com.netease.navigation.base.view.ToastHelper;
import com.netease.navigation.module.download.DownloadDb;
import com.netease.navigation.module.download.DownloadUiHelper;
import com.netease.navigation.module.download.MultiDownloadThread;
import com.netease.navigation.module.navigation.AppListDao;
import com.netease.navigation.http.AppUpdateManager;
import com.netease.navigation.http.DataUtil;
import com.netease.navigation.http.NavigationConfig;
import com.netease.navigation.http.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class UpdateManageFragment extends ActionBarListFragment {

    /**
     * This list is shared with the adapter, so every change must be followed by
     * adapter.notifyDataSetChanged to reach the screen.
     */
    ArrayList updateList;
    /**
     * Stays null until onActivityCreated runs, which is why updateAnimation and onDestroy check it
     * first.
     */
    AnimationDrawable animationDrawable;
    private ImageView animationView;
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title starts with a zero count; onDataLoaded replaces it with the real list size.
        actionBarHelper.setTitle(mActivity.getResources().getStringArray(R.array.others_title_array)[0]+"(0)");
        animationView = new ImageView(mActivity);
        actionBarHelper.addActionView(R.id.update_to_downloadmanage, animationView);
        animationView.setImageResource(R.drawable.update_to_download_anim);
        // The drawable is kept so UpdateAnimationRunnable can start and stop the same frame
        // animation.
        animationDrawable=(AnimationDrawable)animationView.getDrawable();
        // onActionClick maps the overflow entries by index: 0 opens the ignore list and 1 updates
        // all apps.
        actionBarHelper.addOverflowAction(R.id.update_actions, mActivity.getResources().getStringArray(R.array.update_action_array) );
    }
    
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Stops the frame loop so it does not keep running once the fragment is gone.
        if(animationDrawable!=null && animationDrawable.isRunning()){
            animationDrawable.stop();
        }
    }
    private void updateAnimation(){
        if(animationDrawable!=null && animationView!=null){
            // Posting queues the start or stop check on the view's UI thread, so callers do not
            // touch the drawable directly.
            animationView.post(new UpdateAnimationRunnable(this));
        }
    }
    
    /**
     * 初始化界面
     */
    @Override
    protected void onInitView(){
        // The list is created before the adapter so the fragment and the adapter share one list
        // instance.
        updateList = new ArrayList();
        // Both button views are bound under the key managebutton; bindItemView receives that value
        // as data and handles each button by its view ID.
        adapter = new ManageListAdapter(this, mActivity, updateList, R.layout.update_manage_list_item, 
                new String[]{"sicn", "sn", "update_item_version", "update_item_size", 
                        "managebutton", "managebutton"}, 
                new int[]{R.id.manage_list_item_img, R.id.manage_list_item_title, R.id.manage_list_item_version, 
                R.id.manage_list_item_size, R.id.manage_list_item_button, R.id.manage_list_item_ignore_button}, 
                imageLoader);
        adapter.setViewBinder(new ItemLongClickListener(this));
        innerListView.setAdapter(adapter);
        innerListView.setOnItemClickListener(new UpdateItemClickListener(this));
        // The divider is transparent, so the rows show no visible divider.
        innerListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onDataLoaded(int sign, ArrayList list){
        super.onDataLoaded(sign, list);
        // Each entry gains display strings: installedvs 1.2 and svs 1.3 give "1.2 -> 1.3", and the
        // size text is the localized prefix followed by shsz.
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                HashMap appInfo = (HashMap) list.get(i);
                appInfo.put("update_item_version", appInfo.get("installedvs") + " -> " + appInfo.get("svs"));
                appInfo.put("update_item_size", mActivity.getString(R.string.apk_update_manage_size) + appInfo.get("shsz"));
                updateList.add(appInfo);
            }
            listView.showContent();
            adapter.notifyDataSetChanged();
        } else {
            // An empty or null result reuses the failed view as an empty state, with both refresh
            // buttons hidden and the text set to no_updates.
            listView.showFailed();
            listView.findViewById(R.id.refresh_btn).setVisibility(View.GONE);
            listView.findViewById(R.id.refresh2_btn).setVisibility(View.GONE);
            ((TextView) listView.findViewById(R.id.load_failed_text)).setText(R.string.no_updates);
        }
        // The count comes from updateList after appending, so three updates give the title
        // followed by "(3)".
        actionBarHelper.setTitle(mActivity.getResources().getStringArray(R.array.others_title_array)[0] +"(" + updateList.size() + ")");
        updateAnimation();
    }
    
    @Override
    protected boolean hasPullRefresh() {
        // Pull-to-refresh is off; the list reloads only through loadData, for example after
        // returning from the download or ignore screens.
        return false;
    }
    
    @Override
    public ArrayList loadInBackground(int sign){
        return AppUpdateManager.getNotIgnoredUpdates();
    }
    
    @Override
    public boolean bindItemView(View view, Object data) {
        // Returns true for the two button IDs it binds itself and false for every other view.
        if(view.getId() == R.id.manage_list_item_button){
            HashMap appInfo = (HashMap) data;
            int versionCode;
            String softId = "";
            String schema = "";

            try {
                if (!appInfo.containsKey("sid"))
                    softId = "";
                else
                    softId = (String) appInfo.get("sid");
                if (!appInfo.containsKey("ssch"))
                    schema = "";
                else
                    schema = (String) appInfo.get("ssch");
                String versionText;
                // A missing svscd defaults to "1" and a blank one becomes "-1"; any parse or cast
                // failure in this block falls back to version code 1.
                if (!appInfo.containsKey("svscd"))
                    versionText = "1";
                else
                    versionText = (String) appInfo.get("svscd");
                if ("".equals(versionText.trim())) {
                    versionText = "-1";
                }
                versionCode = (int) AppUpdateManager.parseVersionCode(versionText);
            } catch (Exception e) {
                e.printStackTrace();
                versionCode = 1;
            }
            // The download status for each soft id comes from the application's shared info map,
            // and an id with no entry gives a null status.
            HashMap infoMap = ((APP)mActivity.getApplicationContext()).getInfoMap();
            String status = (String) infoMap.get(softId);
            Button button = (Button)view;
            // The status text decides the look of the button: 更新, 下载 and 安装 leave it enabled with
            // white text on the update background.
            String downloadButtonText = DownloadUiHelper.getDownloadStatusText(mActivity,
                    status, schema, versionCode);
            button.setText(downloadButtonText);
            if (downloadButtonText.equals("更新")) {
                button.setBackgroundResource(R.drawable.update_manage_button_bg);
                button.setTextColor(mActivity.getResources().getColor(R.color.white));                // 白色
                button.setEnabled(true);
            } else if (downloadButtonText.equals("下载")) {
                button.setBackgroundResource(R.drawable.update_manage_button_bg);
                button.setEnabled(true);
                button.setTextColor(Color.WHITE);
            } else if (downloadButtonText.equals("安装")) {                             // 安装包已下载到本地，但是未安装
                button.setBackgroundResource(R.drawable.update_manage_button_bg);
                button.setEnabled(true);
                button.setTextColor(Color.WHITE);
            } else {
                button.setBackgroundResource(R.drawable.search_hot_bg_normal);
                // Any other status text greys the button, disables it and relabels it 下载中.
                button.setTextColor(0xff808080);                                // 灰色
                button.setEnabled(false);
                button.setText("下载中");
            }
            // The tag holds the row map, so the data for the row travels with the button view.
            button.setTag(appInfo);
            return true;
        }else if(view.getId() == R.id.manage_list_item_ignore_button){
            // The ignore button is tagged with the bound value too, so the row data travels with
            // that button as well.
            view.setTag(data);
            return true;
        }
        return false;
    }
    
    /**
     * 加载数据
     */
    @Override
    public void loadData(int sign){
        // Clearing first stops a reload from adding duplicates, because onDataLoaded only appends.
        updateList.clear();
        listView.showLoading();
        super.loadData(sign);
    }
    
    @Override
    public void onActionClick(int actionId, int index){
        switch(actionId)
        {
        case R.id.update_to_downloadmanage:
            // Request codes 0 and 1 both trigger a reload in onActivityResult, whatever the result
            // code.
            BaseFragmentActivity.startForResult(this, DownloadTabFragment.class.getName(), null, 0);
            break;
        case R.id.update_actions:
            switch (index) {
            case 0:
                BaseFragmentActivity.startForResult(this, UpdateIgnoreFragment.class.getName(), null, 1);
                break;
            case 1:
                updateAll();
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            case 0:
            case 1:
                loadData(0);
                break;
        }
    }
    private void updateAll() {
        NavigationConfig.logEvent(mActivity, "all_app_update", "all_app_update");
        // Without a network, it shows download_failed and queues nothing.
        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            ToastHelper.makeText(mActivity, R.string.download_failed, Toast.LENGTH_LONG).show();
        } else {
            ArrayList updates = AppUpdateManager.getNotIgnoredUpdates();
            // A null result shows no_updates, while an empty list still starts a thread with an
            // empty download list.
            if (updates == null) {
                ToastHelper.makeText(mActivity, R.string.no_updates, Toast.LENGTH_SHORT).show();
            } else {
                boolean withoutWifiDownload = mPreferences.getBoolean("without_wifi_download",false);
                // On a network other than Wi-Fi with without_wifi_download set, it returns
                // silently, with no toast and no queued download.
                if (NetworkUtils.getNetworkType(mActivity) != ConnectivityManager.TYPE_WIFI && withoutWifiDownload){
                    return;
                }
                ArrayList downloadList = new ArrayList();
                // The map is loaded once with a null schema and looked up by schema for each app
                // below; an app with no entry gets a null fid.
                HashMap fidMap = AppListDao.loadSchemaFidMap(mActivity, null);
                for (Iterator iterator = updates.iterator(); iterator.hasNext();) {
                    HashMap updateInfo = (HashMap) iterator.next();
                    // Each download entry is a fresh map holding sid, sn, sdlu, ssch, ssz, svscd
                    // and fid, with missing values replaced by empty strings or "-1".
                    HashMap appInfo = new HashMap();
                    String softId = "";
                    String schema = "";
                    // An app with no svscd is given "-1", which is passed to parseVersionCode
                    // below.
                    String versionCode = "-1";
                    if (!updateInfo.containsKey("sid")) {
                        softId = "";
                    } else {
                        softId = (String) updateInfo.get("sid");
                    }
                    if (!updateInfo.containsKey("ssch")) {
                        schema = "";

                    } else {
                        schema = (String) updateInfo.get("ssch");
                    }
                    if (!updateInfo.containsKey("svscd")) {
                        versionCode = "-1";

                    } else {
                        versionCode = (String) updateInfo.get("svscd");
                    }
                    appInfo.put("sid", softId);
                    if (!updateInfo.containsKey("sn")) {
                        appInfo.put("sn", "");
                    } else {
                        appInfo.put("sn", updateInfo.get("sn"));
                    }
                    if (!updateInfo.containsKey("sdlu")) {
                        appInfo.put("sdlu", "");
                    } else {
                        appInfo.put("sdlu", updateInfo.get("sdlu"));
                    }
                    appInfo.put("ssch", schema);
                    if (!updateInfo.containsKey("ssz")) {
                        appInfo.put("ssz", "");
                    } else {
                        appInfo.put("ssz", updateInfo.get("ssz"));
                    }
                    appInfo.put("svscd", versionCode);
                    appInfo.put("fid", fidMap.get(schema));
                    HashMap infoMap = mApp.getInfoMap();
                    String status = (String)infoMap.get(softId);
                    String applyDownloadStatus = DownloadUiHelper.getDownloadStatusText(mActivity, status, schema, (int) AppUpdateManager.parseVersionCode(versionCode));
                    // Only apps whose status text is 下载 or 更新 are queued, compared without regard
                    // to case, so apps already downloading or ready to install are skipped.
                    if (applyDownloadStatus != null && (applyDownloadStatus.equalsIgnoreCase("下载") || applyDownloadStatus.equalsIgnoreCase("更新"))) {
                        downloadList.add(appInfo);
                    }
                }

                // The queued apps download on a MultiDownloadThread, and DownloadCallbackListener
                // shows a toast on the UI thread once they are prepared.
                MultiDownloadThread downloadThread = new MultiDownloadThread(downloadList,mActivity);
                downloadThread.setCallback(new DownloadCallbackListener(this));
                downloadThread.start();
            }
        }
    }
    
    @Override
    public void onBroadcast(Intent intent) {
        // Package add and remove broadcasts edit updateList directly, while download broadcasts
        // refresh the button state of matching entries.
        if (intent.getAction().equals("com.netease.navigation.action.packageremoved")
                || intent.getAction().equals("com.netease.navigation.action.packageadded")) {

            Bundle bundle = intent.getExtras();
            String sch = bundle.getString("packagename");
            if (sch != null) {
                // Strips the "package:" prefix, so "package:com.example.app" becomes
                // "com.example.app"; a null or empty result is ignored.
                sch = sch.replace("package:", "");
            }
            if (TextUtils.isEmpty(sch)) {
                return;
            }
            if (intent.getAction().equals("com.netease.navigation.action.packageremoved")) {
                int count = updateList.size();
                // Stops after the first row whose ssch matches, which also keeps the loop from
                // reading past the shortened list.
                for (int i=0; i<count; i++) {
                    if (sch.equals(((HashMap) updateList.get(i)).get("ssch"))) {
                        updateList.remove(i);
                        break;
                    }
                }
            } else if (intent.getAction().equals(
                    "com.netease.navigation.action.packageadded")) {
                HashMap appInfo = AppUpdateManager.getAppInfoByPackage(
                        mActivity, sch);
                if (appInfo != null) {
                    // A new row is built from the installed package's info under the same keys the
                    // list rows use.
                    HashMap item = new HashMap();
                    item.put("sn",
                            appInfo.get(ApiParamKeys.keyN));
                    item.put("ssch",
                            appInfo.get(ApiParamKeys.keySc));
                    item.put("svs",
                            appInfo.get(ApiParamKeys.keyVs));
                    item.put("svscd",
                            appInfo.get(ApiParamKeys.keyVc));
                    item.put("shsz",
                            appInfo.get(ApiParamKeys.keyHs));
                    item.put("ssz",
                            appInfo.get(ApiParamKeys.keySi));
                    // The row map is its own managebutton value, and that value is what
                    // bindItemView receives as data for the buttons.
                    item.put("managebutton",
                            item);

                    // The version code under keyVc is unboxed as an Integer, so it must be stored
                    // as an Integer.
                    int versionCode = (Integer) appInfo.get(ApiParamKeys.keyVc);
                    String schema = appInfo.get(ApiParamKeys.keySc).toString();
                    String downloadButtonText = DownloadUiHelper.getDownloadStatusText(
                            mActivity, null, schema, versionCode);
                    // The package is added only when the status text, computed with no download
                    // status, is 更新.
                    if (downloadButtonText.equalsIgnoreCase("更新")) {
                        updateList.add(item);
                    }
                }
            }
            // The title count is not changed here; only onDataLoaded sets it.
            adapter.notifyDataSetChanged();
        }else if(intent.getAction().equals("com.netease.navigation.download.changed")
                || intent.getAction().equals("com.netease.navigation.download.started")){
            Bundle bundle = intent.getExtras();
            String softId;
            if (bundle != null) {
                softId = bundle.getString("msoftid");
            } else {
                softId = "";
            }
            // A broadcast whose msoftid is missing or empty is ignored.
            if(softId == null || softId.equals("")) return;

            // Walks a freshly fetched update list rather than updateList, and edits the
            // managebutton maps of those entries.
            ArrayList appList = AppUpdateManager.getNotIgnoredUpdates();
            int count = appList.size();
            for (int i=0; i<count; i++) {
                HashMap appInfo = (HashMap) appList.get(i);
                if(appInfo == null) continue;
                String itemSoftId;
                if (appInfo.get("sid") == null) {
                    itemSoftId = "";
                } else {
                    itemSoftId = appInfo.get("sid").toString();
                }
                boolean isInDownloads = DataUtil.containsItem(softId, itemSoftId);
                // Rows for which DataUtil.containsItem(softId, itemSoftId) is false are skipped.
                if (!isInDownloads) {
                    continue;
                }
                HashMap downloadInfo = DownloadDb.getDownloadBySoftId(mApp.getContentResolver(),itemSoftId);
                // When DownloadDb has no record for the soft id, the status stays empty, and a
                // changed broadcast without cancel then leaves the button untouched.
                String status = "";
                if(downloadInfo != null){
                    status = (String) downloadInfo.get("status");
                }
                HashMap button = (HashMap)appInfo.get("managebutton");
                // A started download always shows 暂停 without install. For a changed broadcast, the
                // cancel extra resets the button to 更新; otherwise the status sets the text, and
                // install_update is true only for 安装.
                if(intent.getAction().equals("com.netease.navigation.download.started")){
                    button.put("button_text", "暂停");
                    button.put("install_update", false);
                }else {
                    boolean isCanceled = intent.getBooleanExtra("cancel", false);
                    if (isCanceled)
                    {
                        button.put("button_text", "更新");
                        button.put("install_update", false);
                    }else
                    // 状态 9 为下载完成，1 为暂停，0 为下载中
                    if("9".equals(status)){
                        button.put("button_text", "安装");
                        button.put("install_update", true);
                    }else if("1".equals(status)){
                        button.put("button_text", "继续");
                        button.put("install_update", false);
                    }else if("0".equals(status)){
                        button.put("button_text", "暂停");
                        button.put("install_update", false);
                    }
                }
                appInfo.put("managebutton", button);
            }
            adapter.notifyDataSetChanged();
            // The animation is rechecked because a download may have just started or finished.
            updateAnimation();
        }
    }
}
