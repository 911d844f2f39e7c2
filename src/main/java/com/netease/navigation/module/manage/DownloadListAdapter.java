package com.netease.navigation.module.manage;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.navigation.R;
import com.netease.navigation.base.adapter.CachedListAdapter;
import com.netease.navigation.base.constant.types.DownloadRecord;
import com.netease.navigation.http.DataUtil;
import com.netease.util.cache.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * Binds download rows; each row's button carries its row map as a tag and sends clicks to the
 * fragment.
 */
class DownloadListAdapter extends CachedListAdapter
{

    private DownloadingFragment fragment;

    public DownloadListAdapter(DownloadingFragment downloadingfragment, List list, int i, String as[], int ai[], ImageLoader imageloader)
    {
        super(downloadingfragment.getActivity(), list, i, as, ai, imageloader);
        fragment = downloadingfragment;
    }

    @Override
    protected void bindView(int i, View view)
    {
        HashMap hashmap = (HashMap)data.get(i);
        View view1 = view.findViewById(R.id.list_item_button);
        view1.setTag(hashmap);
        view1.setOnClickListener(fragment);
        // Status must be normalised before updateProgress, which reads "status" without a null
        // check.
        updateStatusButton(view1, hashmap);
        updateProgress(view, hashmap);
        super.bindView(i, view);
    }

    // Status: "0" downloading, "1" paused, "2" failed, "9" completed
    private void updateStatusButton(View view, HashMap hashmap)
    {
        Button button = (Button)view;
        String s;
        if(hashmap.get("status") == null)
            s = "";
        else
            s = (String)hashmap.get("status");
        if("2".equals(s))
        {
            button.setText("\u4E0B\u8F7D");
            hashmap.put("status", "2");
            button.setTag(hashmap);
        } else
        if("9".equals(s))
        {
            button.setText("\u5B89\u88C5");
            hashmap.put("status", "9");
            button.setTag(hashmap);
        } else
        if("0".equals(s))
        {
            button.setText("\u6682\u505C");
            hashmap.put("status", "0");
            button.setTag(hashmap);
        } else
        if("1".equals(s))
        {
            button.setText("\u7EE7\u7EED");
            hashmap.put("status", "1");
            button.setTag(hashmap);
        } else
        {
            // Any missing or unknown status is written back as "0", so later reads always see a
            // known value.
            button.setText("\u4E0B\u8F7D");
            hashmap.put("status", "0");
            button.setTag(hashmap);
        }
    }

    private void updateProgress(View view, HashMap hashmap)
    {
        String s = (String)hashmap.get("status");
        // total_size must be a Long; a zero or negative total is clamped to 1 so the percent
        // division never divides by zero.
        long l1 = ((Long)hashmap.get("total_size")).longValue();
        if(l1 <= 0L)
            l1 = 1L;
        ProgressBar progressbar = (ProgressBar)view.findViewById(R.id.list_item_pb);
        long l;
        if("9".equals(s))
        {
            // Completed rows show the full size as progress, giving 100%.
            l = l1;
            progressbar.setVisibility(View.GONE);
        } else
        if("2".equals(s))
        {
            progressbar.setVisibility(View.GONE);
            // Failed rows report zero progress and hide the bar.
            l = 0L;
        } else
        {
            // A live record in the cached icons map, keyed by auto_id, takes precedence over the
            // stored download_size.
            DownloadRecord downloadrecord = (DownloadRecord)fragment.getApp().getDownloadRecords().get(hashmap.get("auto_id"));
            if(downloadrecord != null)
                l = downloadrecord.getSize();
            else
                l = ((Long)hashmap.get("download_size")).longValue();
            // Multiplying by 100 before dividing keeps integer precision: 2,500,000 of 10,000,000
            // bytes gives 25.
            progressbar.setProgress((int)((100L * l) / l1));
            progressbar.setVisibility(View.VISIBLE);
        }
        ((TextView)view.findViewById(R.id.list_item_percent)).setText(formatProgress(l, l1));
        TextView textview = (TextView)view.findViewById(R.id.list_item_status);
        if(s.equals("2"))
        {
            textview.setVisibility(View.VISIBLE);
            textview.setText(R.string.manage_downlaod_failed);
        } else
        {
            textview.setVisibility(View.GONE);
        }
    }

    private String formatProgress(long l, long l1)
    {
        return (100L * l) / l1 + "%(" + DataUtil.formatFileSize(l) + "/" + DataUtil.formatFileSize(l1) + ")";
    }
}
