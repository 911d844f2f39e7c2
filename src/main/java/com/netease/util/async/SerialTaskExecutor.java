/*
 * Starts a task with plain AsyncTask.execute and an empty parameter array.
 */
package com.netease.util.async;

import android.os.AsyncTask;

class SerialTaskExecutor implements TaskExecutor {

    @Override
    public AsyncTask execute(AsyncTask task) {
        return task.execute(new Void[0]);
    }
}
