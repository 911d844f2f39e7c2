/*
 * Extends the single-pointer handler so that drags follow one tracked pointer when several fingers
 * touch. Before delegating each event to BaseTouchHandler, onTouchEvent updates activePointerId
 * and resolves it to activePointerIndex, which the overridden getX/getY then read. When the
 * tracked finger lifts while others stay down, another pointer takes over and touchX/touchY jump
 * to it, so the next drag delta starts from the new finger rather than leaping.
 */
package com.netease.navigation.base.view.piclist;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;

@TargetApi(5)
class MultiTouchHandler extends BaseTouchHandler {

    /**
     * -1 means no pointer is tracked, set between an up or cancel and the next down.
     */
    private int activePointerId = -1;

    private int activePointerIndex = 0;

    public MultiTouchHandler(Context context) {
        super(context);
    }

    @Override
    float getX(MotionEvent event) {
        try {
            // Falls back to the primary pointer if reading the stored index throws.
            return event.getX(activePointerIndex);
        } catch (Exception e) {
            return event.getX();
        }
    }

    @Override
    float getY(MotionEvent event) {
        try {
            return event.getY(activePointerIndex);
        } catch (Exception e) {
            return event.getY();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = -1;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Extract the index of the pointer that left the touch sensor
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(newPointerIndex);
                    touchX = event.getX(newPointerIndex);
                    touchY = event.getY(newPointerIndex);
                }
                break;
        }
        // Recomputed for every event because pointer indices can shift as fingers go down and up;
        // with no tracked pointer it resolves id 0.
        activePointerIndex = event.findPointerIndex(activePointerId != -1 ? activePointerId : 0);

        return super.onTouchEvent(event);
    }

}
