/*
 * Gathers device and app helpers that each read from a Context: clock time, screen size classes,
 * the telephony device id, share targets, running-service checks, dp conversion and apk
 * installation. Most are single platform queries. installApk also reaches into the APP instance,
 * DownloadDb and a broadcast to undo the download bookkeeping when the apk file is gone.
 */
package com.netease.navigation.http;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.netease.navigation.APP;
import com.netease.navigation.R;
import com.netease.navigation.base.view.ToastHelper;
import com.netease.navigation.module.download.DownloadDb;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AppUtil {
    /**
     * Formats the current local time as HH:mm and splits it; e.g. 09:05 gives hour 9 and minute 5,
     * stored as Integers in a raw HashMap.
     */
    public static HashMap getCurrentTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String dateStr = sdf.format(new Date());
        String[] st = dateStr.toString().split(":");
        HashMap result = new HashMap();
        result.put("hour", Integer.valueOf(st[0]));
        result.put("minute", Integer.valueOf(st[1]));
        return result;
    }

    /**
     * Returns the width in pixels for the current orientation, read from the resources' display
     * metrics.
     */
    public static int getScreenWidth(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     *  0: 不可知 <br/>
     *  1: (240,320) <br/>
     *  2: (320,480) <br/>
     *  3: (480,800)、(480,854)、(480,737) <br/>
     */
    public static int getScreenLevel(Context ctx) {
        // This DisplayMetrics is replaced two lines down, so only the application context's
        // metrics are read.
        DisplayMetrics dm = new DisplayMetrics();
        Context context = ctx.getApplicationContext();
        dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int res = 0;
        // Only exact pixel sizes match, with width as the first value, so a landscape 800x480 or
        // any other size falls through to 0.
        if ((width == 480 && height == 800) || (width == 480 && height == 854) || (width == 480 && height == 737)) {
            res = 3;
        } else if (width == 320 && height == 480) {
            res = 2;
        } else if (width == 240 && height == 320) {
            res = 1;
        }

        return res;
    }

    /**
     * 获取设备Id
     * 需要READ_PHONE_STATE权限
     * @return 设备Id，如果没有取到，返回null
     */
    public static String getDeviceId(Context ctx) {
        TelephonyManager tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    /**
     * Builds an ACTION_SEND intent with the default category and the given MIME type, e.g.
     * text/plain, and returns the matching activities as ResolveInfo entries; flags 0 adds no
     * extra filtering.
     */
    public static List queryShareTargets(Context ctx, String type) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        shareIntent.setType(type);
        PackageManager pm = ctx.getPackageManager();
        return pm.queryIntentActivities(shareIntent, 0);
    }

    /**
     * Compares the fully qualified class name of each running service with strService and stops at
     * the first match, logging each name through Logger. An empty service list gives false.
     */
    public static boolean isServiceRunning(Context ctx, String strService) {
        boolean bCmpFlag = false;
        ActivityManager mActivityManager = (android.app.ActivityManager)ctx
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service rather than a capped count.
        List servicelist = mActivityManager.getRunningServices(Integer.MAX_VALUE);
        int i = 0;
        int n = servicelist.size();
        if (n > 0) {
            while (i < n) {
                Logger.info(((android.app.ActivityManager.RunningServiceInfo)servicelist.get(i)).service.getClassName());
                boolean bcmp = ((android.app.ActivityManager.RunningServiceInfo)servicelist.get(i)).service
                        .getClassName().equals(strService);
                if (bcmp) {
                    bCmpFlag = true;
                    break;
                }
                i++;
            }

            Logger.info(strService + " is running?==" + bCmpFlag);
            return bCmpFlag;
        } else {
            return bCmpFlag;
        }
    }

    /**
     * Given the value {@code dp} in
     * <a href="http://developer.android.com/guide/practices/screens_support.html#dips-pels">dp</a>
     * units, returns the corresponding number of pixels.
     *  @param context the application's context
     * @param dp a value in dp (dependent pixel) units
     * @return the number of pixels which the value corresponds to
     */
    public static int dpToPx(Context context, float dp) {

        // The number of physical pixels on the current device depends on the
        // density.
        float scale = context.getResources().getDisplayMetrics().density;

        // Round to the nearest pixel.
        return (int)(dp * scale + 0.5f);
    }

    /**
     * 安装apk
     * @param apkname apk的名称，包含.apk后缀名
     * @param softId 软件id，安装包不存在时用于清理对应的下载记录
     */
    public static void installApk(Context ctx, String apkname, String softId) {
        // getApkDir ends with a separator, so the name is appended directly. An empty name or a
        // missing file takes the cleanup branch and returns without installing.
        if (TextUtils.isEmpty(apkname) || !FileUtil.fileExists(FileUtil.getApkDir(), apkname)) {
            ToastHelper.makeText(ctx, R.string.apk_not_exist, Toast.LENGTH_SHORT).show();
            //清理下载记录
            APP app = (APP)ctx.getApplicationContext();
            // The cast requires the application object to be APP. The soft id is dropped from its
            // status map and its pending items, and the database row is deleted as well.
            app.getInfoMap().remove(softId);
            app.getPendingItems().remove(softId);
            DownloadDb.deleteBySoftId(app.getContentResolver(), softId);
            // Listeners match this action string exactly; the cancel flag and msoftid extra
            // identify which download was dropped.
            Intent downloadTabIntent = new Intent("com.netease.navigation.download.changed");
            downloadTabIntent.putExtra("cancel", true);
            downloadTabIntent.putExtra("msoftid", softId);
            ctx.sendBroadcast(downloadTabIntent);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String filePath = FileUtil.getApkDir() + apkname;
        Logger.info("--filePath--" + filePath);
        intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
        ctx.startActivity(intent);
    }
}
