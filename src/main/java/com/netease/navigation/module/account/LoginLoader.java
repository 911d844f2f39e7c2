/*
 * Background loader that logs in with a username and password through HttpUtil.login and returns
 * the resulting map. When the map reports login_status true, it also fetches the bound-account
 * info with the returned login_cookie before handing the map back. LoginFragment runs it as loader
 * id 0.
 */
package com.netease.navigation.module.account;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.netease.navigation.http.HttpUtil;
import com.netease.navigation.module.setting.bind.GetBindUserInfoThread;

import java.util.HashMap;

public class LoginLoader extends AsyncTaskLoader {
	private String username;
	private String password;
	public LoginLoader(Context context, String username, String password) {
		super(context);
		this.username = username;
		this.password = password;
	}

	@Override
 	protected void onStartLoading() {
		// No result is cached, so every start sends the login again.
		forceLoad(); 
	}

	@Override 
	public Object loadInBackground() {
		return loadLogin();
	} 

	public HashMap loadLogin(){
	    HashMap result = HttpUtil.login(username, password, getContext());
        // A null map or a missing flag counts as failure, and then no bind info is fetched.
        boolean status = result != null && (result.get("login_status") == null?
                false:
                (Boolean)result.get("login_status"));
        if (status) {
            GetBindUserInfoThread.fetchBindUserInfo(String.valueOf(result.get("login_cookie")), getContext());
        }
		return result;
	}
}
