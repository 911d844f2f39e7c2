/*
 * Binds the state views of a desktop grid item: the label, the download progress bar and the
 * not-installed mask. Each call switches on the view's id. The label takes its item from the
 * fragment's folderItems and its installed flag from folderAdapter. The progress bar looks up the
 * download in the application's pending items and pending queue. The return value tells the caller
 * whether this binder handled the view itself.
 */
package com.netease.navigation.module.navigation;

import android.util.Pair;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.navigation.R;
import com.netease.navigation.base.adapter.ViewBinder;

import java.util.HashMap;

/**
 * 处理桌面item布局, 安装/未安装, 下载状态和进度
 * 
 */
public class ItemStateBinder implements ViewBinder {

	final DesktopFragment fragment;
	
	public ItemStateBinder(DesktopFragment fragment) {
		this.fragment = fragment;
	}

	/* (non-Javadoc)
	 * 
	 * @see com.netease.navigation.base.adapter.ViewBinder#bindView(android.view.View,
	 * java.lang.Object)
	 */
	@Override
	public boolean bindView(View view, Object data) {
		boolean bound = false;
		int id = view.getId();
		switch(id) {
		case R.id.text:
			// The label's tag must hold its Integer position. The same index is used for
			// fragment.folderItems and folderAdapter.isInstalled.
			int position = (Integer)view.getTag();
			HashMap<String, Object> item = (HashMap<String, Object>) fragment.folderItems.get(position);
			String softId = (String) item.get("sid");
			TextView textView = (TextView) view;
			// -1 means there is no status text. It stays -1 for installed apps, and while it is -1
			// the label keeps its current text and bound stays false.
			int statusResId = -1;
			if (!fragment.folderAdapter.isInstalled(position)) {
				statusResId = AppDownloadHelper.getDownloadStatus(fragment.mActivity, softId);
				textView.setTextColor(fragment.getResources().getColor(R.color.no_installed_text_color));
			} else {
				textView.setTextColor(fragment.getResources().getColor(R.color.installed_text_color));
			}
			if (statusResId != -1) {
				textView.setText(statusResId);
				bound = true;
			}
			break;
		case R.id.progress:
			ProgressBar progress = (ProgressBar)view;
			String sid = (String)data;
			Pair<Long, Long> progInfo = fragment.mApp.getPendingItems().get(sid);
			// There is no progress pair yet, so the bar shows only while the id is still waiting
			// in the pending queue.
			if(progInfo == null) {
				if(fragment.mApp.getPendingQueue().contains(sid)) {
					progress.setVisibility(View.VISIBLE);
				} else {
					progress.setVisibility(View.GONE);
				}
			}else {
				long completed = progInfo.first;
				long total = progInfo.second;
				// The division runs only when completed < total, so a total of 0 never reaches it.
				// For example, 512 of 2048 gives 512 * 100 / 2048 = 25.
				if(completed < total) {
					// 下载中
					progress.setProgress((int) (completed * 100 / total));
					progress.setVisibility(View.VISIBLE);
				} else {
					// 下载完毕
					progress.setVisibility(View.GONE);
				}
			}
			bound = true;
			break;
		case R.id.no_install_mask:
			view.setVisibility(View.GONE);
			// Only an Integer 0 shows the mask; null or any other value leaves it hidden.
			if (data != null && ((Integer) data).intValue() == 0) {
				view.setVisibility(View.VISIBLE);
			}
			bound = true;
			break;
		}
		return bound;
	}
}
