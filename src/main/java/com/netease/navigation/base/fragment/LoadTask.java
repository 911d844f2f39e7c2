/*
 * Runs one page load for a ListViewFragment as an AsyncTask. loadInBackground(page) runs on a
 * worker thread, then onDataLoaded(page, result) on the main thread, with the page fixed at
 * construction. doLoad and deliverResult are the two overridable halves.
 */
package com.netease.navigation.base.fragment;

import android.os.AsyncTask;

import java.util.ArrayList;

public class  LoadTask extends AsyncTask<Void, Void, ArrayList> {
    final ListViewFragment owner;
    private int page;

    public LoadTask(ListViewFragment listViewFragment, int page) {
        owner = listViewFragment;
        this.page = page;
    }

    @Override
    protected ArrayList doInBackground(Void... params) {
        return doLoad(params);
    }
    @Override
    protected void onPostExecute(ArrayList result) {
        deliverResult(result);
    }

    protected ArrayList doLoad(Void... params) {
        return owner.loadInBackground(page);
    }
    protected void deliverResult(ArrayList result) {
        owner.onDataLoaded(page, result);
    }
}
