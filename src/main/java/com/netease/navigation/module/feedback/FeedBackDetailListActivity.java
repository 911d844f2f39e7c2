/*
 * Shows one feedback conversation as a list of messages from the provider's details table and lets
 * the user send a reply. On creation it queries the rows for the "fid" extra in time order and
 * starts MarkReadThread to mark that conversation read in the feedbacks table. It also wires the
 * send button, whose reply is posted by FeedBackReplyTask on a worker thread while the progress
 * dialog shows. feedbackId, contentEdit, handler and loadingDialog are package-visible, and
 * MarkReadThread reads feedbackId.
 */
package com.netease.navigation.module.feedback;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.navigation.R;
import com.netease.navigation.base.actionbar.ActionBarController;
import com.netease.navigation.base.actionbar.ActionBarListener;
import com.netease.navigation.base.view.ProgressDialog;
import com.netease.navigation.base.view.ToastHelper;
import com.netease.navigation.http.NetworkUtils;

public class FeedBackDetailListActivity extends ListActivity implements View.OnClickListener, ActionBarListener {
    private ActionBarController actionBar;
    TextView contentEdit;
    String feedbackId;
    Handler handler = new FeedBackDetailHandler(this);
    ProgressDialog loadingDialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_detail_list_activity);
        initViews();
        setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);
        Intent intent = getIntent();
        // Falls back to the details content URI when the launching intent carries none, so
        // managedQuery always has a target.
        if (intent.getData() == null) {
            intent.setData(FeedBackDetailUris.CONTENT_URI);
        }
        getListView().setOnCreateContextMenuListener(this);
        this.feedbackId = intent.getStringExtra("fid");
        String selection = null;
        String[] selectionArgs = null;
        // Without an "fid" extra no filter is set and every stored message is listed.
        if (!TextUtils.isEmpty(this.feedbackId)) {
            selection = "fid=?";
            selectionArgs = new String[]{this.feedbackId};
        }
        // managedQuery ties the cursor to this activity's lifecycle; sorting by time ascending
        // puts the oldest message first.
        Cursor cursor = managedQuery(getIntent().getData(), FeedBackDetailUris.PROJECTION, selection, selectionArgs, "time ASC");
        // The adapter maps the "content" and "time" columns to the two text views of each row.
        setListAdapter(new FeedBackDetailAdapter(this, this, R.layout.feedback_detail_list_item, cursor, new String[]{"content", "time"}, new int[]{R.id.feedback_content, R.id.feedback_time}));
        // Marking read runs on its own thread so the provider update does not block onCreate.
        new MarkReadThread(this).start();
        this.actionBar = new ActionBarController(this, findViewById(R.id.base_action_bar));
        this.actionBar.setListener(this);
        this.actionBar.setTitle(R.string.feedback_content);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    private void initViews() {
        this.contentEdit = (TextView) findViewById(R.id.feedback_content);
        findViewById(R.id.do_feedback_button).setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.do_feedback_button:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    String content = this.contentEdit.getText().toString();
                    // The text is not trimmed here, so only a zero-length message is refused.
                    if (TextUtils.isEmpty(content)) {
                        ToastHelper.makeText(this, R.string.feedback_fillin_tips, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The progress dialog is created once and reused with its message reset on
                    // later sends.
                    if (this.loadingDialog == null) {
                        this.loadingDialog = new ProgressDialog(this, getString(R.string.feedback_submit_tips), false);
                    } else {
                        this.loadingDialog.setMessage(getString(R.string.feedback_submit_tips));
                    }
                    this.loadingDialog.show();
                    new Thread(new FeedBackReplyTask(this, content)).start();
                    return;
                }
                // Shown only when no network is available; nothing is sent.
                ToastHelper.makeText(this, R.string.feedback_failed_tips, Toast.LENGTH_SHORT).show();
                return;
            default:
                return;
        }
    }

    /**
     * After a reply was stored: closes the keyboard and shows the thread with the new message.
     */
    void reloadMessages() {
        hideKeyboard();
        ((FeedBackDetailAdapter) getListAdapter()).getCursor().requery();
    }

    /**
     * Uses contentEdit's window token, so contentEdit must already be bound by initViews.
     */
    final void hideKeyboard() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.contentEdit.getWindowToken(), 0);
    }

    public void onBackClick() {
        finish();
    }

    public void onActionClick(int action, int index) {
    }
}
