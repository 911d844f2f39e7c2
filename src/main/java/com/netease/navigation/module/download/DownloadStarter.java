package com.netease.navigation.module.download;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.netease.navigation.APP;
import com.netease.navigation.R;
import com.netease.navigation.base.view.ToastHelper;
import com.netease.navigation.http.NetworkUtils;
import com.netease.util.async.AsyncTaskHelper;

import java.util.HashMap;

public class DownloadStarter {

	/**
	 * 如果网络符合条件，则开始下载
	 * 说明: 如果用户设定了只在Wifi下才能进行下载，则当当前网络为Wifi时可以开始下载，
	 * 当当前网络不是Wifi时，不能下载；
	 * 如果用户未设定，则无论在何种情况下都能进行下载
	 */
	public static void startDownloadIfAllowed(Context context, HashMap softInfo) {
		// "without_wifi_download" set to true means Wi-Fi only. The default, false, allows any
		// network.
		boolean only_wifi = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("without_wifi_download", false);
		//once Wifi properties is set, user can only download on Wifi environment 
		if(NetworkUtils.getNetworkType(context) == ConnectivityManager.TYPE_WIFI || !only_wifi) {
			// Status "1" goes into the info map before the service runs. A missing sid or a
			// non-APP context is swallowed, and the service still starts.
			try {
				APP app = (APP)context.getApplicationContext();
				String softId = (String)softInfo.get("sid");
				app.getInfoMap().put(softId, "1");
			} catch(Exception e) {
			}
			// softId is null here, so SoftDownloadTask takes the id from "sid" in softInfo.
			startDownloadService(context, null, softInfo);
		}
	}
	
	/**
	 * 启动下载service
	 * @param context  上下文对象
	 * @param softId   软件id
	 * @param softInfo   软件信息
	 */
	public static void startDownloadService(Context context, String softId, HashMap softInfo)
	{
		Intent intent = new Intent(context, DownloadService.class);
	    intent.putExtra("soft_info", softInfo);	
	    // thread_type 1 sends DownloadService to startSoftDownload.
	    intent.putExtra("thread_type", 1);
	    intent.putExtra("soft_id", softId);
	    context.startService(intent);
	}
	
	/**
	 * fetch upgrade info in background, then start its download
	 * @param context
	 * @param url  upgrade download url
	 */
	public static void checkUpgrade(Context context, String url) {
		boolean only_wifi = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("without_wifi_download", false);
		//once Wifi properties is set, user can only download on Wifi environment 
		if(NetworkUtils.getNetworkType(context) == ConnectivityManager.TYPE_WIFI || !only_wifi) {
			UpgradeDownloadTask task = new UpgradeDownloadTask(context, url);
			// Run on the shared executor because building the params makes a network request.
			AsyncTaskHelper.getTaskExecutor().execute(task);
		} else {
			// Unlike startDownloadIfAllowed, a blocked check here shows a toast.
			ToastHelper.makeText(context, R.string.without_wifi_download_title, Toast.LENGTH_SHORT).show();
		}
	}
}
