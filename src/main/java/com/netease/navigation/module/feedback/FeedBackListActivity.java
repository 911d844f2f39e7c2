/*
 * Lists feedback conversations from the provider's feedbacks table, newest first, and sends the
 * user to a conversation, to a new feedback, or to deletion. When the table is empty it closes
 * itself and opens CreateNewFeedBackActivity instead. A popup menu toggled by the menu key offers
 * new feedback and delete-all; while it shows, the next touch or back press only dismisses it.
 * Long-pressing a row asks for confirmation, then passes that row's id to
 * FeedBackItemDeleteListener.
 */
package com.netease.navigation.module.feedback;

import android.app.ListActivity;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.netease.navigation.R;
import com.netease.navigation.base.actionbar.ActionBarController;
import com.netease.navigation.base.actionbar.ActionBarListener;
import com.netease.navigation.base.view.AlertDialogBuilder;

public class FeedBackListActivity extends ListActivity implements View.OnClickListener, ActionBarListener {
    private ActionBarController actionBar;
    private PopupWindow menuPopup;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView; when it finishes the activity, onCreate still completes the
        // remaining setup.
        checkEmptyAndExit();
        setContentView(R.layout.feedback_list_activity);
        setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);
        Intent intent = getIntent();
        if (intent.getData() == null) {
            intent.setData(FeedBackListUris.CONTENT_URI);
        }
        getListView().setOnCreateContextMenuListener(this);
        getListView().setEmptyView(findViewById(android.R.id.empty));
        getListView().setDivider(null);
        // Rows sort by time descending so the newest conversation is on top; "content", "time" and
        // "reply" fill the three text views.
        setListAdapter(new FeedBackListAdapter(this, this, R.layout.feedback_list_item, managedQuery(getIntent().getData(), FeedBackListUris.PROJECTION, null, null, "time DESC"), new String[]{"content", "time", "reply"}, new int[]{R.id.feedback_content, R.id.feedback_time, R.id.feedback_reply}));
        initPopupMenu();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(0);
        this.actionBar = new ActionBarController(this, findViewById(R.id.base_action_bar));
        this.actionBar.setListener(this);
        this.actionBar.setTitle(R.string.feedback_list);
        this.actionBar.addIconAction(0, R.drawable.create_new_selector);
    }

    /**
     * Counts rows with a count(*) projection. Only a first row holding 0 counts as empty. A cursor
     * with no row, or a non-zero count, keeps the list open, and a null cursor skips the check
     * entirely.
     */
    private void checkEmptyAndExit() {
        boolean empty = true;
        Cursor c = getContentResolver().query(FeedBackListUris.CONTENT_URI, new String[]{"count(*)"}, null, null, null);
        if (c != null) {
            if (!(c.moveToFirst() && c.getInt(0) == 0)) {
                empty = false;
            }
            c.close();
            if (empty) {
                finish();
                startActivity(new Intent(this, CreateNewFeedBackActivity.class));
            }
        }
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        Cursor c = ((FeedBackListAdapter) getListView().getAdapter()).getCursor();
        // Deletes the long-pressed row. A cursor position below 0 means the list has no row, so no
        // dialog is shown.
        if (c != null && c.getPosition() >= 0) {
            new AlertDialogBuilder(this).setMessage(R.string.feedback_del_one_confirm).setPositiveButton(R.string.button_positive, new FeedBackItemDeleteListener(this, ((AdapterView.AdapterContextMenuInfo) menuInfo).id)).setNegativeButton(R.string.button_negative, null).show();
        }
    }

    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Index 1 of the projection is "fid", which the detail screen uses to filter its messages.
        String fid = ((Cursor) getListView().getItemAtPosition(position)).getString(1);
        Intent i = new Intent(this, FeedBackDetailListActivity.class);
        i.putExtra("fid", fid);
        startActivity(i);
    }

    /**
     * The popup spans the full width and wraps its content height; its two items send their clicks
     * to onClick.
     */
    private void initPopupMenu() {
        View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.feedback_list_menu, null);
        this.menuPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.menuPopup.setAnimationStyle(R.style.MenuPopupAnimation);
        view.findViewById(R.id.menu_feedback).setOnClickListener(this);
        view.findViewById(R.id.menu_delete).setOnClickListener(this);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Held-key repeats are ignored here and go to the default handling.
        if (event.getRepeatCount() < 1) {
            // The menu key toggles the popup. The popup is not shown while the activity is
            // finishing.
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                if (!this.menuPopup.isShowing()) {
                    if (!isFinishing()) {
                        this.menuPopup.showAtLocation((View) findViewById(R.id.feedback_list_panel), Gravity.BOTTOM, 0, 0);
                    }
                } else {
                    this.menuPopup.dismiss();
                }
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && this.menuPopup.isShowing()) {
                this.menuPopup.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_feedback:
                startActivity(new Intent(this, CreateNewFeedBackActivity.class));
                break;
            case R.id.menu_delete:
                // Delete-all asks for confirmation only when the list has rows; either way, the
                // popup closes after a menu click.
                if (getListView().getAdapter().getCount() != 0) {
                    new AlertDialogBuilder(this).setTitle(R.string.feedback_del).setMessage(R.string.feedback_del_confirm).setPositiveButton(R.string.button_positive, new FeedBackClearListener(this)).setNegativeButton(R.string.button_negative, null).show();
                    break;
                }
                break;
        }
        this.menuPopup.dismiss();
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the popup shows, any touch anywhere in the activity is consumed to close it and
        // does not reach the views below.
        if (this.menuPopup == null || !this.menuPopup.isShowing()) {
            return super.dispatchTouchEvent(ev);
        }
        this.menuPopup.dismiss();
        return true;
    }

    public void onBackClick() {
        finish();
    }

    /**
     * The single icon action added in onCreate opens a new feedback screen.
     */
    public void onActionClick(int action, int index) {
        startActivity(new Intent(this, CreateNewFeedBackActivity.class));
    }
}
