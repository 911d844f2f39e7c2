/*
 * Shows search suggestions for the text in the search box of the parent fragment, which must be a
 * SearchMainFragment. Each loadData call empties the list, cancels the previous LoadTask and runs
 * a new one on the shared executor. Mode 0 fetches suggestions for the trimmed text and replaces
 * the list with them. Tapping a suggestion with a non-empty "sn" runs that search through the
 * parent.
 */
package com.netease.navigation.module.search;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.netease.navigation.R;
import com.netease.navigation.base.adapter.CachedListAdapter;
import com.netease.navigation.base.fragment.ItemLongClickListener;
import com.netease.navigation.base.fragment.ListViewFragment;
import com.netease.navigation.base.fragment.LoadTask;
import com.netease.util.async.AsyncTaskHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchSuggestionFragment extends ListViewFragment implements AdapterView.OnItemClickListener {

    private ArrayList suggestions;
    private LoadTask loadTask;

    @Override
    public void loadData(int loadMode) {
        suggestions.clear();
        listView.showLoading();
        // Only the newest task is kept; the previous one is cancelled with interruption allowed.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new LoadTask(this, loadMode);
        AsyncTaskHelper.getTaskExecutor().execute(loadTask);
    }

    @Override
    protected void onInitView() {
        this.suggestions = new ArrayList();
        this.adapter = new CachedListAdapter(mActivity, this.suggestions, R.layout.search_suggestion_item, new String[]{
                "sn"
        }, new int[]{
                R.id.list_item_text
        }, imageLoader);
        adapter.setViewBinder(new ItemLongClickListener(this));
        innerListView.setAdapter(this.adapter);
        innerListView.setDividerHeight(0);
        innerListView.setOnItemClickListener(this);
    }

    @Override
    public void onDataLoaded(int loadMode, ArrayList data) {
        switch (loadMode) {
            case 0:
                // The list is replaced rather than appended to, and a null or empty result shows
                // as an empty list, not as a failure.
                suggestions.clear();
                if (data != null && data.size() != 0) {
                    suggestions.addAll(data);
                }
                listView.showContent();
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public ArrayList loadInBackground(int loadMode) {
        // Only mode 0 loads anything; other modes return null, which onDataLoaded ignores.
        switch (loadMode) {
            case 0:
                String keyword = ((SearchMainFragment) getParentFragment()).getSearchEditText().getEditableText()
                        .toString().trim();
                return SearchRepository.fetchSuggestions(mActivity, keyword);
            default:
                return null;
        }

    }


    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The position goes straight to the adapter, since this fragment adds no header to the
        // list.
        HashMap map = (HashMap) adapter.getItem(position);
        final String currentSearch = (String) map.get("sn");
        // Search the keyword conveyed
        if (!TextUtils.isEmpty(currentSearch)) {
            SearchMainFragment parentFragment = (SearchMainFragment) getParentFragment();
            parentFragment.search(currentSearch);
        }
    }

    @Override
    protected boolean hasPullRefresh() {
        return false;
    }
}
