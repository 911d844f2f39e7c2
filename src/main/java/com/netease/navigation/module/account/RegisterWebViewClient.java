/*
 * Drives the sign-up WebView. It hides the loading bar when any page finishes and closes the host
 * activity once the finished URL has a non-empty username parameter. It also cancels loads that
 * hit SSL errors and keeps every followed link inside the same WebView.
 */
package com.netease.navigation.module.account;

import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class RegisterWebViewClient extends WebViewClient{
		
		final RegisterFragment fragment;
		
		RegisterWebViewClient(RegisterFragment fragment){
			this.fragment = fragment;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			
			try{
				fragment.loadingBar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
				if (url != null && url.contains("username=")
						&& !"".equals(fragment.getQueryParam(url, "username"))) {
					fragment.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
					fragment.mActivity.finish();
				}
			}catch(Exception e){
			}
			
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {

			if (null != handler) {
				try{
					handler.cancel();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps the navigation in this WebView instead
			// of passing it to another app.
			view.loadUrl(url);
			return true;
		}
		
	}
