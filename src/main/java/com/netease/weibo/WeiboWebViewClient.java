/*
 * Keeps every OAuth navigation inside the fragment's WebView, hides the fragment's loading bar
 * when a page finishes, and passes any redirect starting with REDIRECT_URL to fragment.onRedirect
 * parsed by UrlUtil.parseUrl.
 */
package com.netease.weibo;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.c.auth.UrlUtil;

/**
 * Follows the OAuth pages inside the WebView and hands the redirect to WeiboLoginFragment.
 */
class WeiboWebViewClient extends WebViewClient
{

    /**
     * Reaches the fragment's package-private loadingBar and onRedirect.
     */
    final WeiboLoginFragment fragment;

    WeiboWebViewClient(WeiboLoginFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
        // Runs on every finished page, not only the first one.
        fragment.loadingBar.setVisibility(View.GONE);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        if (url.startsWith(WeiboLoginFragment.REDIRECT_URL))
        {
            fragment.onRedirect(UrlUtil.parseUrl(url));
        }
        else
        {
            view.loadUrl(url);
        }
        // True in both branches, so the WebView never navigates on its own: the redirect goes only
        // to onRedirect, and other links load only through the loadUrl call above.
        return true;
    }
}
