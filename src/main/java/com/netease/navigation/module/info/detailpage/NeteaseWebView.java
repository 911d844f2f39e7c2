/*
 * Wraps a WebView with a full-size child view whose background follows setBackgroundColor, and
 * setOverlayVisible either shows it or runs hideTask at once or after 500 ms. Each call to
 * setOverlayVisible, and detaching from the window, first removes any pending hideTask, so only
 * the latest request takes effect.
 */
package com.netease.navigation.module.info.detailpage;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import com.netease.util.device.ScreenUtil;
import com.netease.util.theme.ThemeManager;

/**
 * 继承自WebView的自定义的类，添加了一个View类型的覆盖层，其背景色随setBackgroundColor一起设置。
 *
 * 该覆盖层通过setOverlayVisible(boolean show)显示隐藏：true时立即显示；false时隐藏，
 * 在夜间模式、系统版本低于17且硬件加速开启时延时500毫秒隐藏。
 * 延时隐藏的Runnable在onDetachedFromWindow中被取消。
 */
public class NeteaseWebView extends WebView {

    /**
     * Built when field initializers run after the WebView constructor; one instance is posted and
     * removed by identity.
     */
    private Runnable hideTask = new HideProgressTask(this);

    View overlayView;

    public NeteaseWebView(Context context) {
        super(context);
        setupOverlay();
    }

    public NeteaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupOverlay();
    }

    private void setupOverlay() {
        Context context = getContext();
        overlayView = new View(context);
        addView(overlayView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        // overlayView is still null for any call made from the superclass constructor, before
        // setupOverlay runs.
        if (overlayView != null) {
            overlayView.setBackgroundColor(color);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ScreenUtil.isHoneycombOrLater()) {
            invalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setOverlayVisible(boolean show) {
        // Cancelling first stops an earlier delayed hide from hiding an overlay that was just
        // shown again.
        removeCallbacks(hideTask);
        if (show) {
            overlayView.setVisibility(View.VISIBLE);
        } else {
            // 夜间模式下，旧系统开启硬件加速时延时隐藏；延时任务在onDetachedFromWindow中取消
            if (ThemeManager.getInstance(getContext()).isNightMode(getContext())
                    && Build.VERSION.SDK_INT < 17 && isHardwareLayerActive()) {
                postDelayed(hideTask, 500);
            } else {
                hideTask.run();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(hideTask);
    }

    /**
     * 获得当前硬件加速是否是开启状态
     */
    private boolean isHardwareLayerActive() {
        if (ScreenUtil.isHoneycombOrLater()) {
            // isHardwareAccelerated exists only from Honeycomb on, so older versions report false.
            return isHardwareAccelerated();
        } else {
            return false;
        }
    }
}
