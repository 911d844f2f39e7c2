/*
 * Bridges FileDownloader callbacks to the DownloadThread's handler. Progress is packed into a
 * DownloadRecord sent as message 1, and errors become an empty message 2, so DownloadHandler does
 * the UI work on its own thread.
 */
package com.netease.navigation.base.service;

import android.os.Message;

import com.netease.navigation.base.constant.types.DownloadRecord;
import com.netease.navigation.module.download.DownloadListener;

class DownloadEventForwarder implements DownloadListener {
	DownloadEventForwarder(DownloadThread thread) {
		this.thread = thread;
	}

	final DownloadThread thread;

	@Override
	public void onProgress(long currentSize) {
		DownloadRecord record = new DownloadRecord();

		// The record's fields are reused as they stand: offset carries the total length, url the
		// display name, size the bytes so far and state the notification id, and DownloadHandler
		// reads them back the same way.
		record.setOffset(thread.service.downloadTask.getTotalLength());
		record.setUrl(thread.service.appName);
		record.setSize(currentSize);
		record.setState(thread.service.notificationId);
		Message message = new Message();
		message.what = 1;
		message.obj = record;
		thread.handler.sendMessage(message);
	}

	@Override
	public void onTotalSize(long totalLength) {
	}

	@Override
	public void onError(String ex) {
		thread.handler.sendEmptyMessage(2);
	}
}
