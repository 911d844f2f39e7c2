/*
 * Screen for writing and sending a comment on one article. onActivityCreated adds the send action
 * and copies the article id, name and URL from the arguments into fields. A send click with text
 * starts a CommentSubmitTask that is given this fragment, while an empty box shows a toast
 * instead. A back click with unsent text asks for confirmation through ExitConfirmListener before
 * finishing the activity, and the single loading dialog is dismissed when the fragment stops.
 */
package com.netease.navigation.module.info.detailpage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.netease.navigation.R;
import com.netease.navigation.base.fragment.ActionBarFragment;
import com.netease.navigation.base.view.AlertDialogBuilder;
import com.netease.navigation.base.view.ProgressDialog;
import com.netease.navigation.base.view.ToastHelper;
import com.netease.navigation.http.NavigationConfig;

/**
 * 资讯评论发表页面
 */
public class InfoCommentFragment extends ActionBarFragment {
    /**
     * Created on first use and reused afterwards, so the fragment holds at most one loading dialog
     * and later calls only change its message.
     */
    private ProgressDialog loadingDialog;

    final void showLoading(String message) {
        if (null == loadingDialog) {
            loadingDialog = new ProgressDialog(mActivity, message, false);
        } else {
            loadingDialog.setMessage(message);
        }
        loadingDialog.show();
    }

    /**
     * Does nothing when the dialog was never created or is not showing.
     */
    final void hideLoading() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * These start as "", but Bundle.getString returns null for a missing key, so after
     * onActivityCreated each may be null.
     */
    String docId = "";
    String docName = "";
    String docUrl = "";
    EditText commentEdit;

    @Override
    public void onActionClick(int actionId, int tag) {
        // Length is checked without trimming, so text made only of spaces is accepted and sent.
        if (commentEdit.getText().toString().length() <= 0) {
            ToastHelper.makeText(mActivity, R.string.info_comment_invalid, Toast.LENGTH_SHORT).show();
        } else {
            CommentSubmitTask submitTask = new CommentSubmitTask(this);
            submitTask.execute((Void) null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActionBarHelper.addIconAction(R.id.comment_page_send, R.drawable.base_action_bar_commit);
        mActionBarHelper.setTitle(R.string.info_write_comment);
        mActionBarHelper.setListener(this);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            docId = bundle.getString("idocId");
            docName = bundle.getString("idocName");
            docUrl = bundle.getString("idoc3wUrl");
        }
        NavigationConfig.logEvent(mActivity, "info_detail_comment", "info_detail_comment");
    }

    @Override
    public void onBackClick() {
        String content = commentEdit.getText().toString();
        // Only non-empty text brings up the confirm dialog; its negative button has no listener,
        // so only the positive button finishes the activity.
        if (!TextUtils.isEmpty(content)) {
            AlertDialogBuilder alertDialog = new AlertDialogBuilder(mActivity);
            alertDialog.setTitle(getString(R.string.comments_page_exit_infocomment_title_text));
            alertDialog.setMessage(getString(R.string.comments_page_exit_infocomment_text));
            alertDialog.setPositiveButton(R.string.button_positive, new ExitConfirmListener(this)).setNegativeButton(R.string.button_negative, null).show();
        } else {
            mActivity.finish();
        }
    }

    @Override
    protected View onCreateViewApper(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.info_comment_fragment, null);
        commentEdit = (EditText) view.findViewById(R.id.info_comments_edittext);
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        hideLoading();
    }
}
