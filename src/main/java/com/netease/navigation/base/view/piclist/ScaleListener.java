/*
 * Adapts ScaleGestureDetector callbacks to the GestureListener held by a ScaleTouchHandler,
 * forwarding the scale factor and focus point unchanged.
 */
package com.netease.navigation.base.view.piclist;

import android.view.ScaleGestureDetector;

/**
 * Passes each scale step of the detector to the handler's GestureListener.
 */
class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
    final ScaleTouchHandler handler;

    ScaleListener(ScaleTouchHandler handler) {
        this.handler = handler;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // The listener is read here, not in the constructor, because TouchHandler.create sets it
        // after the handler is built.
        handler.listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
        // Returning true makes the detector measure the next factor from this event. Each factor
        // is therefore relative to the previous step, which is what PicView multiplies into its
        // current scale.
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
