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

/**
 * Binds finished-download rows. The row button carries its data map as its tag and sends clicks to
 * the fragment's onClick.
 */
class DownloadedAdapter
extends CachedListAdapter {
    private DownloadedFragment fragment;

    public DownloadedAdapter(DownloadedFragment downloadedFragment, List list, int n, String[] arrstring, int[] arrn, ImageLoader imageLoader) {
        super(downloadedFragment.getActivity(), list, n, arrstring, arrn, imageLoader);
        this.fragment = downloadedFragment;
    }

    @Override
    protected void bindView(int n, View view) {
        HashMap hashMap = (HashMap)this.data.get(n);
        // A missing total_size is shown as 0 rather than failing the Long unboxing.
        long l = hashMap.get("total_size") == null ? 0L : ((Long)hashMap.get("total_size")).longValue();
        ((TextView)view.findViewById(R.id.list_item_size)).setText(this.fragment.getString(R.string.manage_downlaod_size, DataUtil.formatFileSize(l)));
        View button = view.findViewById(R.id.list_item_button);
        // The fragment's click handlers read the row map back from this tag.
        button.setTag(hashMap);
        button.setOnClickListener(this.fragment);
        this.setInstallButton(button, hashMap);
        super.bindView(n, view);
    }

    private void setInstallButton(View view, HashMap hashMap) {
        Button button = (Button)view;
        // A missing status counts as empty, so only "9" changes the button label.
        String string = hashMap.get("status") == null ? "" : (String)hashMap.get("status");
        if ("9".equals(string)) {
            button.setText("\u5b89\u88c5");
            hashMap.put("status", "9");
            button.setTag(hashMap);
        }
    }
}
