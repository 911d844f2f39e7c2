package com.netease.navigation.module.info.detailpage;

import android.view.View;

class HideProgressTask implements Runnable {
    final NeteaseWebView webView;

    HideProgressTask(NeteaseWebView view) {
        webView = view;
    }

    @Override
    public void run() {
        if (webView.overlayView != null) {
            // View.INVISIBLE hides the view but keeps its layout space.
            webView.overlayView.setVisibility(View.INVISIBLE);
        }
    }
}
