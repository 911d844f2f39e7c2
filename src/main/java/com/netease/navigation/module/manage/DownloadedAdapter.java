/*
 * Binds the rows of DownloadedFragment's list. Each row map supplies a formatted size line. Each
 * row's action button gets the map as its tag and the fragment as its click listener, so the
 * fragment's click handler can read the row back from the button. Icon and name are bound by the
 * base adapter from the from/to arrays passed to the constructor.
 */
package com.netease.navigation.module.manage;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.navigation.R;
import com.netease.navigation.base.adapter.CachedListAdapter;
import com.netease.navigation.http.DataUtil;
import com.netease.util.cache.ImageLoader;

import java.util.HashMap;
import java.util.List;

class DownloadedAdapter
extends CachedListAdapter {
    private DownloadedFragment fragment;

    public DownloadedAdapter(DownloadedFragment downloadedFragment, List list, int resource, String[] from, int[] to, ImageLoader imageLoader) {
        super(downloadedFragment.getActivity(), list, resource, from, to, imageLoader);
        this.fragment = downloadedFragment;
    }

    @Override
    protected void bindView(int position, View view) {
        HashMap item = (HashMap)this.data.get(position);
        // A missing total_size is shown as size 0 after formatting by DataUtil.formatFileSize.
        long totalSize = item.get("total_size") == null ? 0L : ((Long)item.get("total_size")).longValue();
        ((TextView)view.findViewById(R.id.list_item_size)).setText(this.fragment.getString(R.string.manage_downlaod_size, DataUtil.formatFileSize(totalSize)));
        View button = view.findViewById(R.id.list_item_button);
        button.setTag(item);
        button.setOnClickListener(this.fragment);
        this.setInstallButton(button, item);
        super.bindView(position, view);
    }

    private void setInstallButton(View view, HashMap item) {
        Button button = (Button)view;
        String status = item.get("status") == null ? "" : (String)item.get("status");
        if ("9".equals(status)) {
            button.setText("\u5b89\u88c5");
            item.put("status", "9");
            button.setTag(item);
        }
    }
}
