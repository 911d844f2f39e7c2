/*
 * Saves, per key, the time something was last refreshed, and turns it back into a Chinese label
 * such as "3小时前更新". Times are stored as epoch milliseconds through PrefsHelper in one preferences
 * file, so callers just save under a key and later ask for that key's text.
 */
package com.netease.navigation.http;

import android.content.Context;
import android.text.TextUtils;

import com.netease.util.prefs.PrefsHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RefreshTimeUtil {

    private static final String SAVE_SP_NAME = "refresh_time_sp";

    /**
     * 保存更新时间
     * 
     * @param key
     */
    public static void saveRefreshTime(Context context, String key) {
        saveRefreshTime(context, key, new Date());
    }

    /**
     * 保存传入的Date类型时间对象
     * 
     * @param key
     * @param date
     */
    public static void saveRefreshTime(Context context, String key, Date date) {
        // An empty key writes nothing, and getRefreshTimeText returns "" for it.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        PrefsHelper.putLong(context, SAVE_SP_NAME, key, date.getTime());
    }

    public static String getRefreshTimeText(Context context, String key) {
        String timeText = "";
        if (TextUtils.isEmpty(key)) {
            return timeText;
        }
        Long savedTime = PrefsHelper.getLong(context, SAVE_SP_NAME, key, -1L);
        // -1 means nothing was saved, and gives "". A time that really is -1 would be read the
        // same way.
        if (savedTime != -1L) {
            timeText = formatRelativeTime(savedTime);
        }
        return timeText;
    }

    public static String formatRelativeTime(long time) {
        String relativeTime = "";
        try {
            Date saveTime = new Date(time);
            Date currTime = new Date();
            long diff = (currTime.getTime() - saveTime.getTime()) / 1000L;// 秒

            long days = diff / (60L * 60 * 24);
            long hours = (diff % (60L * 60 * 24)) / (60L * 60);
            long minutes = (diff % (60L * 60)) / 60L;
            long seconds = (diff % 60L) / 60;

            // One day or more shows the saved month and day. Under a day shows whole hours, then
            // whole minutes. Anything under a minute, including a future time, shows "1分钟前". For
            // example, 3 hours ago gives "3小时前".
            if (days >= 1) {
                relativeTime = new SimpleDateFormat("MM月dd日").format(saveTime);
            } else {
                if (hours > 0 && days == 0) {
                    relativeTime = hours + "小时前";
                } else if (minutes > 0 && hours == 0 && days == 0) {
                    relativeTime = minutes + "分钟前";
                } else {
                    relativeTime = "1分钟前";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The "更新" suffix is added only when a label was produced, so a failure still returns "".
        if (!TextUtils.isEmpty(relativeTime)) {
            relativeTime += "更新";
        }
        return relativeTime;
    }
}
