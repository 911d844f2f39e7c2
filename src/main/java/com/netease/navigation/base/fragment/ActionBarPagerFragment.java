/*
 * Adds the same optional title bar above ViewPagerFragment's tabbed pager. The final onCreateView
 * gets the pager view from createPagerView, which runs the parent's onCreateView to set up the
 * pager, its adapter and the tab indicator. It then stacks bar and pager in a LinearLayout, with
 * the bar at a fixed height and the pager filling the rest.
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
 * 带有标题栏的ViewPagerFragment框架
 */
abstract public class ActionBarPagerFragment extends ViewPagerFragment implements ActionBarListener {
    protected ActionBarController actionBarHelper;
    protected View actionBarView;
    
    @Override
    final public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        actionBarView = createActionBarView(inflater);
        View contentView = createPagerView(inflater);
        // With no bar, the pager view is returned directly and actionBarHelper stays null.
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
            contentParams.weight = 1;
            root.addView(contentView, contentParams);
            return root;
        }
    }
    
    protected View createActionBarView(LayoutInflater inflater) {
        return ActionBarController.inflate(inflater, null);
    }
    
    protected View createPagerView(LayoutInflater inflater) {
        // Null container and state are safe to pass because the parent's onCreateView uses
        // neither. Its layout is inflated without a parent, so it can be added to the root here.
        return super.onCreateView(inflater, null, null);
    }
    
    @Override
    public void onBackClick() {
        mActivity.finish();
    }
    
    @Override
    public void onActionClick(int viewId, int position) {
        
    }
}
