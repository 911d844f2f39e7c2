/*
 * Shows one news column's article list. onCreate reads the column id, onInitView wires
 * InfoListAdapter to a shared item list, and each load runs as loadData(cmd), then
 * loadInBackground(cmd), then onDataLoaded(cmd, data). Command 0 only reads, 1 syncs the next page
 * and 2 syncs from the start; all three then reread the column's whole list, so each result
 * replaces items rather than appending to them. loadMode counts loads since the last reset and
 * sets the sync offset, while syncAnswered carries the sync result from the background step to
 * onDataLoaded. Topic rows bind up to three app entries, which open an app detail page, and a more
 * panel that opens the article.
 */
package com.netease.navigation.module.info;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.navigation.R;
import com.netease.navigation.base.activity.BaseFragmentActivity;
import com.netease.navigation.base.fragment.ItemLongClickListener;
import com.netease.navigation.base.fragment.ListViewFragment;
import com.netease.navigation.base.image.CachedImageLoader;
import com.netease.navigation.base.image.RemoteImageLoader;
import com.netease.navigation.http.AppUtil;
import com.netease.navigation.http.BitmapUtil;
import com.netease.navigation.http.NavigationConfig;
import com.netease.navigation.http.NetworkUtils;
import com.netease.navigation.http.RefreshTimeUtil;
import com.netease.navigation.module.detail.AppDetailFragment;
import com.netease.navigation.module.info.detailpage.NewsPageFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class InfoContentFragment extends ListViewFragment {
    /**
     * Column id from the "table_title_data" argument; it keys syncs and reads, the fragment tag
     * and the refresh-time preference.
     */
    private String columnId;
    /**
     * Preference key for the last non-empty refresh of this column; for example, column "abc" uses
     * "abc_loadTime".
     */
    private String loadTimeKey;
    /**
     * Result of the latest sync from loadInBackground, read by onDataLoaded when a load-more
     * returns no new rows.
     */
    private boolean syncAnswered = false;
    /**
     * Second loader for the small round-cornered topic app icons, kept apart from imageLoader,
     * which is sized for article pictures.
     */
    private RemoteImageLoader iconLoader;

    /**
     * The adapter's backing list; onDataLoaded clears and refills it, so it holds the last
     * non-empty load.
     */
    private ArrayList items;

    /**
     * hasMore starts true so load-more stays allowed until a sync answers with no new rows.
     */
    public InfoContentFragment() {
        hasMore = true;
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments, columnId stays null and loadTimeKey is never set.
            columnId = arguments.getString("table_title_data");
            loadTimeKey = columnId + "_loadTime";
        }
    }

    @Override
    public void onViewCreated(View v, Bundle saveInstanceState) {
        super.onViewCreated(v, saveInstanceState);
        // 设置列表面板的背景色
        v.findViewById(R.id.base_list_panel).setBackgroundColor(mActivity.getResources().getColor(R.color.info_background_color));
    }

    @Override
    protected String getTagName() {
        // Falls back to the base tag when no column id was passed; the tag also names the refresh
        // time saved after a pull-to-refresh.
        return !TextUtils.isEmpty(columnId) ? columnId : super.getTagName();
    }

    @Override
    public void initImageLoader() {
        // 为列表图片的imageLoader指定尺寸
        int width = AppUtil.getScreenWidth(mActivity) - AppUtil.dpToPx(mActivity, 44.0F);
        // Width leaves 44dp of margin; for example, a 1080px screen at 3x density gives 1080 - 132
        // = 948px, and the height follows the same layout ratio that InfoListAdapter gives the
        // image view.
        int height = (int) (width*InfoDataUtils.getLayoutRatio());
        imageLoader = new CachedImageLoader(
                getActivity(),
                BitmapUtil.decodeResource(getResources(), R.drawable.info_list_default));
        imageLoader.setSize(width, height);

        // 读取专题图标用的imageLoader
        int size = (int) mActivity.getResources().getDimension(R.dimen.icon_size);
        Bitmap defaultImage = BitmapUtil.decodeResource(getResources(), R.drawable.default_icon);
        iconLoader = new CachedImageLoader(mActivity, defaultImage);
        iconLoader.setSize(size, size);
        iconLoader.setRoundCorners(true, (int) mActivity.getResources().getDimension(R.dimen.icon_radius));
    }

    @Override
    public void onInitView() {
        items = new ArrayList();
        // The from and to arrays pair by index: "imgsrc" feeds the picture, the three special_item
        // keys feed the app entries, and "special" feeds the tag, divider and more panel as a
        // Boolean.
        adapter = new InfoListAdapter(this,
                mActivity,
                items,
                R.layout.information_list_item,
                new String[]{"imgsrc", "special", "title", "digest",
                        "special_item0", "special_item1", "special_item2",
                        "special", "special",
                },
                new int[]{R.id.info_item_image, R.id.info_item_special_tag, R.id.info_item_title, R.id.info_item_digest,
                        R.id.info_special_item0, R.id.info_special_item1, R.id.info_special_item2,
                        R.id.info_special_divide_image, R.id.info_special_more_panel,
                },
                imageLoader);
        adapter.setViewBinder(new ItemLongClickListener(this));

        innerListView.setAdapter(adapter);
        // 取消默认的divider和selector
        innerListView.setDivider(null);
        // With the default divider removed, an 8dp divider height plus 8dp top padding spaces the
        // cards evenly.
        innerListView.setSelector(R.color.transparent);
        innerListView.setDividerHeight(AppUtil.dpToPx(mActivity, 8.0F));
        innerListView.setPadding(0, AppUtil.dpToPx(mActivity, 8.0F), 0, 0);
    }

    /**
     * Fills one of the three topic app entries from a map with icon, name, abstracts and appid; a
     * null entry hides the view, and the app id stored as its tag is what onClick passes on as
     * softid.
     */
    private void bindSpecialItem(View v, Object data) {
        if (data != null) {
            HashMap item = (HashMap) data;
            String icon = (String)item.get("icon");
            String title = (String)item.get("name");
            String digest = (String)item.get("abstracts");
            String appId = (String)item.get("appid");

            ImageView img = (ImageView) v.findViewById(R.id.info_special_item_img);
            iconLoader.load(icon, img);

            ((TextView) v.findViewById(R.id.info_special_item_title)).setText(title);
            ((TextView) v.findViewById(R.id.info_special_item_digest)).setText(digest);

            v.setTag(appId);
            v.setVisibility(View.VISIBLE);
            v.setOnClickListener(this);
        }
        else {
            v.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean bindItemView(View v, Object data) {
        boolean handled = false;

        switch (v.getId()) {
        case R.id.info_item_special_tag:
            // The "special" value arrives as a Boolean and decides whether the topic tag shows.
            v.setVisibility((Boolean) data ? View.VISIBLE : View.GONE);
            handled = true;
            break;

        case R.id.info_item_digest:
            // Trimming and stripping full-width spaces makes a digest of only blanks count as
            // empty; handled stays false here, since only the visibility is decided in this case.
            String abstracts = ((String) data).trim().replace("　", "");
            if (TextUtils.isEmpty(abstracts)) {
                v.setVisibility(View.GONE); // 无内容则隐藏View，防止其占位
            }
            else {
                v.setVisibility(View.VISIBLE);
            }
            break;

        case R.id.info_special_item0:
        case R.id.info_special_item1:
        case R.id.info_special_item2:
            bindSpecialItem(v, data);
            handled = true;
            break;

        case R.id.info_special_divide_image: // 专题的分界标志
        case R.id.info_special_more_panel:  // 专题的"查看更多"按钮
            // Both views share the "special" flag; the more panel's tag is the row position set by
            // InfoListAdapter, which onClick reads.
            v.setVisibility((Boolean) data ? View.VISIBLE : View.GONE);
            v.setOnClickListener(this);
            handled = true;
            break;
        }
        return handled;
    }

    @Override
    public void loadData(int cmd) {
        // Initial load and refresh restart the page counter so their sync offset is 0; load-more
        // keeps the current count.
        if (cmd == 0 || cmd == 2) {
            loadMode = 0;
        }
        super.loadData(cmd);
    }


    @Override
    protected void refresh() {
        loadData(2);
    }

    @Override
    public void onDataLoaded(int cmd, ArrayList data) {
        // For a refresh, the pull animation ends and the refresh time is stored whether or not
        // data came back.
        if (pullListView != null && cmd == 2) {
            pullListView.onRefreshComplete();
            RefreshTimeUtil.saveRefreshTime(mActivity, getTagName());
        }

        // For a load-more, an unchanged row count means the sync added nothing; for example, 40
        // rows before and 40 after.
        if (cmd == 1) {
            loading = false;

            // 加载了更多页面，但是服务器没有新数据，以为着加载结束
            if (data.size() == items.size()) {
                // syncAnswered holds the result of the last sync. When it is true, the footer is
                // removed and hasMore stops further loads. Otherwise the retry text is shown.
                if (syncAnswered) {
                    innerListView.removeFooterView(footerView);
                    hasMore = false;
                } else {
                    showLoadMoreFailed();
                }
                return;
            }
        }

        long now = System.currentTimeMillis();

        // The whole list is replaced because loadInBackground returns every row read for the
        // column, not just the new page; loadMode then advances so the next load-more syncs from
        // loadMode * 20.
        if (data != null && data.size() != 0) {
            items.clear();
            items.addAll(data);

            listView.onRefreshComplete();
            adapter.notifyDataSetChanged();
            loadMode ++;

            // With data shown but no network, the footer switches to the retry text right away.
            if (!NetworkUtils.isNetworkAvailable(mActivity)) {
                showLoadMoreFailed();
            }

            if (cmd == 2) {
                // Only a non-empty refresh updates loadTimeKey, so the 12-hour check measures time
                // since that refresh.
                mPreferences.edit().putLong(loadTimeKey, now).commit();
            }
        }
        else if (cmd == 2) {
            listView.onRefreshComplete(); // 如果服务器获取不到数据，则直接恢复list到刷新前状态
        }

        // 首次打开时，如果超过一定的时间未刷新，则执行刷新任务
        boolean expired = now - mPreferences.getLong(loadTimeKey, 0) > DateUtils.HOUR_IN_MILLIS*12;

        // 本地没有数据或者距上次刷新已超过12小时时，从服务器刷新
        if (cmd == 0 && (data == null || data.size() == 0 || expired)) {
            // An initial load chains a refresh when nothing was read or the stored time is over 12
            // hours old; a missing key reads as 0, so a first open with no stored time always
            // refreshes.
            loadData(2);
        }
    }

    @Override
    protected void onLoadMore() {
        // 正在显示ProgressBar时，改为显示加载失败
        final boolean loading = footerView.findViewById(R.id.list_more_pb).getVisibility() == View.VISIBLE;
        // This only switches the footer to the retry text; paging starts when that text is tapped,
        // which onClick turns into loadMore.
        if (loading) {
            showLoadMoreFailed();
        }
    }

    @Override
    public ArrayList loadInBackground(int cmd) {
        if (cmd != 0) {
            // Only commands 1 and 2 sync; for example, after one load loadMode is 1, so a
            // load-more syncs with 20, while a refresh has reset loadMode and passes 0.
            syncAnswered = InfoDataUtils.syncArticleList(mActivity, columnId, loadMode * 20);
        }
        // Every command ends by reading the column's full list, which onDataLoaded compares
        // against items.
        return InfoDataUtils.loadArticleList(mActivity, columnId);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
        // Subtracting the header views turns the list position into an index into items.
        openNewsPage(position - innerListView.getHeaderViewsCount());
    }

    public void showLoadMoreFailed() {
        footerView.findViewById(R.id.list_more_pb).setVisibility(View.GONE);
        TextView text = (TextView) footerView.findViewById(R.id.list_more_text);
        text.setText(R.string.more_load_failed);
        // Tapping the text is handled in onClick, which shows the progress bar again and retries.
        text.setOnClickListener(this);
    }

    public void openNewsPage(int position) {
        // position must be a valid index into items; a row without "docid" passes null on.
        HashMap item = (HashMap) items.get(position);
        Bundle args = new Bundle();
        args.putString("docid", (String) item.get("docid"));
        BaseFragmentActivity.start(mActivity, NewsPageFragment.class.getName(), args);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
        case R.id.info_special_item0:     	// 专题中的子项
        case R.id.info_special_item1:
        case R.id.info_special_item2:
            NavigationConfig.logEvent(mActivity, "info_list_app", "info_list_app");
            Bundle args = new Bundle();
            // The tag is the app id set in bindSpecialItem.
            args.putString("softid", (String)v.getTag());
            BaseFragmentActivity.start(mActivity, AppDetailFragment.class.getName(), args);
            break;

        case R.id.info_special_more_panel: // 专题的“查看更多”按钮
            openNewsPage((Integer) v.getTag());
            break;

        case R.id.list_more_text: {
            // Acts only while the progress bar is hidden, that is, in the failed state, so taps
            // during a running load start no second load.
            if (footerView.findViewById(R.id.list_more_pb).getVisibility() == View.GONE) {
                footerView.findViewById(R.id.list_more_pb).setVisibility(View.VISIBLE);
                ((TextView) footerView.findViewById(R.id.list_more_text)).setText(R.string.more_button);
                loadMore();
            }
            break;
        }
        }
    }
}
