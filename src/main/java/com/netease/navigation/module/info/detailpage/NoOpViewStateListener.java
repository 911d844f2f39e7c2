/*
 * Both methods of this view state are empty, so switching to it leaves all views as they are.
 */
package com.netease.navigation.module.info.detailpage;

/**
 * 空实现的视图状态
 *
 */
class NoOpViewStateListener implements ViewStateListener
{
    final NewsPageFragment fragment;

    NoOpViewStateListener(final NewsPageFragment fragment)
    {
        this.fragment = fragment;
    }

    public void showState()
    {
    }

    public void showContent()
    {
    }
}
