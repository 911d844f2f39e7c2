/*
 * Posts an upvote for one comment off the main thread and reports the outcome. doInBackground
 * reads the stored "cookie" preference (empty if unset) and calls CommentApi.postUp. onPostExecute
 * then decides success and notifies the optional CommentUpCallback with the comment id, the count
 * and a success flag. Set the listener before execute so the result is not lost.
 */
package com.netease.navigation.module.detail;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.netease.navigation.R;
import com.netease.navigation.base.view.ToastHelper;

import java.util.HashMap;

public class UpvoteTask extends AsyncTask<Void, Void, HashMap> {
    private CommentUpCallback listener;
    private Context context;
    private String commentId;

    public UpvoteTask(Context context, String commentId) {
        this.context = context;
        this.commentId = commentId;
    }

    public void setListener(CommentUpCallback callback) {
        listener = callback;
    }

    @Override
    protected void onPostExecute(HashMap result) {
        handleResult(result);
    }

    /**
     * Fails when status is missing or "failed" or when cupnm is missing; a toast then shows the
     * server msg or the fallback string. An empty map from postUp, as on an empty reply, therefore
     * fails with upCount "". A reply with any other status and no cupnm still succeeds with "0",
     * since postUp fills in that default.
     */
    protected void handleResult(HashMap map) {
        super.onPostExecute(map);
        String status = map.get("status") == null ? "failed" : map.get("status").toString();
        String msg = map.get("msg") == null ? context.getString(R.string.final_page_up_failed) : map.get("msg").toString();
        String upCount = map.get("cupnm") == null ? "" : map.get("cupnm").toString();
        if (status.equals("failed") || upCount.equals("")) {
            ToastHelper.makeText(context, msg, Toast.LENGTH_SHORT).show();
            if (listener != null) {
                listener.onUpResult(commentId, upCount, false);
            }
        } else if (listener != null) {
            listener.onUpResult(commentId, upCount, true);
        }
    }

    @Override
    protected HashMap doInBackground(Void... params) {
        return requestUp(params);
    }

    protected HashMap requestUp(Void... params) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String cookie = preferences.getString("cookie", "");
        return CommentApi.postUp(context, cookie, commentId);
    }
}
