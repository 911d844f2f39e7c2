/*
 * Handles the positive button of the download dialog. Without a network it only shows a toast.
 * Otherwise it logs the event, switches the row to the downloading state and starts the download
 * through DownloadStarter.
 */
package com.netease.navigation.module.navigation;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.navigation.R;
import com.netease.navigation.base.view.ToastHelper;
import com.netease.navigation.http.NavigationConfig;
import com.netease.navigation.http.NetworkUtils;
import com.netease.navigation.module.download.DownloadStarter;

import java.util.HashMap;

final class DownloadConfirmListener implements DialogInterface.OnClickListener {
    final Context context;
    final TextView textView;
    final ProgressBar progressBar;
    final HashMap item;

    DownloadConfirmListener(Context context, TextView textView, ProgressBar progressBar, HashMap item) {
        this.context = context;
        this.textView = textView;
        this.progressBar = progressBar;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastHelper.makeText(context, R.string.recommend_data_failed).show();
        } else {
            NavigationConfig.logEvent(context, "dialog_download", "dialog_download");
            // Both row views are optional and each is null-checked, since the dialog's caller
            // looks them up with findViewById.
            if (textView != null) {
                textView.setText(R.string.downloading);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            DownloadStarter.startDownloadIfAllowed(context, item);
        }
    }
}
