/*
 * Drives a list that loads pages off the main thread, refreshes when pulled down, and loads more
 * when scrolled to the bottom. loadData hands a LoadTask to a shared executor. The task calls
 * loadInBackground(page) in the background and onDataLoaded(page, results) on the main thread,
 * where page 0 means a full reload and page 1 the next page. The loading flag, set by loadMore and
 * cleared by page-1 results, keeps scroll events from starting overlapping loads. A receiver
 * registered in onCreate and unregistered in onDestroy forwards matching broadcasts to
 * onBroadcast.
 */
package com.netease.navigation.base.fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.netease.navigation.R;
import com.netease.navigation.base.adapter.BaseListAdapter;
import com.netease.navigation.base.image.RemoteImageLoader;
import com.netease.navigation.base.view.ListViewWithLoadInfo;
import com.netease.navigation.base.view.PullListView;
import com.netease.navigation.base.view.PullRefreshListView;
import com.netease.navigation.base.view.PullRefreshListener;
import com.netease.navigation.http.BitmapUtil;
import com.netease.navigation.http.NetworkUtils;
import com.netease.navigation.http.RefreshTimeUtil;
import com.netease.navigation.module.download.DownloadUiHelper;
import com.netease.util.async.AsyncTaskHelper;
import com.netease.util.cache.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 带下拉刷新和加载更多的列表Fragment基类，同时接收下载和安装相关的广播。
 */
abstract public class ListViewFragment extends BaseFragment implements
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    public ListViewWithLoadInfo listView;
    public ListView innerListView;
    public BaseListAdapter adapter;
    protected ImageLoader imageLoader;
    protected BroadcastReceiver receiver;
    /** 是否还有更多的信息可供加载 */
    protected boolean hasMore;
    protected View footerView;
    /** 当前是否在 loadMore 中, 用于防止重复加载 */
    protected boolean loading;

    protected int loadMode;
    protected PullRefreshListView pullListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs in onCreate, which comes before onCreateView, so the image loader exists before any
        // row is bound.
        initImageLoader();

        receiver = new ReceiverForwarder(this);
        mActivity.registerReceiver(receiver, createIntentFilter());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_list_fragment, container, false);
        initListView(view);
        onInitView();
        return view;
    }

    protected void onInitView() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first page-0 load starts only after the view has been built and set to its loading
        // state.
        loadData(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivity.unregisterReceiver(receiver);
    }

    public void onBroadcast(Intent intent) {
    }

    protected IntentFilter createIntentFilter() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.netease.navigation.download.changed");
        mFilter.addAction("com.netease.navigation.download.started");
        mFilter.addAction("com.netease.navigation.action.packageadded");
        mFilter.addAction("com.netease.navigation.action.packageremoved");
        return mFilter;
    }

    public void initImageLoader() {
        Bitmap defaultBitmap = BitmapUtil.decodeResource(getResources(), R.drawable.default_icon);
        imageLoader = new RemoteImageLoader(getActivity(), defaultBitmap);
        ((RemoteImageLoader)imageLoader).setRoundCorners(true, 10);
    }

    public boolean bindItemView(View view, Object value) {
        return false;
    }

    public void showDownloadDialog(View view, HashMap downloadInfo) {
        DownloadUiHelper.showDownloadingState(getActivity(), view, downloadInfo);
    }

    /**
     * Runs on a worker thread inside LoadTask. Returning null or an empty list counts as no data
     * in onDataLoaded.
     */
    public ArrayList loadInBackground(int page) {
        return null;
    }

    //---------------------------初始化UI-----------------------------------------------------

    protected void initListView(View view) {
        listView = (ListViewWithLoadInfo) view.findViewById(R.id.app_list);
        listView.setUsePullRefresh(hasPullRefresh());
        listView.init(mActivity);
        listView.showLoading();
        innerListView = listView.getListView();
        innerListView.setOnItemClickListener(this);
        // This fragment's onClick receives retry clicks; only a click on refresh_btn reloads page
        // 0.
        listView.setRetryListener(this);

        // The footer and scroll listener are set up only if a subclass set hasMore to true before
        // this runs. Otherwise scrolling never loads more, and PullListener has no footer to
        // restore.
        if (hasMore) {
            footerView = View.inflate(mActivity, R.layout.more_layout, null);
            innerListView.addFooterView(footerView, null, false);
            innerListView.setOnScrollListener(this);
        }

        pullListView = listView.getPullRefreshListView();
        if (pullListView != null) {
            // The tag keys this list's last refresh time. Two lists of the same class share it
            // unless getTagName is overridden.
            pullListView.setPullListener(getTagName(), pullListener);
        }
    }

    protected String getTagName() {
        return getClass().getSimpleName();
    }

    protected boolean hasPullRefresh() {
        return true;
    }

    private PullRefreshListener pullListener = new PullListener(this);

    //-----------------------------------------刷新------------------------------------------------

    /**
     * 点击刷新按钮后，会重新加载第0页。
     */
    protected void refresh() {
        loadData(0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.refresh_btn:
                refresh();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

        // 防止listview显示少数几项时也显示更多
        boolean showMore = totalItemCount > 1;

        if (view instanceof PullListView) {
            showMore = totalItemCount > 2;


        }
        // Example: with hasMore true and no load running, 10 items with the first visible at 6 and
        // 4 visible give 6 + 4 == 10, so a page-1 load starts. A PullListView holding only 2 items
        // never loads more. Without a network, the onLoadMore hook runs instead.
        if (showMore && hasMore && !loading && totalItemCount != 0) {
            // 判断是否滚到底部
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                if (NetworkUtils.isNetworkAvailable(mActivity)) {
                    loadMore();
                } else {
                    onLoadMore();
                }
            }
        }
    }

    protected void onLoadMore() {
    }

    //--------------------------------加载数据-----------------------------------------------

    public void onDataLoaded(int page, ArrayList results) {
        // Page 0 ends the pull refresh and stores its time under the tag name the header reads.
        if (pullListView != null && page == 0) {
            pullListView.onRefreshComplete();
            String tag = getTagName();
            RefreshTimeUtil.saveRefreshTime(mActivity, tag);// 记住下拉刷新最后取数据的时间
        }
        // An empty page 1 marks the end: the footer is removed and hasMore cleared, so scrolling
        // stops asking for pages until PullListener.onLoadEnd restores them. An empty page 0 shows
        // the failed state instead.
        if (results == null || results.size() == 0) {
            if (page == 1) {// 为了翻页自动移除footer
                innerListView.removeFooterView(footerView);
                hasMore = false;
            } else {
                listView.showFailed();
            }
        }
        // Only loadMore sets loading, so only page-1 results clear it; a page-0 result leaves it
        // unchanged.
        if (page == 1) {// 此关键字可用于防止多次触发加载
            loading = false;
        }
    }

    public void loadData(int mode) {
        // The mode is the page number passed to loadInBackground and handed back to onDataLoaded.
        LoadTask task = new LoadTask(this, mode);
        AsyncTaskHelper.getTaskExecutor().execute(task);
    }

    /**
     * start asynchronous task to load more data
     */
    protected void loadMore() {
        loading = true;
        loadData(1);
    }

    /**
     * -1 means no limit. PullListener.onLoadEnd compares the limit with the adapter's item count
     * before restoring the footer.
     */
    protected int getPageLimit() {
        return -1;
    }
}
