/*
 * Wraps android.util.Log under the tag Navigation at debug, info, warn and error levels, all gated
 * by one switch. enabled starts false and nothing in this class changes it, so every call returns
 * without logging.
 */
package com.netease.navigation.http;

import android.util.Log;

public class Logger {
    private static boolean enabled = false;

    public static void debug(String msg) {
        // Appending an empty string turns a null message into the text null.
        if (enabled)
            Log.d("Navigation", msg + "");
    }

    public static void info(String info) {
        if (enabled) {
            Log.i("Navigation", info + "");
        }

    }

    public static void warn(String info) {
        if (enabled) {
            Log.w("Navigation", info + "");
        }

    }

    public static void warnWithThrowable(String info, Throwable e) {
        if (enabled) {
            Log.w("Navigation", info + "", e);
        }

    }

    public static void error(String info) {
        if (enabled) {
            Log.e("Navigation", info + "");
        }
    }
}
