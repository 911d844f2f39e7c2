/*
 * Hosts the sign-up web page. initWebView configures the WebView, shows the loading bar and queues
 * RegisterPageThread to load the page. RegisterWebViewClient then hides the bar and closes the
 * activity once a finished URL carries a username, which it reads with getQueryParam. The two view
 * fields are package-visible so those classes can reach them.
 */
package com.netease.navigation.module.account;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.netease.navigation.R;
import com.netease.navigation.base.fragment.ActionBarFragment;
import com.netease.navigation.http.NetworkUtils;

public class RegisterFragment extends ActionBarFragment {


	WebView webView;
	LinearLayout loadingBar;


	@Override
	protected View onCreateViewApper(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.user_register_fragment, null);
		initWebView(view);

		return view;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(View view) {
		webView = (WebView) view.findViewById(R.id.registerWebview);

		// JavaScript is enabled for the page. Turning off the cache and saved form data or
		// passwords, then clearing the cache, keeps data from an earlier sign-up out of this one.
		webView.getSettings().setJavaScriptEnabled(true);

		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setSavePassword(false);

		webView.clearCache(true);

		loadingBar = (LinearLayout) view.findViewById(R.id.register_loadingbar);
		loadingBar.setVisibility(View.VISIBLE);

		// 存在代理时为代理主机设置空的HTTP认证信息
		String proxyHost = NetworkUtils.getProxyHost(mActivity);
		if (proxyHost != null) {
			webView.setHttpAuthUsernamePassword(proxyHost, "80", "", "");
		}

		bindWebViewClient();

		// View.post only queues the Runnable on the main thread. The Thread is never started, so
		// the loadUrl in its run() executes on the UI thread.
		webView.post(new RegisterPageThread(this));
	}

	private void bindWebViewClient() {

		webView.setWebViewClient(new RegisterWebViewClient(this));
	}

	/**
	 * Returns the value of the first query pair whose text contains param, or "" if param is null
	 * or empty or nothing matches. For "r?username=bob&id=2" and "username" the result is "bob". A
	 * bare "username=" splits into one part and is skipped.
	 */
	public String getQueryParam(String url, String param) {
		String result = "";

		if (param == null) {
			return result;
		}

		if ("".equalsIgnoreCase(param)) {
			return result;
		}

		int start = url.indexOf("?") + 1;
		if (start > url.length())
			return result;
		String queryString = url.substring(start, url.length());
		String[] part = queryString.split("&");

		if (part != null) {
			for (int i = 0; i < part.length; i++) {
				if (part[i].contains(param)) {
					String[] p = part[i].split("=");
					if (p.length > 1) {
						result = p[1];
						return result;
					}
				}
			}
		}

		return result;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActionBarHelper.setTitle(R.string.sign_up_title);
	}

}
