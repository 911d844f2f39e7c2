package com.netease.navigation.module.download;

import android.content.Context;
import android.os.AsyncTask;

import com.netease.navigation.R;
import com.netease.navigation.http.HttpUtil;
import com.netease.navigation.module.navigation.AppListDao;

import java.util.HashMap;

/**
 * Builds a soft-info map for this app itself in the background, then starts the normal soft
 * download with it.
 */
class UpgradeDownloadTask extends AsyncTask<Void, Void, HashMap> {
	
	private Context context;
	private String downloadUrl;
	
	/**
	 * build a async task to run info download on back ground.
	 * @param context
	 * @param downloadUrl  download url
	 */
	public UpgradeDownloadTask(Context context, String downloadUrl) {
		this.context = context;
		this.downloadUrl = downloadUrl;
	}
	
	@Override
	protected HashMap doInBackground(Void... params) {
		return buildUpgradeParams(params);
	}
	
	/**
	 * build soft map suits for DownloadService to fetch
	 */
	protected HashMap buildUpgradeParams(Void... params) {
		HashMap result = new HashMap();
		String title = context.getString(R.string.app_name);
		String packageName = context.getApplicationInfo().packageName;
		String contentLength;
		if(downloadUrl != null) {
			// Lengths of 0 or below become 0. For example, -1 becomes "0", which SoftDownloadTask
			// stores as the total size.
			long size = HttpUtil.getContentLength(downloadUrl);
			size = size > 0 ? size : 0;
			contentLength = String.valueOf(size);
		} else {
			contentLength = "0";
		}
		HashMap map = AppListDao.loadSchemaFidMap(context, packageName);
		int catId = -1;
		if(map != null && map.containsKey(packageName)) {
			// If the package has no entry, catId stays -1 and SoftDownloadTask looks it up by
			// package name.
			catId = (Integer)map.get(packageName);
		}
		// A fixed soft id means every upgrade finds and reuses the same record, because
		// SoftDownloadTask looks up by softId before inserting.
		result.put("sid", "upgrade_softid");
		result.put("sn", title);
		result.put("sdlu", downloadUrl);
		result.put("ssch", packageName);
		result.put("ssz", contentLength);
		result.put("fid", catId);
		return result;
	}
	
	@Override
	protected void onPostExecute(HashMap result) {
		//start download service then
		startUpgradeDownload(result);
	}

	/**
	 * start the download service with the upgrade info
	 * @param result
	 */
	protected void startUpgradeDownload(HashMap result) {
		// Called from onPostExecute, so the service is started on the main thread.
		DownloadStarter.startDownloadService(context, "upgrade_softid", result);
	}
}
