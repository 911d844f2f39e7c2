/*
 * Starts a task on AsyncTask's shared thread pool executor, passing no parameters.
 */
package com.netease.util.async;

import android.os.AsyncTask;

class PoolTaskExecutor implements TaskExecutor {

    @Override
    public AsyncTask execute(AsyncTask task) {
        return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
}
