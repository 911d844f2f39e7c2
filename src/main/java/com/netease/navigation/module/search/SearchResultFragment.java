/*
 * Shows paged search results for a keyword in a list whose item layout has four cells, item0 to
 * item3. The field this.loadMode counts the pages loaded so far. loadInBackground asks
 * SearchRepository for page loadMode + 1, and onDataLoaded adds each non-empty page to results and
 * counts it. A new search, through setKeyword or loadData(0), first resets the counter, the list
 * and the footer. A page of fewer than seven entries removes the footer, which ends paging.
 * Tapping a cell launches the app if it is installed; otherwise it hides the keyboard and opens
 * the app's detail screen.
 */
package com.netease.navigation.module.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.navigation.R;
import com.netease.navigation.base.activity.BaseFragmentActivity;
import com.netease.navigation.base.adapter.CachedListAdapter;
import com.netease.navigation.base.fragment.ItemLongClickListener;
import com.netease.navigation.base.fragment.ListViewFragment;
import com.netease.navigation.http.AppUtil;
import com.netease.navigation.http.NetworkUtils;
import com.netease.navigation.module.detail.AppDetailFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchResultFragment extends ListViewFragment {
    /**
     * Backs the adapter and holds every page loaded since the last new search; it is created in
     * onInitView.
     */
    private ArrayList results;
    /**
     * Saved to and restored from the instance state under "keyword".
     */
    private String keyword;

    // A restored screen re-creates this fragment without arguments; the keyword comes back from
    // the saved state.
    public SearchResultFragment() {
        this.hasMore = true;
    }

    public SearchResultFragment(String keyword) {
        this.hasMore = true;
        this.keyword = keyword;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a restored fragment has saved state; a new one keeps the keyword given to its
        // constructor.
        if (savedInstanceState != null) {
            keyword = savedInstanceState.getString("keyword");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("keyword", keyword);
    }

    @Override
    public void loadData(int loadMode) {
        // Mode 0 is a new search, so the page counter, old results, paging and view are reset first.
        // results is created in onInitView, so this must not run before that.
        if (loadMode == 0) {
            this.loadMode = 0;
            this.results.clear();
            this.listView.showLoading();
            this.hasMore = true;
            // A short page removes the footer, so a new search adds it back; the count check keeps
            // it from being added twice.
            if (innerListView.getFooterViewsCount() == 0) {
                innerListView.addFooterView(footerView, null, false);
            }
        }

        super.loadData(loadMode);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Keeps the soft keyboard hidden each time the fragment starts.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onInitView() {
        this.results = new ArrayList();
        this.adapter = new CachedListAdapter(mActivity, this.results, R.layout.search_result_list_item,
                SearchRepository.itemNames, new int[]{R.id.item0, R.id.item1, R.id.item2, R.id.item3}, imageLoader);
        adapter.setViewBinder(new ItemLongClickListener(this));

        // The empty header, 27 dp high through its bottom padding, spaces the first row from the
        // top of the list.
        View theHeader = new View(mActivity);
        theHeader.setPadding(0, 0, 0, AppUtil.dpToPx(mActivity, 27.0F));
        innerListView.addHeaderView(theHeader);

        innerListView.setAdapter(this.adapter);

        innerListView.setDivider(null);
        innerListView.setSelector(new ColorDrawable(0x0));
        innerListView.setPadding(AppUtil.dpToPx(mActivity, 17.0F), 0, AppUtil.dpToPx(mActivity, 3.0F), 0);
        innerListView.setDividerHeight(AppUtil.dpToPx(mActivity, 17.0F));
    }

    /**
     * Row clicks are not used here; bindItemView gives each cell its own click listener, and those
     * clicks go to onClick.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }

    @Override
    public boolean bindItemView(View theView, Object theData) {
        boolean handled = true;
        switch (theView.getId()) {
            case R.id.item0:
            case R.id.item1:
            case R.id.item2:
            case R.id.item3:
                if (theData != null) {
                    theView.setVisibility(View.VISIBLE);
                    theView.setEnabled(true);
                    String name = (String) ((HashMap) theData).get("sn");
                    String iconUrl = (String) ((HashMap) theData).get("sicn");
                    ImageView img = (ImageView) theView.findViewById(R.id.item_icon);
                    imageLoader.load(iconUrl, img);
                    TextView txt = (TextView) theView.findViewById(R.id.item_text);
                    txt.setText(name);
                    theView.setTag(theData); // 点击的时候使用
                    theView.setOnClickListener(this);

                    // "isLocal" must be present as a Boolean, since a missing value fails on
                    // unboxing; true shows the installed tag.
                    boolean isLocal = (Boolean) (((HashMap) theData).get("isLocal"));
                    View installTipView = theView.findViewById(R.id.installed_tag_image);
                    if (isLocal) {
                        installTipView.setVisibility(View.VISIBLE);
                    } else {
                        installTipView.setVisibility(View.GONE);
                    }
                } else {
                    theView.setVisibility(View.INVISIBLE);
                    theView.setEnabled(false);
                }
                break;
            default:
                handled = false;
        }
        return handled;
    }

    @Override
    public void onDataLoaded(int loadMode, ArrayList data) {
        super.onDataLoaded(loadMode, data);

        switch (loadMode) {
            case 0:
                // A failed or empty first page shows the failure text with the refresh button
                // hidden, but only while a network is available; otherwise this case changes
                // nothing more.
                if (data == null || data.size() == 0) { // 加载失败
                    if (NetworkUtils.isNetworkAvailable(mActivity)) {
                        listView.showFailed();
                        listView.findViewById(R.id.refresh_btn).setVisibility(View.GONE);
                        TextView promptWords = (TextView) listView.findViewById(R.id.load_failed_text);
                        promptWords.setText(R.string.search_data_failed);
                    }
                } else {
                    // Counting the page here makes the next loadInBackground request the following
                    // one; for example, after the first page this.loadMode is 1 and load-more asks
                    // for page 2.
                    this.loadMode++;
                    results.addAll(data);
                    listView.showContent();
                    adapter.notifyDataSetChanged();
                    // Fewer than seven entries marks a short last page. For example, six entries
                    // give 24 < 28 and the footer is removed, while seven give 28 and paging
                    // continues.
                    if (data.size() * 4 < 28) {
                        // 数量不足，即最后一页了
                        innerListView.removeFooterView(footerView);
                    }
                    // 成功后清空data
                    data.clear();
                }
                break;
            case 1:// 加载更多
                // A null or empty load-more page changes nothing, so the counter stays put and the
                // same page is asked for next time.
                if (data != null && data.size() != 0) {
                    this.loadMode++;

                    results.addAll(data);
                    listView.showContent();
                    adapter.notifyDataSetChanged();

                    if (data.size() * 4 < 28) {
                        // 数量不足，即最后一页了
                        innerListView.removeFooterView(footerView);
                    }
                    // 成功后清空data
                    data.clear();
                }
                break;
        }
    }

    public void setKeyword(String keyword) {

        // A null or empty keyword is ignored; any other keyword starts a new search from the first
        // page.
        if (!TextUtils.isEmpty(keyword)) {
            this.keyword = keyword;
            this.loadData(0);
        }
    }

    @Override
    public void onClick(View theView) {
        super.onClick(theView);
        switch (theView.getId()) {
            case R.id.item0:
            case R.id.item1:
            case R.id.item2:
            case R.id.item3:
                HashMap data = (HashMap) theView.getTag();
                boolean isInstalled = (Boolean) data.get("isLocal");
                // Installed apps are launched by their "ssch" package name; when no launch intent
                // exists, the tap does nothing.
                if (isInstalled) {
                    String sch = (String) data.get("ssch");
                    Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage(sch);
                    if (intent != null) {
                        mActivity.startActivity(intent);
                    }
                } else {

                    // hide the KeyBoard
                    InputMethodManager imm = (InputMethodManager) mActivity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The search box is looked up in the activity window, so this branch needs
                    // that view to be present there.
                    View searchEdit = mActivity.getWindow().findViewById(R.id.edit_text_search);
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

                    // 进入应用详情界面
                    Bundle bundle = new Bundle();
                    // The detail screen receives the entry's "sid" under the key "softid".
                    bundle.putString("softid", (String) data.get("sid"));
                    BaseFragmentActivity.start(mActivity, AppDetailFragment.class.getName(), bundle);
                }
        }
    }

    @Override
    public ArrayList loadInBackground(int loadMode) {
        // reset is true for every mode except 1, the load-more mode.
        boolean reset = loadMode != 1;
        return SearchRepository.searchPagedResults(mActivity, keyword, this.loadMode + 1, reset);
    }

    @Override
    protected boolean hasPullRefresh() {
        return false;
    }

}
