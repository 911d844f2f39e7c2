/*
 * Stand-in for outside code (Tencent weibo OAuth 1.0 SDK) that no registry serves: only the members
 * com.netease.weibo.QWeiboSyncApi uses.
 */
package com.weibo.oauth;

/**
 * The OAuth 1.0 values of one request: the app's consumer key and secret, then either the callback
 * (request token) or the request token, its secret and the verifier (access token).
 */
public class OAuthTencent {
    public String consumerKey;
    public String consumerSecret;
    public String callbackUrl;
    public String tokenKey;
    public String tokenSecret;
    public String verifier;
}
