/*
 * Lists installed apps so that each can be uninstalled, with sorting by title, date or size from
 * an overflow menu. loadInBackground fetches the installed-app maps from AppUpdateManager, and
 * onDataLoaded moves them into the adapter's list. Package added and removed broadcasts then keep
 * that list current without reloading. Each row's button carries its package name as tag and opens
 * the system delete screen for that package.
 */
package com.netease.navigation.module.manage;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.netease.navigation.R;
import com.netease.navigation.base.adapter.CachedListAdapter;
import com.netease.navigation.base.fragment.ActionBarListFragment;
import com.netease.navigation.base.fragment.ItemLongClickListener;
import com.netease.navigation.http.AppUpdateManager;
import com.netease.navigation.http.NavigationConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class UninstallFragment extends ActionBarListFragment
{

    private ArrayList items;

    public UninstallFragment()
    {
    }

    @Override
    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        // Index 2 of others_title_array is the same title the others grid uses for cell 2, which
        // opens this screen.
        actionBarHelper.setTitle(mActivity.getResources().getStringArray(R.array.others_title_array)[2]);
        // The menu order matters: onActionClick treats index 0 as title, 1 as date and any other
        // index as size.
        actionBarHelper.addOverflowAction(R.id.uninstall_sort, mActivity.getResources().getStringArray(R.array.uninstall_sort_array));
    }

    @Override
    protected IntentFilter createIntentFilter()
    {
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentfilter.addAction("android.intent.action.PACKAGE_REMOVED");
        // Package broadcasts carry package:name data, and a filter matches intents with data only
        // when it declares the scheme.
        intentfilter.addDataScheme("package");
        return intentfilter;
    }

    @Override
    protected void onInitView()
    {
        items = new ArrayList();
        // Each key is paired with the view id at the same index in the second array.
        adapter = new CachedListAdapter(mActivity, items, R.layout.uninstall_manage_list_item, new String[] {
            AppUpdateManager.packageKey, AppUpdateManager.labelKey, AppUpdateManager.sizeTextKey, "position", "managebutton"
        }, new int[] {
            R.id.manage_list_item_img, R.id.manage_list_item_title, R.id.manage_list_item_size, R.id.manage_list_item_position, R.id.manage_list_item_button
        }, imageLoader);
        adapter.setViewBinder(new ItemLongClickListener(this));
        innerListView.setAdapter(adapter);
        innerListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        innerListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onDataLoaded(int page, ArrayList results)
    {
        super.onDataLoaded(page, results);
        // An empty or null result shows the failed state and leaves items unchanged.
        if(results == null || results.size() == 0)
        {
            listView.showFailed();
        } else
        {
            // Rows are copied into the adapter's list and sorted by title before the loaded list
            // is cleared, so the first order shown is by name.
            items.addAll(results);
            sortByTitle(items);
            results.clear();
            listView.showContent();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected boolean hasPullRefresh()
    {
        return false;
    }

    @Override
    public ArrayList loadInBackground(int page)
    {
        return AppUpdateManager.getInstalledAppInfos(mActivity);
    }

    @Override
    public boolean bindItemView(View view, Object packageName)
    {
        boolean handled = false;
        switch(view.getId())
        {
        case R.id.manage_list_item_button: 
            // The bound value becomes the button tag, and onClick turns its string form into a
            // package: URI.
            view.setTag(packageName);
            view.setOnClickListener(this);
            handled = true;
            break;
        }
        return handled;
    }

    @Override
    public void onActionClick(int actionId, int index)
    {
        // Each sort works in place on items and then scrolls the list back to the top.
        if(index == 0)
        {
            sortByTitle(items);
            adapter.notifyDataSetChanged();
            innerListView.setSelection(0);
        } else
        if(index == 1)
        {
            sortByDate(items);
            adapter.notifyDataSetChanged();
            innerListView.setSelection(0);
        } else
        {
            sortBySize(items);
            adapter.notifyDataSetChanged();
            innerListView.setSelection(0);
        }
    }

    @Override
    public void onClick(View view)
    {
        if(view.getId() == R.id.manage_list_item_button)
        {
            NavigationConfig.logEvent(mActivity, "app_uninstall", "app_uninstall");
            // Example: tag com.example.app becomes package:com.example.app for the system
            // uninstall request.
            Uri uri = Uri.parse((new StringBuilder()).append("package:").append(view.getTag().toString()).toString());
            Intent intent = new Intent("android.intent.action.DELETE", uri);
            startActivity(intent);
        } else
        {
            super.onClick(view);
        }
    }

    @Override
    public void onBroadcast(Intent intent)
    {
        // getDataString gives package:name; stripping the prefix leaves the bare name, and a null
        // or empty result skips the update entirely.
        String packageName = intent.getDataString();
        if(packageName != null)
            packageName = packageName.replace("package:", "");
        if(!TextUtils.isEmpty(packageName))
        {
            if(intent.getAction().equals("android.intent.action.PACKAGE_REMOVED"))
            {
                // Removes only the first row whose package key equals the name; the loop stops at
                // the end of the list when no row matches.
                int count = items.size();
                int index = 0;
                do
                {
                    if(index >= count)
                        break;
                    if(packageName.equals(((HashMap)items.get(index)).get(AppUpdateManager.packageKey)))
                    {
                        items.remove(index);
                        break;
                    }
                    index++;
                } while(true);
            } else
            if(intent.getAction().equals("android.intent.action.PACKAGE_ADDED"))
            {
                // A newly installed package is appended at the end rather than sorted into the
                // current order, and a null lookup adds nothing.
                HashMap appInfo = AppUpdateManager.getAppInfoByPackage(mActivity, packageName);
                if(appInfo != null)
                    items.add(appInfo);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void sortByTitle(ArrayList arraylist)
    {
        // Collections.sort is stable, so rows that compare equal keep their previous relative
        // order.
        Collections.sort(arraylist, new NameSortComparator(this));
    }

    private void sortByDate(ArrayList arraylist)
    {
        Collections.sort(arraylist, new DateComparator(this));
    }

    private void sortBySize(ArrayList arraylist)
    {
        Collections.sort(arraylist, new LongDescComparator(this));
    }
}
