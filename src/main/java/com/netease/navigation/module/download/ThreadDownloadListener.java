/*
 * Receives one FileDownloader's events for a single index of a MultiDownloadThread. It updates
 * that item's record and database status and posts messages for it.
 */
package com.netease.navigation.module.download;

import android.os.Bundle;

import com.netease.navigation.R;
import com.netease.navigation.base.constant.types.DownloadRecord;

import java.util.HashMap;

class ThreadDownloadListener implements DownloadListener {
	final MultiDownloadThread owner;
	private int index;
	public ThreadDownloadListener(MultiDownloadThread multiDownloadThread, int index) {
		this.owner = multiDownloadThread;
		this.index = index;
	}

	@Override
	public void onProgress(long fileSize) {
		// Assumes the record for this auto id exists, as run adds it before starting the thread.
		DownloadRecord dr = (DownloadRecord) owner.app.getDownloadRecords().get(owner.autoIds[index]);
		dr.setSize(fileSize);
		owner.dispatchProgress(1, dr, owner.softIds[index]);

		// Completion is judged against sizes, which onTotalSize may have updated to the server's
		// length.
		if (fileSize == owner.sizes[index]) {
			HashMap tasks = owner.app.getDownloadTasks();
			// The containsKey check makes completion run once, even if the final size is reported
			// again.
			if (tasks.containsKey(owner.softIds[index])) {
				tasks.remove(owner.softIds[index]);
				DownloadDb.updateDownloadStatus(owner.app,
						owner.softIds[index], fileSize,
						"9",
						"\u5b89\u88c5");
				Bundle data = new Bundle();
				data.putString("softid", owner.softIds[index]);
				data.putInt("currentautoid", owner.autoIds[index]);
				owner.postMessage(3, -1, "", data);
			}
			return;
		}

		// Only the first progress report stores status "0" and posts a changed message with no
		// toast.
		if (!owner.itemProgressStored[index]) {
			DownloadDb.updateDownloadStatus(owner.app, owner.softIds[index],
					fileSize, "0",
					"\u6682\u505c");
			owner.itemProgressStored[index] = true;
			Bundle data = new Bundle();
			data.putString("softid", owner.softIds[index]);
			owner.postMessage(2, -1, null, data);
		}
	}

	@Override
	public void onError(String errMsg) {
		owner.app.getDownloadTasks().remove(owner.softIds[index]);
		DownloadDb.updateDownloadStatus(owner.app, owner.softIds[index], null,
				"2",
				"\u7ee7\u7eed");

		Bundle data = new Bundle();
		data.putBoolean("downloadFailed", true);
		data.putString("softid", owner.softIds[index]);
		// Without a message, the default applies the soft_download_failed format to
		// softNames[index].
		if (errMsg == null) {
			errMsg = String.format(owner.app.getString(R.string.soft_download_failed), owner.softNames[index]);
		}
		owner.postMessage(2, -1, errMsg, data);
	}

	/**
	 * Keeps the record and the completion check in step with the server's length.
	 */
	@Override
	public void onTotalSize(long fileSize) {
		DownloadRecord dr = (DownloadRecord) owner.app.getDownloadRecords().get(
				owner.autoIds[index]);
		dr.setOffset(fileSize);
		owner.sizes[index] = fileSize;

	}

}
