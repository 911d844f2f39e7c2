/*
 * Synchronous counterpart of the bind thread's flow. fetchBindInfo posts the stored ouid with the
 * cookie on the calling thread and parses the reply into AllBindUserInfo. When status is 1 it
 * syncs the share-account rows through ShareAccountDao and, if no logo or name is selected, asks
 * the server to use bindType for both. Instead of broadcasting, it records the outcome string in
 * bindResult.
 */
package com.netease.navigation.module.setting.bind;

import android.content.Context;
import android.text.TextUtils;

import com.netease.navigation.base.constant.types.AllBindUserInfo;
import com.netease.navigation.base.constant.types.SetLNResultInfo;
import com.netease.navigation.http.HttpUtil;
import com.netease.navigation.http.Logger;
import com.netease.navigation.module.setting.ShareAccountDao;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取绑定过的用户信息
 */
public class BindedStatusFetcher {
	/**
	 * Holds BIND_SUCCEDED once a reply parses, whatever its status, and BIND_FAILED on an empty
	 * reply or a JSON error. Stays null when ouid is empty.
	 */
	public String bindResult;
	private Context context;
	private String userId = "";
	private int bindType = 0;
	private String cookie;

	public BindedStatusFetcher(Context context, String ouid, int bindType, String cookie) {
		this.context = context;
		userId = ouid;
		this.bindType = bindType;
		this.cookie = cookie;
	}

	public AllBindUserInfo fetchBindInfo() {
		String ouid = userId;
		int bindType = this.bindType;
		AllBindUserInfo bindUserInfo = null;
		// An empty ouid skips the request and returns null. The cookie is checked only in
		// setLogoNameType, not here.
		if (!TextUtils.isEmpty(ouid)) {
			Logger.error("BindBindedThread url "
					+ "https://api.example/oauthapi13/binding/binded");
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("ouid", ouid));
			params.add(new BasicNameValuePair("version", "1.4.5"));
			String results = HttpUtil.post(params,
					"https://api.example/oauthapi13/binding/binded", cookie, context);
			Logger.error("BindBindedThread results " + results);
			if (!TextUtils.isEmpty(results)) {
				try {
					JSONObject jsonObject = new JSONObject(results);
					if (jsonObject != null) {
						bindUserInfo = new AllBindUserInfo();
						bindUserInfo.parseJson(jsonObject);
						if (bindUserInfo.status == 1) {
							ShareAccountDao.syncBindUsers(
									bindUserInfo.bindUsers, context,
									bindUserInfo.logoSelectType,
									bindUserInfo.nameSelectType);
							if (!ShareAccountDao.hasLogoSelected(context)
									|| !ShareAccountDao.hasNameSelected(context)) {
								// bindType, not any type from the reply, is what the server and
								// the local flags are set to.
								SetLNResultInfo setLNResultInfo = setLogoNameType(cookie, bindType);
								if (setLNResultInfo != null && setLNResultInfo.status == 1) {
									ShareAccountDao.setNameSelected(context,
											bindType, 1);
									ShareAccountDao.setLogoSelected(context,
											bindType, 1);
								}
							}
						}
						bindResult = "BIND_SUCCEDED";
						return bindUserInfo;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			}
			bindResult = "BIND_FAILED";
		}
		return bindUserInfo;
	}
	
	/**
	 * Returns null for an empty cookie or an empty reply; otherwise its parsed status decides
	 * whether the local flags are set.
	 */
	private SetLNResultInfo setLogoNameType(String cookie, int type) {
		SetLNResultInfo setLNResultInfo = null;
		if (!TextUtils.isEmpty(cookie)) {
			Logger.error("setLN url " + "https://api.example/oauthapi13/setln");
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("nametype", String.valueOf(type)));
			params.add(new BasicNameValuePair("logotype", String.valueOf(type)));
			String result = HttpUtil.post(params, "https://api.example/oauthapi13/setln", cookie, context);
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
