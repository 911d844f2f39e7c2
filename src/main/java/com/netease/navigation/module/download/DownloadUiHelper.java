/*
 * Drives the download button. showDownloadingState switches the button to a disabled downloading
 * look and hands the software map to DownloadStarter.startDownloadIfAllowed, or shows a failure
 * toast when no network is available. getDownloadStatusText maps a stored status string, together
 * with AppUpdateManager's installed and outdated checks, onto the button label.
 */
package com.netease.navigation.module.download;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.netease.navigation.R;
import com.netease.navigation.base.view.ToastHelper;
import com.netease.navigation.http.AppUpdateManager;
import com.netease.navigation.http.NetworkUtils;

import java.util.HashMap;

public class DownloadUiHelper {

	/**
	 * 显示初始下载状态
	 */
	public static void showDownloadingState(Context context, View btn, HashMap softInfo) {
		Button downBtn = (Button)btn;
		if(NetworkUtils.isNetworkAvailable(context)) {
			//只有网络才可用的情况下改变下载按钮状态
			downBtn.setBackgroundResource(R.drawable.downloading_bg);
			downBtn.setText("下载中");
    		downBtn.setEnabled(false);
    		downBtn.setTextColor(0xff898989);
    		// startDownloadIfAllowed still skips the download when only Wi-Fi is allowed and the
    		// device is not on Wi-Fi, and in that case the button has already been disabled.
    		DownloadStarter.startDownloadIfAllowed(context, softInfo);
		} else {
			//show toast for network is NOT available
        	ToastHelper.makeText(context, R.string.download_failed, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 获得软件下载状态文本
	 * @param context
	 * @param status 下载状态
	 * @param packageName apk包名
	 * @param remoteVersion apk远程版本
	 * @return 下载状态文本
	 */
	public static String getDownloadStatusText(Context context, String status, String packageName, int remoteVersion) {
		String btnText = "";
		// A null status means there is no download record, so the label depends only on whether
		// the package is installed and older than remoteVersion.
		if(status == null) {
        	boolean installed = AppUpdateManager.isInstalled(context, packageName);
        	if(installed) {
        		boolean outdated = AppUpdateManager.isOutdated(context, packageName, remoteVersion);
        		if(outdated) {
        			btnText = "更新";
        		} else {
        			btnText = "已安装";
        		}
        	} else {
        		btnText = "下载";
        	}
        } else if("0".equals(status)) {
			btnText = "下载中";
		} else if("1".equals(status)) {
			btnText = "暂停";
		} else if("2".equals(status)) {
			// Status "2" uses the same installed and outdated checks as a null status.
			boolean installed = AppUpdateManager.isInstalled(context, packageName);
			if(installed) {
				boolean outdated = AppUpdateManager.isOutdated(context, packageName, remoteVersion);
        		if(outdated) {
        			btnText = "更新";
        		} else {
        			btnText = "已安装";
        		}
			} else {
				btnText = "下载";
			}
		} else {
			// Any other status, for example "9", yields "安装" unless the installed package is
			// current, in which case it yields "已安装"; an outdated install also yields "安装" here,
			// not "更新".
			boolean installed = AppUpdateManager.isInstalled(context, packageName);
			if(installed) {
        		boolean outdated = AppUpdateManager.isOutdated(context, packageName, remoteVersion);
        		if(outdated) {
        			btnText = "安装";
        		} else {
        			btnText = "已安装";
        		}
        	} else {
        		btnText = "安装";
        	}
		}
		return btnText;
	}
	
}
