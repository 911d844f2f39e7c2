/*
 * Runs one account-bind request off the caller's thread and reports the outcome twice: as a
 * broadcast from bindAccount and as a Handler message from run. run passes the BindParams fields
 * to bindAccount. bindAccount posts them with the cookie, parses the reply into AllBindUserInfo
 * and, on success, syncs the local share-account rows through ShareAccountDao. If no logo or name
 * is then selected locally, it asks the server to use the bound type for both. The Handler message
 * code depends on the parsed status.
 */
package com.netease.navigation.module.setting.bind;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.netease.navigation.base.constant.types.AllBindUserInfo;
import com.netease.navigation.base.constant.types.BindParams;
import com.netease.navigation.base.constant.types.SetLNResultInfo;
import com.netease.navigation.http.HttpUtil;
import com.netease.navigation.http.Logger;
import com.netease.navigation.module.setting.ShareAccountDao;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BindUserThread extends Thread {
	private Context context;
	private Handler handler;
	private BindParams params;

	public BindUserThread(Context context, BindParams params, Handler handler) {
		this.context = context;
		this.params = params;
		this.handler = handler;
	}

	@Override
	public void run() {
		super.run();
		AllBindUserInfo allBindUserInfo = null;
		Logger.error("BindUserThread mBindUserParamsInfo " + params.type);
		if (params != null) {
			allBindUserInfo = bindAccount(params.cookie, params.token,
					params.type, params.force);
		}
		int bindResultFlag = 100;
		Message msg = new Message();
		// A null result or status 1 sends what=100 with no payload. Status 3 sends what=106, with
		// the server resultCode under "bindresult" and the params as obj so the receiver can act
		// on them. Any other status sends a message whose what stays 0.
		if (allBindUserInfo == null	|| allBindUserInfo.status == 1) {
			msg.what = bindResultFlag;		
		} else if (allBindUserInfo.status == 3) {
			bindResultFlag = 106;
			Bundle mBundle = new Bundle();
			mBundle.putString("bindresult", allBindUserInfo.resultCode);
			msg.what = bindResultFlag;
			msg.obj = params;
			msg.setData(mBundle);
		}
		handler.sendMessage(msg);
	}

	/**
	 * Returns null without any request or broadcast when cookie or accessToken is empty. Once the
	 * reply parses, BIND_SUCCEDED is broadcast with the server's status, whatever that status is.
	 * An empty reply or a JSON error broadcasts BIND_FAILED with an empty code and status 0.
	 */
	public AllBindUserInfo bindAccount(String cookie, String accessToken, int type, int force) {
		AllBindUserInfo allBindUserInfo = null;
		if (!TextUtils.isEmpty(cookie) && !TextUtils.isEmpty(accessToken)) {
			Logger.error("bindAccount url "
					+ "https://api.example/oauthapi13/binding/cookie/2");
			List<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();
			paramsList.add(new BasicNameValuePair("accesstoken", accessToken));
			paramsList.add(new BasicNameValuePair("type", String.valueOf(type)));
			paramsList.add(new BasicNameValuePair("force", String.valueOf(force)));
			paramsList.add(new BasicNameValuePair("version", "1.4.5"));
			String results = HttpUtil.post(paramsList,
					"https://api.example/oauthapi13/binding/cookie/2", cookie, context);
			Logger.error("bindAccount results " + results);
			if (!TextUtils.isEmpty(results)) {
				try {
					JSONObject jsonObject = new JSONObject(results);
					if (jsonObject != null) {
						allBindUserInfo = new AllBindUserInfo();
						allBindUserInfo.parseJson(jsonObject);
						if (allBindUserInfo.status == 1) {
							ShareAccountDao.syncBindUsers(allBindUserInfo.bindUsers,
									context,
									allBindUserInfo.logoSelectType,
									allBindUserInfo.nameSelectType);
							// The server is asked to set both logo and name to this type only when
							// the synced rows lack a logo or name choice. The local flags are set
							// only after it answers with status 1.
							if (!ShareAccountDao.hasLogoSelected(context)
									|| !ShareAccountDao.hasNameSelected(context)) {
								SetLNResultInfo setLNResultInfo = setLogoNameType(cookie, type);
								if (setLNResultInfo != null && setLNResultInfo.status == 1) {
									ShareAccountDao.setNameSelected(context, type, 1);
									ShareAccountDao.setLogoSelected(context, type, 1);
								}
							} 
						}
						sendResultBroadcast("BIND_SUCCEDED", allBindUserInfo.resultCode,
								allBindUserInfo.status, params.type);
						return allBindUserInfo;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}	
			sendResultBroadcast("BIND_FAILED", "", 0, params.type);
		}
		return allBindUserInfo;
	}
	
	/**
	 * The broadcast carries the account type, result code and status under "type", "code" and
	 * "st".
	 */
	private void sendResultBroadcast(String action, String resultCode, 
			int status, int accountType) {
		Intent intent = new Intent(action);
		intent.putExtra("type", accountType);
		intent.putExtra("code", resultCode);
		intent.putExtra("st", status);
		context.sendBroadcast(intent);
	}
	
	/**
	 * Inside this method params is the local request list, not the BindParams field. Returns null
	 * when the cookie or the reply is empty.
	 */
	private SetLNResultInfo setLogoNameType(String cookie, int type) {
		SetLNResultInfo setLNResultInfo = null;
		if (!TextUtils.isEmpty(cookie)) {
			Logger.error("setLN url " + "https://api.example/oauthapi13/setln");
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("nametype", String.valueOf(type)));
			params.add(new BasicNameValuePair("logotype", String.valueOf(type)));
			String result = HttpUtil.post(params,
					"https://api.example/oauthapi13/setln", cookie, context);
			Logger.error("setLN result " + result);
			try {
				if (!TextUtils.isEmpty(result)) {
					setLNResultInfo = new SetLNResultInfo();
				    JSONObject jsonObject = new JSONObject(result);
				    setLNResultInfo.parseJson(jsonObject);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return setLNResultInfo;
	}
}
