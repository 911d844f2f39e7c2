/*
 * Runs the update check on a background thread, then has the owning fragment redraw its badges.
 * The constructor reads the fragment's activity, so the task must be built while the fragment is
 * attached.
 */
package com.netease.navigation.module.manage;

import android.content.Context;
import android.os.AsyncTask;

import com.netease.navigation.http.AppUpdateManager;

/**
 * Compares the installed apps with the server's versions off the UI thread, then refreshes the
 * manage tab's badges with the new count.
 */
class CheckUpdatesTask extends AsyncTask<Void, Void, Void> {

    final OthersFragment fragment;
    private Context context;

    CheckUpdatesTask(OthersFragment othersfragment) {
        fragment = othersfragment;
        context = othersfragment.getActivity().getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... params) {
        AppUpdateManager.checkUpdates(context);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The check can outlast the fragment, so badges are refreshed only while it is still added
        // to an activity.
        if (fragment.isAdded()) {
            fragment.refreshBadges();
        }
    }
}
