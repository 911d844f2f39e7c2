/*
 * Watches the feedback text field and shows a long toast on every change where the length is 500
 * characters or more; for example, 500 characters gives remaining 0 and the toast shows.
 */
package com.netease.navigation.module.feedback;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.netease.navigation.R;
import com.netease.navigation.base.view.ToastHelper;

class ContentLengthWatcher implements TextWatcher {
    final CreateNewFeedBackActivity activity;
    private int remaining;

    ContentLengthWatcher(CreateNewFeedBackActivity activity) {
        this.activity = activity;
        this.remaining = 0;
    }

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        this.remaining = 500 - s.length();
        if (this.remaining <= 0) {
            ToastHelper.makeText(this.activity, this.activity.getString(R.string.feedback_count_tips), Toast.LENGTH_LONG).show();
        }
    }
}
