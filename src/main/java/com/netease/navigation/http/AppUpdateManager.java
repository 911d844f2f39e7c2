/*
 * Builds app lists from the device's installed packages, asks a server which of them have newer
 * builds, and keeps the outcome in the shared static list pendingUpdates. The update path runs
 * checkUpdates, which collects local packages and their versions, then queryServerUpdates, which
 * posts them and parses the reply into maps keyed by package, then queueUpdate, which adds each
 * newer app to pendingUpdates. A SharedPreferences file holds the user's ignore choices. isIgnored
 * sets each queued item's "ignore" flag when it is queued, and saveIgnoreList and removeIgnore
 * change that flag in place on items already queued. getNotIgnoredUpdates and getIgnoredUpdates
 * only read whatever the last checkUpdates run left in the list.
 */
package com.netease.navigation.http;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.netease.navigation.APP;
import com.netease.navigation.R;
import com.netease.navigation.base.constant.ApiParamKeys;
import com.netease.navigation.module.setting.UpdateNotifier;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AppUpdateManager {
	
    /**
     * Map keys shared by the local app maps and the server reply maps, so code reading an app map
     * works the same whichever method built it.
     */
    public static final String idKey = ApiParamKeys.keyI;
    public static final String labelKey = ApiParamKeys.keyN;
    public static final String packageKey = ApiParamKeys.keySc;
    public static final String versionCodeKey = ApiParamKeys.keyVc;
    public static final String versionNameKey = ApiParamKeys.keyVs;
    public static final String ratingKey = ApiParamKeys.keyS;
    public static final String appIdKey = ApiParamKeys.keyId;
    public static final String sizeTextKey = ApiParamKeys.keyHs;
    public static final String descriptionKey = ApiParamKeys.keyAb;
    public static final String sizeKey = ApiParamKeys.keySi;
    public static final String downloadCountKey = ApiParamKeys.keyRc;
    public static final String dateKey = ApiParamKeys.keyDu;
    /**
     * Name of the SharedPreferences file whose keys are ignored package names; only whether a key
     * exists is ever checked.
     */
    private static final String ignorelistKey = "update_ignore_list";
    
    // 排除的package列表
    public static final ArrayList excludedPackages = new ArrayList();
    
    static {
        // Packages in this list are skipped by getLaunchablePackageNames and getAppInfoByPackage,
        // but not by getInstalledAppInfos or checkUpdates.
        excludedPackages.add("com.netease.navigation");
        excludedPackages.add("com.android.systemui");
        excludedPackages.add("com.android.launcher");
    }
    

    /**
     * Returns the names of installed, non-excluded packages that have a launch intent, joined by
     * ';' with no trailing separator, for example "a.b;c.d". If any exception occurs, the names
     * gathered so far are still returned, so the result can be a partial list or "".
     */
    public static String getLaunchablePackageNames(Context context) {
        StringBuilder pkgs = new StringBuilder();
        try {
            PackageManager pm = context.getPackageManager();
            ArrayList<PackageInfo> packlist = (ArrayList<PackageInfo>) pm
                    .getInstalledPackages(0);
            int count = packlist.size();
            for (int i = 0; i < count; i++) {
                PackageInfo info = packlist.get(i);
                ApplicationInfo app = info.applicationInfo;
                boolean verify = !excludedPackages.contains(app.packageName);
                Intent launchIntent = pm.getLaunchIntentForPackage(app.packageName);
                boolean launchIt = launchIntent != null;
                // A package is listed only if it is not excluded and also has a launcher entry.
                if (verify && launchIt) { // 只针对上层应用且有launch入口的应用
                    if (!app.packageName.equals("com.netease.navigation")) {
                        pkgs.append(app.packageName).append(";");
                    }
                }
            }
        } catch (Exception exi) {
        }
        // Every name is appended with a trailing ';', so the last character is removed: "a;b;"
        // becomes "a;b". An empty builder is left as it is.
        if (pkgs.length() > 0) {
            pkgs.deleteCharAt(pkgs.length() - 1);
        }
        return pkgs.toString();
    }

    /**
     * gets all installed non-system apps except this one
     */
    public static ArrayList getInstalledAppInfos(Context context) {
        PackageManager pm = context.getPackageManager();
        ArrayList<PackageInfo> packlist = (ArrayList<PackageInfo>) pm.getInstalledPackages(0);
        ArrayList applist = new ArrayList();
        int count = packlist.size();
        for (int i = 0; i < count; i++) {
            PackageInfo info = packlist.get(i);
            ApplicationInfo app = info.applicationInfo;
            // Keeps only apps without FLAG_SYSTEM. Unlike the launchable list, this does not check
            // excludedPackages or launch intents.
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) <= 0 // 非系统应用
                    && !"com.netease.navigation".equals(app.packageName)) {// 非自身程序
                applist.add(buildAppInfo(context, pm, info));
            }
        }
        return applist;
    }

    /**
     * Builds the display map for one installed app. The APK length and modified time are read from
     * app.sourceDir, and the storage position text comes from FLAG_EXTERNAL_STORAGE.
     */
    private static HashMap buildAppInfo(Context context, PackageManager pm, PackageInfo info) {
        HashMap appItem = new HashMap();
        ApplicationInfo app = info.applicationInfo;
        String label = pm.getApplicationLabel(app).toString();
        // Falls back to the package name when the label is empty, so labelKey always holds text.
        if (label != null && !TextUtils.isEmpty(label)) {
            appItem.put(labelKey, label); // apk's name
        } else {
            appItem.put(labelKey, app.packageName);
        }
        appItem.put(packageKey, app.packageName); // package name
        appItem.put(versionNameKey,
                info.versionName == null ? "1.0" : info.versionName); // version name
        appItem.put(versionCodeKey, info.versionCode); // versionCode
        File apkfile = new File(app.sourceDir);
        // The same file length is stored twice: once as formatted text for display and once as a
        // raw long for sorting or sums.
        appItem.put(sizeTextKey, Formatter.formatFileSize(context, apkfile.length())); // size text
        appItem.put(sizeKey, apkfile.length()); // size
        appItem.put("date", apkfile.lastModified()); // date
        appItem.put("managebutton", app.packageName); // 用来显示button
        String position = (app.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0 ? context
                .getString(R.string.apk_uninstall_manage_position_sdcard) : context
                .getString(R.string.apk_uninstall_manage_position_mem);
        appItem.put("position", position);
        return appItem;
    }

    /**
     * Returns the display map for one package, or null when the package is not installed, is
     * excluded, or has no launch intent.
     */
    public static HashMap getAppInfoByPackage(Context context, String pkg) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(pkg, 0);
            ApplicationInfo app = info.applicationInfo;
            boolean verify = !excludedPackages.contains(app.packageName);
            Intent launchIntent = pm.getLaunchIntentForPackage(app.packageName);
            boolean launchIt = launchIntent != null;
            if (verify && launchIt) {
                return buildAppInfo(context, pm, info);
            }
        } catch (NameNotFoundException e) {
        }
        return null;
    }

    /*
     * query update list from server
     */
    public static HashMap queryServerUpdates(String appsInfo, Context context) {
        HashMap updateInfo = new HashMap();
        String romVersion = Build.VERSION.RELEASE;
        // Keeps only major.minor: a release of "4.0.3" is sent as "4.0". A release with no dot is
        // sent unchanged.
        String[] sysVersions = romVersion.split("\\.");
        if (sysVersions.length > 1) {
            romVersion = sysVersions[0] + "." + sysVersions[1];
        }
        String romResolution = "";
        int screenLevel = AppUtil.getScreenLevel(context);
        // Maps the screen size class to a fixed resolution string. Any other class, such as
        // xlarge, sends an empty resolution.
        switch (screenLevel) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                romResolution = "240x320";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                romResolution = "320x480";
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                romResolution = "480x800";
                break;
        }
        ArrayList<NameValuePair> formparams = new ArrayList<NameValuePair>();
        formparams.add(new BasicNameValuePair("schemes", appsInfo));
        formparams.add(new BasicNameValuePair("rom", romVersion));
        formparams.add(new BasicNameValuePair("resolution", romResolution));
        String jsonStr = HttpUtil.post(formparams,
                "https://m.portal.example/api/software2/getlistbyschemesrom/2", context);
        JSONArray resArray = DataUtil.parseJsonArray(jsonStr);
        if (resArray != null) {
            for (int i = 0; i < resArray.length(); i++) {
                try {
                    HashMap appItem = new HashMap();
                    JSONObject json = resArray.getJSONObject(i);
                    // Every string field falls back to "" when it is JSON null. As a result,
                    // checkUpdates can get "" for versionCodeKey, and parseVersionCode maps that
                    // to Integer.MIN_VALUE, which never counts as newer.
                    appItem.put(appIdKey, json.isNull(appIdKey) ? "" : json.getString(appIdKey));
                    appItem.put(idKey, json.isNull(idKey) ? "" : json.getString(idKey));
                    String tmpDescription = json.isNull(descriptionKey) ? ""
                            : DataUtil.unescapeHtml(json.getString(descriptionKey));
                    appItem.put(descriptionKey, DataUtil.trimOrEmpty(tmpDescription));
                    appItem.put(labelKey, json.isNull(labelKey) ? "" : json.getString(labelKey));
                    
                    String dowloadCount = json.isNull(downloadCountKey) ? "" : json
                            .getString(downloadCountKey);
                    // capCount99 throws on a non-numeric count. That exception lands in the
                    // per-item catch below, so the whole item is dropped.
                    dowloadCount = DataUtil.capCount99(dowloadCount);
                    appItem.put(downloadCountKey, dowloadCount);
                    appItem.put(sizeKey, json.isNull(sizeKey) ? "" : json.getString(sizeKey));
                    appItem.put(sizeTextKey,
                            json.isNull(sizeTextKey) ? "" : json.getString(sizeTextKey));
                    appItem.put(packageKey,
                            json.isNull(packageKey) ? "" : json.getString(packageKey));
                    appItem.put(versionCodeKey,
                            json.isNull(versionCodeKey) ? "" : json.getString(versionCodeKey));
                    appItem.put(versionNameKey,
                            json.isNull(versionNameKey) ? "" : json.getString(versionNameKey));
                    appItem.put("svs", json.isNull("svs") ? "" : json.getString("svs"));
                    appItem.put(dateKey, json.isNull(dateKey) ? "" : json.getString(dateKey));
                    // The raw score is turned into half stars by ratingStars. For example, 87
                    // gives 4.0 and 95 gives 4.5.
                    int starcount = json.isNull(ratingKey) ? 0 : json.getInt(ratingKey);
                    appItem.put(ratingKey, DataUtil.ratingStars(starcount));
                    // The map stores a reference to itself under "managebutton". Anything that
                    // walks the map's values recursively must not follow this key.
                    appItem.put("managebutton", appItem);
                    // Entries are keyed by package name, so if the server returns the same package
                    // twice, the later entry replaces the earlier one.
                    updateInfo.put(appItem.get(packageKey), appItem);
                } catch (Exception e) {
                    // bad format, continue next item
                }
            }
        }
        return updateInfo;
    }

    /*
     * get all app which need to update & build update info
     */
    public static final ArrayList pendingUpdates = new ArrayList();

    /**
     * check all current installed apps and compare versions, store the need update apps service
     */
    public static void checkUpdates(Context context) {
        // The whole check is wrapped in a catch that does nothing. If it fails partway,
        // pendingUpdates may be partly filled, and neither the preference count nor the notifier
        // is updated.
        try {
            ArrayList localapps = new ArrayList();
            PackageManager pm = context.getPackageManager();
            ArrayList<PackageInfo> packlist = (ArrayList<PackageInfo>) pm
                    .getInstalledPackages(0);
            int count = packlist.size();
            StringBuilder appsInfo = new StringBuilder();
            for (int i = 0; i < count; i++) {
                PackageInfo info = packlist.get(i);
                ApplicationInfo app = info.applicationInfo;
                HashMap appItem = new HashMap();
                String packageName = app.packageName;
                if (!packageName.equals("com.netease.navigation")) { // 自身不做更新检测
                    // Each name is prefixed with a comma, so the string sent starts with one, for
                    // example ",a.b,c.d".
                    appsInfo.append(",").append(packageName); // comma split
                    appItem.put(packageKey, packageName);
                    appItem.put(versionCodeKey, info.versionCode);
                    appItem.put(versionNameKey, info.versionName);
                    localapps.add(appItem);
                }
            }
            HashMap inetData = new HashMap();
            // With no network, inetData stays empty. pendingUpdates is still cleared below, so the
            // result is zero updates and a stored count of 0.
            if (NetworkUtils.isNetworkAvailable(context)) {
                inetData = queryServerUpdates(appsInfo.toString(), context);
            }
            // The list is cleared only after the server call returns, so readers see the old list
            // until the new comparison begins.
            pendingUpdates.clear();
            for (int i = 0; i < localapps.size(); i++) {
                HashMap localApp = (HashMap) localapps.get(i);
                String packageName = (String) localApp.get(AppUpdateManager.packageKey);
                HashMap serverUpdateApp = inetData != null ? (HashMap) inetData.get(packageName)
                        : null;
                // The server map's versionCodeKey is parsed from a string. The local versionCode
                // is read back as the Integer stored above. Both are widened to long for the
                // comparison.
                if (serverUpdateApp != null && serverUpdateApp.size() > 0) {
                    long serVerCode = parseVersionCode((String) serverUpdateApp
                            .get(AppUpdateManager.versionCodeKey));
                    long localVerCode = localApp.get(AppUpdateManager.versionCodeKey) == null ? 0
                            : (Integer) localApp.get(AppUpdateManager.versionCodeKey);
                    String serVerName = serverUpdateApp.get("svs") == null ? ""
                            : (String) serverUpdateApp.get("svs");
                    String localVerName = localApp.get(AppUpdateManager.versionNameKey) == null ? ""
                            : (String) localApp.get(AppUpdateManager.versionNameKey);
                    // An app is queued only if the server code is higher and both version names
                    // are non-empty and differ, ignoring case. For example, server "0x10" (16)
                    // against local 15, with "2.0" against "1.9", is queued. The same codes with
                    // names "2.0" and "2.0" are not.
                    if (serVerCode > localVerCode
                            && !TextUtils.isEmpty(localVerName)
                            && !TextUtils.isEmpty(serVerName)
                            && !localVerName.equalsIgnoreCase(serVerName)) {
                        serverUpdateApp.put("installedvs", localVerName);
                        queueUpdate(context, serverUpdateApp);
                    }
                }
            }
            // Stores how many queued updates are not ignored, then lets UpdateNotifier act. This
            // runs after the loop so the count matches the new list.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putInt("last_needupdate_count", getNotIgnoredUpdates().size()).commit();
            UpdateNotifier.notifyIfEnabled(context);
        } catch (Exception e) {
        }
    }

    /**
     * Turns a server app map into a pending-update item and appends it to pendingUpdates. Nothing
     * is added if the application context is not an APP, or if the map is null or has no app id.
     */
    private static void queueUpdate(Context context, HashMap serverApp) {
        if (!(context.getApplicationContext() instanceof APP)) {
            return;
        }
        if (serverApp == null)
            return;
        if (serverApp.get(ApiParamKeys.keyId) == null)
            return;
        String serappid = String.valueOf(serverApp.get(ApiParamKeys.keyId));
        String serpackagename = serverApp.get(ApiParamKeys.keySc) == null ? "" : (String) serverApp
                .get(ApiParamKeys.keySc);
        Long servercode = serverApp.get(ApiParamKeys.keyVc) == null ? -1
                : parseVersionCode((String) serverApp.get(ApiParamKeys.keyVc));
        HashMap appItem = new HashMap();
        PackageManager pm = context.getPackageManager();
        try {
            // The icon and label come from the locally installed package. If the package is not
            // found, the item is still added, just without "sicn" and "sn".
            PackageInfo sinfo = pm.getPackageInfo((String) serverApp.get(ApiParamKeys.keySc), 0);
            // icon
            appItem.put("sicn", sinfo.applicationInfo.loadIcon(pm));
            appItem.put("sn", (String) pm.getApplicationLabel(sinfo.applicationInfo));
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        appItem.put("sid", serappid);
        appItem.put("ssch", serpackagename); // serpak
        appItem.put("ssz", serverApp.get(ApiParamKeys.keySi)); // filesize
        appItem.put("svscd", serverApp.get(ApiParamKeys.keyVc)); // verCode
        appItem.put("shsz", serverApp.get(ApiParamKeys.keyHs));// textSize
        appItem.put("sdlu", serverApp.get(ApiParamKeys.keyDu)); // download url
        appItem.put("svs", serverApp.get("svs")); // version
        appItem.put("installedvs", serverApp.get("installedvs")); // installed version
        // As with the server map, the item stores a reference to itself under "managebutton".
        appItem.put("managebutton", appItem);// 用来显示button
        // The ignore flag is taken from whether the package name is a key in the ignore
        // preferences file at the time the item is queued.
        if (!isIgnored(context, serpackagename)) {
            appItem.put("ignore", false);
        } else {
            appItem.put("ignore", true);
        }
        pendingUpdates.add(appItem); // 添加到待更新列表中
    }

    // 忽略列表中未忽略的应用列表
    public static ArrayList getNotIgnoredUpdates() {
        ArrayList apps = new ArrayList();
        for (int i = 0; i < pendingUpdates.size(); i++) {
            HashMap appItem = (HashMap) pendingUpdates.get(i);
            boolean ignore = appItem.get("ignore") == null ? false : (Boolean) appItem.get("ignore");
            if (!ignore) {
                apps.add(appItem);
            }
        }
        return apps;
    }

    // 忽略列表中的应用列表
    public static ArrayList getIgnoredUpdates() {
        ArrayList apps = new ArrayList();
        for (int i = 0; i < pendingUpdates.size(); i++) {
            HashMap appItem = (HashMap) pendingUpdates.get(i);
            boolean ignore = appItem.get("ignore") == null ? false : (Boolean) appItem.get("ignore");
            if (ignore) {
                apps.add(appItem);
            }
        }
        return apps;
    }

    /**
     * Returns true only if the package is installed and its versionCode is below checkVerCode. A
     * package that is not installed gives false.
     */
    public static boolean isOutdated(Context context, String packagename, int checkVerCode) {
        boolean isoutdate = false;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pkgInfo = pm.getPackageInfo(packagename, 0);
            if (pkgInfo != null) {
                int localCode = pkgInfo.versionCode;
                isoutdate = localCode < checkVerCode;
            }
        } catch (NameNotFoundException e) {
            // not found
        }
        return isoutdate;
    }

    /**
     * If package installed in the device
     */
    public static boolean isInstalled(Context context, String pkg) {
        boolean installed = false;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pkgInfo = pm.getPackageInfo(pkg, 0);
            if (pkgInfo != null) {
                installed = true;
            }
        } catch (NameNotFoundException e) {
            // not found
        }
        return installed;
    }

    /**
     * Returns the installed versionCode, or -1 when the package is not found.
     */
    public static int getVersionCode(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pkgInfo = pm.getPackageInfo(packagename, 0);
            if (pkgInfo != null) {
                return pkgInfo.versionCode;
            }
        } catch (NameNotFoundException e) {
            // not found
        }
        return -1;
    }

    /*
     * fetch the app box update info from server
     */
    public static JSONObject fetchAppBoxJson(Context context) {
        // Fetches the JSON over HTTP with a 30-second timeout. The result is null whenever
        // parseJsonObject gets null or text it cannot parse.
        String fetchUrl = "http://m.portal.example/api/update/appbox_android.json";
        String jsonData = HttpUtil.get(fetchUrl, 30 * 1000, context);
        return DataUtil.parseJsonObject(jsonData);
    }

    // versioncode can be hex format
    public static long parseVersionCode(String code) {
        if (code == null || code.equals(""))
            return Integer.MIN_VALUE;
        int radix = 10;
        // Only a lowercase "0x" prefix switches to base 16. "0X1F" fails to parse and so returns
        // MIN_VALUE.
        if (code.startsWith("0x")) {
            radix = 16;
            code = code.substring(2);
        }
        try {
            return Long.parseLong(code, radix);
        } catch (NumberFormatException e) {
            return Integer.MIN_VALUE;
        }
    }


    /**
     * saves the current auto update ignore list
     * 
     * @param ignoreitems
     */
    public static void saveIgnoreList(Context context, ArrayList packages, ArrayList ignoreitems) {
        // Writes nothing unless both lists are non-empty and the same length. packages.get(i)
        // pairs with ignoreitems.get(i), which must be a Long.
        if (packages.size() > 0 && ignoreitems.size() > 0
                && packages.size() == ignoreitems.size()) {
            SharedPreferences prefs = context.getSharedPreferences(ignorelistKey, 0);
            SharedPreferences.Editor edit = prefs.edit();
            for (int i = 0; i < packages.size(); i++) {
                edit.putLong((String) packages.get(i), (Long) ignoreitems.get(i));
                // 更新pendingUpdates内对应数据ingore字段
                for (int k = 0; k < pendingUpdates.size(); k++) {
                    HashMap appItem = (HashMap) pendingUpdates.get(k);
                    String pkgSc = appItem.get("ssch") == null ? "" : (String) appItem.get("ssch");
                    if (((String) packages.get(i)).equalsIgnoreCase(pkgSc)) {
                        appItem.put("ignore", true);
                        break;
                    }
                }
            }
            edit.commit();
        }
    }

    // remove the ignore setting
    public static void removeIgnore(Context context, String packageName) {
        SharedPreferences prefs = context.getSharedPreferences(ignorelistKey, 0);
        SharedPreferences.Editor edit = prefs.edit();
        // Clears the ignore flag on the first pending item matching the package, ignoring case.
        // The preference key itself is removed by its exact name.
        for (int k = 0; k < pendingUpdates.size(); k++) {
            HashMap appItem = (HashMap) pendingUpdates.get(k);
            String pkgSc = appItem.get("ssch") == null ? "" : (String) appItem.get("ssch");
            if (packageName.equalsIgnoreCase(pkgSc)) {
                appItem.put("ignore", false);
                break;
            }
        }
        edit.remove(packageName);
        edit.commit();
    }

    /**
     * Check if an app is in the ignore list
     */
    public static boolean isIgnored(Context context, String packageName) {
        SharedPreferences prefs = context.getSharedPreferences(ignorelistKey, 0);
        boolean ignore = false;
        if (prefs != null) {
            // Only the key's presence matters; the stored long value is never read here.
            ignore = prefs.contains(packageName);
        }
        return ignore;
    }
}
