/*
 * Fetches the hot search words for loader id 10 on a background thread through SearchRepository;
 * any other id yields null.
 */
package com.netease.navigation.module.search;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;

public class HotSearchLoader extends AsyncTaskLoader<ArrayList> {
    private Context context;
    private int loaderId;


    @Override
    public ArrayList loadInBackground() {
        return loadHotWords();
    }

    public HotSearchLoader(Context context, int loaderID) {
        super(context);
        this.context = context;
        this.loaderId = loaderID;
    }


    /**
     * Runs on the loader's worker thread and returns the repository's list, which is empty when
     * the request fails.
     */
    public ArrayList loadHotWords() {
        ArrayList data = null;
        switch (loaderId){
            case 10:
                data = SearchRepository.fetchHotWords(context);
                break;
            default:break;
        }
        return data;
    }

    @Override
    protected void onStopLoading() {
        // Cancels any running load so that a stopped or reset loader delivers no result.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
    }
}
