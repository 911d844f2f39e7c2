/*
 * Keeps a local app and navigation table in sync with a remote service. Requests carry encrypted
 * device and package parameters. The JSON replies become ContentValues rows that are bulk-inserted
 * through the AppListUri content provider, while category ids, names and per-folder paging
 * positions go to the default SharedPreferences. fetchNavigation and recover both go through
 * parseNavigation, which clears the table before inserting. recover then appends recommended
 * folders through loadRecommendByFids and re-adds apps that were installed before the restore. The
 * other calls are independent requests, several of which send the installed-scheme list built from
 * rows with install=1.
 */
package com.netease.navigation.module.navigation;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Pair;

import com.netease.navigation.R;
import com.netease.navigation.base.provider.AppListUri;
import com.netease.navigation.http.AppUpdateManager;
import com.netease.navigation.http.AppUtil;
import com.netease.navigation.http.CryptoUtil;
import com.netease.navigation.http.DataUtil;
import com.netease.navigation.http.HttpUtil;
import com.netease.navigation.http.PinyinHelper;
import com.netease.navigation.http.PinyinToken;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigationSync {

	/**
	 * Keys for the up to four item maps that getRecommendMore puts in each row; the item index i %
	 * 4 picks the key.
	 */
	public static final String[] ITEM_KEYS = { "item0", "item1", "item2",
			"item3" };

	/**
	 * Posts the device id and launchable package names, then hands the reply to parseNavigation in
	 * normal mode, so a parseable reply replaces the whole stored layout.
	 */
	public static boolean fetchNavigation(Context context) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("imei", AppUtil.getDeviceId(context)));
		params.add(new BasicNameValuePair("packages", AppUpdateManager
				.getLaunchablePackageNames(context)));

		// Encrypts the list in place, so every parameter must be added before this call.
		CryptoUtil.encryptParams(params);
		String result = HttpUtil.post(params,
				"http://m.portal.example/api/android2/index/navigation", context);
		return parseNavigation(context, result, false, null, null);
	}

	/**
	 * Parses a JSON array of categories, each with a "list" of apps, into table rows. When
	 * isRecover is true, an app whose ssch appears in the ';'-separated installedSchemes becomes a
	 * row, and any other app is added to the caller's list instead, so list must then be non-null.
	 * Returns false on empty input or a JSONException; otherwise it clears the table and returns
	 * whether bulkInsert reported more than zero rows.
	 */
	private static boolean parseNavigation(Context context, String result,
			boolean isRecover, String installedSchemes,
			ArrayList<HashMap<String, Object>> list) {
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONArray nav = new JSONArray(result);
				ArrayList<ContentValues> dataList = new ArrayList<ContentValues>();
				// Starts at -1 and is incremented once per category that has apps, so the first
				// non-empty category gets order 0.
				int categoryOrder = -1;
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
				StringBuilder categoryIds = new StringBuilder();
				StringBuilder categoryNames = new StringBuilder();
				for (int i = 0; i < nav.length(); i++) {
					JSONObject jsonObject = nav.getJSONObject(i);
					JSONArray sites = jsonObject.getJSONArray("list");
					// A missing fid falls back to 268435456, the same base that first-table
					// entries use below, and any negative fid becomes -2; both are kept out of
					// category_ids.
					int fid = jsonObject.isNull("fid") ? 268435456
							: jsonObject.getInt("fid");
					if (fid < 0)
						fid = -2;
					String fn = jsonObject.isNull("fn") ? "" : jsonObject
							.getString("fn");
					int type = jsonObject.isNull("type") ? -1 : jsonObject
							.getInt("type");
					// Example: fids 5, -7 and 9, none of type 2, give "5,9," with each id and name
					// followed by a comma. Recovery mode never collects ids.
					if (fid < 268435456 && fid != -2 && !isRecover && type != 2) {
						categoryIds.append(fid).append(",");
						categoryNames.append(fn).append(",");
					}
					
					// Runs before the empty-list check, so a type 0 category stores its fid under
					// this key even when it has no apps.
					if (type == 0) {
						editor.putInt("root_cateogory_id", fid);
					}
					
					// Empty categories can still add to category_ids but produce no rows and do
					// not advance categoryOrder.
					if (sites == null || sites.length() <= 0)
						continue;
					categoryOrder++;

					// 每个网址导航的最后访问的页数和最后一个应用的sid
					if (!jsonObject.isNull("lastpage") && !jsonObject.isNull("lastsid")) {
						int lastPage=jsonObject.getInt("lastpage");
						int lastSid=jsonObject.getInt("lastsid");
						// Keys are the fid plus a suffix, e.g. fid 12 gives "12_lastpage". They
						// are written only when both values are present.
						editor.putInt(fid+"_lastpage",lastPage);
						editor.putInt(fid+"_lastsid",lastSid);
					}
						
					for (int j = 0; j < sites.length(); j++) {
						JSONObject app = sites.getJSONObject(j);
						String sid = app.isNull("sid") ? "" : app
								.getString("sid");
						String sn = app.isNull("sn") ? "" : app
								.getString("sn");
						int ssz = app.isNull("ssz") ? 0 : app.getInt("ssz");
						String ssch = app.isNull("ssch") ? "" : app
								.getString("ssch");
						String sdlu = app.isNull("sdlu") ? "" : app
								.getString("sdlu");
						String rcmdrs = app.isNull("rcmdrs") ? "" : app
								.getString("rcmdrs");
						int ssco = app.isNull("ssco") ? 0 : app.getInt("ssco");
						int sscoct = app.isNull("sscoct") ? 0 : app.getInt("sscoct");
						int install = app.isNull("install") ? 0 : app.getInt("install");
						// The string form goes to the recovery list unchanged, while the row gets
						// an int; an empty or non-numeric value leaves the int at 0.
						String svscdString = app.isNull("svscd") ? "0" : app.getString("svscd");
						int svscd = 0;
						if (!TextUtils.isEmpty(svscdString))
							try {
								svscd = Integer.parseInt(svscdString);
							} catch (NumberFormatException e) {
							}

						if (isRecover) {
							// Wrapping both sides in ';' forces a whole-scheme match: with
							// "a.b;c.d", ssch "a" looks for ";a;" in ";a.b;c.d;" and fails, while
							// "c.d" matches. Setting type to 1 also holds for the later apps of
							// this category, so they skip the first-table branch below.
							if (!TextUtils.isEmpty(ssch) && (";" + installedSchemes + ";").indexOf(";" + ssch + ";") != -1) {
								// installed apps are kept as ordinary entries of this category
								install = 1;
								type = 1;
							} else {
								// This map carries sicn from the response and svscd as a string.
								// The app gets no table row.
								HashMap<String, Object> item = new HashMap<String, Object>();
								item.put("sid", sid);
								item.put("sn", sn);
								item.put("sicn",
										app.isNull("sicn") ? "" : app
												.getString("sicn"));
								item.put("sdlu", sdlu);
								item.put("ssch", ssch);
								item.put("ssz", ssz);
								item.put("svscd", svscdString);
								list.add(item);
								continue;
							}
						}
						
						// An installed app takes the label AppUpdateManager finds for its package,
						// and keeps the server name when no info is returned.
						if (install == 1) {
							HashMap<String, Object> appInfo = AppUpdateManager
									.getAppInfoByPackage(context, ssch);
							if (appInfo != null) {
								sn = (String) appInfo.get(AppUpdateManager.labelKey);
							}
							
						}
						
						String sicn;
						// For installed apps the icon column holds the package scheme rather than
						// the response's sicn.
						if (install == 1) {
							sicn = ssch;
						} else {
							sicn = app.isNull("sicn") ? "" : app
									.getString("sicn");
						}
						
						// 应用如果是首表，则fid设为首表起始fid＋序号值
						if (type == 0){
							// Each first-table app becomes its own folder named after the app: j=0
							// gives fid 268435456 and j=2 gives 268435458. Every app after the
							// first moves to a new category order. fid and fn are re-read for each
							// category, so this only affects the current one.
							fid = 268435456 + j;
							if (j > 0) {
								categoryOrder++;
							}
							fn = sn;
						}
						
						int forceCategory = app.isNull("force_category") ? 0 : app.getInt("force_category");
						
						ContentValues values = new ContentValues();
						values.put("sid", sid);
						values.put("sn", sn);
						values.put("ssz", ssz);
						values.put("ssch", ssch);
						values.put("sdlu", sdlu);
						values.put("sicn", sicn);
						values.put("install", install);
						values.put("svscd", svscd);
						values.put("fid", fid);
						values.put("fn", fn);
						values.put("category_order", categoryOrder);
						values.put("folder_order", j);
						values.put("rcmdrs", rcmdrs);
						values.put("ssco", ssco);
						values.put("sscoct", sscoct);
						values.put("force_category", forceCategory);
						// Adds the pinyin columns only if the conversion succeeds.
						putPinyin(sn, values);
						dataList.add(values);
					}
				}
				// Commits only when ids were collected. In recovery mode none are, so the root id
				// and lastpage/lastsid values put on the editor above are not committed.
				if (!TextUtils.isEmpty(categoryIds)) {
					editor.putString("category_ids", categoryIds.toString());
					editor.putString("category_names", categoryNames.toString());
					editor.commit();
				}
				// Always appends a recent-category row with no sid or fid, ordered one past the
				// last category and marked forced and installed, so the insert array is never
				// empty.
				ContentValues values = new ContentValues();
				values.put("fn", context.getString(R.string.recent_category));
				values.put("sicn", "");
				values.put("category_order", categoryOrder + 1);
				values.put("force_category", 1);
				values.put("install", 1);
				dataList.add(values);

				ContentValues[] contentValues = new ContentValues[dataList
						.size()];
				dataList.toArray(contentValues);

				// The clear comes after all parsing, so a JSONException earlier leaves the old
				// rows in place.
				AppListDao.clearAppList(context);
				return context.getContentResolver().bulkInsert(
						AppListUri.uri, contentValues) > 0;
			} catch (JSONException e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Concatenates the letters-only form of each pinyin token into pinyin and their first letters
	 * into pinyin_prefix, both upper-cased: tokens "bai" and "du" give "BAIDU" and "BD". Both puts
	 * come after the loop, so any exception leaves values without either column.
	 */
	public static void putPinyin(String content, ContentValues values) {
		String pinyin = "";
		String pinyinPrefix = "";

		try {
			List<PinyinToken> list = PinyinHelper.getInstance().get(content);
			for (PinyinToken token : list) {

				String item = token.target.replaceAll("[^a-zA-Z]", "");
				pinyin += item;
				pinyinPrefix += item.charAt(0);
			}

			values.put("pinyin", pinyin.toUpperCase());
			values.put("pinyin_prefix", pinyinPrefix.toUpperCase());
		} catch (Exception e) {
		}
	}

	/**
	 * Asks for nine recommendations (ftype 2) for the installed schemes. Returns a map whose
	 * "success" is true as soon as the reply is non-empty, even if parsing then fails. In that
	 * case "list" holds only the items parsed before the exception.
	 */
	public static HashMap getRecommendList(Context context) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("imei", AppUtil.getDeviceId(context)));
		params.add(new BasicNameValuePair("packages", getInstalledSchemes(context)));
		params.add(new BasicNameValuePair("ftype", String.valueOf(2)));
		params.add(new BasicNameValuePair("size", String.valueOf(9)));
		CryptoUtil.encryptParams(params);
		String result = HttpUtil.post(params,
				"http://m.portal.example/api/android2/index/recommend", context);

		HashMap returnValue = new HashMap();
		ArrayList list = new ArrayList();
		returnValue.put("success", false);
		returnValue.put("list", list);
		if (!TextUtils.isEmpty(result)) {
			returnValue.put("success", true);
			try {
				JSONArray jsonArray = new JSONArray(result);
				// Only the "list" of the first array element is read.
				JSONArray items = jsonArray.getJSONObject(0).getJSONArray("list");
				for (int i=0; i<items.length(); i++) {
					JSONObject item = items.getJSONObject(i);
					HashMap jsonMap = new HashMap();
					String sid = item.isNull("sid") ? "" : item.getString("sid");
					String sn = item.isNull("sn") ? "" : item
							.getString("sn");
					int ssz = item.isNull("ssz") ? 0 : item.getInt("ssz");
					String ssch = item.isNull("ssch") ? "" : item
							.getString("ssch");
					String sdlu = item.isNull("sdlu") ? "" : item
							.getString("sdlu");
					String sicn = item.isNull("sicn") ? "" : item
							.getString("sicn");
					String svscd = item.isNull("svscd") ? "0" : item
							.getString("svscd");
					
					jsonMap.put("sid", sid);
					jsonMap.put("sn", sn);
					jsonMap.put("ssz", ssz);
					jsonMap.put("ssch", ssch);
					jsonMap.put("sdlu", sdlu);
					jsonMap.put("sicn", sicn);
					jsonMap.put("svscd", svscd);
					jsonMap.put("status", true);
					jsonMap.put("map", jsonMap);
					list.add(jsonMap);
				}
			} catch (JSONException e) {
			}
		}
		
		return returnValue;
	}

	/**
	 * Asks for a page of 28 recommendations and leaves out fid, lastpage or lastsid when they are
	 * -1. The result holds rows of up to four item maps keyed by ITEM_KEYS, then one map with
	 * lastpage and lastsid for the next call. Example: six items give {item0..item3}, {item0,
	 * item1} and the paging map, three entries. An empty reply gives an empty list.
	 */
	public static ArrayList getRecommendMore(Context context, int fid,
			int lastpage, int lastsid) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("imei", AppUtil.getDeviceId(context)));
		params.add(new BasicNameValuePair("packages", getInstalledSchemes(context)));
		
		params.add(new BasicNameValuePair("pagesize", String.valueOf(28)));
		if (fid != -1)
			params.add(new BasicNameValuePair("fid", String.valueOf(fid)));
		if (lastpage != -1)
			params.add(new BasicNameValuePair("lastpage", String
					.valueOf(lastpage)));
		if (lastsid != -1)
			params.add(new BasicNameValuePair("lastsid", String
					.valueOf(lastsid)));

		CryptoUtil.encryptParams(params);
		String result = HttpUtil.post(params,
				"http://m.portal.example/api/android2/index/recommendmore", context);

		ArrayList list = new ArrayList();
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				
				int page = jsonObject.isNull("lastpage") ? 0 : jsonObject
						.getInt("lastpage");
				int sid = jsonObject.isNull("lastsid") ? 0 : jsonObject
						.getInt("lastsid");
				JSONArray items = jsonObject
						.getJSONArray("list");

				HashMap row = null;
				for (int i = 0; i < items.length(); i++) {
					if (i % 4 == 0) {
						row = new HashMap();
						list.add(row);
					}
					
					JSONObject item = items.getJSONObject(i);
					HashMap jsonMap = new HashMap();
					String csid = item.isNull("sid") ? "" : item
							.getString("sid");
					String sn = item.isNull("sn") ? "" : item
							.getString("sn");
					// Kept as a string here, whereas getRecommendList stores ssz as an int.
					String ssz = item.isNull("ssz") ? "0" : item
							.getString("ssz");
					String ssch = item.isNull("ssch") ? "" : item
							.getString("ssch");
					String sdlu = item.isNull("sdlu") ? "" : item
							.getString("sdlu");
					String sicn = item.isNull("sicn") ? "" : item
							.getString("sicn");
					String svscd = item.isNull("svscd") ? "0" : item
							.getString("svscd");
					
					String rcmdrs = item.isNull("rcmdrs") ? "" : item
							.getString("rcmdrs");
					int ssco = item.isNull("ssco") ? 0 : item.getInt("ssco");
					int sscoct = item.isNull("sscoct") ? 0 : item.getInt("sscoct");
					
					jsonMap.put("sid", csid);
					jsonMap.put("sn", sn);
					jsonMap.put("ssz", ssz);
					jsonMap.put("ssch", ssch);
					jsonMap.put("sdlu", sdlu);
					jsonMap.put("sicn", sicn);
					jsonMap.put("svscd", svscd);
					jsonMap.put("ssco", ssco);
					jsonMap.put("sscoct", sscoct);
					jsonMap.put("rcmdrs", rcmdrs);
					
					row.put(ITEM_KEYS[i % 4], jsonMap);
				}
				// Appended even when "list" is empty, so every fully parsed reply ends with the
				// paging map. A JSONException partway leaves the rows built so far without it.
				row = new HashMap();
				row.put("lastpage", page);
				row.put("lastsid", sid);
				
				list.add(row);
			} catch (JSONException e) {
			}
		}

		return list;
	}

	/**
	 * Joins the ssch of installed rows with ';' and drops the trailing separator, e.g. "a.b;c.d".
	 * Returns "" when there are no rows or the cursor is null. Only null schemes are filtered out,
	 * so an empty ssch still adds an entry.
	 */
	private static String getInstalledSchemes(Context context) {
		Cursor cursor = context.getContentResolver().query(
				AppListUri.uri, new String[] { "ssch" },
				"install=1 and ssch is not null", null, null);
		StringBuilder schemes = new StringBuilder();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				schemes.append(cursor.getString(0)).append(";");
			}
			cursor.close();
		}
		if (schemes.length() > 0)
			schemes.deleteCharAt(schemes.length() - 1);
		return schemes.toString();
	}

	/**
	 * Uploads the bytes exported by AppListDao as the multipart part "file" named index.txt, along
	 * with the stored cookie, which may be empty. Returns true only when the JSON reply has status
	 * 1; any exception gives false.
	 */
	public static boolean backup(Context context) {

		boolean success = false;

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		String cookie = sp.getString("cookie", "");

		byte[] data = AppListDao.exportLayout(context);
		ByteArrayInputStream fis = new ByteArrayInputStream(data);

		SizedStreamBody content = new SizedStreamBody(fis, "text/plain",
				"index.txt", fis);
		try {
			MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,
					null, Charset.forName("UTF-8"));
			multipartEntity.addPart("file", content);

			final String response = HttpUtil
					.postMultipart(multipartEntity,
							"https://m.portal.example/api/android2/index/backup",
							cookie, context);

			if (!TextUtils.isEmpty(response)) {
				JSONObject result = new JSONObject(response);
				success = result.getInt("status") == 1;
			}
		} catch (Exception e) {
			success = false;
		}

		return success;
	}

	/**
	 * Restores a backup, but only when a cookie is stored: it fetches a URL, downloads from it and
	 * rebuilds the table in recovery mode. It then appends recommended folders and re-inserts
	 * schemes that were installed before but are now missing. installedSchemes must be read before
	 * parseNavigation clears the table, or the pre-restore list would be lost.
	 */
	public static boolean recover(Context context,
			ArrayList<HashMap<String, Object>> list) {
		boolean success = false;

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		String cookie = sp.getString("cookie", "");

		if (!TextUtils.isEmpty(cookie)) {
			String backupUrl = fetchRecoverData(context, cookie);

			if (!TextUtils.isEmpty(backupUrl)) {
				String response = HttpUtil.get(backupUrl, 30000, cookie, context);

				if (!TextUtils.isEmpty(response)) {
					String installedSchemes = getInstalledSchemes(context);
					// The download holds the folder ids before the first space and the layout JSON
					// after it. loadRecommendByFids turns ';' in the ids into ','.
					int split = response.indexOf(" ");
					String folderIds = response.substring(0, split);
					String recoverData = response.substring(split + 1);
					success = parseNavigation(context, recoverData, true,
							installedSchemes, list);
					if (success) {
						// recover is true only if both steps succeed, but the re-insert loop below
						// runs whatever the recommendation result.
						success = success
								&& loadRecommendByFids(context, folderIds, false);
						
						String curInstalled = getInstalledSchemes(context);
						String[] installedArray = installedSchemes.split(";");
						for (int i=0; i<installedArray.length; i++) {
							String installedScheme = installedArray[i];
							// Uses the same ';'-wrapped whole-scheme match to find schemes that
							// were installed before the restore but have no installed row now.
							if ((";" + curInstalled + ";").indexOf(";" + installedScheme + ";") == -1)
								AppListDao.insertApp(context, installedScheme, null, -1, false);
						}
					}

				}
			}
		}
		return success;
	}

	/**
	 * Returns the response body unchanged; recover uses it directly as the download URL.
	 */
	private static String fetchRecoverData(Context context, String cookie) {
		return HttpUtil.get(
				"https://m.portal.example/api/android2/index/recover", 30000, cookie,
				context);
	}

	/**
	 * Asks for twelve recommendations per folder (ftype 1) and adds them to the table without
	 * clearing it. Known folders keep their category order and continue their folder order; new
	 * folders are numbered after the current maximum. When generateFid is true,
	 * AppListDao.deleteUninstalledApps runs before the insert.
	 */
	public static boolean loadRecommendByFids(Context context, String fids, boolean generateFid) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("imei", AppUtil.getDeviceId(context)));
		params.add(new BasicNameValuePair("packages", getInstalledSchemes(context)));
		params.add(new BasicNameValuePair("ftype", String.valueOf(1)));
		params.add(new BasicNameValuePair("fids", fids));
		params.add(new BasicNameValuePair("size",
				String.valueOf(12)));

		CryptoUtil.encryptParams(params);
		String result = HttpUtil.post(params,
				"http://m.portal.example/api/android2/index/recommend", context);

		if (!TextUtils.isEmpty(result)) {
			try {
				JSONArray jsonArray = new JSONArray(result);
				ArrayList<ContentValues> dataList = new ArrayList<ContentValues>();
				HashMap<Integer, Pair<Integer, Integer>> maxCateAndFolderOrder = AppListDao
						.loadFolderOrders(context, fids.replaceAll(";", ","));
				int maxCategoryOrder = AppListDao.getMaxCategoryOrder(context);
				
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
				HashMap<Integer, String> folderNames = AppListDao.loadFolderNames(context);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					JSONArray sites = jsonObject.getJSONArray("list");

					if (sites == null || sites.length() <= 0)
						continue;
					int fid = jsonObject.isNull("fid") ? 268435456
							: jsonObject.getInt("fid");
					
					// A folder name already stored locally wins over the name in the response.
					String fn = folderNames.get(fid);
					if (TextUtils.isEmpty(fn)) {
						fn = jsonObject.isNull("fn") ? "" : jsonObject
								.getString("fn");
					}
					
					Pair<Integer, Integer> folderInfo = maxCateAndFolderOrder
							.get(fid);

					int categoryOrder;
					if (folderInfo != null) {
						categoryOrder = folderInfo.first;
					} else {
						// Each unknown folder takes the next order: with a current maximum of 4,
						// two new folders get 5 and 6.
						categoryOrder = ++maxCategoryOrder;
					}
					
					// 恢复的时候每个网址导航的最后访问的页数和最后一个应用的sid
					if (!jsonObject.isNull("lastpage") && !jsonObject.isNull("lastsid")) {
						int lastPage=jsonObject.getInt("lastpage");
						int lastSid=jsonObject.getInt("lastsid");
						editor.putInt(fid+"_lastpage",lastPage);
						editor.putInt(fid+"_lastsid",lastSid);
					}
					
					for (int j = 0; j < sites.length(); j++) {
						JSONObject app = sites.getJSONObject(j);
						String sid = app.isNull("sid") ? "" : app
								.getString("sid");
						String sn = app.isNull("sn") ? "" : app
								.getString("sn");
						int ssz = app.isNull("ssz") ? 0 : app.getInt("ssz");
						String ssch = app.isNull("ssch") ? "" : app
								.getString("ssch");
						String sdlu = app.isNull("sdlu") ? "" : app
								.getString("sdlu");
						int install = app.isNull("install") ? 0 : app.getInt("install");
						String rcmdrs = app.isNull("rcmdrs") ? "" : app
								.getString("rcmdrs");
						int ssco = app.isNull("ssco") ? 0 : app.getInt("ssco");
						int sscoct = app.isNull("sscoct") ? 0 : app.getInt("sscoct");
						
						String svscdString = app.isNull("svscd") ? "0" : app.getString("svscd");
						int svscd = 0;
						if (!TextUtils.isEmpty(svscdString))
							try {
								svscd = Integer.parseInt(svscdString);
							} catch (NumberFormatException e) {
							}
						
						if (install == 1) {
							// Unlike parseNavigation, the device label is used only when the
							// server sent no name.
							if (TextUtils.isEmpty(sn)) {
								HashMap<String, Object> appInfo = AppUpdateManager
										.getAppInfoByPackage(context, ssch);
								if (appInfo != null) {
									sn = (String) appInfo
											.get(AppUpdateManager.labelKey);
								}
								
							}
						}
						
						String sicn;
						if (install == 1) {
							sicn = ssch;
						} else {
							sicn = app.isNull("sicn") ? "" : app
									.getString("sicn");
						}
						
						// existing folders get the new apps appended after their last entry
						int folderOrder;
						if (folderInfo != null) {
							folderOrder = folderInfo.second + 1 + j;
						} else {
							folderOrder = j;
						}
						
						ContentValues values = new ContentValues();
						values.put("sid", sid);
						values.put("sn", sn);
						values.put("ssz", ssz);
						values.put("ssch", ssch);
						values.put("sdlu", sdlu);
						values.put("sicn", sicn);
						values.put("install", install);
						values.put("svscd", svscd);
						values.put("fid", fid);
						values.put("fn", fn);
						values.put("category_order", categoryOrder);
						values.put("folder_order", folderOrder);
						values.put("rcmdrs", rcmdrs);
						values.put("ssco", ssco);
						values.put("sscoct", sscoct);
						putPinyin(sn, values);
						dataList.add(values);
					}
				}
				
				// Commits whether or not any folder had paging values, unlike parseNavigation.
				editor.commit();
				if (generateFid) {
					AppListDao.deleteUninstalledApps(context);
				}
				ContentValues[] contentValues = new ContentValues[dataList
						.size()];
				dataList.toArray(contentValues);

				return context.getContentResolver().bulkInsert(
						AppListUri.uri, contentValues) > 0;

			} catch (JSONException e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Reports the given sids as ignored. Returns true only when the JSON reply has status 1; an
	 * empty or unparseable reply gives false.
	 */
	public static boolean ignoreRecommend(Context context, String sids) {

		boolean success = false;

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("imei", AppUtil.getDeviceId(context)));
		params.add(new BasicNameValuePair("sids", sids));
		CryptoUtil.encryptParams(params);
		String response = HttpUtil
				.post(params,
						"http://m.portal.example/api/android2/index/ignorerecommend",
						context);

		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject result = new JSONObject(response);
				success = result.getInt("status") == 1;
			} catch (Exception e) {
				success = false;
			}
		}

		return success;
	}

	/**
	 * Sends nothing and returns false when no installed schemes are stored; otherwise returns true
	 * only for a reply with status 1.
	 */
	public static boolean reportInstalled(Context context) {
		boolean success = false;

		String installedSchemes = getInstalledSchemes(context);

		if (!TextUtils.isEmpty(installedSchemes)) {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("imei", AppUtil.getDeviceId(context)));
			params.add(new BasicNameValuePair("packages", installedSchemes));

			CryptoUtil.encryptParams(params);
			String response = HttpUtil.post(params,
					"http://m.portal.example/api/android2/index/installed", context);

			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject result = new JSONObject(response);
					success = result.getInt("status") == 1;
				} catch (Exception e) {
					success = false;
				}
			}
		}

		return success;
	}

	/**
	 * Fetches details for one scheme and updates sid, sdlu, ssz and svscd on every row whose ssch
	 * equals it, taken from the first element of the reply. The request carries the Android
	 * release trimmed to major.minor, so "4.0.3" becomes "4.0" while "5" is sent as is.
	 */
	public static void updateAppInfo(String scheme, Context context) {
		String rom = Build.VERSION.RELEASE;
		String[] versions = rom.split("\\.");
		if (versions.length > 1)
			rom = versions[0] + "." + versions[1];

		// 240x320,320x480,480x800
		String resolution = "";
		// Screen levels other than 1 to 3 send an empty resolution.
		switch (AppUtil.getScreenLevel(context)) {
		case 1:
			resolution = "240x320";
			break;
		case 2:
			resolution = "320x480";
			break;
		case 3:
			resolution = "480x800";
			break;
		}

		List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
		parameters.add(new BasicNameValuePair("schemes", scheme));
		parameters.add(new BasicNameValuePair("rom", rom));
		parameters.add(new BasicNameValuePair("resolution", resolution));
		String response = HttpUtil.post(parameters,
				"https://m.portal.example/api/software2/getlistbyschemesrom/2", context);
		// A null array means nothing is updated. Exceptions from reading the first element, such
		// as on an empty array, are swallowed.
		JSONArray apps = DataUtil.parseJsonArray(response);
		if (apps != null) {
			try {
				ContentValues values = new ContentValues();
				JSONObject app = apps.getJSONObject(0);
				values.put("sid", app.isNull(AppUpdateManager.appIdKey) ? ""
						: app.getString(AppUpdateManager.appIdKey));
				values.put("sdlu", app.isNull(AppUpdateManager.dateKey) ? ""
						: app.getString(AppUpdateManager.dateKey));
				values.put("ssz", app.isNull(AppUpdateManager.sizeKey) ? 0 : app
						.getInt(AppUpdateManager.sizeKey));
				values.put("svscd",
						app.isNull(AppUpdateManager.versionCodeKey) ? ""
								: app.getString(AppUpdateManager.versionCodeKey));
				context.getContentResolver().update(
						AppListUri.uri, values,
						"ssch=?", new String[] { scheme });
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Joins the packages with ';' and posts them, returning one record per reply element with fn,
	 * fid and ssch, where ssch comes from "packagename". An empty array sends no request and
	 * returns an empty list, as does a failed request.
	 */
	public static ArrayList classify(Context context, String[] packages) {
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		StringBuilder builder = new StringBuilder();
		for (int i=0; i<packages.length; i++) {
			builder.append(packages[i]).append(";");
		}
		if (builder.length() > 0) {
			builder.deleteCharAt(builder.length()-1);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("imei", AppUtil.getDeviceId(context)));
			params.add(new BasicNameValuePair("packages", builder.toString()));

			CryptoUtil.encryptParams(params);
			String response = HttpUtil.post(params,
					"http://m.portal.example/api/android2/index/classify", context);
			if (!TextUtils.isEmpty(response)) {
				try {
					JSONArray array = new JSONArray(response);
					for (int i=0; i<array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						HashMap<String, String> record = new HashMap<String, String>();
						// A missing fid becomes "-1", and a fid of "2" becomes "-2", the same
						// value parseNavigation gives negative fids.
						String categoryId = object.isNull("fid") ? "-1" : object.getString("fid");
						
						if ("2".equalsIgnoreCase(categoryId))
							categoryId = String.valueOf(-2);
						
						record.put("fn", object.isNull("fn") ? "" : object.getString("fn"));
						record.put("fid", categoryId);
						record.put("ssch", object.isNull("packagename") ? "" : object.getString("packagename"));
						result.add(record);
					}
				} catch (JSONException e) {
				}
			}
		}
		return result;
	}
	
	/**
	 * Classifies a single scheme and returns the fid of the first record, or -1 when there is
	 * none. The fid must be numeric, since Integer.valueOf throws on anything else.
	 */
	public static int getCategoryId(Context context, String scheme) {
		int id = -1;
		ArrayList<HashMap<String, String>> result = classify(context, new String[]{scheme});
		if (result != null && result.size() > 0) {
			HashMap<String, String> map = result.get(0);
			id = Integer.valueOf(map.containsKey("fid") ? map.get("fid") : "-1");
		} 
		return id;
	}
	
}
