/*
 * Shows one folder's apps in a three-column grid, loaded by a FolderLoader with id 1 for the
 * category in DesktopFolderActivity.category. onActivityCreated builds the adapter and starts the
 * load. onLoadFinished fills the grid or shows a failure view, whose retry button reruns the load
 * through onClick. A tap launches an installed app, opens the recommend screen for an immovable
 * item with clickAction 1, or starts a download for anything else, logging an event on each of the
 * launch, recommend and download paths.
 */
package com.netease.navigation.module.navigation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.netease.navigation.R;
import com.netease.navigation.base.activity.BaseFragmentActivity;
import com.netease.navigation.base.adapter.CachedListAdapter;
import com.netease.navigation.base.fragment.BaseFragment;
import com.netease.navigation.base.image.RemoteImageLoader;
import com.netease.navigation.base.view.GridViewWithLoadInfo;
import com.netease.navigation.http.BitmapUtil;
import com.netease.navigation.http.NavigationConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class FolderFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<ArrayList>
, AdapterView.OnItemClickListener {

    private Activity activity;

    /**
     * Wraps the grid with loading and failure states; its retry button calls back into onClick.
     */
    private GridViewWithLoadInfo loadInfoView;
    private GridView            gridView;
    private CachedListAdapter	adapter;
    /**
     * Same list instance handed to the adapter; it is only cleared and refilled, so the adapter
     * keeps seeing the current data.
     */
    private ArrayList           items;

    private LoaderManager loaderManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.desktop_folder_fragment, null);
        loadInfoView = (GridViewWithLoadInfo) view.findViewById(R.id.app_list);
        loadInfoView.setRetryListener(this);
        gridView = loadInfoView.getGridView();
        gridView.setNumColumns(3);
        return view;
    }

    @SuppressLint("InlinedApi")
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loaderManager = getLoaderManager();

        activity = getActivity();
        items = new ArrayList();
		Bitmap defaultIcon = BitmapUtil.decodeResource(activity.getResources(), R
				.drawable.default_icon);
		RemoteImageLoader loader = new RemoteImageLoader(activity, defaultIcon);

		adapter = new CachedListAdapter(activity, items, R.layout.desktop_folder_item,
        		new String[]{"sn", "sicn"}, new int[]{R.id.text, R.id.image}, loader);
        gridView.setOnItemClickListener(this);
        gridView.setAdapter(adapter);

        loadInfoView.showLoading();
        // initLoader runs only when no loader 1 exists, and forceLoad then runs on every call, so
        // a recreated view fetches fresh data instead of reusing a cached result.
        if (loaderManager.getLoader(1) == null) {
            loaderManager.initLoader(1, null, this);
        }
        loaderManager.getLoader(1).forceLoad();
        loadInfoView.showLoading();
    }

    @Override
    public Loader<ArrayList> onCreateLoader(int id, Bundle args) {
        // The loader id is passed as FolderLoader's type, and only type 1 yields data.
        return new FolderLoader(activity, id);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList> loader) {
    }

    @Override
    public void onLoadFinished(Loader<ArrayList> loader, ArrayList data) {
        switch(loader.getId()) {
        case 1:
            // Null and empty results both count as failure, so a folder with no apps shows the
            // retry view.
            if (data == null || data.isEmpty()) {
                loadInfoView.showFailed();
            } else {
                loadInfoView.showGrid();
                items.clear();
                items.addAll(data);
                adapter.notifyDataSetChanged();
            }
            break;
        }
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.refresh_btn:
	        loadInfoView.showLoading();
	        // Same start sequence as onActivityCreated, triggered by the retry button.
	        if (loaderManager.getLoader(1) == null) {
	            loaderManager.initLoader(1, null, this);
	        }
	        loaderManager.getLoader(1).forceLoad();
			break;
		}
	}

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		@SuppressWarnings("unchecked")
		HashMap<String, Object> item = (HashMap<String, Object>)items.get(position);
		// The installed check comes first, so an installed item never reaches the recommend path.
		if (isInstalled(position)) {
			if (isRecentCategory(position)) {
				NavigationConfig.logEvent(activity, "recently_opened", "recently_opened");
			} else {
				NavigationConfig.logEvent(activity, "folder_app_installed", "folder_app_installed");
			}
		    launchApp(item);
		} else if (isImmovable(position)) {
			// Only clickAction 1 has an effect; any other value does nothing.
			int clickAction = ((Integer)item.get("clickAction")).intValue();
			if (clickAction == 1) {
				openRecommend();
				// 清除动画
				ImageView image = (ImageView) view.findViewById(R.id.image);
				Drawable drawable = image.getDrawable();
				// Only an AnimationDrawable icon can be stopped; a static icon is left alone.
				if (drawable instanceof AnimationDrawable) {
					AnimationDrawable anim = (AnimationDrawable) drawable;
					anim.stop();
				}
			}
		} else {
            NavigationConfig.logEvent(activity, "folder_app", "folder_app");

			String sid = (String) item.get("sid");
			// The helper starts the download from the app's sid and uses the tapped view for click
			// feedback.
			AppDownloadHelper.handleDownloadClickById(activity, sid, view);
		}
    }

	private void launchApp(HashMap<String, Object> item) {
		String ssch = (String) item.get("ssch");
		// ssch holds the package name; an app without a launch intent is skipped without any
		// message.
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(ssch);
		if (intent != null) {
		    activity.startActivity(intent);
		}
	}

	private void openRecommend() {
        NavigationConfig.logEvent(activity, "folder_app_recommend", "folder_app_recommend");
        
        // Categories below the threshold use their own id as fid; at or above it, the root
        // category id from preferences is used, or -1 if unset.
        int fid = -1;
        if (DesktopFolderActivity.category < 1879048192) {
        	fid = DesktopFolderActivity.category;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        Bundle extra = new Bundle();
        if (fid == -1) {
        	fid = pref.getInt("root_cateogory_id", -1);
        }
        // Both the raw category and the resolved fid are passed, plus the last page and sid saved
        // per fid under keys such as 5_lastpage.
        extra.putInt("realCategoryId", DesktopFolderActivity.category);
        extra.putInt("fid", fid);
        extra.putInt("lastpage", pref.getInt(fid + "_lastpage", -1));
        extra.putInt("lastsid", pref.getInt(fid + "_lastsid", -1));
        BaseFragmentActivity.start(activity, RecommendMoreFragment.class.getName(),
        		extra);
		// Opening the recommend screen turns off the folder's add animation for later views.
		pref.edit().putBoolean("showFolderAddAnim", false).commit();
	}

	/**
	 * True only when the immovable key is present and true; a missing key means movable.
	 */
	@SuppressWarnings("unchecked")
	private boolean isImmovable(int position) {
        if (items != null) {
        	HashMap<String, Object> item = (HashMap<String, Object>)items.get(
				position);
			Boolean immovable = (Boolean)item.get("immovable");
			if (immovable != null && immovable.booleanValue()) {
				return true;
			}
        }
        return false;
	}

	/**
	 * Only an install value of exactly 1 counts as installed; a missing key or any other value
	 * does not.
	 */
	@SuppressWarnings("unchecked")
	private boolean isInstalled(int position) {
        if (items != null) {
        	HashMap<String, Object> item = (HashMap<String, Object>)items.get(
				position);
			Integer install = (Integer)item.get("install");
			if (install != null && install.intValue() == 1) {
				return true;
			}
        }
        return false;
	}

	/**
	 * Compares the item's fn with the recent category label to choose which event gets logged.
	 */
	@SuppressWarnings("unchecked")
	private boolean isRecentCategory(int position) {
        if (items == null) {
        	return false;
        }
        HashMap<String, Object> item = (HashMap<String, Object>)items.get(
			position);
		String name = (String)item.get("fn");
		return activity.getString(R.string.recent_category).equals(name);
	}
}
