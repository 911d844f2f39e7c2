/*
 * Entry points for binding a share account. startWeiboBind opens the login screen in bind mode.
 * The other two methods launch a BindUserThread that uses the login's openId as token and the
 * cookie saved in default preferences.
 */
package com.netease.navigation.module.setting.bind;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.netease.navigation.base.activity.BaseFragmentActivity;
import com.netease.navigation.base.constant.types.BindParams;
import com.netease.weibo.WeiboLoginFragment;

public class WeiboBindHelper {

	/**
	 * The fragment receives the account type under "weibo_type" and "bind" set to true.
	 */
	public static void startWeiboBind(Context context, int accountType) {
		Bundle bundle = new Bundle();
		bundle.putInt("weibo_type", accountType);
		bundle.putBoolean("bind", true);
		BaseFragmentActivity.start(context,
				WeiboLoginFragment.class.getName(), bundle);
	}

	public static void startBindUser(Context context, String openId,
			int accountType, Handler handler) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		BindParams params = new BindParams();
		params.token = openId;
		// A missing cookie reads as an empty string, which makes bindAccount return null without a
		// request, so the handler gets what=100.
		params.cookie = sp.getString("cookie", "");
		params.type = accountType;
		BindUserThread thread = new BindUserThread(context, params, handler);
		thread.start();
	}

	public static void startForceBindUser(Context context, String openId,
			int accountType, Handler handler) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		BindParams params = new BindParams();
		params.token = openId;
		params.cookie = sp.getString("cookie", "");
		params.type = accountType;
		// force=1 is the only difference from startBindUser and is sent to the server as the force
		// parameter.
		params.force = 1;
		BindUserThread thread = new BindUserThread(context, params, handler);
		thread.start();
	}
}
