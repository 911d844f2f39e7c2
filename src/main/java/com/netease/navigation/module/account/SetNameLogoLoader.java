/*
 * Submits, in the background, which bound account supplies the display name (mode 0) or the avatar
 * (any other mode). The loader is forced to run on every start. submit posts the account type to
 * the matching endpoint. When the reply's "st" field is "1", it records that type as selected in
 * ShareAccountDao and returns true.
 */
package com.netease.navigation.module.account;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.netease.navigation.http.HttpUtil;
import com.netease.navigation.module.setting.ShareAccountDao;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SetNameLogoLoader extends AsyncTaskLoader{
    private String accessToken;
    private int type;
    private int mode;

    /**
     * userType is sent as the "type" field and is also the key under which the local selection is
     * stored.
     */
    public SetNameLogoLoader(Context context, String accessToken, int userType, int mode) {
        super(context);
        this.accessToken = accessToken;
        this.type = userType;
        this.mode = mode;
    }

    @Override
    public Object loadInBackground() {
        return submit();
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    /**
     * Returns false for an empty token, an empty reply, any "st" other than "1", or a reply
     * without "st", where getString throws and the catch below handles it.
     */
    public Boolean submit(){
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }

        String url = "";
        if (this.mode == 0) { //名称
            url = "https://m.portal.example/oauthapi13/setname";
        } else { //头像
            url = "https://m.portal.example/oauthapi13/setlogo";
        }
        List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("type", String.valueOf(type)));

        String myresultStr = HttpUtil.post(nameValuePairs, url,
                accessToken, getContext());


        try {
            if (!TextUtils.isEmpty(myresultStr)) {
                JSONObject jsonObject = new JSONObject(myresultStr);
                String status = jsonObject.getString("st");
                if ("1".equals(status)) {
                    if (mode == 0) { //名称
                        ShareAccountDao.setNameSelected(getContext(), type, 1);
                    } else { //头像
                        ShareAccountDao.setLogoSelected(getContext(), type, 1);
                    }

                    return true;
                }
            }
        } catch (JSONException e) {
        }
        return false;
    }

}
