/*
 * Every request goes through execute, which takes the shared client with fresh timeout params,
 * sets the proxy when a Context is given, turns off the client's cookie handling and attaches the
 * caller's cookie. fetch and readBody turn the answer into a String and absorb failures. postLogin
 * reads the status and Set-Cookie headers itself before the body. httpGet alone takes another
 * route, through HttpClientManager's cache.
 */
package com.netease.navigation.http;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Consts;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Requests of the app's API calls, all sent through HttpClientManager's shared client. Bodies are
 * read as UTF-8. A String result is the body of a 200 answer, and "" on any other status or a
 * network error, never null. POSTs are form-urlencoded UTF-8. The cookie (or token) argument,
 * the login cookie kept in prefs, travels as the Cookie header; the shared client's own cookie
 * store is not used by these requests, so the session is exactly what the caller passes.
 */
public class HttpUtil {
	/**
	 * Connect and read timeout, in milliseconds, for requests whose callers give none.
	 */
	private static final int TIMEOUT = 30 * 1000;

	/**
	 * Password login.
	 */
	private static final String LOGIN_URL = "https://reg.portal.example/login";

	/**
	 * No cookie is sent, so the request carries no session.
	 */
	public static String get(String url, int timeout, Context context) {
		return get(url, timeout, null, context);
	}

	public static String get(String url, int timeout, String cookie, Context context) {
		return fetch(new HttpGet(url), timeout, cookie, context);
	}

	/**
	 * Conditional GET through HttpClientManager's Last-Modified cache: a 304 gives the stored
	 * body; a status other than 200/304 gives HttpClientManager's "rest_not_ok".
	 */
	public static String httpGet(String url, int timeout, Context context) {
		// The proxy is set on the client obtained with this timeout's params, and the cache is
		// initialised, before fetchContent runs.
		NetworkUtils.setProxy(HttpClientManager.getHttpClient(buildParams(timeout)), context);
		HttpClientManager.initCache(context);
		String content = HttpClientManager.fetchContent(new HttpGet(url), context);
		return content == null ? "" : content;
	}

	/**
	 * Sends without a cookie and with the fixed TIMEOUT.
	 */
	public static String post(List<? extends NameValuePair> params, String url, Context context) {
		return post(params, url, null, context);
	}

	public static String post(List<? extends NameValuePair> params, String url, String cookie,
			Context context) {
		HttpPost post = new HttpPost(url);
		// Pairs are form-encoded as UTF-8, and an empty list gives an empty body.
		post.setEntity(new UrlEncodedFormEntity(params, Consts.UTF_8));
		return fetch(post, TIMEOUT, cookie, context);
	}

	public static String postMultipart(MultipartEntity entity, String url, String cookie,
			Context context) {
		HttpPost post = new HttpPost(url);
		// The multipart entity goes out as given, with its own content type, under TIMEOUT.
		post.setEntity(entity);
		return fetch(post, TIMEOUT, cookie, context);
	}

	/**
	 * Form POST that also hands back the session: "login_results" is the body ("" on failure),
	 * "login_cookie" the name=value pairs of the answer's Set-Cookie headers joined by "; " (the
	 * form a Cookie header takes), "login_error_info" "" on a 200, "netError..." on a network
	 * error, else the HTTP status.
	 */
	public static HashMap postLogin(List<? extends NameValuePair> params, String url,
			Context context) {
		HashMap result = new HashMap();
		String body = "";
		String cookie = "";
		String error = "";
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, Consts.UTF_8));
			// No cookie goes with the login request, so the answer's Set-Cookie headers make up
			// the whole new session.
			HttpResponse response = execute(post, TIMEOUT, null, context);
			int status = response.getStatusLine().getStatusCode();
			if (status != HttpStatus.SC_OK) {
				error = "HTTP " + status;
			}
			StringBuilder cookies = new StringBuilder();
			// Cookies are collected whatever the status. Example: headers "SID=abc; Path=/" and
			// "U=1" give "SID=abc; U=1", because attributes after the first ';' are dropped.
			for (Header header : response.getHeaders("Set-Cookie")) {
				String value = header.getValue();
				int end = value.indexOf(';');
				if (cookies.length() > 0) {
					cookies.append("; ");
				}
				cookies.append((end == -1 ? value : value.substring(0, end)).trim());
			}
			cookie = cookies.toString();
			// The body is read last, so an IOException here still leaves the cookie set, and a
			// non-200 status gives body "".
			body = readBody(response);
		} catch (IOException e) {
			// Only IOException is caught here, and the result keys are filled either way below.
			error = "netError " + e;
		}
		result.put("login_results", body);
		result.put("login_cookie", cookie);
		result.put("login_error_info", error);
		return result;
	}

	/**
	 * Password login: "login_status" is true when the server answers 200 and sets a cookie.
	 * "login_username" is the name as entered.
	 */
	public static HashMap login(String username, String password, Context context) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("password", password));
		HashMap result = postLogin(params, LOGIN_URL, context);
		// Both conditions are needed: a 200 without a cookie, or a cookie with an error status, is
		// a failed login.
		boolean status = TextUtils.isEmpty((String) result.get("login_error_info"))
				&& !TextUtils.isEmpty((String) result.get("login_cookie"));
		result.put("login_status", status);
		result.put("login_username", username);
		return result;
	}

	/**
	 * The server's Content-Length for url (HEAD), or -1 when it gives none or cannot be reached.
	 */
	public static long getContentLength(String url) {
		try {
			// No Context is passed, so no proxy is set for this request.
			HttpResponse response = execute(new HttpHead(url), TIMEOUT, null, null);
			Header length = response.getFirstHeader("Content-Length");
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK && length != null) {
				// A value that is not a number throws here and ends in the catch, giving -1.
				return Long.parseLong(length.getValue().trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	private static BasicHttpParams buildParams(int timeout) {
		BasicHttpParams params = new BasicHttpParams();
		// One value serves as both the connect and the read timeout; TIMEOUT gives 30000 ms for
		// each.
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);
		return params;
	}

	private static HttpResponse execute(HttpUriRequest request, int timeout, String cookie,
			Context context) throws IOException {
		DefaultHttpClient httpClient = HttpClientManager.getHttpClient(buildParams(timeout));
		if (context != null) {
			NetworkUtils.setProxy(httpClient, context);
		}
		// For this request the client neither sends stored cookies nor stores Set-Cookie answers,
		// yet those headers stay on the response for postLogin to read.
		request.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.IGNORE_COOKIES);
		if (!TextUtils.isEmpty(cookie)) {
			request.setHeader("Cookie", cookie);
		}
		return httpClient.execute(request);
	}

	private static String fetch(HttpUriRequest request, int timeout, String cookie,
			Context context) {
		try {
			// Any exception, including one thrown while reading, gives "" after its stack trace is
			// printed.
			return readBody(execute(request, timeout, cookie, context));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * The body of a 200 answer, else "". The entity is always read to the end so the pooled
	 * connection goes back to the pool.
	 */
	private static String readBody(HttpResponse response) throws IOException {
		HttpEntity entity = response.getEntity();
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			EntityUtils.consume(entity);
			return "";
		}
		// When the entity names no charset, UTF-8 is used, and a 200 with no entity gives "".
		return entity == null ? "" : EntityUtils.toString(entity, HTTP.UTF_8);
	}
}
