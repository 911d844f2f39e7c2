/*
 * Lists the most recent search keywords, each with a delete button, above a footer that clears the
 * whole history. Job 0 loads the history and job 3 deletes all of it; both run through the
 * ListViewFragment loadData, loadInBackground and onDataLoaded cycle. Single-row deletes are
 * handled directly in onClick. historyItems is shared with the adapter and
 * HistoryItemClickListener, so it is changed in place and always followed by notifyDataSetChanged.
 */
package com.netease.navigation.module.search;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.navigation.R;
import com.netease.navigation.base.adapter.CachedListAdapter;
import com.netease.navigation.base.fragment.ItemLongClickListener;
import com.netease.navigation.base.fragment.ListViewFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchHistoryFragment extends ListViewFragment {

    /**
     * Package-visible so HistoryItemClickListener can read the tapped entry; each element is a
     * HashMap whose "sn" holds the keyword.
     */
    ArrayList historyItems;
    private RelativeLayout clearAllFooter = null;

    @Override
    protected void onInitView() {
        historyItems = new ArrayList();
        // "sn" is bound to the row text and "sicn" to the delete image; for history rows, "sicn"
        // holds the entry map itself.
        adapter = new CachedListAdapter(mActivity,
                historyItems, R.layout.search_history_listview_item, new String[] { "sn", "sicn" },
                new int[] { R.id.list_item_text, R.id.list_item_delete_img }, imageLoader);

        adapter.setViewBinder(new ItemLongClickListener(this));
        innerListView.setOnItemClickListener(new HistoryItemClickListener(this));
        if (clearAllFooter == null) {
            clearAllFooter = (RelativeLayout)View.inflate(mActivity, R.layout.search_clear_allhistory, null);
        }
        clearAllFooter.setVisibility(View.VISIBLE);
        clearAllFooter.setOnClickListener(this);
        // The footer is added before setAdapter, which is the order older ListView versions
        // require for footer views.
        innerListView.addFooterView(clearAllFooter);
        innerListView.setAdapter(adapter);
        innerListView.setDividerHeight(0);
    }

    @Override
    public boolean bindItemView(View view, Object item) {
        boolean result = false;
        // The delete image keeps the bound item as its tag so onClick can tell which entry to
        // remove; returning true marks the view as handled.
        if (view.getId() == R.id.list_item_delete_img) {
            view.setTag(item);
            view.setOnClickListener(this);
            result = true;
        } else {
            result = super.bindItemView(view, item);
        }
        return result;
    }

    @Override
    public void onDataLoaded(int jobType, ArrayList data) {
        switch (jobType){
            case 0:
                // loadData has already emptied the list, so an empty result only turns the footer
                // into a no-history message and hides its divider.
                if (data == null || data.size() == 0) {
                    listView.showContent();
                    ((TextView)clearAllFooter.findViewById(R.id.search_clear_all)).setText(R.string.search_no_history);
                    clearAllFooter.findViewById(R.id.search_clear_all_divider).setVisibility(View.GONE);
                } else {
                    historyItems.clear();
                    historyItems.addAll(data);
                    adapter.notifyDataSetChanged();
                    listView.showContent();
                    ((TextView)clearAllFooter.findViewById(R.id.search_clear_all)).setText(R.string.search_clear_all);
                    clearAllFooter.findViewById(R.id.search_clear_all_divider).setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                // Job 3 returns null after clearing the table, so the list is emptied here and the
                // footer switches to the no-history text.
                historyItems.clear();
                adapter.notifyDataSetChanged();
                ((TextView)clearAllFooter.findViewById(R.id.search_clear_all)).setText(R.string.search_no_history);
                clearAllFooter.findViewById(R.id.search_clear_all_divider).setVisibility(View.GONE);
                break;
            default:break;
        }
    }

    @Override
    public ArrayList loadInBackground(int jobType) {
        ArrayList data = null;
        switch (jobType){
            case 0:
                data = SearchRepository.loadSearchHistory(mActivity);
                break;
            case 3:
                SearchRepository.clearHistory(mActivity);
                break;
            default:break;
        }
        return data;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch(v.getId()){
            case R.id.search_clear_all_panel://清除所有历史记录
                loadData(3);
                break;
            case R.id.list_item_delete_img:
                // The tag is the entry map set in bindItemView. Removing "sicn" first gives it a
                // different size from the other entries, so the equals checks inside
                // historyItems.remove never recurse through the self-referencing value.
                HashMap map = (HashMap) v.getTag();
                // The database delete runs on its own thread, while the row leaves the list
                // immediately.
                SearchRepository.removeHistory(mActivity,(String)map.get("sn"));
                map.remove("sicn");
                historyItems.remove(map);
                adapter.notifyDataSetChanged();
                if (historyItems.size() == 0) {
                    ((TextView)clearAllFooter.findViewById(R.id.search_clear_all)).setText(R.string.search_no_history);
                    clearAllFooter.findViewById(R.id.search_clear_all_divider).setVisibility(View.GONE);
                }
                break;
            default:break;
        }
    }

    @Override
    public void loadData(int jobType) {
        // Every load clears the list first so stale rows do not show while the job runs; the
        // clear-all job skips the loading indicator.
        historyItems.clear();
        adapter.notifyDataSetChanged();
        if (jobType != 3) {
            listView.showLoading();
        }
        super.loadData(jobType);
    }

    @Override
    protected boolean hasPullRefresh() {
        return false;
    }
}
