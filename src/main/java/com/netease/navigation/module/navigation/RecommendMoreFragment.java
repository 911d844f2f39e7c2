/*
 * Shows a paged list of recommended apps for one folder and fetches the next page in the
 * background. The cursor (fid, lastpage, lastsid) starts from the arguments set by
 * MyFrameLayout.openRecommend and moves on with each page's trailing entry. loading keeps at most
 * one fetch in flight, and hasMore stops fetching after a page with no apps. The download receiver
 * is registered in onActivityCreated and unregistered in onDestroy.
 */
package com.netease.navigation.module.navigation;

import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.navigation.R;
import com.netease.navigation.base.fragment.ActionBarFragment;
import com.netease.navigation.base.image.RemoteImageLoader;
import com.netease.navigation.http.BitmapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 添加应用：某个分类的推荐应用，每行四个，滑到底部加载下一页。
 */
public class RecommendMoreFragment extends ActionBarFragment implements AbsListView.OnScrollListener {
	/**
	 * Rows of up to four items under NavigationSync.ITEM_KEYS.
	 */
	List items = new ArrayList();
	ListView listView;
	private TextView statusView;
	private RecommendRowAdapter adapter;
	private RecommendDownloadReceiver downloadReceiver;
	/**
	 * Folder whose recommendations are shown; it is also stamped onto every item.
	 */
	private int fid;
	/**
	 * Cursor from the last page, sent with the next request; it starts from the values saved per
	 * folder, or -1 when none are saved.
	 */
	private int lastpage;
	private int lastsid;
	/**
	 * Set in loadMore and cleared in showPage, so only one request is in flight at a time.
	 */
	private boolean loading;
	/**
	 * Turns false after a page with no apps and is never reset, so the end of the list is final
	 * for this fragment.
	 */
	private boolean hasMore = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// getArguments must not be null, because the fragment is always started with a Bundle
		// holding these keys.
		fid = args.getInt("fid", -1);
		lastpage = args.getInt("lastpage", -1);
		lastsid = args.getInt("lastsid", -1);
	}

	@Override
	protected View onCreateViewApper(LayoutInflater inflater) {
		View root = inflater.inflate(R.layout.recommend_more_fragment, null);
		listView = (ListView) root.findViewById(R.id.recommend_list);
		statusView = (TextView) root.findViewById(R.id.recommend_status);
		// Tapping the status text retries the load; cell taps share the same onClick.
		statusView.setOnClickListener(this);
		// The header takes list position 0, so totalItemCount in onScroll is one more than
		// items.size().
		listView.addHeaderView(inflater.inflate(R.layout.recommend_more_header, null));
		Bitmap defaultIcon = BitmapUtil.decodeResource(getResources(), R.drawable.default_icon);
		adapter = new RecommendRowAdapter(this, new RemoteImageLoader(mActivity, defaultIcon));
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActionBarHelper.setTitle(R.string.recommend_more_title);
		downloadReceiver = new RecommendDownloadReceiver(this);
		mActivity.registerReceiver(downloadReceiver,
				new IntentFilter("com.netease.navigation.download.notify"));
		loadMore();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onActivityCreated.
		mActivity.unregisterReceiver(downloadReceiver);
	}

	private void loadMore() {
		// onScroll fires many times per fling, so calls are dropped while a fetch runs or after
		// the end is reached.
		if (loading || !hasMore) {
			return;
		}
		loading = true;
		new AsyncTask<Void, Void, ArrayList>() {
			@Override
			protected ArrayList doInBackground(Void... params) {
				return NavigationSync.getRecommendMore(mActivity, fid, lastpage, lastsid);
			}

			@Override
			protected void onPostExecute(ArrayList rows) {
				showPage(rows);
			}
		}.execute();
	}

	/**
	 * rows ends with {lastpage, lastsid} for the next page; an empty answer is a failure, a page
	 * with no apps is the end.
	 */
	@SuppressWarnings("unchecked")
	private void showPage(ArrayList rows) {
		loading = false;
		// If the fetch fails after rows are already shown, the list stays as it is and hasMore is
		// kept, so the next scroll retries.
		if (rows.isEmpty()) {
			if (items.isEmpty()) {
				statusView.setText(R.string.more_load_failed);
				statusView.setVisibility(View.VISIBLE);
			}
			return;
		}
		// Takes off the cursor entry so only app rows remain; a page of three rows arrives as four
		// entries and leaves three.
		HashMap next = (HashMap) rows.remove(rows.size() - 1);
		lastpage = (Integer) next.get("lastpage");
		lastsid = (Integer) next.get("lastsid");
		// If no rows are left, the page held only the cursor, so there are no more pages.
		hasMore = !rows.isEmpty();
		for (Object row : rows) {
			for (Object item : ((HashMap) row).values()) {
				// The download dialog opens the detail page with the item's folder.
				((HashMap) item).put("fid", fid);
			}
		}
		items.addAll(rows);
		adapter.notifyDataSetChanged();
		// Only a first page with no apps leaves items empty. The status then shows the no-data
		// text, and tapping it calls loadMore, which returns at once because hasMore is false.
		statusView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
		if (items.isEmpty()) {
			statusView.setText(R.string.search_data_failed);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == statusView) {
			statusView.setText(R.string.recommend_loading);
			loadMore();
		} else {
			AppDownloadHelper.handleDownloadClick(mActivity, (HashMap) v.getTag(), v);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Without items, the header alone fills the list and would start a load on every scroll
	 * callback, so retries then go through the status text instead.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The last row is in sight: fetch the next page.
		if (!items.isEmpty() && firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadMore();
		}
	}
}
