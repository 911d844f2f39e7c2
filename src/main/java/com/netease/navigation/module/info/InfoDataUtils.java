/*
 * Loads and caches the data behind the info tabs. The tab list is fetched as JSON and stored in
 * SharedPreferences as comma-joined strings with a save time. Article lists are fetched a page at
 * a time into the InfoListUri provider, with the apps of special articles in AppInfoUri, and read
 * back as lists of maps. The first three headlines of one hard-coded column are also kept in
 * preferences for the home-screen widget, which is told to redraw.
 */
package com.netease.navigation.module.info;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.netease.navigation.base.provider.AppInfoUri;
import com.netease.navigation.base.provider.InfoListUri;
import com.netease.navigation.http.HttpUtil;
import com.netease.navigation.module.widget.ApperWidgetProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoDataUtils {

	/**
	 * Expects a JSON array of objects, each whose first key is a tab title and whose value is that
	 * tab's data string. Only the first key is used, and empty objects are skipped. A parse error
	 * ends the loop but still returns the entries gathered so far; an empty or failed download
	 * returns an empty list.
	 */
	public static ArrayList fetchInfoNavList(Context context) {
		ArrayList tableDataList = new ArrayList();
		String infoDataStr = HttpUtil.httpGet(
				"http://m.navportal.example/android/info/infonav.json", 30000, context);
		if (!TextUtils.isEmpty(infoDataStr)) {
			try {
				JSONArray jsonArray = new JSONArray(infoDataStr);
				if (jsonArray != null) {
					int len = jsonArray.length();
					for (int i = 0; i < len; i++) {
						JSONObject tableJsonObject = jsonArray.getJSONObject(i);
						HashMap map = new HashMap();
						Iterator<String> iterator = tableJsonObject.keys();
						if (iterator.hasNext()) {
							String tableTitle = iterator.next();
							String tableTitleData = (String) tableJsonObject
									.get(tableTitle);
							map.put("table_title", tableTitle);
							map.put("table_title_data", tableTitleData);
							tableDataList.add(map);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return tableDataList;
	}

	/**
	 * Returns an empty map unless both keys hold non-empty strings that split into arrays of equal
	 * length, so callers can test isEmpty before casting the two String[] values.
	 */
	public static HashMap loadInfoCache(Context context,
			SharedPreferences sharedPreferences) {
		HashMap map = new HashMap();
		String[] tableTitles = readStringArray(sharedPreferences,
				"info_title");
		String[] tableTitleDatas = readStringArray(sharedPreferences,
				"info_title_data");
		if (tableTitles != null && tableTitleDatas != null
				&& tableTitles.length == tableTitleDatas.length) {
			map.put("table_title", tableTitles);
			map.put("table_title_data", tableTitleDatas);
		}
		return map;
	}

	public static boolean isInfoCacheExpired(Context context,
			SharedPreferences preferences) {
		// Also expired when either list key is missing or no positive save time is stored. For
		// example, saved at T, the cache is still fresh at T + 259199999 ms and expired from T +
		// 259200000 ms on.
		long infoTitleTime = preferences.getLong("info_title_time", 0);
		long nowTime = System.currentTimeMillis();
		// the cached titles are kept for three days
		return !preferences.contains("info_title_data")
				|| !preferences.contains("info_title") || infoTitleTime <= 0
				|| nowTime >= (infoTitleTime + 259200000L);
	}

	/**
	 * Returns null for a missing or empty value. String.split drops trailing empty strings, so the
	 * trailing comma that saveStringList writes vanishes: "a,b," gives {"a","b"}.
	 */
	public static String[] readStringArray(SharedPreferences preferences,
			String key) {
		String joinedStr = preferences.getString(key, "");
		String[] ret;
		if (!TextUtils.isEmpty(joinedStr)) {
			ret = joinedStr.split(",");
		} else {
			ret = null;
		}
		return ret;
	}

	/**
	 * Appends a comma after every item, so [a, b] becomes "a,b,". An empty list stores an empty
	 * string, which readStringArray returns as null. Items are not escaped, so an item containing
	 * a comma reads back as several pieces.
	 */
	public static void saveStringList(SharedPreferences.Editor editor, String key, ArrayList strs) {
		Iterator iterator = strs.iterator();
		String value = "";
		while (iterator.hasNext()) {
			value += (String) iterator.next();
			value += ",";
		}
		editor.putString(key, value);
	}
	
	/**
	 * Reads one column's stored articles in provider order into maps keyed docid, imgsrc, title,
	 * digest and special (a Boolean). For each special article, a second query collects its apps,
	 * each stored as a map under special_item0, special_item1 and so on by cursor position. A
	 * failed article query yields an empty list.
	 */
	public static ArrayList loadArticleList(Context context, String columnId){
		ArrayList itemMapList = new ArrayList();
		ContentResolver contentResolver = context.getContentResolver();
		String[] projection = new String[] { "docid", "title", "digest",
				"imgsrc", "special" };
		String selection = "column_id=?";
		String[] selectionArgs = new String[] { columnId };
		Cursor articleCursor = null;
		try {
			articleCursor = contentResolver.query(InfoListUri.uri, projection,
					selection, selectionArgs, null);
		} catch (Exception e) {
		}
		if (articleCursor != null) {
			int idIndex = articleCursor.getColumnIndex("docid");
			int titleIndex = articleCursor.getColumnIndex("title");
			int digestIndex = articleCursor.getColumnIndex("digest");
			int imgsrcIndex = articleCursor.getColumnIndex("imgsrc");
			int specialIndex = articleCursor.getColumnIndex("special");
			while (articleCursor.moveToNext()) {
				HashMap itemMaps = new HashMap();
				String docId;
				String imgSrc;
				String title;
				String digest;
				boolean special;
				// syncArticleList stores special as 1 or 0; only 1 counts as true here.
				if (articleCursor.getInt(specialIndex) == 1) {
					special = true;
				} else {
					special = false;
				}
				docId = articleCursor.getString(idIndex);
				imgSrc = articleCursor.getString(imgsrcIndex);
				title = articleCursor.getString(titleIndex);
				digest = articleCursor.getString(digestIndex);
				itemMaps.put("docid", docId);
				itemMaps.put("imgsrc", imgSrc);
				itemMaps.put("title", title);
				itemMaps.put("special", special);
				itemMaps.put("digest", digest);
				if (special) {
					String[] appProjection = new String[] { "appid", "name",
							"abstracts", "icon" };
					String appSelection = "docid=?";
					String[] appSelectionArgs = new String[] { docId };
					Cursor appCursor = contentResolver.query(
							AppInfoUri.uri, appProjection,
							appSelection, appSelectionArgs, null);
					if (appCursor != null) {
						int appIdIndex = appCursor.getColumnIndex("appid");
						int appNameIndex = appCursor.getColumnIndex("name");
						int appAbstractsIndex = appCursor
								.getColumnIndex("abstracts");
						int appIconIndex = appCursor.getColumnIndex("icon");
						while (appCursor.moveToNext()) {
							HashMap specialItemMaps = new HashMap();
							String appId = appCursor.getString(appIdIndex);
							String abstracts = appCursor
									.getString(appAbstractsIndex);
							String icon = appCursor.getString(appIconIndex);
							String name = appCursor.getString(appNameIndex);
							specialItemMaps.put("appid", appId);
							specialItemMaps.put("icon", icon);
							specialItemMaps.put("name", name);
							specialItemMaps.put("abstracts", abstracts);
							itemMaps.put("special_item"
									+ appCursor.getPosition(), specialItemMaps);
						}
						appCursor.close();
					}
				}
				itemMapList.add(itemMaps);
			}
			articleCursor.close();
		}
		return itemMapList;
	}
	
	/**
	 * Downloads 20 articles starting at startItem, with the page range formatted as startItem-20,
	 * and stores them for the column. Returns false only for an empty response. Any non-empty
	 * response returns true, even one with no array under the column id. An article that fails to
	 * parse is skipped on its own.
	 */
	public static boolean syncArticleList(Context context, String columnId, int startItem){
		String url = String.format(
				"http://c.newsfeed.example/nc/article/list/%s/%d-%d.html", columnId,
				startItem, 20);
		String result = HttpUtil.httpGet(url, 30000, context);
		if (!TextUtils.isEmpty(result)) {

			JSONArray articleItemArray = null;
			try {
				JSONObject jsonObject = new JSONObject(result);
				articleItemArray = (JSONArray) jsonObject.get(columnId);
			} catch (Exception e) {
			}

			if (articleItemArray != null) {
				int totalCount = articleItemArray.length();
				ContentValues[] contentValuesArr = new ContentValues[totalCount];
				ArrayList specialItemValues = new ArrayList();
				// Builds a "docid in (?,?,...)" clause with one placeholder per article; it later
				// selects the old app rows of these articles for deletion.
				StringBuilder docids = new StringBuilder("docid");
				docids.append(" ").append("in").append(" (");
				ArrayList<String> docidArgs = new ArrayList<String>();

				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
						context).edit();
				// Only the first page of the column cacheWidgetTopItems reads feeds the widget.
				boolean widgetPage = startItem == 0 && "T1366181186205".equals(columnId);

				for (int index = 0; index < totalCount; index++) {
					try {
						JSONObject article = articleItemArray.getJSONObject(index);
						// An article counts as special when it has a non-null applist array; each
						// entry of that array becomes an app row tied to the article's docid.
						boolean special = !article.isNull("applist");
						String docId = article.isNull("docid") ? "" : article.getString("docid");
						docids.append("?")
								.append(",");
						docidArgs.add(docId);
						String title = article.isNull("title") ? "" : article.getString("title");

						ContentValues cv = new ContentValues();
						cv.put("column_id", columnId);
						cv.put("docid", docId);
						cv.put("title", title);
						cv.put("digest", article.isNull("digest") ? "" : article.getString("digest"));
						cv.put("imgsrc", article.isNull("imgsrc") ? "" : article.getString("imgsrc"));
						cv.put("special", special ? 1 : 0);

						contentValuesArr[index] = cv;

						if (special) {
							JSONArray specialJsonArray = (JSONArray) article
									.get("applist");
							int specialQuantity = specialJsonArray.length();
							for (int i = 0; i < specialQuantity; i++) {
								JSONObject specialObj = specialJsonArray
										.getJSONObject(i);

								ContentValues specialValue = new ContentValues();
								specialValue.put("docid", docId);
								specialValue.put("appid", specialObj.isNull("appid") ? "" : specialObj
										.getString("appid"));
								specialValue.put("name", specialObj.isNull("name") ? ""
										: specialObj.getString("name"));
								specialValue.put("abstracts", specialObj
										.isNull("abstracts") ? "" : specialObj.getString("abstracts"));
								specialValue.put("icon", specialObj.isNull("icon") ? ""
										: specialObj.getString("icon"));

								specialItemValues.add(specialValue);
							}
						}

						// the first three articles of the widget's column are cached for the widget
						if (widgetPage && index < 3 && !TextUtils.isEmpty(docId)) {
							// These are the same keys docid0..docid2 and title0..title2 that
							// cacheWidgetTopItems writes and the widget reads.
							editor.putString("docid" + index, docId);
							editor.putString("title" + index, title);
						}

					} catch (Exception e) {
					}

				}
				if (widgetPage) {
					editor.putLong("widgetInfoUpdateTime",
							System.currentTimeMillis());
				}
				editor.commit();

				int insertResult = 0;
				ContentResolver contentResolver = context
						.getContentResolver();
				// A load from the top replaces the column: its article rows are deleted first,
				// then the app rows whose docid matches any fetched article. Later pages only
				// append.
				if (startItem == 0) {
					contentResolver.delete(
							InfoListUri.uri, "column_id=?",
							new String[] { columnId });
					int length = docids.length();
					// Removes the comma left after the last placeholder, so "docid in (?,?,"
					// becomes "docid in (?,?" before the closing parenthesis is added.
					if (docids.charAt(length - 1) == ',') {
						docids.deleteCharAt(length - 1);
					}
					docids.append(")");
					contentResolver.delete(
							AppInfoUri.uri, docids.toString(),
							docidArgs.toArray(new String[docidArgs.size()]));
				}

				insertResult += contentResolver.bulkInsert(
						InfoListUri.uri, contentValuesArr);
				ContentValues[] specialItemValuesArr = new ContentValues[specialItemValues
						.size()];
				specialItemValues.toArray(specialItemValuesArr);
				insertResult += contentResolver.bulkInsert(
						AppInfoUri.uri, specialItemValuesArr);

				return true;
			}
			return true;

		}
		return false;
	}
	
	/**
	 * Fetches the first 10 articles of the widget column but keeps at most three, writing
	 * docid0..docid2 and title0..title2 plus the update time. An article without a docid or title
	 * throws from getString and is skipped, so its old keys stay as they were.
	 */
	public static void cacheWidgetTopItems(Context context){
		JSONArray articleItemArray = null;
		String columnId = "T1366181186205";
		int startItem = 0;
		int pageSize = 10;
		String url = String
				.format("http://c.newsfeed.example/nc/article/list/%s/%d-%d.html",
						columnId, startItem, pageSize);
		String result = HttpUtil.httpGet(url, 30000, context);
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				articleItemArray = (JSONArray) jsonObject.get(columnId);
			} catch (Exception e) {
			}
			if (articleItemArray != null) {
				// A response of 10 articles caches 3. A response of 2 caches 2 and leaves any
				// older docid2 and title2 untouched.
				int totalCount = Math.min(3, articleItemArray.length());
				SharedPreferences.Editor editor = PreferenceManager
						.getDefaultSharedPreferences(context).edit();

				for (int index = 0; index < totalCount; index++) {
					try {
						JSONObject article = articleItemArray.getJSONObject(index);
						String docId = article.getString("docid");
						String title = article.getString("title");
						if (!TextUtils.isEmpty(docId)) {
							editor.putString("docid" + index, docId);
							editor.putString("title" + index, title);
						}
					} catch (Exception e) {
					}

				}
				// The update time is written even when no headline was, so it records the attempt.
				editor.putLong("widgetInfoUpdateTime",
						System.currentTimeMillis());
				editor.commit();
				// The widget redraws its headline from the keys just written. Nothing is sent
				// for an empty list, whose missing keys would ask for this refresh again.
				if (totalCount > 0) {
					context.sendBroadcast(new Intent("com.netease.navigation.action.UPDATE_WIDGET")
							.setClass(context, ApperWidgetProvider.class));
				}
			}
		}
	}
	
	public static float getLayoutRatio() {
		return 0.6186709F;
	}

}
