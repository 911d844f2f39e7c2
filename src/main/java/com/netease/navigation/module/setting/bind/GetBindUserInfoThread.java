/*
 * Fetches the account's current bind list from the server and mirrors it into the share-account
 * rows. fetchBindUserInfo does the work and is static, so it can also be called directly; run
 * calls it and hands the result to the Handler. Unlike the bind paths, it never requests a default
 * logo or name.
 */
package com.netease.navigation.module.setting.bind;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.netease.navigation.base.constant.types.AllBindUserInfo;
import com.netease.navigation.http.HttpUtil;
import com.netease.navigation.http.Logger;
import com.netease.navigation.module.setting.ShareAccountDao;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBindUserInfoThread extends Thread {
	private Context context;
	private Handler handler;
	private String cookie;

	public GetBindUserInfoThread(Context context, String cookie, Handler handler) {
		this.context = context;
		this.handler = handler;
		this.cookie = cookie;
	}

	@Override
	public void run() {
		super.run();
		AllBindUserInfo allBindUserInfo = fetchBindUserInfo(cookie, context);
		// Nothing is posted when no Handler was given. The message has what=104 and carries the
		// result, possibly null, under the key "GetBindUserInfoThread".
		if (handler != null) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			msg.what = 104;
			bundle.putParcelable("GetBindUserInfoThread", allBindUserInfo);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Returns null for an empty cookie. Otherwise it always returns an AllBindUserInfo object,
	 * even when parsing fails, and syncs the rows only for status 1.
	 */
	public static AllBindUserInfo fetchBindUserInfo(String cookie, Context context) {
		AllBindUserInfo allBindUserInfo = null;
		if (!TextUtils.isEmpty(cookie)) {
			Logger.error("getBindUeserInfo url "
					+ "https://api.example/oauthapi13/user/info/2");
			List<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();
			paramsList.add(new BasicNameValuePair("version",
					"1.4.5"));
			String results = HttpUtil.post(paramsList,
					"https://api.example/oauthapi13/user/info/2", cookie, context);
			Logger.error("getBindUeserInfo result " + results);
			allBindUserInfo = new AllBindUserInfo();
			try {
				JSONObject jsonObject = new JSONObject(results);
				allBindUserInfo.parseJson(jsonObject);
				if (allBindUserInfo.status == 1) {
					ShareAccountDao.syncBindUsers(allBindUserInfo.bindUsers,
							context, allBindUserInfo.logoSelectType,
							allBindUserInfo.nameSelectType);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return allBindUserInfo;
	}
}
