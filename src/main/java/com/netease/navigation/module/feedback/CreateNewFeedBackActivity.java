/*
 * Screen for writing a new feedback message. It prefills the contact field, checks the text when
 * the action-bar commit is clicked, then submits on a worker thread while a progress dialog shows.
 * FeedbackSubmitTask reads the content and the email field and reports back through handler;
 * FeedbackHandler then closes the dialog and either toasts or moves to the feedback list.
 * onDestroy clears loadingDialog, which tells that handler to ignore late results.
 */
package com.netease.navigation.module.feedback;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.navigation.R;
import com.netease.navigation.base.actionbar.ActionBarController;
import com.netease.navigation.base.actionbar.ActionBarListener;
import com.netease.navigation.base.view.ProgressDialog;
import com.netease.navigation.base.view.ToastHelper;
import com.netease.navigation.http.NetworkUtils;

public class CreateNewFeedBackActivity extends Activity implements ActionBarListener {
    private String account;
    private ActionBarController actionBar;
    private TextView contentEdit;
    TextView emailEdit;
    /**
     * Messages 0 (failure) and 1 (success) come from FeedbackSubmitTask.
     */
    Handler handler = new FeedbackHandler(this);
    ProgressDialog loadingDialog;
    private SharedPreferences prefs;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_new_feedback_activity);
        initViews();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The saved feedback contact wins; the general account preference is only a fallback when
        // that is empty.
        this.account = this.prefs.getString("feedback_account", "");
        if (TextUtils.isEmpty(this.account)) {
            this.account = this.prefs.getString("account", "");
        }
        // A non-empty value without "@" gets a fixed domain suffix appended, so a bare account
        // name becomes an address; an empty value stays empty.
        if (!(TextUtils.isEmpty(this.account) || this.account.indexOf("@") != -1)) {
            this.account += "@portal.example";
        }
        this.emailEdit.setText(this.account);
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        this.actionBar = new ActionBarController(this, findViewById(R.id.base_action_bar));
        this.actionBar.setListener(this);
        this.actionBar.setTitle(R.string.new_feedback);
        this.actionBar.addIconAction(0, R.drawable.base_action_bar_commit);
    }

    private void initViews() {
        this.contentEdit = (TextView) findViewById(R.id.edit_feedbackmessage);
        addTextWatcher();
        this.emailEdit = (TextView) findViewById(R.id.feedback_email);
    }

    private void addTextWatcher() {
        this.contentEdit.addTextChangedListener(new ContentLengthWatcher(this));
    }

    protected void onDestroy() {
        this.loadingDialog = null;
        super.onDestroy();
    }

    public void onBackClick() {
        finish();
    }

    public void onActionClick(int action, int index) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            String content = this.contentEdit.getText().toString();
            // A trimmed length over 500 is refused; exactly 500 passes, although the watcher
            // already warns at 500.
            if (content.trim().length() > 500) {
                ToastHelper.makeText(this, getString(R.string.feedback_count_tips), Toast.LENGTH_SHORT).show();
                return;
            }
            // The contact is saved before the empty-content check, so it is kept even when
            // submission is refused.
            this.prefs.edit().putString("feedback_account", this.emailEdit.getText().toString()).commit();
            if (TextUtils.isEmpty(content.trim())) {
                ToastHelper.makeText(this, R.string.feedback_fillin_tips, Toast.LENGTH_LONG).show();
                return;
            }
            // One dialog is reused across submits; only its message is reset.
            if (this.loadingDialog == null) {
                this.loadingDialog = new ProgressDialog(this, getString(R.string.feedback_submit_tips), false);
            } else {
                this.loadingDialog.setMessage(getString(R.string.feedback_submit_tips));
            }
            this.loadingDialog.show();
            // The network call runs off the main thread; the result arrives later as a handler
            // message.
            new Thread(new FeedbackSubmitTask(this, content)).start();
            return;
        }
        // Reached only when no network is available.
        ToastHelper.makeText(this, R.string.feedback_failed_tips, Toast.LENGTH_SHORT).show();
    }
}
