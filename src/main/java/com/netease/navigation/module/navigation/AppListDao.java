/*
 * Reads and writes the app_list table through the content resolver, using AppListUri.uri for plain
 * row access and provider-built URIs for GROUP BY queries and raw SQL. Rows that share a fid form
 * one category, and the loaders turn rows into HashMaps for the UI: loadAppList gives one map per
 * fid group, loadFolderApps gives the rows of one fid, and the recent-app loaders give rows
 * ordered by launch_time. The writers insert, move, reorder, rename and delete rows; insertApp and
 * updateInstalledApp do nothing until the default SharedPreferences flag navigationInit is true. A
 * launch_time of -1 marks a fresh install: loadAppList counts such rows as newlaunchs and
 * loadFolderApps puts them first, and markAppLaunched clears the mark by writing the current time.
 */
package com.netease.navigation.module.navigation;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Pair;

import com.netease.navigation.R;
import com.netease.navigation.base.provider.AppListUri;
import com.netease.navigation.base.provider.NeteaseAppContentProvider;
import com.netease.navigation.http.AppUpdateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用列表-数据布局
 */
public class AppListDao {
    /**
     * Projection for the fid-grouped query. Each GROUP_CONCAT column joins one value per row of
     * the group with commas, so a group of three rows can give installs "1,0,0". The plain columns
     * take a single row's value for the whole group.
     */
    private static final String[] appListColumns = new String[] {"sid", "fid", "fn", "ssch", "install", "GROUP_CONCAT(install) installs","GROUP_CONCAT(sicn) sicn","category_order","force_category","launch_time","GROUP_CONCAT(launch_time) launch_times"};
    /**
     * Per-row projection shared by the folder and recent-app queries.
     */
    private static final String[] folderColumns = new String[] {"sid", "sn", "ssch", "sicn", "folder_order","install","launch_time"};
    /**
     * Returns null when the provider gives no cursor. Otherwise it returns one map per fid group
     * in category_order, followed by a fixed add tile and, unless turned off in preferences, a
     * necessary tile.
     */
    public static ArrayList loadAppList(Context context) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // The inner subquery orders rows before grouping on fid, so each cursor row stands for a
        // whole category.
        Uri uri = NeteaseAppContentProvider.getGroupByUri("(select * from app_list ORDER BY category_order,install DESC,folder_order)","fid");
        // Recommendations are shown unless the preference has been set to false.
        boolean show_recommend=pref.getBoolean("show_recommend", true);
        final String orderBy="category_order,folder_order";
        Cursor cursor = context.getContentResolver().query(uri, appListColumns, null, null, orderBy);
        ArrayList apps = null;
        if (cursor != null) {
        	// The recent category is recognised by comparing its fn with this localized string.
        	String category_name=context.getString(R.string.recent_category);
        	apps = new ArrayList();
            int idIdx = cursor.getColumnIndex("sid");
            int fidIdx = cursor.getColumnIndex("fid");
            int fnIdx = cursor.getColumnIndex("fn");
            int sschIdx = cursor.getColumnIndex("ssch");
            int installIdx = cursor.getColumnIndex("install");
            int installAllIdx = cursor.getColumnIndex("installs");
            int sicnIdx=cursor.getColumnIndex("sicn");
            int category_orderIdx=cursor.getColumnIndex("category_order");
            int force_categoryIdx=cursor.getColumnIndex("force_category");
            int launch_timeIdx=cursor.getColumnIndex("launch_time");
            int launch_timesIdx=cursor.getColumnIndex("launch_times");
            while (cursor.moveToNext()) {
                HashMap map = new HashMap();
                String sicn=cursor.getString(sicnIdx);
                String fn=cursor.getString(fnIdx);
                map.put("sid", cursor.getString(idIdx));
                map.put("fid", cursor.getInt(fidIdx));
                map.put("fn", fn);
                map.put("ssch", cursor.getString(sschIdx));
                map.put("install", cursor.getInt(installIdx));
                map.put("category_order", cursor.getInt(category_orderIdx));
                map.put("force_category", cursor.getInt(force_categoryIdx));
                map.put("launch_time", cursor.getLong(launch_timeIdx));
                String installs=cursor.getString(installAllIdx);
                map.put("installs",installs);
                // The recent category shows the icons of up to 4 most recently launched apps as
                // one comma-joined string instead of its own sicn.
                if(category_name.equals(fn)){
                	map.put("sicn", getRecentIcons(context,4));
                }else if(TextUtils.isEmpty(sicn)){
                	map.put("sicn", "");
                }else if((installs.indexOf(',')>0)
                	&&(installs.indexOf('1')==-1)
                	&&!show_recommend){//多个应用均未安装且不显示推荐时，不显示图标
                	// The branch runs only for groups of more than one row, because indexOf(',')>0
                	// needs a separator, with no installed row and recommendations hidden. For
                	// example, installs "0,0" takes this branch, while "0" (a single row) and
                	// "1,0" keep their icon.
                	map.put("sicn", "");
                	//强制归类
                	map.put("force_category", 1);
                }else{
                	map.put("sicn", sicn);
                }
                final String launch_times = cursor.getString(launch_timesIdx);
                // Counts the group's rows whose launch_time text contains "-1", the fresh-install
                // mark. For example, "-1,5,-1" gives 2.
                String[] ls=launch_times.split(",");
                int  newlaunch_times=0;
                for (int i = 0; i < ls.length; i++) {
                	if(ls[i].indexOf("-1")>=0){
                		newlaunch_times++;
                	}
                }
                map.put("newlaunchs", newlaunch_times);
                apps.add(map);
            }
            cursor.close();
            // The add tile stores a drawable resource id (an Integer) under sicn, not an icon
            // string. clickAction 1 and immovable tell it apart from app entries.
            HashMap map = new HashMap();
            map.put("sicn", R.drawable.navigation_main_add);
            map.put("clickAction", 1);
            map.put("immovable", true);
            apps.add(map);
            // 未设置 necessary_no_recommend 时，追加「必备」入口图标
            if (!pref.getBoolean("necessary_no_recommend", false)) {
                // clickAction 2 lets click handling tell this tile from the add tile.
                map = new HashMap();
                map.put("sicn", R.drawable.necessary_icon);
                map.put("fn", context.getString(R.string.navigation_necessary));
                map.put("clickAction", 2);
                map.put("immovable", true);
                apps.add(map);
            }
        }
        return apps;
    }
    /**
     * Deletes every row of app_list.
     */
    public static void clearAppList(Context context) {
        context.getContentResolver().delete(AppListUri.uri, null, null);
    }
    /**
     * Sets the same category_order on every row of the fid. The fid is written straight into the
     * selection, and the return value is the number of rows updated.
     */
    public static int updateCategoryOrder(Context context,int fid,int category_order) {
    	ContentValues values = new ContentValues();
        values.put("category_order", category_order);
		return context.getContentResolver().update(AppListUri.uri, values, "fid="+fid, null);
    }
    /**
     * Moves the rows whose sn equals appName into category fid under the name fn. A folder_order
     * of -1 leaves the stored order unchanged, and a null force is written as NULL.
     */
    public static int updateAppPlacement(Context context,String appName,int fid,String fn,int category_order,Integer force,int folder_order) {
        ContentValues values = new ContentValues();
        values.put("fid", fid);
        values.put("fn", fn);
        values.put("category_order", category_order);
        values.put("force_category", force);
        if(folder_order!=-1){
        	values.put("folder_order", folder_order);
        }
		// Matches rows whose sn equals appName.
		return context.getContentResolver().update(AppListUri.uri, values, "sn=?", new String[]{appName});
    }
    /**
     * Changes only folder_order for rows whose sn equals appName, and returns the number of rows
     * updated.
     */
    public static int updateFolderOrder(Context context,String appName,int folder_order) {
        ContentValues values = new ContentValues();
        values.put("folder_order", folder_order);
		return context.getContentResolver().update(AppListUri.uri, values, "sn=?", new String[]{appName});
    }
    /**
     * Writes the current time in milliseconds to rows whose ssch equals the package. This replaces
     * the -1 fresh-install mark, so the app stops counting as new and now meets the launch_time>0
     * filter of the recent-app queries.
     */
    public static int markAppLaunched(Context context,String packageName) {
    	ContentValues values = new ContentValues();
    	values.put("launch_time", System.currentTimeMillis());
		return context.getContentResolver().update(AppListUri.uri, values,"ssch=?", new String[]{packageName});
    }
    /**
     * Returns null when there is no cursor. Otherwise it lists the rows of one fid, with fresh
     * installs moved first, and ends with a folder add tile.
     */
    public static List loadFolderApps(Context context, int fid, boolean fromRecent) {
        StringBuilder selection = new StringBuilder();
        selection.append("fid").append("=").append(fid);
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Opening from the recent view, or hiding recommendations, limits the list to installed
        // rows.
        if(!pref.getBoolean("show_recommend", true)||fromRecent){
        	selection.append(" and ").append("install").append("=1");
        }
        // Installed rows come first, then downloaded ones, then the rest by folder_order. The loop
        // below may reorder this further.
        String orderBy = "install DESC,downloaded DESC,folder_order";
        Cursor cursor = context.getContentResolver().query(AppListUri.uri, folderColumns, selection.toString(), null, orderBy);
        ArrayList apps = null;
        if (cursor != null) {
            apps = new ArrayList();
            int idIdx = cursor.getColumnIndex("sid");
            int snIdx = cursor.getColumnIndex("sn");
            int schIdx = cursor.getColumnIndex("ssch");
            int sicnIdx=cursor.getColumnIndex("sicn");
            int folderIdx=cursor.getColumnIndex("folder_order");
            int installIdx=cursor.getColumnIndex("install");
            int last_launch_timeIdx=cursor.getColumnIndex("launch_time");
            while (cursor.moveToNext()) {
            	HashMap m = new HashMap();
            	String sn = cursor.getString(snIdx);
            	// Rows with no sn are skipped, such as the rows insertFolder creates, which hold
            	// only folder data.
            	if (TextUtils.isEmpty(sn)) {
            		continue;
            	}
                m.put("sid", cursor.getString(idIdx));
                m.put("sn", cursor.getString(snIdx));
                m.put("ssch", cursor.getString(schIdx));
                m.put("sicn", cursor.getString(sicnIdx));
                m.put("folder_order", cursor.getInt(folderIdx));
                m.put("install", cursor.getInt(installIdx));
                m.put("fid", fid);
                long lastLaunchTime = cursor.getLong(last_launch_timeIdx);
                m.put("launch_time", lastLaunchTime);
                // A negative launch_time (the -1 fresh-install mark) puts the row at the front.
                // Because each such row goes to index 0, they end up in reverse cursor order:
                // cursor rows A(-1), B(5), C(-1) give C, A, B.
                if(lastLaunchTime<0){
                	apps.add(0,m);
                }else{
                	apps.add(m);
                }
            }
            cursor.close();
            // Trailing add tile, with the same clickAction and immovable markers as the main
            // grid's add tile.
            HashMap m = new HashMap();
            m.put("sicn", R.drawable.navigation_folder_add);
            m.put("clickAction", 1);
            m.put("immovable", true);
            apps.add(m);
        }
        return apps;
    }
    /**
     * Breaks category fid up so that each remaining app becomes its own category. Uninstalled rows
     * are deleted first; otherwise they too would be spread out into new single-app categories.
     */
    public static void dissolveFolder(Context context,int fid){
    	StringBuilder deleteUninstall = new StringBuilder();
    	deleteUninstall.append("fid").append("=").append(fid).append(" and ").append("install").append("=0");
    	context.getContentResolver().delete(AppListUri.uri, deleteUninstall.toString(), null);
    	
    	// Each row gets fid and category_order equal to the current maximum plus its folder_order
    	// plus 1, fn becomes its own sn, and force_category is cleared. For example, with max fid
    	// 20, rows with folder_order 0 and 1 get fid 21 and 22. Rows that share a folder_order end
    	// up sharing a fid.
    	final String rawSql="update app_list set fid=(select max(fid) from app_list)+folder_order+1, fn=sn, force_category=0, category_order=(select max(category_order) from app_list)+folder_order+1 where fid="+fid;
    	Uri uri = NeteaseAppContentProvider.getRawSqlUri("app_list", rawSql);
    	// The statement is carried by the raw-SQL URI and run through update with no
    	// ContentValues.
    	context.getContentResolver().update(uri, null, null, null);
    }
    /**
     * 获得最近启动的应用列表
     */
    public static List loadRecentApps(Context context,int apps_count) {    	
        // The LIMIT is appended to the ORDER BY text, so at most apps_count rows come back, newest
        // launch first. launch_time>0 leaves out never-launched rows and fresh installs marked -1.
        final String orderBy = "launch_time desc limit "+apps_count;
        Cursor cursor = context.getContentResolver().query(AppListUri.uri, folderColumns, "launch_time>0", null, orderBy);
        ArrayList apps = null;
        if (cursor != null) {
            apps = new ArrayList();
            int snIdx = cursor.getColumnIndex("sn");
            int schIdx = cursor.getColumnIndex("ssch");
            int sicnIdx=cursor.getColumnIndex("sicn");
            int folderIdx=cursor.getColumnIndex("folder_order");
            int last_launch_timeIdx=cursor.getColumnIndex("launch_time");
            while (cursor.moveToNext()) {
            	HashMap m = new HashMap();
                m.put("sn", cursor.getString(snIdx));
                m.put("ssch", cursor.getString(schIdx));
                m.put("sicn", cursor.getString(sicnIdx));
                m.put("folder_order", cursor.getInt(folderIdx));
                m.put("launch_time", cursor.getLong(last_launch_timeIdx));
                // Every recent entry is labelled with the recent category name, counted as
                // installed and made immovable, whatever its stored fid.
                m.put("fn", context.getString(R.string.recent_category));
                m.put("install", 1);
                m.put("immovable", true);
                apps.add(m);
            }
            cursor.close();
        }
        return apps;
    }
    //获取最近启动的应用图标列表
    public static String getRecentIcons(Context context,int apps_count){
    	StringBuilder iconBuffer =new StringBuilder();
    	final String orderBy = "launch_time desc limit "+apps_count;
        Cursor cursor = context.getContentResolver().query(AppListUri.uri, new String[]{"sicn"}, "launch_time>0", null, orderBy);
        if(cursor!=null){
        	int sicnIdx = cursor.getColumnIndex("sicn");
        	while (cursor.moveToNext()) {
            	iconBuffer.append(cursor.getString(sicnIdx)).append(",");
            }
            cursor.close();
        }
        if (iconBuffer.length() > 0) {
        	iconBuffer.deleteCharAt(iconBuffer.length() - 1);
        }
        return iconBuffer.toString();
    }
    /**
     * 获得最近启动的应用列表
     */
    public static List loadRecentAppNames(Context context,int apps_count) {    	
        // Same query and limit as loadRecentApps, but each map holds only sn and ssch. Returns
        // null without a cursor.
        final String orderBy = "launch_time desc limit "+apps_count;
        Cursor cursor = context.getContentResolver().query(AppListUri.uri, folderColumns, "launch_time>0", null, orderBy);
        ArrayList apps = null;
        if (cursor != null) {
            apps = new ArrayList();
            int snIdx = cursor.getColumnIndex("sn");
            int schIdx = cursor.getColumnIndex("ssch");
            while (cursor.moveToNext()) {
            	HashMap m = new HashMap();
                m.put("sn", cursor.getString(snIdx));
                m.put("ssch", cursor.getString(schIdx));
                apps.add(m);
            }
            cursor.close();
        }
        return apps;
    }
    /**
     * 检查是否已含有该应用
     */
    public static boolean hasApp(Context context, String packageName) {
    	StringBuilder selection = new StringBuilder("ssch");
		selection.append("=?");
        // Only the row count matters, so the projection is just _id. The result is false when the
        // provider returns no cursor.
        Cursor cursor = context.getContentResolver().query(AppListUri.uri, new String[] {"_id"}, selection.toString(), new String[]{packageName}, null);
        boolean exists = false;
        if (cursor != null) {
            exists = cursor.getCount() > 0;
            cursor.close();
        }
        return exists;
    }
    /**
     * 更新单个应用数据
     */
    public static void updateInstalledApp(Context context,String packageName,int fid,boolean firstInstall) {
    	// Updates an existing row matched by ssch and never inserts one. It does nothing before
    	// navigationInit is set or when no app info is found for the package.
    	final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean initNavigation=pref.getBoolean("navigationInit", false);
        if(initNavigation){
        	HashMap app=AppUpdateManager.getAppInfoByPackage(context, packageName);
	    	if (app != null) {
	        	ContentResolver contentResolver = context.getContentResolver();
	            ContentValues values = new ContentValues();
	            String label=(String)app.get(AppUpdateManager.labelKey);
	            if(!firstInstall){
	            	// On a later install with fid -1, the app gets a new category after every
	            	// existing one. For example, max fid 7 and max category_order 12 give fid 8,
	            	// order 13, named by the app label. A given fid moves the row there instead.
	            	// On a first install the placement is left unchanged.
	            	if(fid==-1){
	            		Cursor cursor=contentResolver.query(AppListUri.uri, new String[]{
		            			"max(fid) fid",
		            			"max(category_order) category_order"
		            			}, null, null, null);
		            	if(cursor!=null){
		            		if(cursor.moveToFirst()){
		            			values.put("fid", cursor.getInt(0)+1);
		            			values.put("category_order", cursor.getInt(1)+1);
		    	    			values.put("fn", label);
		            		}
		            		cursor.close();
		            	}
	            	}else{
	            		values.put("fid", fid);
	            	}
	            }
	            values.put("sn", label);
	            values.put("svscd", (Integer)app.get(AppUpdateManager.versionCodeKey));
				values.put("sicn", packageName);
				values.put("install", 1);
				// Marks the row as installed and as a fresh install (launch_time -1), with sicn
				// set to the package name and downloaded reset to 0.
				values.put("launch_time", -1L);
				values.put("downloaded", 0);
				contentResolver.update(AppListUri.uri, values, "ssch=?", new String[]{packageName});
	    	}
        }
    }
    /**
     * 插入单个应用数据到数据库
     */
    public static void insertApp(Context context,String packageName,String downloadId,int fid,boolean firstInstall) {
    	// Inserts a new row for an installed package, under the same navigationInit and app-info
    	// checks as updateInstalledApp.
    	final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean initNavigation=pref.getBoolean("navigationInit", false);
        if(initNavigation){
        	HashMap app=AppUpdateManager.getAppInfoByPackage(context, packageName);
	    	if (app != null) {
	        	ContentResolver contentResolver = context.getContentResolver();
	            ContentValues values = new ContentValues();
	            String label=(String)app.get(AppUpdateManager.labelKey);
	            values.put("sid", downloadId);
	            values.put("sn", label);
	            values.put("ssch", packageName);
	            values.put("svscd", (Integer)app.get(AppUpdateManager.versionCodeKey));
				values.put("sicn", packageName);
				values.put("fn", label);
				values.put("install", 1);
				// The fresh-install mark is set only for a first install. Otherwise launch_time is
				// left to the table's default.
				if(firstInstall){
					values.put("launch_time", -1L);
				}
				NavigationSync.putPinyin(label, values);
				// fid -1 places the app in a new category after the current maxima of fid and
				// category_order, keeping its own label as fn.
				if(fid==-1){
					Cursor cursor=contentResolver.query(AppListUri.uri, new String[]{
	            			"max(fid) fid",
	            			"max(category_order) category_order"
	            			}, null, null, null);
	            	if(cursor!=null){
	            		if(cursor.moveToFirst()){
	            			values.put("fid", cursor.getInt(0)+1);
	            			values.put("category_order", cursor.getInt(1)+1);
	            		}
	            		cursor.close();
	            	}
				}else{
					values.put("fid", fid);
					// Joining an existing fid copies that category's fn and category_order, and
					// takes a folder_order one below the current minimum so the app sorts first.
					// For example, a minimum of 0 gives -1.
					Cursor cursor=contentResolver.query(AppListUri.uri, new String[]{
							"fn","category_order","min(folder_order) folder_order"}, "fid=?", new String[]{String.valueOf(fid)}, null);
	            	if(cursor!=null){
	            		if(cursor.moveToFirst()){
	            			values.put("fn", cursor.getString(0));
		            		values.put("category_order", cursor.getInt(1));
		            		values.put("folder_order", cursor.getInt(2)-1);
	            		}
		            	cursor.close();
	            	}
				}
				context.getContentResolver().insert(AppListUri.uri, values);
	    	}
        }
    }
    /**
     * 根据PACKAGE删除应用
     */
    public static void deleteBySchema(Context context, String packageName) {
        // Removes every row whose ssch equals the package name.
        context.getContentResolver().delete(AppListUri.uri, "ssch=?", new String[]{packageName});
    }
    /**
     * 根据应用ID删除应用
     */
    public static void deleteById(Context context, String downloadId) {
        // Removes every row whose sid equals the id.
        context.getContentResolver().delete(AppListUri.uri, "sid=?", new String[]{downloadId});
    }
    /**
     * 删除未安装应用
     */
    public static void deleteUninstalledApps(Context context) {
        // Rows with force_category 1 survive, and so do rows where it is NULL, since NULL=0 is not
        // true in SQL. This keeps force-categorised rows, including insertFolder's placeholders.
        context.getContentResolver().delete(AppListUri.uri, "install=0 and force_category=0", null);
    }

    /**
     * Creates a placeholder row that holds only folder data: fid, fn, a category_order one past
     * the current maximum (1 on an empty table, where the maximum reads as 0) and force_category
     * 1. It has no sn, so the loaders and exportLayout skip it, and deletePlaceholders removes it.
     */
    public static void insertFolder(Context context, int fid, String fn) {
    	ContentResolver contentResolver= context.getContentResolver();
    	ContentValues values = new ContentValues();
    	values.put("fid", fid);
   		values.put("fn", fn);
   		Cursor cursor=contentResolver.query(AppListUri.uri, new String[]{"max(category_order) category_order"}, null, null, null);
		if(cursor!=null){
    		if(cursor.moveToFirst()){
    			values.put("category_order", cursor.getInt(0)+1);
    		}
    		cursor.close();
    	}
   		values.put("force_category", 1);
   		context.getContentResolver().insert(AppListUri.uri, values);
    }
    
    /**
     * Serialises installed, named rows as a JSON array of categories, each with fid, fn and a list
     * of apps. The folder id string from getFolderIds comes first, separated by a space. Returns
     * null without a cursor.
     */
    public static byte[] exportLayout(Context context) {
        Cursor cursor = context.getContentResolver().query(
        		AppListUri.uri, new String[] {"sn","ssch","fid","fn",
        				"force_category","sid","sdlu","ssz","svscd"}, 
        				"install=1 and sn is not null", null,
                "category_order, folder_order");

        byte[] data = null;
        if (cursor != null) {
            final int snIdx = cursor.getColumnIndex("sn");
            final int sschIdx = cursor.getColumnIndex("ssch");
            final int fidIdx = cursor.getColumnIndex("fid");
            final int fnIdx = cursor.getColumnIndex("fn");
            final int forceIdx = cursor.getColumnIndex("force_category");
            final int sidIdx = cursor.getColumnIndex("sid");
            final int sdluIdx = cursor.getColumnIndex("sdlu");
            final int sszIdx = cursor.getColumnIndex("ssz");
            final int svscdIdx = cursor.getColumnIndex("svscd");
            JSONArray categoryArr = new JSONArray();
            // A new category object is started each time fid differs from the previous row. A fid
            // whose rows are not next to each other in category_order, folder_order order
            // therefore produces more than one category entry.
            int prevFid = -1;
            JSONArray appArr = null;
            while (cursor.moveToNext()) {
                // A row whose JSON building throws is dropped and the loop carries on with the
                // next row.
                try {
                    final int fid = cursor.getInt(fidIdx);
                    if (prevFid != fid) {
                        prevFid = fid;
                        JSONObject cate = new JSONObject();
                        cate.put("fid", fid);
                        cate.put("fn", cursor.getString(fnIdx));
                        appArr = new JSONArray();
                        cate.put("list", appArr);
                        categoryArr.put(cate);
                    }
                    JSONObject app = new JSONObject();
                    app.put("sn", cursor.getString(snIdx));
                    app.put("ssch", cursor.getString(sschIdx));
                    app.put("force_category", cursor.getString(forceIdx));
                    app.put("sid", cursor.getString(sidIdx));
                    app.put("sdlu", cursor.getString(sdluIdx));
                    app.put("ssz", cursor.getString(sszIdx));
                    app.put("svscd", cursor.getString(svscdIdx));
                    if (appArr != null) appArr.put(app);
                } catch (Exception e) {
                    //ignore
                }
            }
            cursor.close();
            // 并两份body为一份
    		final String body = getFolderIds(context,false) + " " + categoryArr.toString();
    		// Encoded with the platform default charset. The result looks like "3;5 [{...}]".
    		data = body.getBytes();
        }
        return data;
    }
    
    /**
     * Returns the distinct fids, joined with ';', with -1 left out. For example, rows with fid 1,
     * 1, 4 and -1 give "1;4". With systemfid true only fids strictly between 0 and 1879048192 are
     * listed. No rows give an empty string.
     */
    public static String getFolderIds(Context context, boolean systemfid) {
        Uri uri = NeteaseAppContentProvider.getGroupByUri("app_list","fid");
        String selection = null;
        if (systemfid) {
        	selection = "fid>0 and fid<1879048192";
        }
        Cursor c = context.getContentResolver().query(uri, new String[] {
               "fid"
        }, selection, null, null);
        StringBuilder fids = new StringBuilder();
        if (c != null) {
            while (c.moveToNext()) {
                final int fid = c.getInt(0);
                if (fid != -1) {
                    fids.append(fid).append(";");
                }
            }
            c.close();
        }
        int l = fids.length();
        if (l > 0) {
            fids.deleteCharAt(l - 1);
        }
        return fids.toString();
    }

    public static HashMap loadFolderOrders(Context context,String folderIds) {
        Uri uri = NeteaseAppContentProvider.getGroupByUri("app_list","fid");
        StringBuilder selection = new StringBuilder();
        // folderIds goes straight inside IN (...), so it must already be a comma-separated list of
        // numbers.
        selection.append("fid").append(" in (").append(folderIds);
        selection.append(")");
        // Grouped on fid. Each map value is a Pair of the group's category_order and its highest
        // folder_order.
        Cursor cursor = context.getContentResolver().query(uri, new String[] {"fid","category_order","max(folder_order)"}, selection.toString(), null, null);
        HashMap folders = new HashMap();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int fid=cursor.getInt(0);
                int category_order=cursor.getInt(1);
                int max_folder_order=cursor.getInt(2);
                folders.put(fid, new Pair(category_order, max_folder_order));
            }
            cursor.close();
        }
        return folders;
    }
    /**
     * Maps fid to fn for every group that has at least one installed row. The fn comes from one
     * row of the group.
     */
    public static HashMap loadFolderNames(Context context) {
        Uri uri = NeteaseAppContentProvider.getGroupByUri("app_list","fid");
		Cursor cursor = context.getContentResolver().query(uri, new String[] {"fid","fn"}, "install=1", null, null);
		HashMap folders = new HashMap();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                folders.put(cursor.getInt(0), cursor.getString(1));
            }
            cursor.close();
        }
        return folders;
    }
	/**
	 * Returns 0 without a cursor or a row, and also on an empty table, where max() is NULL and
	 * getInt reads it as 0.
	 */
	public static int getMaxCategoryOrder(Context context) {
		Cursor cursor = context.getContentResolver().query(AppListUri.uri, new String[] {"max(category_order)"}, null, null, null);
        int maxCategoryOrder = 0;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                maxCategoryOrder = cursor.getInt(0);
            }
            cursor.close();
        }
        return maxCategoryOrder;
    }
	/**
	 * Deletes the rows of fid that have no sn, like those insertFolder creates, and leaves the app
	 * rows alone.
	 */
	public static void deletePlaceholders(Context context, int fid) {
        StringBuilder selection = new StringBuilder();
        selection.append("fid").append("=").append(fid);
        selection.append(" and ").append("sn").append(" is null");
        context.getContentResolver().delete(AppListUri.uri, selection.toString(), null);
    }
	/**
	 * Reads the first row whose sid matches, and returns null when there is none or no cursor.
	 * ssco, sscoct and fid are read as ints, and the rest as strings.
	 */
	public static HashMap loadAppDetail(Context context,String downloadId) {
		Cursor cursor = context.getContentResolver().query(
        		AppListUri.uri, new String[] {"ssch","sn","sdlu","ssz",
        				"svscd","sicn","ssco","sscoct","rcmdrs","fid"}, 
        				"sid=?", new String[]{downloadId},null);
		HashMap app=null;
		if (cursor != null) {
			if(cursor.moveToFirst()){
				final int sschIdx = cursor.getColumnIndex("ssch");
	            final int snIdx = cursor.getColumnIndex("sn");
	            final int sdluIdx = cursor.getColumnIndex("sdlu");
	            final int sszIdx = cursor.getColumnIndex("ssz");
	            final int svscdIdx = cursor.getColumnIndex("svscd");
	            final int sicnIdx = cursor.getColumnIndex("sicn");
	            final int sscoIdx = cursor.getColumnIndex("ssco");
	            final int sscoctIdx = cursor.getColumnIndex("sscoct");
	            final int rcmdrsIdx = cursor.getColumnIndex("rcmdrs");
	            final int fidIdx = cursor.getColumnIndex("fid");
	            app=new HashMap();
	            app.put("sid",downloadId);
	            app.put("ssch", cursor.getString(sschIdx));
	            app.put("sn", cursor.getString(snIdx));
	            app.put("sdlu", cursor.getString(sdluIdx));
	            app.put("ssz", cursor.getString(sszIdx));
	            app.put("svscd", cursor.getString(svscdIdx));
	            app.put("sicn", cursor.getString(sicnIdx));
	            app.put("ssco", cursor.getInt(sscoIdx));
	            app.put("sscoct", cursor.getInt(sscoctIdx));
	            app.put("rcmdrs", cursor.getString(rcmdrsIdx));
	            app.put("fid", cursor.getInt(fidIdx));
			}
			cursor.close();
        }
        return app;
    }
	/**
	 * True when at least one row of the fid was renamed, so an unknown fid gives false.
	 */
	public static boolean renameFolder(Context context, int fid,String newName) {
		ContentValues values = new ContentValues();
        values.put("fn", newName);
        int updateCount=context.getContentResolver().update(AppListUri.uri, values, "fid="+fid, null);
        return updateCount>0;
    }
	/**
     * 获得应用包名与FID的对应表
     */
    public static HashMap loadSchemaFidMap(Context context,String pack) {
        // An empty or null pack maps every row. Otherwise only rows for that package are mapped.
        // When several rows share an ssch, the last one read wins.
        String selection = null;
        String[] selectionArgs = null;
        if(!TextUtils.isEmpty(pack)){
        	selection = "ssch=?";
        	selectionArgs = new String[]{pack};
        }
        Cursor cursor = context.getContentResolver().query(AppListUri.uri, new String[] {"ssch","fid"}, selection, selectionArgs, null);
        HashMap fids = new HashMap();
        if (cursor != null) {
        	final int sschIdx = cursor.getColumnIndex("ssch");
        	final int fidIdx = cursor.getColumnIndex("fid");
            while (cursor.moveToNext()) {
                fids.put(cursor.getString(sschIdx), cursor.getInt(fidIdx));
            }
            cursor.close();
        }
        return fids;
    }
	/**
     * 删除包名不在当前包名列表中的已安装应用数据
     */
    public static int deleteUnlistedApps(Context context) {
    	// Deletes installed rows whose ssch is not among the launchable package names, and returns
    	// the number of rows deleted.
    	String packageNames = AppUpdateManager.getLaunchablePackageNames(context);
        StringBuilder delete = new StringBuilder("ssch");
		delete.append(" not in (");
		// packageNames is ';'-separated; start points at the previous ';' (-1 before the first
		// name). For example, "a;b;c" gives ssch not in ('a','b','c').
		int start=-1;
		int end=packageNames.indexOf(';');
		while(end!=-1){
			delete.append("'").append(packageNames.substring(start+1,end)).append("'");
			delete.append(",");
			start=end;
			end=packageNames.indexOf(';',start+1);
		}
		// The text after the last ';' is added as the final name, so a string with no ';' gives a
		// single-name list.
		delete.append("'").append(packageNames.substring(start+1)).append("'");
		delete.append(")");
		// Restricting to install=1 keeps uninstalled rows, such as recommendations, that were
		// never in the launchable list.
		delete.append(" and ").append("install").append("=1");
        return context.getContentResolver().delete(AppListUri.uri, delete.toString(), null);
    }
}
