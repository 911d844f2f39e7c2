/*
 * Runs either a backup (mode 0) or a recover (mode 1) through NavigationSync on a background
 * thread. The Boolean result goes to the owning BackupFragment's handler as a message with what 1,
 * arg1 set to the mode and obj holding the result. Only recover mode creates an item list, which
 * is handed to recover. If that list is non-empty afterwards, the fragment's download-all dialog
 * is shown with it.
 */
package com.netease.navigation.module.manage;

import android.os.AsyncTask;
import android.os.Message;

import com.netease.navigation.module.navigation.NavigationSync;

import java.util.ArrayList;

class ActionTask extends AsyncTask {
    private int mode;
    private ArrayList items;
    final BackupFragment owner;

    @Override
    protected Object doInBackground(Object[] params) {
        return this.runMode();
    }

    @Override
    protected void onPostExecute(Object object) {
        this.sendResult((Boolean)object);
    }

    public ActionTask(BackupFragment backupFragment, int mode) {
        this.owner = backupFragment;
        this.mode = mode;
        if (mode == 1) {
            this.items = new ArrayList();
        }
    }

    protected void sendResult(Boolean result) {
        Message message = new Message();
        message.what = 1;
        message.arg1 = this.mode;
        message.obj = result;
        this.owner.handler.sendMessage(message);
        if (this.items != null && !this.items.isEmpty()) {
            this.owner.showDownloadAllDialog(this.items);
        }
    }

    protected Boolean runMode(Void ... params) {
        // Any mode other than 0 or 1 leaves this null, and onPostExecute passes that null on to
        // sendResult.
        Boolean result = null;
        switch (this.mode) {
            case 0: {
                result = NavigationSync.backup(this.owner.mActivity);
                break;
            }
            case 1: {
                result = NavigationSync.recover(this.owner.mActivity, this.items);
            }
        }
        return result;
    }
}
