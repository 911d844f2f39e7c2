/*
 * Starts a batch of downloads described by a list of info maps. run first reads each entry into
 * the per-index arrays and the database, and reports success or failure to the callback. It then
 * starts at most three FileDownloadThreads and queues the rest with the app. Each thread reports
 * through a ThreadDownloadListener that reads these arrays by index and posts codes to
 * MultiDownloadHandler.
 */
package com.netease.navigation.module.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.netease.navigation.R;
import com.netease.navigation.base.constant.types.DownloadRecord;
import com.netease.navigation.http.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MultiDownloadThread extends BaseDownloadThread {

	private ArrayList softInfos;
	/**
	 * Parallel arrays indexed like softInfos; sizes holds each expected length and may be replaced
	 * by the server's value.
	 */
	long[] sizes;
	boolean[] itemProgressStored;
	int[] autoIds;
	String[] softNames;
	private String[] fileNames;
	String[] softIds;
	/**
	 * Created with the object, so it binds to the constructing thread's Looper.
	 */
	private Handler handler = new MultiDownloadHandler(this);

	public MultiDownloadThread(ArrayList softInfos, Context context) {
		super(context);
		this.softInfos = softInfos;
		int size = softInfos.size();
		itemProgressStored = new boolean[size];
		sizes = new long[size];
		autoIds = new int[size];
		fileNames = new String[size];
		softNames = new String[size];
		softIds = new String[size];
	}

	@Override
	public void run() {
		int size = softInfos.size();
		// An empty batch fails at once, with nothing posted.
		if (size == 0) {
			if (callback != null) {
				callback.onFailed();
			}
			return;
		}
		ArrayList list = new ArrayList(size);
		String sids = "";
		try {
			for (int i = 0; i < size; i++) {
				HashMap softInfo = (HashMap) softInfos.get(i);
				softIds[i] = String.valueOf(softInfo.get("sid"));
				// sids gets a leading comma per id; for example, ids 12 and 34 give ",12,34".
				sids += "," + softIds[i];
				loadTaskInfo(list, i, softIds[i], softInfo);
			}
		} catch (Exception e) {
			handler.sendEmptyMessage(4);
			if (callback != null) {
				callback.onFailed();
			}
			return;
		}

		sendStartedMessage(sids);
		if (callback != null) {
			callback.onPrepared();
		}
		DownloadItem item;
		for (int i = 0; i < size; i++) {
			if (softIds[i] == null || "".equals(softIds[i])) {
				continue;
			}
			item = (DownloadItem) list.get(i);

			// The count includes tasks registered earlier in this loop, so once three are held,
			// the remaining ids go to the pending queue.
			if (app.getDownloadTasks().size() >= 3) {
				app.getPendingQueue().add(softIds[i]);
				continue;
			}

			FileDownloader downloader = new FileDownloader(app, item.url, item.size, new File(FileUtil.getApkDir()), item.fileName, softIds[i]);

			if (downloader.isReady()) {
				HashMap map = app.getDownloadRecords();

				DownloadRecord dr = new DownloadRecord();
				// Fields are used as ProgressHandler expects: offset holds the size, url the name,
				// state the auto id and path the file name.
				dr.setOffset(sizes[i]);
				dr.setUrl(softNames[i]);
				dr.setSize(0);
				dr.setState(autoIds[i]);
				dr.setPath(fileNames[i]);
				map.put(autoIds[i], dr);

				app.putDownloadTask(softIds[i], downloader);
				// Each download runs on its own thread, and the index ties its listener to these
				// arrays.
				new FileDownloadThread(this, downloader,i).start();
			} else {
				app.getDownloadTasks().remove(softIds[i]);
				DownloadDb.updateDownloadStatus(app, softIds[i], null,
						"2",
						"\u7ee7\u7eed");

				Bundle data = new Bundle();
				data.putBoolean("downloadFailed", true);
				data.putString("softid", softIds[i]);
				data.putInt("currentautoid", autoIds[i]);
				postMessage(2, -1, String.format(app.getString(R.string.soft_download_failed), item.packageName), data);
			}
		}

	}

	private void sendStartedMessage(String softIds) {
		Bundle data = new Bundle();
		data.putString("softid", softIds);
		postMessage(1, -1, app.getString(R.string.addto_download_list), data);
	}

	private void loadTaskInfo(ArrayList items, int i, String softId,
			HashMap softEntry) {
		String softName = (String) softEntry.get("sn");
		String schemeURL = "";
		String url = (String) softEntry.get("sdlu");

		if (url == null)
			url = "";

		// the condition always holds, so the scheme is always read
		if (TextUtils.isEmpty("")) {
			schemeURL = (String) softEntry.get("ssch");
		}
		String packageName = (String) softEntry.get("ssch");
		String sizeText = (String) softEntry.get("ssz");
		// A missing or blank size becomes 0, which later makes the downloader not ready;
		// non-numeric text throws and fails the batch.
		long total = Long.valueOf(sizeText == null || "".equals(sizeText.trim()) ? "0" : sizeText);
		String softVersionCode = (String) softEntry.get("svscd");

		softNames[i] = softName;
		sizes[i] = total;
		// For example, name Foo and version 12 give Foo_v12.apk.
		String fileName = softName + "_v" + softVersionCode + ".apk";
		fileNames[i] = fileName;
		HashMap dr = DownloadDb.getDownloadBySoftId(
				app.getContentResolver(), softId);
		// A new row is inserted and marked "1" in the info map before its auto id is read back; an
		// existing row keeps its id.
		if (dr == null) {
			int fid = -1;
			try {
				// A missing or non-Integer fid leaves -1.
				fid = (Integer) softEntry.get("fid");
			} catch (Exception e) {

			}
			DownloadDb.insertDownload(app.getContentResolver(), softId,
					softName, total, url, fileName, schemeURL, packageName, fid);
			app.getInfoMap().put(softId, "1");
			autoIds[i] = DownloadDb.getAutoIdBySoftId(
					app.getContentResolver(), softId);

		} else {
			autoIds[i] = (Integer) dr
					.get("auto_id");
		}

		items.add(new DownloadItem(url, total, fileName, packageName));
	}

	void postMessage(int what, int arg, Object msgObj, Bundle bundle) {
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg;
		msg.obj = msgObj;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	private DownloadStateListener callback;

	public void setCallback(DownloadStateListener callback) {
		this.callback = callback;
	}

}
