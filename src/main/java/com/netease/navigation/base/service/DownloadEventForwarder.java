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
		DownloadRecord dd = new DownloadRecord();

		dd.setOffset(thread.service.downloadTask.getTotalLength());
		dd.setUrl(thread.service.appName);
		dd.setSize(currentSize);
		dd.setState(thread.service.notificationId);
		Message message = new Message();
		message.what = 1;
		message.obj = dd;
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
