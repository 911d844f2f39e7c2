/*
 * Shows FeedbackSubmitTask results on the main thread for CreateNewFeedBackActivity. On failure
 * the user stays on the form and sees a toast. On success it shows a toast, opens the feedback
 * list and closes the form.
 */
package com.netease.navigation.module.feedback;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.netease.navigation.R;
import com.netease.navigation.base.view.ToastHelper;

class FeedbackHandler extends Handler {
    final CreateNewFeedBackActivity activity;

    FeedbackHandler(CreateNewFeedBackActivity activity) {
        this.activity = activity;
    }

    public void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        // A null dialog means the activity was destroyed, since onDestroy clears it, so late
        // results are dropped; otherwise the dialog is closed before either outcome is shown.
        if (this.activity.loadingDialog != null) {
            this.activity.loadingDialog.dismiss();
            switch (msg.what) {
                case 0:
                    ToastHelper.makeText(this.activity, R.string.feedback_failed_tips, Toast.LENGTH_SHORT).show();
                    return;
                case 1:
                    ToastHelper.makeText(this.activity, R.string.feedback_finish_tips, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(this.activity, FeedBackListActivity.class);
                    // Reuses a list activity already in the stack instead of stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    this.activity.startActivity(intent);
                    this.activity.finish();
                    return;
                default:
                    return;
            }
        }
    }
}
