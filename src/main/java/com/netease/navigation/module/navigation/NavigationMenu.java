/*
 * Carries out a drag-menu entry chosen by the item's Integer "action": dissolve a folder, open
 * details or comments, start an update download, uninstall, ignore a recommendation, or place a
 * folder shortcut on the home screen. Each case reads only the keys it needs from the map, so the
 * map must hold them with the types cast here. Codes with no case, such as 6, do nothing.
 */
package com.netease.navigation.module.navigation;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.netease.navigation.base.activity.BaseFragmentActivity;
import com.netease.navigation.module.detail.CommentApi;
import com.netease.navigation.module.detail.CommentListFragment;
import com.netease.navigation.module.download.DownloadStarter;
import com.netease.navigation.module.main.MainActivity;

import java.util.HashMap;

/**
 * Runs the drag-menu entry the user dropped an icon on (entries built in
 * DragGridView.showContextMenu).
 */
public class NavigationMenu {

	public static void handleMenuAction(final MainActivity activity, HashMap<String, Object> item) {
		// A missing "action" key throws NullPointerException on unboxing.
		switch ((Integer) item.get("action")) {
		case 1: // 解散文件夹
			AppListDao.dissolveFolder(activity, (Integer) item.get("fid"));
			break;
		case 2: // 详细
			// softid arrives as a string and is parsed here; a non-numeric value throws
			// NumberFormatException.
			CommentApi.openSoftDetail(activity, Integer.valueOf((String) item.get("softid")),
					(Integer) item.get("fid"));
			break;
		case 3: // 评论
			Bundle bundle = new Bundle();
			bundle.putInt("source", 1);
			bundle.putString("appid", (String) item.get("softid"));
			BaseFragmentActivity.start(activity, CommentListFragment.class.getName(), bundle);
			break;
		case 4: // 更新
			DownloadStarter.startDownloadIfAllowed(activity,
					AppListDao.loadAppDetail(activity, (String) item.get("sid")));
			break;
		case 5: // 卸载
			activity.startActivity(new Intent(Intent.ACTION_DELETE,
					Uri.parse("package:" + item.get("ssch"))));
			break;
		case 8: // 忽略推荐
			// The local entry is deleted at once, while the ignore call runs on a plain thread so
			// the UI thread never waits on it.
			final String sid = (String) item.get("sid");
			AppListDao.deleteById(activity, sid);
			new Thread() {
				@Override
				public void run() {
					NavigationSync.ignoreRecommend(activity, sid);
				}
			}.start();
			break;
		case 10: // 分类到桌面
			Intent folderIntent = new Intent(Intent.ACTION_MAIN);
			folderIntent.setClass(activity, DesktopFolderActivity.class);
			folderIntent.putExtra("desktop_category", (Integer) item.get("fid"));
			folderIntent.putExtra("desktop_text", (String) item.get("desktop_text"));
			// Asks the launcher, by broadcast, to add a shortcut that reopens
			// DesktopFolderActivity with this folder's id and text.
			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, folderIntent);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, (String) item.get("desktop_text"));
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, (Bitmap) item.get("desktop_image"));
			activity.sendBroadcast(shortcut);
			break;
		}
	}
}
