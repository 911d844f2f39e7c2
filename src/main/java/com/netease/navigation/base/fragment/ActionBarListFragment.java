/*
 * Gives ListViewFragment's pull-refresh list a title bar on top. Its final onCreateView replaces
 * the parent's, so createContentView repeats the parent's steps: it inflates the list layout, runs
 * initListView and then onInitView. The bar and list are then combined in a LinearLayout, with the
 * bar at a fixed height and the list taking the remaining space.
 */
package com.netease.navigation.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.netease.navigation.R;
import com.netease.navigation.base.actionbar.ActionBarController;
import com.netease.navigation.base.actionbar.ActionBarListener;

/**
 * 带有标题栏的ListViewFragment框架
 */
abstract public class ActionBarListFragment extends ListViewFragment implements ActionBarListener {
    /**
     * Stays null when createActionBarView returns null.
     */
    public ActionBarController actionBarHelper;
    protected View actionBarView;
    
    @Override
    final public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        actionBarView = createActionBarView(inflater);
        View contentView = createContentView(inflater);
        if (actionBarView == null) {
            return contentView;
        } else {
            actionBarHelper = new ActionBarController(getActivity(), actionBarView);
            actionBarHelper.setListener(this);
            actionBarHelper.setUpEnabled(true);
            LinearLayout root = (LinearLayout) inflater.inflate(R.layout.base_actionbar_list_fragment, container, false);
            int height = (int) getResources().getDimension(R.dimen.base_action_bar_height);
            LinearLayout.LayoutParams actionBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            root.addView(actionBarView, actionBarParams);
            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            // Weight 1 with height 0 lets the list fill the space below the fixed-height bar.
            contentParams.weight = 1;
            root.addView(contentView, contentParams);
            return root;
        }
    }
    
    protected View createActionBarView(LayoutInflater inflater) {
        return ActionBarController.inflate(inflater, null);
    }
    
    /**
     * An override must still return a view containing R.id.app_list if it calls initListView,
     * since initListView finds that view and casts it to ListViewWithLoadInfo.
     */
    protected View createContentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.base_list_fragment, null);
        initListView(view);
        onInitView();
        return view;
    }
    
    @Override
    public void onBackClick() {
        mActivity.finish();
    }
    
    @Override
    public void onActionClick(int viewId, int position) {
        
    }
}
