/*
 * Callbacks a TouchHandler sends to the view it drives for drag, scale and fling gestures.
 */
package com.netease.navigation.base.view.piclist;

public interface GestureListener {

    void onDrag(float dx, float dy);

    void onScale(float scaleFactor, float focusX, float focusY);

    void onFling(float startX, float startY, float velocityX, float velocityY);

}
