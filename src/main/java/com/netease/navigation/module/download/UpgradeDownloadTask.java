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
	private String softId;  //download url
	
	/**
	 * build a async task to run info download on back ground.
	 * @param context
	 * @param softId  download url
	 */
	public UpgradeDownloadTask(Context context, String softId) {
		this.context = context;
		this.softId = softId;
	}
	
	@Override
	protected HashMap doInBackground(Void... params) {
		HashMap softInfo = buildUpgradeParams(params);
		return softInfo;
	}
	
	/**
	 * build soft map suits for DownloadService to fetch
	 */
	protected HashMap buildUpgradeParams(Void... params) {
		HashMap result = new HashMap();
		String title = context.getString(R.string.app_name);
		String url = softId;
		String packageName = context.getApplicationInfo().packageName;
		String contentLength;
		if(softId != null) {
			// Lengths of 0 or below become 0. For example, -1 becomes "0", which SoftDownloadTask
			// stores as the total size.
			long size = HttpUtil.getContentLength(softId);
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
		result.put("sdlu", url);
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
