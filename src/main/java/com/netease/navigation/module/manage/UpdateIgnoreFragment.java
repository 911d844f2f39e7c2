/*
 * Lists the updates the user chose to ignore and shows their count in the title. loadData clears
 * ignoreList and shows the loading state before the base class loads. loadInBackground fetches the
 * ignored updates, and onDataLoaded adds version and size text to each row and appends it to
 * ignoreList. IgnoreButtonClickListener removes entries from this same ignoreList and rewrites the
 * title from its size.
 */
package com.netease.navigation.module.manage;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.navigation.R;
import com.netease.navigation.base.fragment.ActionBarListFragment;
import com.netease.navigation.base.fragment.ItemLongClickListener;
import com.netease.navigation.http.AppUpdateManager;

import java.util.ArrayList;
import java.util.HashMap;

public class UpdateIgnoreFragment extends ActionBarListFragment
{

    /**
     * Created in onInitView, and both read and changed by IgnoreButtonClickListener.
     */
    ArrayList ignoreList;

    public UpdateIgnoreFragment()
    {
    }

    @Override
    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        // The title starts at (0) until onDataLoaded sets the real count.
        actionBarHelper.setTitle((new StringBuilder()).append(mActivity.getString(R.string.update_ignore_list_title)).append("(0)").toString());
    }

    @Override
    protected void onInitView()
    {
        ignoreList = new ArrayList();
        adapter = new IgnoreListAdapter(this, mActivity, ignoreList, R.layout.update_ignores_list_item, new String[] {
            "sicn", "sn", "update_item_version", "update_item_size", "managebutton", "managebutton"
        }, new int[] {
            R.id.manage_list_item_img, R.id.manage_list_item_title, R.id.manage_list_item_version, R.id.manage_list_item_size, R.id.manage_list_item_button, R.id.manage_list_item_ignore_button
        }, imageLoader);
        adapter.setViewBinder(new ItemLongClickListener(this));
        innerListView.setAdapter(adapter);
        innerListView.setOnItemClickListener(new IgnoreItemClickListener(this));
        innerListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onDataLoaded(int page, ArrayList results)
    {
        super.onDataLoaded(page, results);
        // With no ignored updates, the failed view becomes the empty message and both refresh
        // buttons are hidden.
        if(results == null || results.size() == 0)
        {
            listView.showFailed();
            listView.findViewById(R.id.refresh_btn).setVisibility(View.GONE);
            listView.findViewById(R.id.refresh2_btn).setVisibility(View.GONE);
            TextView textview = (TextView)listView.findViewById(R.id.load_failed_text);
            textview.setText(R.string.no_ignores);
        } else
        {
            for(int i = 0; i < results.size(); i++)
            {
                HashMap item = (HashMap)results.get(i);
                // Example: installedvs 1.0 and svs 1.2 give 1.0 -> 1.2; a missing value shows as
                // the text null, since StringBuilder appends null that way.
                item.put("update_item_version", (new StringBuilder()).append(item.get("installedvs")).append(" -> ").append(item.get("svs")).toString());
                item.put("update_item_size", (new StringBuilder()).append(mActivity.getString(R.string.apk_update_manage_size)).append(item.get("shsz")).toString());
                ignoreList.add(item);
            }

            listView.showContent();
            adapter.notifyDataSetChanged();
        }
        // Runs on both branches, so the title shows the current ignoreList size even after an
        // empty load.
        actionBarHelper.setTitle((new StringBuilder()).append(mActivity.getString(R.string.update_ignore_list_title)).append("(").append(ignoreList.size()).append(")").toString());
    }

    @Override
    protected boolean hasPullRefresh()
    {
        return false;
    }

    @Override
    public ArrayList loadInBackground(int page)
    {
        return AppUpdateManager.getIgnoredUpdates();
    }

    @Override
    public boolean bindItemView(View view, Object item)
    {
        boolean handled = false;
        switch(view.getId())
        {
        case R.id.manage_list_item_button: 
            // The whole row map becomes the tag here, and IgnoreButtonClickListener casts it to
            // HashMap to read ssch.
            view.setTag(item);
            handled = true;
            break;
        }
        return handled;
    }

    @Override
    public void loadData(int mode)
    {
        // Clearing before super.loadData keeps rows from an earlier load from being appended a
        // second time.
        ignoreList.clear();
        listView.showLoading();
        super.loadData(mode);
    }
}
