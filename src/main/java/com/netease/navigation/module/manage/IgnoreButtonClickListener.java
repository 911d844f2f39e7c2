/*
 * Handles the button on a row of the ignored-updates list. It removes the row's ssch from the
 * ignore set, drops the first matching row from the fragment's list, refreshes the title count and
 * the update notification, and shows an empty message once no rows remain. The listener keeps the
 * adapter to reach the fragment, and keeps the button whose tag carries the row map.
 */
package com.netease.navigation.module.manage;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.navigation.R;
import com.netease.navigation.http.AppUpdateManager;
import com.netease.navigation.module.setting.UpdateNotifier;

import java.util.HashMap;
import java.util.Iterator;

class IgnoreButtonClickListener
    implements android.view.View.OnClickListener
{

    final IgnoreListAdapter adapter;
    final Button button;

    IgnoreButtonClickListener(IgnoreListAdapter ignorelistadapter, Button button1)
    {
        adapter = ignorelistadapter;
        button = button1;
    }

    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
        case R.id.manage_list_item_button: 
            // The tag is the row map stored by bindItemView; a missing ssch becomes "", which
            // then matches only rows without ssch.
            HashMap item = (HashMap)button.getTag();
            String schema;
            if(item.get("ssch") == null)
                schema = "";
            else
                schema = (String)item.get("ssch");
            AppUpdateManager.removeIgnore(adapter.fragment.mActivity, schema);
            // Only the first row whose ssch matches, ignoring case, is removed; the break ends the
            // loop right after iterator.remove.
            Iterator iterator = adapter.fragment.ignoreList.iterator();
            while(iterator.hasNext()) 
            {
                HashMap row = (HashMap)iterator.next();
                String rowSchema;
                if(row.get("ssch") == null)
                    rowSchema = "";
                else
                    rowSchema = (String)row.get("ssch");
                if(schema.equalsIgnoreCase(rowSchema))
                {
                    iterator.remove();
                    adapter.fragment.adapter.notifyDataSetChanged();
                    break;
                }
            }
            // The title shows the remaining count; for example, two rows left gives the title
            // string followed by (2).
            adapter.fragment.actionBarHelper.setTitle((new StringBuilder()).append(adapter.fragment.mActivity.getString(R.string.update_ignore_list_title)).append("(").append(adapter.fragment.ignoreList.size()).append(")").toString());
            UpdateNotifier.notifyIfEnabled(adapter.fragment.mActivity);
            // With the list empty, the failed view is reused as the empty state: both refresh
            // buttons are hidden and the text becomes no_ignores, as
            // UpdateIgnoreFragment.onDataLoaded does for empty results.
            if(adapter.fragment.ignoreList.size() == 0)
            {
                adapter.fragment.listView.showFailed();
                adapter.fragment.listView.findViewById(R.id.refresh_btn).setVisibility(View.GONE);
                adapter.fragment.listView.findViewById(R.id.refresh2_btn).setVisibility(View.GONE);
                TextView textview = (TextView)adapter.fragment.listView.findViewById(R.id.load_failed_text);
                textview.setText(R.string.no_ignores);
            }
            break;
        }
    }
}
