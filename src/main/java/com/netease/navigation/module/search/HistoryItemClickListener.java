/*
 * Turns a tap on a search-history row into a new search: it reads the row's "sn" keyword from the
 * fragment's shared historyItems list and passes it to the parent SearchMainFragment.
 */
package com.netease.navigation.module.search;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.netease.navigation.http.NavigationConfig;

import java.util.HashMap;

class HistoryItemClickListener implements AdapterView.OnItemClickListener{

    final SearchHistoryFragment fragment;
    HistoryItemClickListener(SearchHistoryFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // The list also holds the clear-all footer, so a position at or past historyItems.size()
        // is ignored instead of indexing out of range.
        if (fragment.historyItems == null || fragment.historyItems.isEmpty() || position >= fragment.historyItems.size())
        {
            return;
        }
        NavigationConfig.logEvent(fragment.mActivity,"search_history", "search_history");
        String keyword = (String)((HashMap)fragment.historyItems.get(position)).get("sn");
        if (!TextUtils.isEmpty(keyword))
            ((SearchMainFragment)fragment.getParentFragment()).search(keyword);
    }
}
