/*
 * Reads and writes rows of the soft download list through a ContentResolver at
 * SoftDownloadListUri.uri. Rows are keyed by an integer auto_id and a string soft_id, and some
 * methods look them up by package_name instead. insertDownload creates a row with status "1" and
 * zero download_size, and later updates change the size, status and text_content, with
 * updateDownloadStatus also copying the status into the application's info map. Read methods turn
 * cursor rows into raw HashMaps or Pairs, and getDownloadingList merges the stored download_size
 * with the in-memory record kept by the application to build a percentage and label.
 */
package com.netease.navigation.module.download;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;

import com.netease.navigation.APP;
import com.netease.navigation.base.constant.types.DownloadRecord;
import com.netease.navigation.base.provider.SoftDownloadListUri;
import com.netease.navigation.http.DataUtil;
import com.netease.navigation.http.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadDb {

	/**
	 * 根据包名设置下载状态文字，比如下载中，已安装，暂停等
	 * @param cr  ContentResolver容器
	 * @param packageName 需要设置状态的软件包名
	 * @param status 状态内容
	 */
	public static void setTextContentByPackage(ContentResolver cr, String packageName, String status) {
		ContentValues values = new ContentValues();
		values.put("text_content", status);
		// Every row whose package_name matches is updated, and the affected count is discarded;
		// String.valueOf turns a null package name into the text "null" rather than passing null.
		cr.update(SoftDownloadListUri.uri, values, "package_name=?", new String[]{String.valueOf(packageName)});
	}
	
	/**
	 * 根据软件包名获取安装文件的文件名，比如mail.apk
	 */
	public static String getSaveFileByPackage(ContentResolver cr, String packageName) {
		// An empty string is returned when no row matches, so callers cannot tell a missing row
		// from an empty save_file value.
		String result = "";
		String[] columns = {"save_file"};
		String where = "package_name=?";
		Cursor cur = cr.query(SoftDownloadListUri.uri, columns, where, new String[]{String.valueOf(packageName)}, null);
		// Only the first matching row is read if several rows share the package name.
		if(cur.moveToFirst()) {
			result = cur.getString(cur.getColumnIndex("save_file"));
		}
		cur.close();
		return result;
	}

	/**
	 * 删除下载记录(根据autoId删)
	 */
	public static int deleteByAutoId(ContentResolver cr, int autoId) {
		// Returns the number of rows deleted; auto_id is an int, so it is concatenated straight
		// into the clause rather than bound as an argument.
		return cr.delete(SoftDownloadListUri.uri, "auto_id=" + autoId, null);
	}
	
	/**
	 * 删除下载记录(根据softId删)
	 */
	public static int deleteBySoftId(ContentResolver cr, String softId) {
		// Returns the number of rows removed, which is zero when no row has this soft_id.
		return cr.delete(SoftDownloadListUri.uri, "soft_id=?", new String[]{String.valueOf(softId)});
	}
	
	/**
	 * 删除下载记录，同时删除包名对应的安装文件
	 * @param isInstalled 是否已安装
	 * @return 删除的记录数，已安装时为-1
	 */
	public static int deleteByPackage(ContentResolver cr, String packageName, boolean isInstalled) {
		//get save file by package name
		int result = -1;
		// The save file name is read before the delete, because the row holding it is gone
		// afterwards.
		String saveFile = getSaveFileByPackage(cr, packageName);
		// For an installed package the row and the apk file are both kept and only the text
		// changes, so the initial -1 is what gets returned.
		if(!isInstalled) {
			FileUtil.deleteFile(FileUtil.getApkDir() + saveFile);
			result = cr.delete(SoftDownloadListUri.uri, "package_name=?", new String[]{String.valueOf(packageName)});
		} else {
			//apk already installed, mark the download record as installed
			setTextContentByPackage(cr, packageName, "已安装");
		}
		return result;
	}
	
	/**
	 * 插入一条下载记录
	 * @param catId  category id
	 */
	public static void insertDownload(ContentResolver cr, String id, String name, Long size, 
			String url, String saveFile, String iconUrl, String packageName, int catId) {
		// New rows start with status "1", download_size 0 and text "暂停", which is the status
		// getDownloadingList selects on; auto_id is not set here, and SoftDownloadTask reads it
		// back with getAutoIdBySoftId right after inserting.
		ContentValues values = new ContentValues();
		values.put("soft_id", id);
		values.put("name", name);
		values.put("total_size", size);
		values.put("download_size", 0);
		values.put("status", "1");
		values.put("url", url);
		values.put("save_file", saveFile);
		values.put("icon_url", iconUrl);
		values.put("text_content", "暂停");
		values.put("package_name", packageName);
		values.put("fid", catId);
		cr.insert(SoftDownloadListUri.uri, values);
	}
	
	/**
	 * update download record in sqlite
	 * @param app      application, host app
	 * @param softId   id of the download record
	 * @param downloadSize  downloaded size
	 * @param status   download status
	 * @param textContent  download status text
	 * @return true if update successful, or false if not
	 */
	public static boolean updateDownloadStatus(APP app, String softId, Long downloadSize, 
			String status, String textContent) {
		// Each argument is optional: a null downloadSize, an empty status or a null or empty
		// textContent leaves that column untouched.
		boolean result = false;
		String strWhere = "soft_id" + "=?";
		ContentResolver rso = app.getContentResolver();
		ContentValues cv = new ContentValues();
		if(downloadSize != null) {
			cv.put("download_size", downloadSize);
		}
		if(!"".equals(status)) {
			cv.put("status", status);
			// The status is written into the application's info map keyed by softId before the
			// update runs, so the map changes even when no row matches.
			app.getInfoMap().put(softId, status);
		}
		if(textContent != null && !"".equalsIgnoreCase(textContent)) {
			cv.put("text_content", textContent);
		}
		Uri uri = SoftDownloadListUri.uri;
		// The result is true only when at least one row with this soft_id was updated.
		int num = rso.update(uri, cv, strWhere, new String[]{softId});
		if(num > 0) {
			result = true;
		}
		return result;
	}

	public static boolean updateTotalSize(APP app, String softId, long totalSize) {
		// Overwrites total_size for every row with this soft_id and returns true only when at
		// least one row changed.
		boolean result = false;
		String strWhere = "soft_id" + "=?";
		ContentResolver rso = app.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put("total_size", totalSize);
		Uri uri = SoftDownloadListUri.uri;
		int num = rso.update(uri, cv, strWhere, new String[]{softId});
		if(num > 0) {
			result = true;
		}
		return result;
	}

	/**
	 * get auto ids of records whose status is '2'
	 * @param cr
	 * @return list of maps holding auto_id
	 */
	public static ArrayList getPendingAutoIds(ContentResolver cr) {
		// Each entry is a map with the single key auto_id, whose value is the id read as a String,
		// not an Integer.
		ArrayList result = new ArrayList();
		String[] columns = new String[]{"auto_id"};
		// Status is compared as text, so the clause uses the quoted '2'.
		String condition = "status" + "='2'";
		Cursor cursor = cr.query(SoftDownloadListUri.uri, columns, condition, null, null);
		for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			HashMap item = new HashMap();
			item.put("auto_id", cursor.getString(cursor.getColumnIndex("auto_id")));
			result.add(item);
		}
		cursor.close();
		return result;
	}
	
	/**
	 * get status map for saved record
	 */
	public static HashMap getStatusMap(APP app) {
		// Keys are soft_id values and values are status strings; if two rows share a soft_id, the
		// row read later overwrites the earlier one.
		HashMap map = new HashMap();
		String[] columns = {"soft_id", "status"};
		Cursor cursor = app.getContentResolver().query(SoftDownloadListUri.uri, columns, null, null, null);
		// The do-while runs only after moveToFirst succeeds, so an empty table yields an empty
		// map.
		if(cursor.moveToFirst()) {
			do 
			{
				map.put(cursor.getString(cursor.getColumnIndex("soft_id")), 
								cursor.getString(cursor.getColumnIndex("status")));
			} while(cursor.moveToNext());
		}
		cursor.close();
		return map;
	}
	
	/**
	 * 从数据库中读取状态为'1'的下载记录，并计算下载进度
	 */
	public static ArrayList getDownloadingList(ContentResolver cr, APP app) {
		ArrayList result = new ArrayList();
		String[] columns = new String[]{"auto_id", "soft_id", "name", 
				"total_size", "download_size",
				"status", "url", "save_file",
				"icon_url", "text_content", "package_name"};
		String condition = "status" + "='1'";
		Cursor cursor = cr.query(SoftDownloadListUri.uri, columns, condition, null, null);
		for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			HashMap item = new HashMap();
			// The auto_id is read separately as an int because it is the key into the
			// application's download record map below.
			int autoId = cursor.getInt(cursor.getColumnIndex("auto_id"));
			item.put("soft_id", cursor.getString(cursor.getColumnIndex("soft_id")));
			item.put("name", cursor.getString(cursor.getColumnIndex("name")));
			item.put("total_size", cursor.getLong(cursor.getColumnIndex("total_size")));
			item.put("download_size", cursor.getLong(cursor.getColumnIndex("download_size")));
			item.put("url", cursor.getString(cursor.getColumnIndex("url")));
			item.put("save_file", cursor.getString(cursor.getColumnIndex("save_file")));
			item.put("status", cursor.getString(cursor.getColumnIndex("status")));
			item.put("auto_id", cursor.getInt(cursor.getColumnIndex("auto_id")));
			item.put("icon_url", cursor.getString(cursor.getColumnIndex("icon_url")));
			item.put("text_content", cursor.getString(cursor.getColumnIndex("text_content")));
			item.put("package_name", cursor.getString(cursor.getColumnIndex("package_name")));
			long total = cursor.getLong(cursor.getColumnIndex("total_size"));
			// When the application holds a record for this auto_id, its size is used as the
			// downloaded amount in place of the stored download_size column.
			DownloadRecord cachedDownload = (DownloadRecord)app.getDownloadRecords().get(autoId);
			long downloaded;
			//use download size cached in memory if exist or in db else
			if(cachedDownload != null) {
				downloaded = cachedDownload.getSize();
			} else {
				downloaded = (Long)item.get("download_size");
			}
			// A total of zero or less is treated as 1, so the divisions below cannot divide by
			// zero.
			total = (total <= 0) ? 1 : total;
			// Integer arithmetic truncates, so 1000 bytes downloaded of 3000 gives 100000 / 3000 =
			// 33.
			item.put("percent", downloaded * 100 / total);
			// The label is the percent followed by the formatted downloaded and total sizes, for
			// example 33, then "%(", the formatted 1000, "/", the formatted 3000 and ")".
			String text = (downloaded * 100 / total) + "%(" + DataUtil.formatFileSize(downloaded) + "/" +
					DataUtil.formatFileSize(total) + ")";
			item.put("dpercenttext", text);
			result.add(item);
		}
		cursor.close();
		return result;
	}

	
	/**
	 * 通过softId获取其对应AutoId
	 */
	public static int getAutoIdBySoftId(ContentResolver cr, String softId) {
		// -1 means no row has this soft_id; when there are duplicates, the first row's auto_id is
		// returned.
		int result = -1;
		String[] columns = new String[]{"auto_id"};
		String condition = "soft_id=?";
		Cursor cursor = cr.query(SoftDownloadListUri.uri, columns, condition, new String[]{String.valueOf(softId)}, null);
		if(cursor.moveToFirst()) {
			result = cursor.getInt(cursor.getColumnIndex("auto_id"));
		}
		cursor.close();
		return result;
	}

	/**
	 * 通过package获取其对应AutoId, softId和fid
	 */
	public static HashMap getIdInfoByPackage(ContentResolver cr, String packageName) {
		// Null, not an empty map, signals that no row has this package name; auto_id and fid are
		// stored as Integer and soft_id as String.
		HashMap item = null;
		String[] columns = new String[]{"auto_id", "soft_id", "fid"};
		String condition = "package_name=?";
		Cursor cursor = cr.query(SoftDownloadListUri.uri, columns, condition, new String[]{String.valueOf(packageName)}, null);
		if(cursor.moveToFirst()) {
			item = new HashMap();
			item.put("auto_id", cursor.getInt(cursor.getColumnIndex("auto_id")));
			item.put("soft_id", cursor.getString(cursor.getColumnIndex("soft_id")));
			item.put("fid", cursor.getInt(cursor.getColumnIndex("fid")));
		}
		cursor.close();
		return item;
	}
	
	/**
	 * 通过softId获取db记录信息
	 */
	public static HashMap getDownloadBySoftId(ContentResolver cr, String softId) {
		// Returns null when no row has this soft_id, and SoftDownloadTask relies on that null to
		// choose between inserting a new row and reusing the existing one; sizes are stored as
		// Long and auto_id as Integer.
		HashMap item = null;
		String[] columns = new String[]{"auto_id", "soft_id", "name", 
				"total_size", "download_size",
				"status", "url", "save_file",
				"icon_url", "text_content", "package_name"};
		String condition = "soft_id=?";
		Cursor cursor = cr.query(SoftDownloadListUri.uri, columns, condition, new String[]{String.valueOf(softId)}, null);
		if(cursor.moveToFirst()) {
			item = new HashMap();
			item.put("soft_id", cursor.getString(cursor.getColumnIndex("soft_id")));
			item.put("name", cursor.getString(cursor.getColumnIndex("name")));
			item.put("total_size", cursor.getLong(cursor.getColumnIndex("total_size")));
			item.put("download_size", cursor.getLong(cursor.getColumnIndex("download_size")));
			item.put("url", cursor.getString(cursor.getColumnIndex("url")));
			item.put("save_file", cursor.getString(cursor.getColumnIndex("save_file")));
			item.put("status", cursor.getString(cursor.getColumnIndex("status")));
			item.put("auto_id", cursor.getInt(cursor.getColumnIndex("auto_id")));
			item.put("icon_url", cursor.getString(cursor.getColumnIndex("icon_url")));
			item.put("text_content", cursor.getString(cursor.getColumnIndex("text_content")));
			item.put("package_name", cursor.getString(cursor.getColumnIndex("package_name")));
		}
		cursor.close();
		return item;
	}
	
	/**
	 * get all the download sizes from db
	 */
	public static HashMap getDownloadSizes(ContentResolver cr) {
		HashMap map = new HashMap();
		String[] columns = new String[]{"soft_id", "download_size", "total_size"};
		Cursor cursor = cr.query(SoftDownloadListUri.uri, columns, null, null, null);
		// A null cursor yields an empty map instead of an exception.
		if(cursor != null) {
			int softIdIndex = cursor.getColumnIndex("soft_id");
			int sizeIndex = cursor.getColumnIndex("download_size");
			int totalIndex = cursor.getColumnIndex("total_size");
			// moveToNext from the initial before-first position visits every row, including the
			// first.
			while(cursor.moveToNext()) {
				String softId = cursor.getString(softIdIndex);
				Long downloadSize = cursor.getLong(sizeIndex);
				Long totalSize = cursor.getLong(totalIndex);
				// Each Pair holds download_size then total_size, the same layout DownloadSizeCache
				// uses for its entries.
				Pair result = new Pair(downloadSize, totalSize);
				map.put(softId, result);
			}
			cursor.close();
		}
		return map;
	}
}
