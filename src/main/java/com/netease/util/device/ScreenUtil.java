/*
 * Static helpers that read orientation, screen size class and pixel dimensions from a Context's
 * resources, plus the SDK level and external storage state. isTablet and getLayoutWidthDp combine
 * these simpler checks to decide how wide a layout should be.
 */
package com.netease.util.device;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Map;

public class ScreenUtil
{

    public static String firstStartKey = "first_start_v_3.1.1_app_key";
    public static String firstInitDataKey = "first_init_data_key";

    public static boolean isLandscape(Context context)
    {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isTablet(Context context)
    {
        // A tablet needs both API 11 or later and a size bucket of large or more; a large screen
        // on an older SDK does not count.
        return isHoneycombOrLater() && isXLarge(context);
    }

    public static boolean isHoneycombOrLater()
    {
        return getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isXLarge(Context context)
    {
        // Size bucket LARGE or above, so large screens count here, not only
        // xlarge.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getSdkVersion()
    {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isSdCardMounted()
    {
        // Only the exact MEDIA_MOUNTED state counts, so a read-only mount gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static HashMap getScreenSizeMap(Context context)
    {
        int w, h;
        final DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        w = dm.widthPixels;
        h = dm.heightPixels;
        // Values are boxed Integers under the keys "w" and "h", which getScreenSizeString reads
        // back.
        HashMap map = new HashMap();
        map.put("w", w);
        map.put("h", h);
        return map;
    }

    public static int getMinSizePlus(Context context)
    {
        // Shorter side in pixels plus 64; for example, a 1600x2560 screen gives 1664.
        return Math.min(getScreenWidth(context), getScreenHeight(context)) + 64;
    }

    public static String getScreenSizeString(Context context)
    {
        Map screensizeMap = getScreenSizeMap(context);
        // Produces width then height in pixels, for example "1080x1920".
        return screensizeMap.get("w") + "x" + screensizeMap.get("h");
    }

    public static int getScreenWidth(Context context)
    {
        return context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context)
    {
        return context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static int getLayoutWidthDp(Context context)
    {
        // On a phone, or on a tablet in portrait, this returns pixel width divided by density, so
        // 1080 px at density 3.0 gives 360. On a tablet in landscape it returns getMinSizePlus, a
        // pixel count not divided by density. Width comes from the application context, but
        // density comes from the passed context.
        if (!isTablet(context) || !isLandscape(context))
            return (int) (getScreenWidth(context) / context.getResources().getDisplayMetrics().density);
        else
            return getMinSizePlus(context);
    }
}
