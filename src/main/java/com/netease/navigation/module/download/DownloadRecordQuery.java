/*
 * Lists download rows by status and updates one row by soft_id, using the same content URI as
 * DownloadDb. queryDownloads turns each row of an unprojected query into a HashMap, and the three
 * list methods differ only in the where clause they pass it on status. updateDownloadRecord
 * behaves like DownloadDb.updateDownloadStatus, except that a null status is skipped just like an
 * empty one.
 */
package com.netease.navigation.module.download;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.navigation.APP;
import com.netease.navigation.base.provider.SoftDownloadListUri;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadRecordQuery {
	
	public static ArrayList queryDownloads(Context context, ContentResolver rso, String whereClause) {
		ArrayList returnList = new ArrayList();
		Uri uri = SoftDownloadListUri.uri;
		// A null projection returns every column and the reads below take columns by position, so
		// the table's first eleven columns must be, in order, auto_id, soft_id, name, total_size,
		// download_size, status, url, save_file, icon_url, text_content and package_name.
		Cursor cursor = rso.query(uri, null, whereClause, null, null);
		// A null cursor gives an empty list rather than an exception.
		if(cursor != null) {
			while(cursor.moveToNext()) {
				HashMap downInfo = new HashMap();
				downInfo.put("auto_id", cursor.getInt(0));
				downInfo.put("soft_id", cursor.getString(1));
				downInfo.put("name", cursor.getString(2));
				downInfo.put("total_size", cursor.getLong(3));
				downInfo.put("download_size", cursor.getLong(4));
				downInfo.put("status", cursor.getString(5));
				downInfo.put("url", cursor.getString(6));
				downInfo.put("save_file", cursor.getString(7));
				downInfo.put("icon_url", cursor.getString(8));
				downInfo.put("text_content", cursor.getString(9));
				downInfo.put("package_name", cursor.getString(10));
				returnList.add(downInfo);
			}
			cursor.close();
		}
		return returnList;
	}
	
	public static ArrayList getActiveDownloads(Context context) {
		ArrayList activeList = new ArrayList();
		ContentResolver rso = context.getContentResolver();
		// Rows with any status other than 9 count as active, including status 0, 1 and 2.
		String whereClause = "status!=9";
		ArrayList tempList = queryDownloads(context, rso, whereClause);
		activeList.addAll(tempList);
		return activeList;
	}
	
	public static ArrayList getFinishedDownloads(Context context) {
		ArrayList finishedList = new ArrayList();
		ContentResolver rso = context.getContentResolver();
		String whereClause = "status=9";
		ArrayList tempList = queryDownloads(context, rso, whereClause);
		finishedList.addAll(tempList);
		return finishedList;
	}
	
	public static ArrayList getPendingDownloads(Context context) {
		ArrayList pendingList = new ArrayList();
		ContentResolver rso = context.getContentResolver();
		String whereClause = "status=0";
		ArrayList tempList = queryDownloads(context, rso, whereClause);
		pendingList.addAll(tempList);
		return pendingList;
	}
	
	/**
	 * update download record
	 * @param app      application, host app
	 * @param softId   id of the download record
	 * @param downloadSize  downloaded size
	 * @param status   download status
	 * @param textContent  download status text
	 * @return true if update successful, or false if not
	 */
	public static boolean updateDownloadRecord(APP app, String softId, Long downloadSize, 
			String status, String textContent) {
		boolean result = false;
		String strWhere = "soft_id";
		ContentResolver rso = app.getContentResolver();
		ContentValues cv = new ContentValues();
		if(downloadSize != null) {
			cv.put("download_size", downloadSize);
		}
		// TextUtils.isEmpty treats null and "" alike, so neither one changes the status column or
		// the info map.
		if(!TextUtils.isEmpty(status)) {
			cv.put("status", status);
			app.getInfoMap().put(softId, status);
		}
		if(textContent != null && !"".equalsIgnoreCase(textContent)) {
			cv.put("text_content", textContent);
		}
		Uri uri = SoftDownloadListUri.uri;
		// Returns true only when at least one row with this soft_id changed.
		int num = rso.update(uri, cv, strWhere + "=?", new String[]{String.valueOf(softId)});
		if(num > 0) {
			result = true;
		}
		return result;
	}
}
