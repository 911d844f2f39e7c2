/*
 * Adds pinch detection on top of multi-touch dragging: each event goes first to a
 * ScaleGestureDetector, then through the pointer and drag logic of the superclasses, and isScaling
 * reports whether the detector has a pinch in progress.
 */
package com.netease.navigation.base.view.piclist;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

@TargetApi(8)
class ScaleTouchHandler extends MultiTouchHandler {

    private final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleListener(this);

    private final ScaleGestureDetector scaleDetector;

    public ScaleTouchHandler(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
    }

    @Override
    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);

        return super.onTouchEvent(event);
    }

}
