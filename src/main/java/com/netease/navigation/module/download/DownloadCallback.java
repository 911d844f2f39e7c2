/*
 * Receives total-size, progress and error events for one download thread. It writes them into the
 * app's in-memory download record, the download database and the thread's status handler. The
 * finish check compares against the total stored by onTotalSize, so that event must come before
 * progress reaches the end. Shared flags on the task make the finish branch and the first-save
 * branch each run at most once.
 */
package com.netease.navigation.module.download;

import android.os.Bundle;
import android.os.Message;

import com.netease.navigation.R;
import com.netease.navigation.base.constant.types.DownloadRecord;

class DownloadCallback implements DownloadListener {
	final BaseDownloadThread task;

	DownloadCallback(BaseDownloadThread task) {
		this.task = task;
	}

	@Override
	public void onProgress(long size) {
		DownloadRecord record = (DownloadRecord) task.app.getDownloadRecords().get(task.autoId);
		record.setSize(size);
		task.dispatchProgress(1, record, task.softId);
		// check if finished
		if (size == task.totalLength && !task.finished)
		{
			task.app.getDownloadTasks().remove(task.softId);
			DownloadDb.updateDownloadStatus(task.app,task.softId, size,"9","安装");
			task.statusHandler.sendEmptyMessage(3);
			task.finished = true;
		}else if (!task.progressStored)
		{
			DownloadDb.updateDownloadStatus(task.app,task.softId, size,"0","暂停");
			task.statusHandler.sendEmptyMessage(2);
			task.progressStored = true;
		}
	}
	
	

	@Override
	public void onError(String msg) {
		task.app.getDownloadTasks().remove(task.softId);
		DownloadDb.updateDownloadStatus(task.app,task.softId, null,"2","继续");
		// dispatch error
		Message smsg = new Message();
		smsg.what = 2;
		Bundle b = new Bundle();
		b.putBoolean("downloadFailed", true);
		smsg.setData(b);
		smsg.obj = msg!=null?msg:String.format(
				 task.app.getString(R.string.soft_download_failed),
				task.softName);
		task.statusHandler.sendMessage(smsg);
	}

	@Override
	public void onTotalSize(long total) {
		((DownloadRecord) task.app.getDownloadRecords().get(task.autoId)).setOffset(total);
		task.totalLength = total;
	}

}
