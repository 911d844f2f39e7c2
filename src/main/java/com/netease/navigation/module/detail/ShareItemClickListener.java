/*
 * Handles a tap in the share grid. It logs the tab label, then shares the app's name and url by
 * SMS or email or launches another fragment, and always closes the dialog afterwards.
 */
package com.netease.navigation.module.detail;

import android.view.View;
import android.widget.AdapterView;

import com.netease.navigation.R;
import com.netease.navigation.http.NavigationConfig;

class ShareItemClickListener implements AdapterView.OnItemClickListener {
    final AppDetailFragment owner;
    final ShareDialogHelper shareDialog;

    ShareItemClickListener(AppDetailFragment fragment, ShareDialogHelper dialogHelper) {
        owner = fragment;
        shareDialog = dialogHelper;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        String label = NavigationConfig.shareTabs[position];
        NavigationConfig.logEvent(owner.mActivity, label, label);
        switch (position) {
            case 1:
            case 2:
                // Grid positions 1 and 2 map to CommentApi.share types 4 (SMS) and 5 (email) by
                // adding 3. A missing "sn" or "surl" becomes an empty string, and the name is
                // quoted before it is formatted into the share text.
                int type = position + 3;
                String title = owner.appInfo.get("sn") == null ? "" : owner.appInfo.get("sn").toString();
                String content = String.format(owner.getString(R.string.final_page_share_content), "\"" + title + "\"");
                String url = owner.appInfo.get("surl") == null ? "" : owner.appInfo.get("surl").toString();
                CommentApi.share(owner.mActivity, content, url, type);
                break;
            case 0:
                // Case 0 has no break, but it is the last case, so it also reaches the dismiss
                // below.
                owner.launchFragment(5, 0);
        }
        shareDialog.dismiss();
    }
}
