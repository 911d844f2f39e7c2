/*
 * Chooses one implementation of each strategy interface and of TaskExecutor from the running SDK
 * level. The choice is made once per process, in a static initializer. The chosen executor is
 * handed out through getTaskExecutor.
 */
package com.netease.util.async;

import android.annotation.SuppressLint;
import android.os.Build;

@SuppressLint("NewApi")
public class AsyncTaskHelper {
    private static AsyncStrategy asyncStrategy;
    private static SecondaryStrategy secondaryStrategy;
    private static TertiaryStrategy tertiaryStrategy;
    private static TaskExecutor taskExecutor;

    public AsyncTaskHelper() {
    }

    static {
        // DONUT is API 4, so the default strategy applies from API 5 upward and the legacy one
        // below that.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT)
            asyncStrategy = new DefaultAsyncStrategy();
        else
            asyncStrategy = new LegacyAsyncStrategy();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
            tertiaryStrategy = new TertiaryModernStrategy();
        else
            tertiaryStrategy = new TertiaryLegacyStrategy();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT)
            secondaryStrategy = new SecondaryModernStrategy();
        else
            secondaryStrategy = new SecondaryLegacyStrategy();
        // Above GINGERBREAD_MR1 means API 11 or later, where AsyncTask.executeOnExecutor exists;
        // the pool executor is only instantiated on those levels.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
            taskExecutor = new PoolTaskExecutor();
        else
            taskExecutor = new SerialTaskExecutor();
    }

    public static TaskExecutor getTaskExecutor() {
        return taskExecutor;
    }
}
