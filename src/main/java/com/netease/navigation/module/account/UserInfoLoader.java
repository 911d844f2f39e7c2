/*
 * Loader that fetches the logged-in user's info with the given cookie through AccountApi and
 * repeats the fetch on every start. LoginFragment runs it as id 1 and saves ownCount, wantCount
 * and replyCount from the map it returns.
 */
package com.netease.navigation.module.account;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.HashMap;

public class UserInfoLoader extends AsyncTaskLoader {
    private String cookie;

    public UserInfoLoader(Context context, String cookie) {
        super(context);
        this.cookie = cookie;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public Object loadInBackground() {
        return loadUserInfo();
    }

    public HashMap loadUserInfo(){
        return AccountApi.getUserInfo(getContext(), cookie);
    }
}
