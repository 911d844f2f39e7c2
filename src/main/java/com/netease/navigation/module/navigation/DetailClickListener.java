/*
 * Handles taps on the download dialog's body. It logs the detail event, opens the app's detail
 * page from its "sid" and "fid", then dismisses the dialog.
 */
package com.netease.navigation.module.navigation;

import android.content.Context;
import android.view.View;

import com.netease.navigation.base.view.AlertDialogBuilder;
import com.netease.navigation.http.NavigationConfig;
import com.netease.navigation.module.detail.CommentApi;

import java.util.HashMap;

final class DetailClickListener implements View.OnClickListener {
    final Context context;
    final HashMap item;
    final AlertDialogBuilder dialog;

    DetailClickListener(Context context, HashMap item, AlertDialogBuilder dialog) {
        this.context = context;
        this.item = item;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        NavigationConfig.logEvent(context, "dialog_detail", "dialog_detail");
        String softId = (String) item.get("sid");
        // "sid" must hold a decimal integer string, or Integer.valueOf throws.
        CommentApi.openSoftDetail(context, Integer.valueOf(softId), (Integer) item.get("fid"));
        dialog.dismiss();
    }
}
