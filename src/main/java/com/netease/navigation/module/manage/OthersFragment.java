/*
 * Shows a grid of management entries whose titles and icons come from resource arrays, and opens
 * the screen for the tapped cell. Cell 0 carries the count of non-ignored updates: it comes from
 * the update manager when online and from the saved last_needupdate_count preference when offline.
 * Cell 5 carries 1 when the app itself has an update, and OthersTagBinder shows these counts as
 * badges. refreshBadges rebuilds the items and also sets tab 2 of MainActivity to the update count
 * plus one for an app update. A CheckUpdatesTask runs in the background only when online.
 */
package com.netease.navigation.module.manage;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.netease.navigation.APP;
import com.netease.navigation.R;
import com.netease.navigation.base.activity.BaseFragmentActivity;
import com.netease.navigation.base.adapter.SimpleListAdapter;
import com.netease.navigation.base.fragment.BaseFragment;
import com.netease.navigation.base.view.ToastHelper;
import com.netease.navigation.http.AppUpdateManager;
import com.netease.navigation.http.NavigationConfig;
import com.netease.navigation.http.NetworkUtils;
import com.netease.navigation.module.account.AccountInfoFragment;
import com.netease.navigation.module.account.LoginFragment;
import com.netease.navigation.module.main.MainActivity;
import com.netease.navigation.module.setting.SettingActivity;
import com.netease.util.async.AsyncTaskHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class OthersFragment extends BaseFragment
    implements android.widget.AdapterView.OnItemClickListener
{

    private GridView gridView;
    /**
     * Row maps for the grid; the same list instance is kept across reloads so the adapter sees
     * refilled data.
     */
    private ArrayList items;
    private SimpleListAdapter adapter;

    public OthersFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        View view = layoutinflater.inflate(R.layout.others_fragment, null, false);
        gridView = (GridView)view.findViewById(R.id.others_gridview);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        // The items must exist before setupAdapter, which hands this list to the adapter.
        loadItems();
        setupAdapter();
        // Offline the saved count stands; a check would empty the list and the count.
        if(NetworkUtils.isNetworkAvailable(mActivity))
            AsyncTaskHelper.getTaskExecutor().execute(new CheckUpdatesTask(this));
    }

    public void refreshBadges()
    {
        // loadItems clears and refills the list the adapter already holds, so notifying the
        // adapter is enough to show the new counts.
        loadItems();
        adapter.notifyDataSetChanged();
        int count = 0;
        // Both branches add one for an app update and differ only in where the update count comes
        // from; for example, three saved updates offline plus an app update give a badge of 4.
        if(!NetworkUtils.isNetworkAvailable(mActivity))
        {
            count = PreferenceManager.getDefaultSharedPreferences(mActivity).getInt("last_needupdate_count", 0);
            APP app = (APP)mActivity.getApplication();
            if(app.isUpdateAvailable())
                count++;
        } else
        {
            count = AppUpdateManager.getNotIgnoredUpdates().size();
            APP app = (APP)mActivity.getApplication();
            if(app.isUpdateAvailable())
                count++;
        }
        // A count of zero hides the tab badge and gives it an empty label.
        if(count > 0)
            ((MainActivity)mActivity).setTabBadge(2, String.valueOf(count), true);
        else
            ((MainActivity)mActivity).setTabBadge(2, "", false);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        refreshBadges();
    }

    private void loadItems()
    {
        // The list is created once and then cleared, so the object given to the adapter never
        // changes.
        if(items == null)
            items = new ArrayList();
        items.clear();
        String titles[] = getResources().getStringArray(R.array.others_title_array);
        // Titles and icons are paired by index, and an index with no icon resource gets 0.
        TypedArray typedarray = getResources().obtainTypedArray(R.array.others_image_array);
        for(int i = 0; i < titles.length; i++)
        {
            HashMap item = new HashMap();
            item.put("title", titles[i]);
            item.put("image", Integer.valueOf(typedarray.getResourceId(i, 0)));
            // Only cells 0 and 5 get a tag entry, and OthersTagBinder reads that entry as an
            // Integer.
            if(i == 0)
            {
                Object updateCount;
                if(!NetworkUtils.isNetworkAvailable(mActivity))
                {
                    SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
                    updateCount = Integer.valueOf(sharedpreferences.getInt("last_needupdate_count", 0));
                } else
                {
                    updateCount = Integer.valueOf(AppUpdateManager.getNotIgnoredUpdates().size());
                }
                item.put("tag", updateCount);
            } else
            if(i == 5)
                if(((APP)mActivity.getApplication()).isUpdateAvailable())
                    item.put("tag", Integer.valueOf(1));
                else
                    item.put("tag", Integer.valueOf(0));
            items.add(item);
        }
        // Recycling releases the typed array once every icon id has been read.
        typedarray.recycle();

    }

    private void setupAdapter()
    {
        adapter = new SimpleListAdapter(getActivity(), items, R.layout.others_gridview_item, new String[] {
            "title", "image", "tag"
        }, new int[] {
            R.id.others_grid_item_text, R.id.others_grid_item_image, R.id.others_grid_item_tag
        });
        // The binder claims only the tag view and returns false for the title and image views.
        adapter.setViewBinder(new OthersTagBinder(this));
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int position, long id)
    {
        // Positions follow the order of others_title_array. Cell 0 needs a network connection and
        // otherwise shows a toast. Cell 4 goes to login when no cookie is stored.
        switch(position)
        {
        default:
            break;

        case 0:
            NavigationConfig.logEvent(mActivity, "update", "update");
            if(!NetworkUtils.isNetworkAvailable(mActivity))
                ToastHelper.makeText(mActivity, R.string.recommend_data_failed).show();
            else
                BaseFragmentActivity.start(mActivity, UpdateManageFragment.class.getName(), null);
            break;

        case 1:
            NavigationConfig.logEvent(mActivity, "app_download_manager", "app_download_manager");
            BaseFragmentActivity.start(mActivity, DownloadTabFragment.class.getName(), null);
            break;

        case 2:
            NavigationConfig.logEvent(mActivity, "uninstall", "uninstall");
            BaseFragmentActivity.start(mActivity, UninstallFragment.class.getName(), null);
            break;

        case 3:
            NavigationConfig.logEvent(mActivity, "backup", "backup");
            BaseFragmentActivity.start(mActivity, BackupFragment.class.getName(), null);
            break;

        case 4:
            NavigationConfig.logEvent(mActivity, "my_account", "my_account");
            String cookie = mPreferences.getString("cookie", "");
            // An empty cookie starts login for a result with request code 1, which
            // onActivityResult handles.
            if(cookie.equals(""))
                BaseFragmentActivity.startForResult(this, LoginFragment.class.getName(), null, 1);
            else
                BaseFragmentActivity.start(mActivity, AccountInfoFragment.class.getName(), null);
            break;

        case 5:
            NavigationConfig.logEvent(mActivity, "setting", "setting");
            Intent intent = new Intent(mActivity, SettingActivity.class);
            mActivity.startActivity(intent);
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        switch(requestCode)
        {
        case 1:
            // After a successful login, go straight to account info.
            if(resultCode == Activity.RESULT_OK)
                BaseFragmentActivity.start(mActivity, AccountInfoFragment.class.getName(), null);
            break;
        }
    }
}
