/*
 * Drives BackupFragment's progress dialog with messages on its own queue. A what 0 message is a
 * tick carrying progress in arg1; a what 1 message carries the result type in arg1 and a Boolean
 * success in obj.
 */
package com.netease.navigation.module.manage;

import android.os.Handler;
import android.os.Message;

/**
 * Handler for save or restore progress automation
 */
class BackupProgressHandler extends Handler {

    private boolean ready;
    private int resultType;
    private boolean success;

    final BackupFragment owner;

    BackupProgressHandler(BackupFragment pOwner) {
        this.owner = pOwner;
    }

    @Override
    public void handleMessage(Message msg) {
        int progress;
        switch (msg.what) {
            case 0:// 进度变化消息
                progress = msg.arg1;
                if (progress < 100) {
                    owner.progressDialog.setProgress(progress);
                }
                if (progress == 0) {
                    ready = false;// 进度从零开始
                }
                // Each unfinished tick posts the next one, 10 higher, 300 ms later. Starting from
                // 0, the earliest finish is at 100 after ten ticks, about 3 s; values of 100 and
                // above are not shown on the dialog.
                if (ready && progress > 90) {// 进度结束，并且操作结果确定
                    owner.progressDialog.dismiss();
                    owner.onOperationResult(resultType, success);
                } else {// 进度递增
                    Message incMsg = Message.obtain();
                    incMsg.arg1 = progress + 10;
                    owner.handler.sendMessageDelayed(incMsg, 300L);
                }
                break;
            case 1:// 操作完成消息
                ready = true;
                resultType = msg.arg1;
                success = (Boolean) msg.obj;
                break;
            default:
                break;
        }
    }
}
