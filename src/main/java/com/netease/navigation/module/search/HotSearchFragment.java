/*
 * Shows the popular search words in a three-column grid and starts a search when one is tapped.
 * Once the activity exists, it builds the adapter, makes sure loader 10 exists and forces a fetch
 * through HotSearchLoader. onLoadFinished then either fills the adapter or shows the failed state,
 * and the retry button runs the same load again. A tapped word goes to the parent
 * SearchMainFragment, so this fragment must be hosted as a child of that fragment.
 */
package com.netease.navigation.module.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.netease.navigation.R;
import com.netease.navigation.base.fragment.BaseFragment;
import com.netease.navigation.base.view.GridViewWithLoadInfo;
import com.netease.navigation.http.AppUtil;
import com.netease.navigation.http.NavigationConfig;

import java.util.ArrayList;

public class HotSearchFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks<ArrayList>, AdapterView.OnItemClickListener {

    private LoaderManager loaderManager;
    private Activity activity;
    private ArrayAdapter hotAdapter ;

    private GridViewWithLoadInfo gridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.search_hot_fragment, null);
        gridView = (GridViewWithLoadInfo)contentView.findViewById(R.id.app_list);
        // The fragment handles the retry button itself, in onClick under refresh_btn.
        gridView.setRetryListener(this);
        return contentView;
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These are kept in fields because onCreateLoader and the click handlers need them later.
        loaderManager = getLoaderManager();
        activity = getActivity();
        hotAdapter = new ArrayAdapter(activity,R.layout.search_gridview_hot_item);
        gridView.getGridView().setNumColumns(3);
        gridView.getGridView().setHorizontalSpacing(AppUtil.dpToPx(activity,10.0f));
        gridView.getGridView().setVerticalSpacing(AppUtil.dpToPx(activity,10.0f));
        gridView.getGridView().setAdapter(hotAdapter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            gridView.getGridView().setOverScrollMode(View.OVER_SCROLL_NEVER);//滑动到底部阴影
        } else {
            gridView.getGridView().setFadingEdgeLength(0);
        }
        gridView.getGridView().setOnItemClickListener(this);
        // initLoader runs only when the loader is missing, so an existing loader is reused.
        // forceLoad is still needed every time because HotSearchLoader does not override
        // onStartLoading to start itself.
        if (loaderManager.getLoader(10) == null) {
            loaderManager.initLoader(10, null, this);
        }
        loaderManager.getLoader(10).forceLoad();
        gridView.showLoading();
    }

    @Override
    public Loader<ArrayList> onCreateLoader(int id, Bundle bundle) {
        // The id is passed on because HotSearchLoader loads data only for id 10 and returns null
        // for any other id.
        return new HotSearchLoader(activity, id);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList> loader, ArrayList data) {
        switch (loader.getId()){
            case 10:
                // The repository returns an empty list when the request or parsing fails, so both
                // empty and null results show the failed view with its retry button.
                if (data == null || data.isEmpty()){
                    gridView.showFailed();
                }
                else{
                    gridView.showGrid();
                    // Clearing first makes a refresh replace the words instead of appending
                    // duplicates.
                    hotAdapter.clear();
                    for (int i = 0; i < data.size(); i++) {
                        hotAdapter.add((String)data.get(i));
                    }
                    hotAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList> loader) {

    }


    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.refresh_btn:
                gridView.showLoading();
                if (loaderManager.getLoader(10) == null) {
                    loaderManager.initLoader(10, null, this);
                }
                loaderManager.getLoader(10).forceLoad();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        NavigationConfig.logEvent(activity,"popular_search", "popular_search");
        // Empty strings come from hot-word entries whose query was null, and they are ignored
        // below.
        String keyword = (String) hotAdapter.getItem(position);
        if (!TextUtils.isEmpty(keyword)) {
            ((SearchMainFragment)getParentFragment()).search(keyword);
        }
    }
}
