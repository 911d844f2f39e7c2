/*
 * Two calls that each detail-page view state implements to switch visibility.
 */
package com.netease.navigation.module.info.detailpage;

/**
 * 视图显示状态切换类
 *
 */
interface ViewStateListener
{
    public void showState(); // 显示视图状态

    public void showContent(); // 显示页面真实内容
}
