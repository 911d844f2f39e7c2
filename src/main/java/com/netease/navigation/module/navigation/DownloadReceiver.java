/*
 * Updates the open folder's grid as download broadcasts arrive, matching items by the msoftid
 * extra. A notify broadcast reads the app's progress pair from the application's pending items. It
 * then draws the percentage on the app's visible cell, or reloads the folder once the download is
 * finished. A changed broadcast with cancel set restores the app's name on its cell.
 */
package com.netease.navigation.module.navigation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.navigation.R;

import java.util.HashMap;

class DownloadReceiver extends BroadcastReceiver {

	@SuppressWarnings("unchecked")
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String sid = intent.getStringExtra("msoftid");

		// Broadcasts without a software id cannot be matched to a folder item and are ignored.
		if (TextUtils.isEmpty(sid)) {
			return;
		}
		
		if ("com.netease.navigation.download.notify".equals(action)) {
			for (int i = 0; i < fragment.folderItems.size(); i++) {
				HashMap<String, Object> item = (HashMap<String, Object>)fragment.folderItems.get(i);
				if (sid.equals(item.get("sid"))) {
					Pair<Long, Long> status = fragment.mApp.getPendingItems().get(sid);
					if (status != null) {
						long downloaded = status.first;
						long total = status.second;
						// Converts the list position to a child index, because the grid holds
						// views only for visible cells; for example, item 7 with first visible 4
						// is child 3.
						int index = i - fragment.frameLayout.folderGrid.getFirstVisiblePosition();
						// A finished download passes even when its cell is scrolled out of view,
						// because completion reloads the folder instead of touching the cell.
						if (index >= 0 || downloaded >= total) {
							View child = fragment.frameLayout.folderGrid.getChildAt(index);
							if (downloaded < total) {
								if (child != null) {
									TextView textView = (TextView) child.findViewById(R.id.text);
									textView.setText(R.string.downloading);
									ProgressBar progress = (ProgressBar) child.findViewById(R.id.progress);
									progress.setVisibility(View.VISIBLE);
									// The percentage is computed from byte counts in long
									// arithmetic before narrowing; for example, 300 of 1200 gives
									// 25.
									progress.setProgress((int) (100 * downloaded / total));
								}
							} else {
								fragment.refreshFolder();
							}
						}
					}
					// Only the first item with this sid is handled, even when it has no pending
					// progress.
					break;
				}
			}
		} else if ("com.netease.navigation.download.changed".equals(action)) {
			boolean cancelled = intent.getBooleanExtra("cancel", false);
			if (cancelled) {
				CharSequence name = null;
				for (int i = 0; i < fragment.folderItems.size(); i++) {
					HashMap<String, Object> map = (HashMap<String, Object>)fragment.folderItems.get(i);
					if (sid.equals(map.get("sid"))) {
						// Restores the item's name over the downloading label that notify updates
						// put on the cell.
						name = (CharSequence)map.get("sn");
						int index = i - fragment.frameLayout.folderGrid.getFirstVisiblePosition();
						if (index >= 0) {
							View child = fragment.frameLayout.folderGrid.getChildAt(index);
							if (child != null) {
								TextView textView = (TextView) child.findViewById(R.id.text);
								textView.setText(name);
							}
						}
						break;
					}
				}
			}
		}
	}

	final DesktopFragment fragment;

	DownloadReceiver(DesktopFragment fragment) {
		super();
		this.fragment = fragment;
	}
}
