/*
 * Runs an unbind flow for one account type in the background as a support-library loader.
 * checkAndUnbind first asks AccountApi.checkBind for the server's status. Status 11 leads to
 * unbind, which posts the unbinding request. On success it refreshes the stored bind users, clears
 * the stored bind info for the type and calls syncNameLogo to resubmit the default name and logo
 * choices. The Boolean result reports whether that path succeeded.
 */
package com.netease.navigation.module.account;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.netease.navigation.base.constant.types.AllBindUserInfo;
import com.netease.navigation.base.constant.types.CheckBindResultInfo;
import com.netease.navigation.base.constant.types.SetLNResultInfo;
import com.netease.navigation.http.HttpUtil;
import com.netease.navigation.module.setting.ShareAccountDao;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BindLoader extends AsyncTaskLoader {
    /**
     * The token is sent with every request this loader makes. type selects the account that both
     * the requests and the ShareAccountDao updates refer to.
     */
    private String accessToken;
    private int type;

    public BindLoader(Context context, String token, int type) {
        super(context);
        this.accessToken = token;
        this.type = type;

    }

    @Override
    public Object loadInBackground() {
        return checkAndUnbind();
    }

    /**
     * Calling forceLoad on every start reruns the check and unbind requests each time instead of
     * delivering a cached result.
     */
    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    /**
     * Returns false when checkBind gives null, when unbind gives null or a status other than 1,
     * and for any check status other than 11, 0 and 10. Returns true after a successful unbind, or
     * after clearing the stored bind info for status 0 or 10.
     */
    public Boolean checkAndUnbind() {
        CheckBindResultInfo checkResultInfo = AccountApi.checkBind(accessToken, getContext(), type);
        if (checkResultInfo == null) {
            return false;
        }
        switch (checkResultInfo.status) {
            case 11://需要解绑
                AllBindUserInfo userInfo = unbind(accessToken, type);
                if (userInfo == null) {
                    return false;
                }
                if (userInfo.status == 1) {
                    return true;
                } else {
                    return false;
                }
            case 0:
                // Cases 0 and 10 take the same path: the stored bind info for this type is reset
                // to empty strings and 0, and the unbinding endpoint is never called.
                ShareAccountDao.saveBindInfo(getContext(), type, "", "", "", 0);
                return true;
            case 10:
                ShareAccountDao.saveBindInfo(getContext(), type, "", "", "", 0);
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns null for an empty token or an empty reply, otherwise the parsed AllBindUserInfo.
     * Local storage is touched only when its status is 1.
     */
    private AllBindUserInfo unbind(String token, int type) {
        AllBindUserInfo bindUserInfo = null;
        if (!TextUtils.isEmpty(token)) {
            List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();
            String typeStr = String.valueOf(type);
            nameValuePairList.add(new BasicNameValuePair("type", typeStr));
            nameValuePairList.add(new BasicNameValuePair("version", "1.4.5"));

            String result = HttpUtil.post(nameValuePairList, "https://m.portal.example/oauthapi13/unbinding/2", token, getContext());
            try {
                if (!TextUtils.isEmpty(result)) {
                    bindUserInfo = new AllBindUserInfo();
                    bindUserInfo.parseJson(new JSONObject(result));

                    if (bindUserInfo.status == 1) {
                        // The stored bind-user list is replaced before the defaults are read, so
                        // getDefaultShareType below sees only the accounts left after unbinding.
                        ShareAccountDao.syncBindUsers(bindUserInfo.bindUsers, getContext(), bindUserInfo.logoSelectType, bindUserInfo.nameSelectType);
                        ShareAccountDao.saveBindInfo(getContext(), type, "", "", "", 0);
                        //解绑成功后，检查名称头像
                        int nameUserType = ShareAccountDao.getDefaultShareType(getContext(), "name_select_status");
                        int logoUserType = ShareAccountDao.getDefaultShareType(getContext(), "logo_select_status");
                        SetLNResultInfo resultInfo = syncNameLogo(token, nameUserType, logoUserType);
                        // Only a reply status of 1 marks the name and logo types as selected
                        // locally. A null or failed reply leaves the unbind result unchanged.
                        if (resultInfo != null && resultInfo.status > 0){
                            if (resultInfo.status == 1) {
                                ShareAccountDao.setNameSelected(getContext(), nameUserType, 1);
                                ShareAccountDao.setLogoSelected(getContext(), logoUserType, 1);
                            }
                        }
                    }
                }
            } catch (JSONException e) {

            }
        }
        return bindUserInfo;
    }

    /**
     * Posts nametype and logotype to the setln endpoint. Returns the parsed SetLNResultInfo, or
     * null when the token or the reply is empty.
     */
    private SetLNResultInfo syncNameLogo(String token, int nameType, int logoType) {
        SetLNResultInfo info = null;
        if (!TextUtils.isEmpty(token)) {
            List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();
            String nameTypeStr = String.valueOf(nameType);
            nameValuePairList.add(new BasicNameValuePair("nametype", nameTypeStr));
            String logoTypeStr = String.valueOf(logoType);
            nameValuePairList.add(new BasicNameValuePair("logotype", logoTypeStr));

            String result = HttpUtil.post(nameValuePairList, "https://m.portal.example/oauthapi13/setln", token, getContext());
            try {
                if (!TextUtils.isEmpty(result)) {
                    info = new SetLNResultInfo();
                    info.parseJson(new JSONObject(result));
                } else {
                    info = null;
                }
            } catch (JSONException e) {
            }
        }
        return info;
    }
}
