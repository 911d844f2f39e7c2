package com.netease.weibo;

import com.weibo.oauth.OAuthClient;
import com.weibo.oauth.OAuthTencent;

import java.util.ArrayList;

/**
 * 腾讯微博
 * 
 * 
 */
public class QWeiboSyncApi
{

    /**
     * 获取腾讯微博授权
     * 
     * @param conskey
     *            应用在申请腾讯微博成功时分配的consumer_key。
     * @param conumsec
     *            应用在申请腾讯微博成功时分配的consumer_secret。
     * @param callbackURL
     *            回调地址
     * @return 成功时返回RequestToken的oauth_token 和oauth_token_secret <br/>
     *         失败时返回null
     */
    public String getRequestToken(String conskey, String conumsec, String callbackURL)
    {
        String response = null;
        // Empty list: this call adds no parameters beyond the fields set on oauth.
        ArrayList parameters = new ArrayList();
        OAuthTencent oauth = new OAuthTencent();// OAuthTencent用于存储参数的类

        oauth.consumerKey = conskey;
        oauth.consumerSecret = conumsec;
        oauth.callbackUrl = callbackURL;

        // Waits for the response, so it should not be called on the UI thread.
        OAuthClient client = new OAuthClient();
        try
        {
            // 获取 requesttoken
            response = client
                    .request("http://open.t.qq.com/cgi-bin/request_token", "GET", oauth, parameters, null);
        }
        catch (Exception e)
        {
            // Any exception is only printed, so a null return is the only failure signal.
            e.printStackTrace();
        }
        return response;

    }

    /**
     * 获取腾讯微博授权
     * 
     * @param conskey
     *            应用在申请腾讯微博成功时分配的consumer_key。
     * @param conumsec
     *            应用在申请腾讯微博成功时分配的consumer_secret。
     * @param reqtok
     *            访问腾讯微博后获得的requesttoken的oauth_token。
     * @param toktec
     *            访问腾讯微博后获得的requesttoken的oauth_token_secret。
     * @param oauver
     *            由腾讯微博返回的参数OauthVerifier。
     * @return 成功时返回AccessToken的oauth_token 和oauth_token_secret <br/>
     *         失败时返回null
     */
    public String getAccessToken(String conskey, String conumsec, String reqtok, String toktec,
            String oauver)
    {
        String response = null;
        ArrayList parameters = new ArrayList();
        OAuthTencent oauth = new OAuthTencent();// OAuthTencent用于存储参数的类

        // Call this after getRequestToken: it needs that call's token key and secret plus the
        // verifier from the authorisation step.
        oauth.consumerKey = conskey;
        oauth.consumerSecret = conumsec;
        oauth.tokenKey = reqtok;
        oauth.tokenSecret = toktec;
        oauth.verifier = oauver;

        OAuthClient client = new OAuthClient();
        try
        {
            // 获取 accesstoken
            response = client.request("http://open.t.qq.com/cgi-bin/access_token", "GET", oauth, parameters,
                    null);
        }
        catch (Exception e)
        {
            // Any exception is only printed, so a null return is the only failure signal.
            e.printStackTrace();
        }
        return response;

    }
}
