/*
 * Background loader that asks the server which share accounts are bound to an open uid and copies
 * them into the local share-account store. If no head image or nickname is chosen yet, it also
 * asks the server to use this loader's weibo type for both and records that choice locally. The
 * result is a raw HashMap with keys "code" and "st". It is null when there is no uid, no response,
 * or JSON that fails to parse. The login cookie is read from default shared preferences.
 */
package com.netease.navigation.module.account;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.netease.navigation.base.constant.types.AllBindUserInfo;
import com.netease.navigation.base.constant.types.SetLNResultInfo;
import com.netease.navigation.http.HttpUtil;
import com.netease.navigation.module.setting.ShareAccountDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BindStatusLoader extends AsyncTaskLoader {

    /**
     * When this is empty, loadBindStatus returns null without making a request.
     */
    private String openUid;
    /**
     * Sent as both nametype and logotype when nothing is selected yet.
     */
    private int weiboType;

    public BindStatusLoader(Context context, String openUid, int weiboType) {
        super(context);
        this.openUid = openUid;
        this.weiboType = weiboType;
    }

    @Override
    protected void onStartLoading() {
        // No result is cached, so every start of the loader performs a fresh request.
        forceLoad();
    }

    @Override
    public Object loadInBackground() {
        return loadBindStatus();
    }

    public HashMap loadBindStatus() {
        HashMap loginStatus = null;
        if (!TextUtils.isEmpty(openUid)) {
            // An empty cookie still lets the bind query go out, but setNameAndLogo then skips its
            // request and returns null.
            String cookie = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("cookie", "");
            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.add(new BasicNameValuePair("ouid", openUid));
            paramsList.add(new BasicNameValuePair("version", "1.4.5"));
            String result = HttpUtil.post(paramsList, "https://m.portal.example/oauthapi13/binding/binded", cookie, getContext());
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject response = new JSONObject(result);
                    if (response != null) {
                        AllBindUserInfo allBindUserInfo = new AllBindUserInfo();
                        allBindUserInfo.parseJson(response);
                        // Only status 1 updates the local store. Any other status still produces
                        // the code and st map below.
                        if (allBindUserInfo.status == 1) {
                            // The server's logo and name selection types are stored along with the
                            // bound users.
                            ShareAccountDao.syncBindUsers(allBindUserInfo.bindUsers, getContext(), allBindUserInfo.logoSelectType, allBindUserInfo.nameSelectType);
                            if (!ShareAccountDao.hasLogoSelected(getContext()) || !ShareAccountDao.hasNameSelected(getContext()) ) {
                                // no head image or nickname selected yet
                                SetLNResultInfo setLNResultInfo = setNameAndLogo(cookie);
                                // Both local flags are set to this weiboType only when the server
                                // answers with status 1. Otherwise the selection stays as it was
                                // synced.
                                if (setLNResultInfo != null && setLNResultInfo.status == 1) {
                                    ShareAccountDao.setNameSelected(getContext(), weiboType, 1);
                                    ShareAccountDao.setLogoSelected(getContext(), weiboType, 1);
                                }
                            }
                        }
                        // The map is built whenever the JSON parses, whatever its status. This
                        // lets the caller tell a rejected request from having no response at all,
                        // which gives null.
                        loginStatus = new HashMap();
                        loginStatus.put("code", allBindUserInfo.resultCode);
                        loginStatus.put("st", allBindUserInfo.status);
                    }
                } catch (JSONException e) {
                }
            }
        }
        return loginStatus;
    }

    private SetLNResultInfo setNameAndLogo(String cookie) {
        SetLNResultInfo setLNResultInfo = null;
        // Without a cookie no request is made and null is returned.
        if (!TextUtils.isEmpty(cookie)) {
            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.add(new BasicNameValuePair("nametype", String.valueOf(weiboType)));
            paramsList.add(new BasicNameValuePair("logotype", String.valueOf(weiboType)));
            String result = HttpUtil.post(paramsList, "https://m.portal.example/oauthapi13/setln", cookie, getContext());
            try {
                if (!TextUtils.isEmpty(result)) {
                    // The caller accepts this object only when its status is 1.
                    setLNResultInfo = new SetLNResultInfo();
                    JSONObject response = new JSONObject(result);
                    setLNResultInfo.parseJson(response);
                }
            } catch (JSONException e) {
            }
        }
        return setLNResultInfo;
    }
}
