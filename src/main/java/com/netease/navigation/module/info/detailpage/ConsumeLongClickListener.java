package com.netease.navigation.module.info.detailpage;

import android.view.View;

/**
 * OnLongClickListener接口类的自定义实现类，
 * 消耗长按事件
 *
 */
class ConsumeLongClickListener implements View.OnLongClickListener
{
    /**
     * onLongClick returns true, so the long press is consumed and no default long-press action
     * follows. The fragment field is not read.
     */
    final NewsPageFragment fragment;

    ConsumeLongClickListener(final NewsPageFragment fragment)
    {
        this.fragment = fragment;
    }

    /**
     * 长按后系统自动触发调用的方法
     * @param v 被长按的View，即触发该事件的View
     * @return 是否消耗了该long click
     */
    public boolean onLongClick(View v)
    {
        // 返回值true：表示消耗了该long click，即后面不再执行长按的操作
        return true;
    }
}
