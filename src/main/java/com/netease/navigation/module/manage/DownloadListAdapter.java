/*
 * Binds the rows of the downloading list. Each row's action button gets its row map as tag, the
 * fragment as click listener and a label chosen by status. The progress bar, percent text and
 * failure text come from the sizes. Progress for a task still in flight is read from the app's
 * live download records by auto_id and falls back to the row's download_size. updateStatusButton
 * runs before updateProgress and leaves a non-null status in the map, which updateProgress relies
 * on.
 */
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

class DownloadListAdapter extends CachedListAdapter
{

    private DownloadingFragment fragment;

    public DownloadListAdapter(DownloadingFragment downloadingfragment, List list, int resource, String from[], int to[], ImageLoader imageloader)
    {
        super(downloadingfragment.getActivity(), list, resource, from, to, imageloader);
        fragment = downloadingfragment;
    }

    @Override
    protected void bindView(int position, View view)
    {
        // The button and progress are set up first, then super.bindView binds the mapped columns.
        HashMap item = (HashMap)data.get(position);
        View button = view.findViewById(R.id.list_item_button);
        button.setTag(item);
        button.setOnClickListener(fragment);
        updateStatusButton(button, item);
        updateProgress(view, item);
        super.bindView(position, view);
    }

    // Status: "0" downloading, "1" paused, "2" failed, "9" completed
    private void updateStatusButton(View view, HashMap item)
    {
        Button button = (Button)view;
        String status;
        // A missing status reads as empty and falls to the last branch, which writes "0" back into
        // the map; this keeps updateProgress from seeing a null status.
        if(item.get("status") == null)
            status = "";
        else
            status = (String)item.get("status");
        if("2".equals(status))
        {
            button.setText("\u4E0B\u8F7D");
            item.put("status", "2");
            button.setTag(item);
        } else
        if("9".equals(status))
        {
            button.setText("\u5B89\u88C5");
            item.put("status", "9");
            button.setTag(item);
        } else
        if("0".equals(status))
        {
            button.setText("\u6682\u505C");
            item.put("status", "0");
            button.setTag(item);
        } else
        if("1".equals(status))
        {
            button.setText("\u7EE7\u7EED");
            item.put("status", "1");
            button.setTag(item);
        } else
        {
            button.setText("\u4E0B\u8F7D");
            item.put("status", "0");
            button.setTag(item);
        }
    }

    private void updateProgress(View view, HashMap item)
    {
        String status = (String)item.get("status");
        long total = ((Long)item.get("total_size")).longValue();
        // A zero or negative total is clamped to 1, so the percent divisions here and in
        // formatProgress never divide by zero.
        if(total <= 0L)
            total = 1L;
        ProgressBar progressbar = (ProgressBar)view.findViewById(R.id.list_item_pb);
        long downloaded;
        // Status "9" shows the full size with the bar hidden, "2" shows zero with the bar hidden,
        // and any other status shows the bar with live progress.
        if("9".equals(status))
        {
            downloaded = total;
            progressbar.setVisibility(View.GONE);
        } else
        if("2".equals(status))
        {
            progressbar.setVisibility(View.GONE);
            downloaded = 0L;
        } else
        {
            // The record map is keyed by the auto_id value, so a live record takes precedence over
            // the stored download_size.
            DownloadRecord downloadrecord = (DownloadRecord)fragment.getApp().getDownloadRecords().get(item.get("auto_id"));
            if(downloadrecord != null)
                downloaded = downloadrecord.getSize();
            else
                downloaded = ((Long)item.get("download_size")).longValue();
            // Example: 2,500,000 of 10,000,000 bytes gives 250,000,000 / 10,000,000 = 25; the long
            // multiply keeps 100 times a large size from overflowing an int.
            progressbar.setProgress((int)((100L * downloaded) / total));
            progressbar.setVisibility(View.VISIBLE);
        }
        ((TextView)view.findViewById(R.id.list_item_percent)).setText(formatProgress(downloaded, total));
        TextView textview = (TextView)view.findViewById(R.id.list_item_status);
        if(status.equals("2"))
        {
            textview.setVisibility(View.VISIBLE);
            textview.setText(R.string.manage_downlaod_failed);
        } else
        {
            textview.setVisibility(View.GONE);
        }
    }

    private String formatProgress(long downloaded, long total)
    {
        // Builds an integer percent followed by both sizes in brackets, each formatted by
        // DataUtil.formatFileSize, for example 25%(downloaded/total).
        return (100L * downloaded) / total + "%(" + DataUtil.formatFileSize(downloaded) + "/" + DataUtil.formatFileSize(total) + ")";
    }
}
