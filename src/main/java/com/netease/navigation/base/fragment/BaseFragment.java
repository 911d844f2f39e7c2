/*
 * Base fragment that, in onCreate, stores the host activity, the application object cast to APP,
 * and the default SharedPreferences; these fields stay null until onCreate has run. It also offers
 * a no-op click handler and a back-press hook that BaseFragmentActivity consults.
 */
package com.netease.navigation.base.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;

import com.netease.navigation.APP;

/**
 * 应用内的 Fragment 基类，提供应用中常用到的资源
 */
public class BaseFragment extends Fragment implements View.OnClickListener {
    public Activity mActivity;
    public APP mApp;
    public SharedPreferences mPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mApp = (APP) mActivity.getApplicationContext();

        mPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
    }

    public APP getApp() {
        return mApp;
    }

    @Override
    public void onClick(View v) {

    }
    /**
     * 返回键处理，返回true代表消费此事件
     */
    public boolean onBackPressed(){
        return  false;
    }

}
