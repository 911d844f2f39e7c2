/*
 * Loads the apps of the category held in DesktopFolderActivity.category on a background thread.
 * Type 1 is the only type that loads data; every other type returns null.
 */
package com.netease.navigation.module.navigation;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;

public class FolderLoader extends AsyncTaskLoader<ArrayList> {

    private int type;

    public FolderLoader(Context context, int type) {
        super(context);
        this.type = type;
    }

    @Override
    public ArrayList loadInBackground() {
        return loadFolderData();
    }

    public ArrayList loadFolderData() {
        switch(type) {
        case 1:
            return (ArrayList) AppListDao.loadFolderApps(getContext(), DesktopFolderActivity.category, true);
        default:
            return null;
        }
    }

    @Override
    protected void onStopLoading() {
        // Stopping cancels any load in progress, and onReset calls this after the base reset.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
    }
}
