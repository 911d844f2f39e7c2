/*
 * Stand-in for outside code (Tencent weibo OAuth 1.0 SDK) that no registry serves: only the members
 * com.netease.weibo.QWeiboSyncApi uses.
 */
package com.weibo.oauth;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends one OAuth 1.0 request signed with HMAC-SHA1 (RFC 5849): the oauth_* parameters and the
 * extra ones go in the query string.
 */
public class OAuthClient {
    private static final SecureRandom random = new SecureRandom();

    /**
     * Returns the response body of a 200 answer, or null for any other status. files is not sent
     * (the caller passes null).
     */
    public String request(String url, String httpMethod, OAuthTencent oauth, List<NameValuePair> parameters,
            List files) throws Exception {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (parameters != null) {
            params.addAll(parameters);
        }
        params.add(new BasicNameValuePair("oauth_consumer_key", oauth.consumerKey));
        params.add(new BasicNameValuePair("oauth_nonce", Long.toHexString(random.nextLong())));
        params.add(new BasicNameValuePair("oauth_signature_method", "HMAC-SHA1"));
        params.add(new BasicNameValuePair("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
        params.add(new BasicNameValuePair("oauth_version", "1.0"));
        if (oauth.callbackUrl != null) {
            params.add(new BasicNameValuePair("oauth_callback", oauth.callbackUrl));
        }
        if (oauth.tokenKey != null) {
            params.add(new BasicNameValuePair("oauth_token", oauth.tokenKey));
        }
        if (oauth.verifier != null) {
            params.add(new BasicNameValuePair("oauth_verifier", oauth.verifier));
        }
        String method = httpMethod.toUpperCase();
        String signature = sign(method, url, params, oauth.consumerSecret, oauth.tokenSecret);
        params.add(new BasicNameValuePair("oauth_signature", signature));

        HttpURLConnection connection = (HttpURLConnection) new URL(url + "?" + join(params)).openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        connection.setRequestMethod(method);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /** HMAC-SHA1 over METHOD&url&sorted-params, keyed with consumerSecret&tokenSecret. */
    static String sign(String method, String url, List<NameValuePair> params, String consumerSecret,
            String tokenSecret) throws Exception {
        List<String> pairs = new ArrayList<String>();
        for (NameValuePair p : params) {
            pairs.add(encode(p.getName()) + "=" + encode(p.getValue()));
        }
        // Whole encoded name=value strings are sorted. This matches RFC 5849's order (by name,
        // then by value) except when one encoded name is a prefix of another. Here "a-b=1" sorts
        // before "a=1", because '-' comes before '=', while the RFC puts "a" first.
        Collections.sort(pairs);
        StringBuilder normalized = new StringBuilder();
        for (String pair : pairs) {
            if (normalized.length() > 0) {
                normalized.append('&');
            }
            normalized.append(pair);
        }
        // The url enters the base string exactly as passed. RFC 5849 instead lowercases the scheme
        // and host, drops a default port and moves any query into the sorted parameters.
        String base = method + "&" + encode(url) + "&" + encode(normalized.toString());
        String key = encode(consumerSecret) + "&" + encode(tokenSecret);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
        return Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    private static String join(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair p : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(p.getName())).append('=').append(encode(p.getValue()));
        }
        return sb.toString();
    }

    /** RFC 3986 percent-encoding, as OAuth 1.0 requires. */
    static String encode(String s) throws UnsupportedEncodingException {
        if (s == null) {
            return "";
        }
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }
}
