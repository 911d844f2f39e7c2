/*
 * Starts an AsyncTask and returns it; AsyncTaskHelper picks the SDK-specific implementation.
 */
package com.netease.util.async;

import android.os.AsyncTask;

public interface TaskExecutor {

    public abstract AsyncTask execute(AsyncTask task);
}
