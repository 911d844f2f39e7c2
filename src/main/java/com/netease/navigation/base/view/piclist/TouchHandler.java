/*
 * Base for the touch handlers and the factory that picks one by platform level: below API 5
 * single-pointer dragging, below 8 multi-pointer dragging, otherwise dragging plus pinch scaling.
 * create assigns the listener that the chosen handler reports gestures to.
 */
package com.netease.navigation.base.view.piclist;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;

public abstract class TouchHandler {

    GestureListener listener;

    public abstract boolean onTouchEvent(MotionEvent event);

    public abstract boolean isScaling();

    public static TouchHandler create(Context context, GestureListener listener) {
        TouchHandler handler;
        if (Build.VERSION.SDK_INT < 5) {
            handler = new BaseTouchHandler(context);
        } else if (Build.VERSION.SDK_INT < 8) {
            handler = new MultiTouchHandler(context);
        } else {
            handler = new ScaleTouchHandler(context);
        }
        handler.listener = listener;
        return handler;
    }

}
