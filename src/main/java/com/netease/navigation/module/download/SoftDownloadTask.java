package com.netease.navigation.module.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.netease.navigation.R;
import com.netease.navigation.base.constant.types.DownloadRecord;
import com.netease.navigation.http.DataUtil;
import com.netease.navigation.http.FileUtil;
import com.netease.navigation.module.detail.CommentApi;
import com.netease.navigation.module.navigation.NavigationSync;

import java.io.File;
import java.util.HashMap;

/**
 * Resolves soft info, keeps one record per softId, then either downloads at once or queues.
 */
public class SoftDownloadTask extends BaseDownloadThread {

	public SoftDownloadTask(String softId, HashMap softInfo, Context context) {
		super(context);
		this.softId = softId;
		this.softInfo = softInfo;
		this.finished = false;
		this.progressStored = false;
		notificationManager = (NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void run() {
		//参数有效性验证
		if(softInfo == null && softId == null) {
			// With neither info nor id there is nothing to look up, so status message 4 is sent.
			statusHandler.sendEmptyMessage(4);
			return;
		}
		HashMap result = softInfo;
		if(result == null) {
			// When only an id is given, the info is fetched through CommentApi.
			result = CommentApi.getSoftInfo(app, softId);
		}
		// Null or empty info ends the task without any message.
		if(result != null && result.size() > 0) {
			String softId = (String)result.get("sid");
			String name = (String)result.get("sn");
			String iconUrl = (String)result.get("sicn");
			String url = (String)result.get("sdlu");
			String packageName = (String)result.get("ssch");
			String strTotal = (String)result.get("ssz");
			String version = (String)result.get("svscd");
			//if iconUrl is empty, set packageName as default icon url
			if(TextUtils.isEmpty(iconUrl)) {
				iconUrl = (String)result.get("ssch");
			}
			//get category id
			int catId = -1;
			try {
				// A missing fid makes the unboxing throw. The catch then leaves catId at -1.
				catId = (Integer)result.get("fid");
				if(catId == -1) {
					//get category id by package name
					catId = NavigationSync.getCategoryId(app, packageName);
				}
			} catch(Exception e) {
				// missing or invalid fid leaves catId as it is
			}
			this.softName = name;
			// The softId field is replaced by "sid" from the info map, which is "upgrade_softid"
			// for upgrades.
			this.softId = softId;
			// A missing or blank "ssz" gives 0. Non-numeric text makes Long.valueOf throw out of
			// run.
			long total = (strTotal == null || "".equals(strTotal.trim())) ? 0 : Long.valueOf(strTotal);
			this.totalLength = total;
			//to avoid duplicate entry, try to find record with softId first
			HashMap item = DownloadDb.getDownloadBySoftId(app.getContentResolver(), softId);
			if(item == null) {
				// For example, name "Mail" and version "3" give "Mail_v3.apk" before sanitizing.
				this.saveFile = name + "_v" + version + ".apk";
				// remove invalid character from apk file name
				this.saveFile = DataUtil.sanitizeFileName(this.saveFile);
				DownloadDb.insertDownload(app.getContentResolver(), softId, name, total, url, saveFile,
						iconUrl, packageName, catId);
				// insertDownload returns nothing, so auto_id is read back by softId.
				this.autoId = DownloadDb.getAutoIdBySoftId(app.getContentResolver(), softId);
			} else {
				this.saveFile = item.get("save_file").toString();
				this.autoId = (Integer)item.get("auto_id");
				String status = (item.get("text_content") == null) ? "" : (item.get("text_content").toString());
				// An existing record with text 安装 counts as finished. Its apk file decides whether
				// to just notify or start again.
				if("安装".equals(status)) {
					File apkFile = new File(FileUtil.getApkDir(), this.saveFile);
					if(apkFile.exists()) {
						//show normal finished notification
						this.showFinishedNotification();
						return;
					} else {
						//apk file is gone, reset the record to paused
						DownloadSizeCache.removeDownloadSize(app, softId);
						DownloadDb.updateDownloadStatus(app, softId, 0L, "1", "暂停");
					}
				}
			}
			//check if already 3 tasks on downloading, if yes, cater to pending queue, or else, start downloading  
			if(this.app.getDownloadTasks().size() >= 3) {
				//over 3 task limit, item will be added to pending queue
				this.app.getPendingQueue().add(this.softId);
				// Message 2 carries the ready-made queue text in obj.
				Message queuedMsg = new Message();
				queuedMsg.what = 2;
				queuedMsg.obj = String.format(this.app.getString(R.string.soft_addto_list), this.softName);
				this.statusHandler.sendMessage(queuedMsg);
			} else {
				//below the limit, begin to download directly
				this.downloader = new FileDownloader(this.app, url, total, new File(FileUtil.getApkDir()), this.saveFile, this.softId);
				startDownload();
			}
		}
	}

	/**
	 * 显示已正常下载完成的状态
	 */
	public void showFinishedNotification() {
		DownloadRecord record = new DownloadRecord();
		// setState holds autoId and setUrl holds the soft name. What 1 with arg1 -1 is the
		// finished message, and the handler reads the fields in this layout.
		record.setState(autoId);
		record.setSize(totalLength);
		record.setOffset(totalLength);
		record.setUrl(softName);
		record.setPath(saveFile);
		Message msg = new Message();
		msg.obj = record;
		msg.arg1 = -1;
		msg.what = 1;
		notification = new Notification(R.drawable.stat_download_icon, app.getString(R.string.download_finished), notifyTime);
		progressHandler.sendMessage(msg);	
	}
}
