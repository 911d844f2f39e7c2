/*
 * Loads a URL into a WebView if one is given, ignoring any exception the load throws.
 */
package com.netease.navigation.module.browser.webview;

import android.webkit.WebView;

public class WebViewUtil {
    public static void loadUrl(final WebView web, final String url) {
        if (web != null) {
            try {
                web.loadUrl(url);
            } catch (Exception e) {

            }
        }
    }
}
