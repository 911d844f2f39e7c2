/*
 * Static shortcuts over SharedPreferences. A null or empty source selects the app's default
 * preferences, and any other name opens a private preferences file of that name.
 */
package com.netease.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class PrefsHelper {
    public static long getLong(Context context, String source, String key, long defaultValue) {
        return getPrefs(context, source).getLong(key, defaultValue);
    }

    public static String getString(Context context, String source, String key, String defaultValue) {
        return getPrefs(context, source).getString(key, defaultValue);
    }

    public static void putLong(Context context, String source, String key, long value) {
        // commit writes synchronously on the calling thread, and its boolean result is dropped.
        getPrefs(context, source).edit().putLong(key, value).commit();
    }

    public static SharedPreferences getPrefs(Context context, String source) {
        return TextUtils.isEmpty(source) ? PreferenceManager.getDefaultSharedPreferences(context)
                : context.getSharedPreferences(source, Context.MODE_PRIVATE);
    }
}
