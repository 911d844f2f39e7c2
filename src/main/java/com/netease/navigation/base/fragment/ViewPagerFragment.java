/*
 * Shows tabbed pages in a ViewPagerForSlider with a TabPageIndicator. Each page is built by
 * TabPagerAdapter from the class names, titles and arguments that subclasses supply, and pages are
 * child fragments of this one. The indicator forwards page changes to onPageSelected, which calls
 * the onTabChanged hook, and tab clicks to onTabClick. Under MainActivity, the pager is registered
 * with that activity's pager in onCreateView and unregistered in onDestroyView.
 */
package com.netease.navigation.base.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.navigation.R;
import com.netease.navigation.base.view.TabPageIndicator;
import com.netease.navigation.base.view.ViewPagerForSlider;
import com.netease.navigation.module.main.MainActivity;

abstract public class ViewPagerFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
        TabPageIndicator.OnTabClickListener {
    protected ViewPagerForSlider viewPager;
    protected TabPageIndicator tabIndicator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain view_pager and tab_indicator views, and so must any layout
        // returned by an overriding createPagerLayout.
        View root = createPagerLayout(inflater);

        viewPager = (ViewPagerForSlider) root.findViewById(R.id.view_pager);
        if (mActivity instanceof MainActivity) {
            ((MainActivity) mActivity).getViewPager().addPager(viewPager);
        }
        // Pages are added through the child fragment manager, so getPage must look them up in that
        // same manager.
        viewPager.setAdapter(new TabPagerAdapter(this, getChildFragmentManager()));

        tabIndicator = (TabPageIndicator) root.findViewById(R.id.tab_indicator);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setOnPageChangeListener(this);
        tabIndicator.setOnTabClickListener(this);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mActivity instanceof MainActivity) {
            ((MainActivity) mActivity).getViewPager().removePager(viewPager);
        }
    }

    protected View createPagerLayout(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_view_pager, null);
    }

    public TabPagerAdapter getPagerAdapter() {
        return (TabPagerAdapter) viewPager.getAdapter();
    }

    /**
     * 用于标签有变动的情况下，刷新标签。
     */
    public void refreshTabs() {
        // The arrays are re-read before notifying, so the adapter's count and titles match the
        // subclass's current values.
        getPagerAdapter().loadPages();
        getPagerAdapter().notifyDataSetChanged();
        if (tabIndicator != null) {
            tabIndicator.notifyDataSetChanged();
        }
    }

    public BaseFragment getPage(int position) {
        // Returns null if the page at that position has not been created yet. The cast requires
        // every page class to extend BaseFragment.
        String tag = makeFragmentTag(R.id.view_pager, position);
        FragmentManager fm = getChildFragmentManager();
        return (BaseFragment) fm.findFragmentByTag(tag);
    }

    /**
     * PagerAdapter 生成 fragment 的特定格式 tag，
     * 用于 getPage 方法取出 PagerAdapter 产生的 fragment 使用。
     */
    public  String makeFragmentTag(int viewId, int position) {
        return "android:switcher:" + viewId + ":" + position;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageSelected(int position) {
        onTabChanged(position);
    }

    /**
     * 页面切换后调用，position 为新页面
     */
    public void onTabChanged(int position) {}

    /**
     * 点击标签时调用
     */
    @Override
    public void onTabClick(int position) {}
    
    /**
     * 获取页面的参数信息，如果需要动态设置页面参数，覆写此方法
     */
    protected Bundle[] getPageArguments() {
        // Returning null gives every page a null argument Bundle.
        return null;
    }
    
    /**
     * 获取页面的主类名
     */
    protected abstract String[] getPageClasses();
    
    /**
     * 获取页面标题
     */
    protected abstract String[] getPageTitles();
}
