/*
 * Callback telling the batch starter whether preparation succeeded or failed.
 */
package com.netease.navigation.module.download;

public interface DownloadStateListener {
	public void onPrepared();
	public void onFailed();
}
