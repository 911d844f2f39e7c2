/*
 * Shows download progress in the recommend list, where each list row holds several apps stored
 * under NavigationSync.ITEM_KEYS. For a notify broadcast it finds the row and slot whose sid
 * matches and reads that app's pending progress pair. It then updates the slot's label and
 * progress bar, showing the downloaded label once the total is reached.
 */
package com.netease.navigation.module.navigation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.navigation.R;

import java.util.HashMap;

class RecommendDownloadReceiver extends BroadcastReceiver {

	@SuppressWarnings("unchecked")
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.netease.navigation.download.notify".equals(action)) {
			String sid = intent.getStringExtra("msoftid");
			for (int i = 0; i < fragment.items.size(); i++) {
				HashMap<String, Object> item = (HashMap<String, Object>) fragment.items.get(i);
				for (int j = 0; j < NavigationSync.ITEM_KEYS.length; j++) {
					HashMap<String, Object> value = (HashMap<String, Object>) item.get(NavigationSync.ITEM_KEYS[j]);
					if (value != null && value.get("sid").equals(sid)) {
						Pair<Long, Long> status = fragment.mApp.getPendingItems().get(sid);
						// A matching app with no pending entry ends the search in this row only,
						// and the outer loop moves on to the next row.
						if (status == null) {
							break;
						}
						long downloaded = status.first;
						long total = status.second;
						if (fragment.listView == null) {
							return;
						}
						// The index is offset by one extra leading child of the list; for example,
						// row 3 with first visible 2 maps to child 2.
						int index = i - fragment.listView.getFirstVisiblePosition() + 1;
						if (index >= 0) {
							ViewGroup layout = (ViewGroup) fragment.listView.getChildAt(index);
							if (layout == null) {
								return;
							}
							// Slot j of the row map corresponds to child j of the row layout, so
							// the same index finds the app's view.
							View child = layout.getChildAt(j);
							ProgressBar progress = (ProgressBar) child.findViewById(R.id.progress);
							TextView textView = (TextView) child.findViewById(R.id.text);
							if (downloaded < total) {
								textView.setText(R.string.downloading);
								progress.setVisibility(View.VISIBLE);
								progress.setProgress((int) (100 * downloaded / total));
							} else {
								textView.setText(R.string.downloaded);
								progress.setVisibility(View.GONE);
							}
						}
						break;
					}
				}
			}
		}
	}

	final RecommendMoreFragment fragment;

	RecommendDownloadReceiver(RecommendMoreFragment fragment) {
		super();
		this.fragment = fragment;
	}
}
