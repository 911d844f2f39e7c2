/*
 * Builds a fragment view with an optional title bar above content that subclasses supply through
 * onCreateViewApper. onCreateView is final: it asks onCreateActionBarView for the bar. When a bar
 * is returned, it stacks bar and content in a LinearLayout and wires an ActionBarController whose
 * callbacks come back to this fragment.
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
 * 带有标题栏的Fragment框架
 */
abstract public class ActionBarFragment extends BaseFragment implements ActionBarListener {
    protected ActionBarController mActionBarHelper;
    protected View mActionBarView;
    
    @Override
    final public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        mActionBarView = onCreateActionBarView(inflater);
        View appearView = onCreateViewApper(inflater);
        // If onCreateActionBarView returns null, mActionBarHelper stays null and the content is
        // shown alone.
        if (mActionBarView == null) {
            return appearView;
        } else {
            mActionBarHelper = new ActionBarController(getActivity(), mActionBarView);
            mActionBarHelper.setListener(this);
            mActionBarHelper.setUpEnabled(true);
            LinearLayout root = (LinearLayout) inflater.inflate(R.layout.base_actionbar_list_fragment, container, false);
            int height = (int) getResources().getDimension(R.dimen.base_action_bar_height);
            LinearLayout.LayoutParams actionBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            root.addView(mActionBarView, actionBarParams);
            // Height 0 with weight 1 gives the content whatever the fixed-height bar leaves. For
            // example, in an 800 px parent with a 96 px bar dimension, the content gets 704 px.
            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            contentParams.weight = 1;
            root.addView(appearView, contentParams);
            return root;
        }
    }
    
    abstract protected View onCreateViewApper(LayoutInflater inflater);
    
    protected View onCreateActionBarView(LayoutInflater inflater) {
        return ActionBarController.inflate(inflater, null);
    }
    
    /**
     * The back control finishes the host activity; mActivity is set in BaseFragment.onCreate.
     */
    @Override
    public void onBackClick() {
        mActivity.finish();
    }
    
    @Override
    public void onActionClick(int viewId, int position) {
        
    }
}
