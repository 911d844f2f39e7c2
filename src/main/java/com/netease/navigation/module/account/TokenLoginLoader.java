/*
 * Logs in with an access token in the background. The constructor copies the token and
 * "weibo_type" from the Bundle into a BindParams. login posts them through HttpUtil.postLogin,
 * parses the reply into AllBindUserInfo and stores the bind users on success. It returns a map
 * with login_status, login_cookie and login_error_info, plus login_username when the reply's
 * source field is present and is not 1.
 */
package com.netease.navigation.module.account;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.netease.navigation.base.constant.types.AllBindUserInfo;
import com.netease.navigation.base.constant.types.BindParams;
import com.netease.navigation.http.HttpUtil;
import com.netease.navigation.module.setting.ShareAccountDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录async
 */
public class TokenLoginLoader extends AsyncTaskLoader {
    private BindParams loginInfo;

    public TokenLoginLoader(Context context, Bundle params) {
        super(context);

        String token = params.getString("token");
        // A missing weibo_type defaults to 0, while a value of -1 makes login return at once.
        int weiboType = params.getInt("weibo_type", 0);

        loginInfo = new BindParams();
        loginInfo.token = token;
        loginInfo.weiboType = weiboType;
    }

    @Override
    public Object loadInBackground() {
        return login();
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    /**
     * An empty token or a type of -1 returns an empty map, so the caller finds no login_status key
     * at all rather than false.
     */
    public HashMap login() {
        HashMap result = new HashMap();

        boolean status = true;
        AllBindUserInfo info = new AllBindUserInfo();

        if (TextUtils.isEmpty(loginInfo.token) || loginInfo.weiboType == -1) {
            return result;
        }
        List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("accesstoken",
                loginInfo.token));
        nameValuePairs.add(new BasicNameValuePair("type", String
                .valueOf(loginInfo.weiboType)));
        nameValuePairs.add(new BasicNameValuePair("version", "1.4.5"));

        HashMap mapResult = HttpUtil.postLogin(nameValuePairs,
                "https://m.portal.example/oauthapi13/login", getContext());

        // login_results holds the raw reply body. status stays true only if that body is
        // non-empty, parses as JSON and AllBindUserInfo reports status 1.
        String myresultStr = mapResult.get("login_results").toString();

        if (!TextUtils.isEmpty(myresultStr)) {
            try {
                JSONObject jsonObject = new JSONObject(myresultStr);
                if (jsonObject != null) {
                    info.parseJson(jsonObject);
                    if (info.status != 1) {
                        status = false;
                    } else {
                        ShareAccountDao.syncBindUsers(info.bindUsers, getContext(), info.logoSelectType, info.nameSelectType);
                        try {
                            if (!jsonObject.isNull("source")) {
                                // Only a source other than 1 adds login_username, taken from the
                                // reply's "pass" field.
                                if(jsonObject.getInt("source") != 1 ){
                                    result.put("login_username", jsonObject.getString("pass"));
                                }
                            }
                        } catch (JSONException e) {
                            // 来源字段解析失败不影响登录状态
                            e.printStackTrace();
                        }
                    }
                } else {
                    status = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                status = false;
            }
        } else {
            status = false;
        }
        result.put("login_status", status);
        // The cookie and error info are copied whatever the status, so a failed login still
        // carries postLogin's error info.
        result.put("login_cookie", mapResult.get("login_cookie"));
        result.put("login_error_info", mapResult.get("login_error_info"));
        return result;
    }

}
