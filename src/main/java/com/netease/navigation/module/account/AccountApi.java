/*
 * Wraps two authenticated account requests as static helpers. getUserInfo fetches the user profile
 * with a GET and flattens selected JSON fields into a map of strings. checkBind posts a
 * bind-status query and hands the reply to CheckBindResultInfo. Both pass the token and context to
 * HttpUtil, and both treat an empty token as a request not worth sending.
 */
package com.netease.navigation.module.account;

import android.content.Context;
import android.text.TextUtils;

import com.netease.navigation.base.constant.ApiParamKeys;
import com.netease.navigation.base.constant.types.CheckBindResultInfo;
import com.netease.navigation.http.HttpUtil;
import com.netease.navigation.http.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountApi {

	public final static String KEY_ID = ApiParamKeys.keyId;
	public final static String KEY_I = ApiParamKeys.keyI;
	public final static String KEY_N = ApiParamKeys.keyN;
	public final static String KEY_S = ApiParamKeys.keyS;
	public final static String KEY_RC = ApiParamKeys.keyRc;
	public final static String KEY_HS = ApiParamKeys.keyHs;
	public final static String KEY_LM = ApiParamKeys.keyLm;
	public final static String KEY_PC = ApiParamKeys.keyPc;
	public final static String KEY_SC = ApiParamKeys.keySc;
	public final static String KEY_VC = ApiParamKeys.keyVc;

	/**
	 * Returns an empty map when the token is empty, the response is empty or the reply is not
	 * JSON. Otherwise the map holds "state" and "msg", plus replyCount, ownCount and wantCount
	 * when a "userinfo" object is present. Each value is a string, and a JSON null or missing
	 * field becomes "".
	 */
	public static HashMap getUserInfo(Context context, String token) {
		HashMap result = new HashMap();
		if (!TextUtils.isEmpty(token)) {
			String url = "https://m.portal.example/usapi/userinfo/2?platform=2";
			String output = HttpUtil.get(url, 30000, token, context);
			Logger.info("getUserInfo: "+output);
			if (!TextUtils.isEmpty(output)) {
				try {
					JSONObject json = new JSONObject(output);

					if (json != null) {
						String state = json.isNull("state") ? "" : json
								.getString("state");
						String msg = json.isNull("msg") ? "" : json
								.getString("msg");
						// state and msg go in before userinfo is read. A reply without "userinfo"
						// makes getJSONObject throw, the empty catch swallows it, and the caller
						// still gets state and msg but none of the count keys.
						result.put("state", state);
						result.put("msg", msg);
						JSONObject userAttribute = json
								.getJSONObject("userinfo");
						if (userAttribute != null) {
							String replyCount = userAttribute
									.isNull("replyCount") ? "" : userAttribute
									.getString("replyCount");
							String ownCount = userAttribute.isNull("ownCount") ? ""
									: userAttribute.getString("ownCount");
							String wantCount = userAttribute
									.isNull("wantCount") ? "" : userAttribute
									.getString("wantCount");

							result.put("replyCount", replyCount);
							result.put("ownCount", ownCount);
							result.put("wantCount", wantCount);
						}
					}
				} catch (Exception e) {
				}
			}
		}
		return result;
	}

    /**
     * Returns null for an empty token or a reply that is not JSON, otherwise a CheckBindResultInfo
     * filled by parseJson. For type 3 the form body carries type=3 plus the fixed version field.
     */
    public static CheckBindResultInfo checkBind(String accessToken, Context context, int type){
        CheckBindResultInfo checkBindResultInfo = null;
        if (TextUtils.isEmpty(accessToken)) {
            return checkBindResultInfo;
        }

        List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();
        String typeStr = String.valueOf(type);
        nameValuePairList.add(new BasicNameValuePair("type", typeStr));
        nameValuePairList.add(new BasicNameValuePair("version", "1.4.5"));

        String result = HttpUtil.post(nameValuePairList, "https://m.portal.example/oauthapi13/check/binded", accessToken, context);

        checkBindResultInfo = new CheckBindResultInfo();
        try {
            checkBindResultInfo.parseJson(new JSONObject(result));
        }catch (JSONException e) {
            checkBindResultInfo = null;
        }
        return checkBindResultInfo;
    }

}
