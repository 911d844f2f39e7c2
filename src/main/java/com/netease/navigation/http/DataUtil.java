/*
 * Stateless static helpers for text used by the app and update lists. They clean up HTML entities,
 * parse JSON without throwing, format relative times, file sizes and capped counts, and handle
 * small string tasks. AppUpdateManager uses the JSON parsers, unescapeHtml, trimOrEmpty,
 * capCount99 and ratingStars while reading the server reply.
 */
package com.netease.navigation.http;

import android.content.Context;

import com.netease.navigation.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataUtil {

    public static String unescapeHtml(String s) {
        if (s == null || s.equals(""))
            return "";
        // Input is trimmed first. Replacements run in order, and that order matters: "&amp;lt;"
        // becomes "&lt;" at the "&amp;" step and then "<" at the later "&lt;" step.
        s = s.trim();
        s = replaceAll(s, "&ndash;", "\u2013"); // –
        s = replaceAll(s, "&#39;", "'");
        s = replaceAll(s, "&ldquo;", "\"");
        s = replaceAll(s, "&rdquo;", "\"");
        s = replaceAll(s, "&amp;", "&");
        s = replaceAll(s, "&lt;", "<");
        s = replaceAll(s, "&gt;", ">");
        s = replaceAll(s, "&rt;", ">");
        s = replaceAll(s, "&quot;", "\"");
        s = replaceAll(s, "&039;", "\'");
        // "&nbsp;" is replaced before the bare "&nbsp" so that the semicolon is not left behind.
        s = replaceAll(s, "&nbsp;", " ");
        s = replaceAll(s, "&nbsp", " ");
        s = replaceAll(s, "<br>", "\n");
        s = replaceAll(s, "\r\n", "\n");
        s = replaceAll(s, "&#8826;", "??");
        s = replaceAll(s, "&#8226;", "??");
        s = replaceAll(s, "&#9642;", "??");
        s = replaceAll(s, "&times;", "x");
        s = replaceAll(s, "&mdash;", "——");
        s = replaceAll(s, "&middot;", "·");
        s = replaceAll(s, "&bull;", "•");
        s = replaceAll(s, "&hellip;", "…");
        s = replaceAll(s, "&trade;", "™");
        return s;
    }

    /**
     * Replaces every literal match, with no regex. Each new search starts after the inserted text,
     * so a replacement that contains find is not matched again. For example, replacing "a" with
     * "aa" in "aa" gives "aaaa" and stops.
     */
    public static String replaceAll(String s, String find, String replace) {
        if (s == null || s.equals(""))
            return "";
        int i = s.indexOf(find);

        while (i >= 0) {
            s = s.substring(0, i) + replace + s.substring(i + find.length(), s.length());
            i = s.indexOf(find, i + replace.length());
        }
        return s;
    }

    /**
     * rewrite JSONObject(String json) so that not to throw out JSONException.
     */
    public static JSONObject parseJsonObject(String jsonStr) {
        JSONObject json = null;
        try {
            json = jsonStr != null ? new JSONObject(jsonStr) : null;
        } catch (JSONException e) {
        }
        return json;
    }

    /**
     * rewrite JSONArray(String json) so that not to throw out JSONException.
     */
    public static JSONArray parseJsonArray(String jsonStr) {
        JSONArray json = null;
        try {
            json = jsonStr != null ? new JSONArray(jsonStr) : null;
        } catch (JSONException e) {
        }
        return json;
    }

    /**
     * Turns a millisecond timestamp string into relative Chinese text. For example, 7,200 s ago
     * gives "2小时前" and 90,000 s ago gives "1天前". 31 days or more shows a yyyy-MM-dd date. A
     * non-numeric input is returned unchanged.
     */
    public static String formatTimestamp(String timestamp) {
        String result;
        try {
            long timestampLong = Long.parseLong(timestamp);
            long now = System.currentTimeMillis();

            long between = (now - timestampLong) / 1000L;// 秒

            long days = between / (60L * 60 * 24);
            long hours = (between % (60L * 60 * 24)) / (60L * 60);
            long minutes = (between % (60L * 60)) / 60L;
            long seconds = (between % 60L) / 60;

            if (days >= 31L) {
                // 大于31天，显示为YYYY-MM-DD
                return (new SimpleDateFormat("yyyy-MM-dd")).format(new Date(timestampLong));
            }
            if (days >= 1 && days <= 30L) {
                // 1~30天，显示为X天前
                return days + "天前";
            }
            if (hours > 0 && days == 0) {
                // 1~24小时，显示为X小时前
                return hours + "小时前";
            }
            if (minutes > 0 && hours == 0 && days == 0) {
                // 1~60分钟，显示为X分钟前
                return minutes + "分钟前";
            }

            if (seconds > 0 && minutes == 0 && hours == 0 && days == 0) {
                // 1~60秒，显示为X秒前
                return seconds + "秒前";
            }
            result = "刚刚";
        } catch (Exception e) {
            e.printStackTrace();
            return timestamp;
        }
        return result;
    }

    /**
     * Maps a 0–100 score to stars in half steps. stars/20 gives the whole stars, and a remainder
     * of 10 or more adds a half. For example, 73 gives 3.5.
     */
    public static float ratingStars(int stars) {// 转换成1-5星
        int realstar = stars / 20;
        if ((stars % 20) >= 10)
            return (float) (realstar + 0.5);
        return (float) realstar;
    }

    /**
     * Returns "0" for null or empty input and "99+" above 99; otherwise the input is returned
     * unchanged. A non-numeric value throws NumberFormatException.
     */
    public static String capCount99(String count) {
        if (count == null || count.equals("")) {
            count = "0";
        } else {
            long val = Long.parseLong(count);
            if (val > 99) {
                count = "99+";
            }
        }
        return count;
    }

    /**
     * Like capCount99, but values above 999 become "999+" and values below 10 become "<10". For
     * example, "5" gives "<10".
     */
    public static String capCount999(String count) {
        if (count == null || count.equals("")) {
            count = "0";
        } else {
            long val = Long.parseLong(count);
            if (val > 999) {
                count = "999+";
            } else if (val < 10) {
                count = "<10";
            }
        }
        return count;
    }

    public static String trimOrEmpty(String str) {
        return str == null ? "" : str.trim();
    }

    /**
     * Each listed character becomes a space, so the length stays the same. A null name throws.
     */
    public static String sanitizeFileName(String fileName) {
        // replacing the invalid file name tokens from the string as Android
        // file system cannot process them
        return fileName.replace('\\', ' ').replace('/', ' ').replace(':', ' ').replace('*', ' ')
                .replace('"', ' ').replace('?', ' ').replace('<', ' ').replace('>', ' ')
                .replace('|', ' ');
    }

    /**
     * True if value equals item exactly or if any comma-separated part of value equals it. For
     * example, "a,b" contains "b" but not " b".
     */
    public static boolean containsItem(String value, String item) {
        if (value.equals(item))
            return true;
        String[] items = value.split(",");
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * removes single quotes and replaces line breaks with spaces.
     */
    public static String stripQuotes(String css) {
        return css.replace("'", "").replace('\n', ' ');
    }

    // API uid = username
    public static String getDisplayName(Context context, String uid) {
        // if blank name, use default
        if (uid.equals("")) {
            uid = context.getString(R.string.anonymous_user);
            return uid;
        }
        // if uid contains a email format "@"
        // remove the email format from uid
        if (uid.contains("@")) {
            int idxOf = uid.indexOf("@");
            return idxOf >= 0 ? uid.split("@")[0] : uid;
        }
        return uid;
    }
    
    /**
     * Below 1 MiB the size is shown in whole K, with integer division, so 512,000 gives "500K".
     * Larger sizes use up to two decimals, so 1,572,864 gives "1.5M". Every byte constant fits in
     * an int.
     */
    public static String formatFileSize(long filesize) {
        if( filesize < 1024 * 1024) {
            return String.valueOf(filesize / 1024) + "K";
        } else if (filesize < 1024 * 1024 * 1024) {
            return new DecimalFormat("####.##").format(((float) filesize / (1024 * 1024))) + "M";
        } else {
            return new DecimalFormat("####.##").format(((float) filesize / (1024 * 1024 * 1024))) + "G";
        }
    }
}
