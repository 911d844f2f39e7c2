package com.netease.navigation.module.info.detailpage;

class HideProgressTask implements Runnable {
    final NeteaseWebView webView;

    HideProgressTask(NeteaseWebView view) {
        webView = view;
    }

    @Override
    public void run() {
        if (webView.overlayView != null) {
            // 4 is View.INVISIBLE, which hides the view but keeps its layout space.
            webView.overlayView.setVisibility(4);
        }
    }
}
