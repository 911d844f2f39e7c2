/*
 * Static data access for the search screens: network calls for hot words, suggestions and paged
 * results, plus history reads and writes on the search-words content provider. Network methods
 * build a URL and fetch it with a 30-second timeout. They parse the JSON into HashMaps keyed by
 * short field names and swallow parse errors, so callers get an empty list instead of an
 * exception. History saves and single deletes are handed to SaveHistoryTask or DeleteHistoryTask
 * threads. All other methods block on the calling thread.
 */
package com.netease.navigation.module.search;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.netease.navigation.base.provider.AppListUri;
import com.netease.navigation.base.provider.SearchWordsListUri;
import com.netease.navigation.http.AppUtil;
import com.netease.navigation.http.CryptoUtil;
import com.netease.navigation.http.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchRepository {

    /**
     * Keys for the up to four results in one grid row built by searchPagedResults.
     */
    public static final String[] itemNames = {"item0","item1","item2","item3"};

    /**
     * On the first page, installed apps matching the query come first and their package names go
     * to the server; later pages contain only server results. Each returned row maps item0 to
     * item3 to one result each, and the last row may be shorter.
     */
    public static ArrayList  searchPagedResults(Context context,String query,int page,boolean isFirstPage){
        HashMap localDatas = null;
        if (isFirstPage){
            localDatas = queryInstalledApps(context, query);
        }
        try {
            // If encoding failed the raw query would be kept, but UTF-8 is always supported by
            // Java, so the catch is not reached in practice.
            query = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        String packages = "";
        ArrayList sortedDatas = new ArrayList();
        // Local matches seed sortedDatas, so server results are appended after them.
        if (localDatas != null){
            packages = (String)localDatas.get("packages");
            sortedDatas = (ArrayList)localDatas.get("list");
        }
        HashMap params = new HashMap();
        params.put("query", query);
        params.put("page", Integer.valueOf(page));
        // A page size of 28 gives seven full rows of four.
        params.put("pageSize", Integer.valueOf(28));
        params.put("imei",AppUtil.getDeviceId(context));
        params.put("packages", packages);
        // CryptoUtil encrypts the whole parameter map into the single data query parameter.
        String url = String.format("http://m.portal.example/api/android2/search/list?data=%s", CryptoUtil.encryptMap(params));
        String result = HttpUtil.get(url, 30000, context);
        if (!TextUtils.isEmpty(result)){
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(result);
            } catch (Exception e) {
            }
            if (jsonObject != null){
                JSONArray jsonArray = null;
                try {
                    jsonArray = jsonObject.getJSONArray("list");
                } catch (JSONException e2) {
                }
                if (jsonArray != null){
                    // Each entry becomes a map in which missing or null fields are empty strings
                    // and isLocal is false; a malformed entry is skipped without stopping the
                    // loop.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject jobj = jsonArray.getJSONObject(i);
                            HashMap map = new HashMap();
                            map.put("sid", jobj.isNull("sid") ? "" : jobj.getString("sid"));
                            map.put("sn", jobj.isNull("sn") ? "" : jobj.getString("sn"));
                            map.put("svscd", jobj.isNull("svscd") ? "" : jobj.getString("svscd"));
                            map.put("ssz", jobj.isNull("ssz") ? "" : jobj.getString("ssz"));
                            map.put("sicn", jobj.isNull("sicn") ? "" : jobj.getString("sicn"));
                            map.put("ssch", jobj.isNull("ssch") ? "" : jobj.getString("ssch"));
                            map.put("isLocal", Boolean.valueOf(false));
                            sortedDatas.add(map);
                        }
                        catch (JSONException e3) {
                        }
                    }
                }
            }
        }
        // group the results into rows of four items
        ArrayList searchResultList = new ArrayList();
        HashMap itemMap = null;
        // For example, six results give two rows: the first holds item0 to item3 and the second
        // holds only item0 and item1.
        for (int i = 0; i < sortedDatas.size(); i++){
            if (i % 4 == 0){
                itemMap = new HashMap();
                searchResultList.add(itemMap);
            }
            itemMap.put(itemNames[i % 4], sortedDatas.get(i));
        }
        return searchResultList;
    }

    /**
     * Finds installed apps whose name, pinyin or pinyin prefix starts with the query, binding one
     * prefix LIKE pattern three times. It returns a map with "list" (entries with isLocal true)
     * and "packages" (package names joined by semicolons); both keys are absent if the query
     * returned no cursor.
     */
    public static HashMap queryInstalledApps(Context context,String query){
        String[] columns = { "sn", "ssch", "sicn" };
        StringBuilder clause = new StringBuilder();
        clause.append("(").append("sn");
        clause.append(" like ?");
        clause.append(" or ").append("pinyin");
        clause.append(" like ?");
        clause.append(" or ").append("pinyin_prefix");
        clause.append(" like ?)");
        clause.append(" and ").append("install");
        clause.append("=").append(1);
        String pattern = query + "%";
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(AppListUri.uri, columns, clause.toString(), new String[] { pattern, pattern, pattern }, null);
        HashMap map = new HashMap();
        ArrayList localDatas = new ArrayList();
        String packages = "";
        if (cursor != null){
            int nameIndex = cursor.getColumnIndex("sn");
            int packageIndex = cursor.getColumnIndex("ssch");
            int iconIndex = cursor.getColumnIndex("sicn");
            StringBuilder packageBuilder = new StringBuilder();
            while (cursor.moveToNext()) {
                HashMap entry = new HashMap();
                String packageName = cursor.getString(packageIndex);
                entry.put("sn", cursor.getString(nameIndex));
                entry.put("ssch", packageName);
                entry.put("sicn", cursor.getString(iconIndex));
                entry.put("isLocal", Boolean.valueOf(true));
                localDatas.add(entry);
                packageBuilder.append(packageName).append(";");
            }
            // Drops the trailing separator, so packages a and b give "a;b".
            if (packageBuilder.length() > 0) {
                packageBuilder.deleteCharAt(packageBuilder.length() - 1);
            }
            packages = packageBuilder.toString();
            map.put("list", localDatas);
            map.put("packages", packages);
            cursor.close();
        }
        return map;
    }

    /**
     * Requests 28 suggestions and returns maps that carry only an "sn" keyword; any network or
     * parse failure yields an empty list.
     */
    public static ArrayList fetchSuggestions(Context context,String keyword){
        ArrayList suggestions = new ArrayList();
        try {
            keyword = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        String url = String.format("http://m.portal.example/api/android2/search/suggest?query=%s&size=%s", keyword, Integer.valueOf(28));
        String result = HttpUtil.get(url, 30000, context);
        if ((result != null) && (!result.equals(""))) {
            try {
                JSONArray jsonArray = new JSONArray(result);
                if (jsonArray != null) {
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        try {
                            JSONObject jobj = jsonArray.getJSONObject(i);
                            HashMap suggestion = new HashMap();
                            suggestion.put("sn", jobj.isNull("sn") ? "" : jobj.getString("sn"));
                            suggestions.add(suggestion);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e1) {
            }
        }
        return suggestions;
    }

    /**
     * Reads keywords newest first by orders; each entry's "sicn" points back to the entry itself
     * so the delete button's binding receives the whole map.
     */
    public static ArrayList loadSearchHistory(Context context){
        ArrayList history = new ArrayList();
        String[] columns = { "words" };
        Cursor cursor = context.getContentResolver().query(SearchWordsListUri.uri, columns, null, null, "orders DESC");
        if (cursor != null){
            while (cursor.moveToNext()) {
                HashMap entry = new HashMap();
                entry.put("sn", cursor.getString(0));
                // the delete button is bound to the entry itself
                entry.put("sicn", entry);
                history.add(entry);
                // getPosition is zero-based and checked after the entry is added, so the loop
                // stops after the row at position 10, giving at most 11 entries.
                if (cursor.getPosition() > 9) {
                    break;
                }
            }
            cursor.close();
        }
        return history;
    }

    /**
     * Saves on a new thread and ignores keywords that are empty or contain only spaces. For
     * example, "  " scans to the end and sets isEmpty, while " a" stops at the 'a' and is saved.
     * Only the space character counts as blank, so a keyword of tabs is saved.
     */
    public static void  saveHistory(Context context,String keyword){
        if (!TextUtils.isEmpty(keyword)) {
            // keywords made only of spaces are not saved
            boolean isEmpty = false;
            char[] chars = keyword.toCharArray();
            int i = 0;
            while (true) {
                if (i < chars.length) {
                    if (chars[i] != ' ') {
                        break;
                    }
                } else {
                    isEmpty = true;
                    break;
                }
                i++;
            }
            if (!isEmpty) {
                new Thread(new SaveHistoryTask(keyword, context)).start();
            }
        }
    }

    /**
     * Deletes on a new thread so that a click handler can call it directly.
     */
    public static void  removeHistory(Context context,String keyword){
        new Thread(new DeleteHistoryTask(keyword,context)).start();
    }

    /**
     * Deletes every history row on the calling thread; SearchHistoryFragment calls it from its
     * background job 3.
     */
    public static void clearHistory(Context context) {
        context.getContentResolver().delete(SearchWordsListUri.uri, null, null);
    }

    /**
     * Requests 28 top words and returns their "query" strings, turning a null query into an empty
     * string; a failed request yields an empty list.
     */
    public static ArrayList fetchHotWords(Context context){
        ArrayList hotWords = new ArrayList();
        String url = String.format("http://m.portal.example/api/android2/search/top?size=%s", Integer.valueOf(28));
        String result = HttpUtil.get(url, 30000, context);
        if ((result != null) && (!result.equals(""))) {
            try {
                JSONArray jsonArray = new JSONArray(result);
                if (jsonArray != null) {
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        try {
                            JSONObject jobj = jsonArray.getJSONObject(i);
                            hotWords.add(jobj.isNull("query") ? "" : jobj.getString("query"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
        return hotWords;
    }
}
