/*
 * Turns raw single-pointer touch events into drag and fling callbacks on the shared listener.
 * onTouchEvent keeps the last position in touchX/touchY, read through getX/getY so a subclass can
 * pick another pointer. Movement is reported only once its distance from the down point reaches
 * touchSlop, and from then on as deltas from the previous reported position. A VelocityTracker is
 * obtained on down and recycled on up or cancel; on up a fling fires if either velocity axis
 * reaches minFlingVelocity. isScaling here always returns false.
 */
package com.netease.navigation.base.view.piclist;

import android.content.Context;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

class BaseTouchHandler extends TouchHandler {

    // Distance a pointer must move before the gesture counts as a drag.
    final float touchSlop;

    // The speed above which a fling is triggered.
    final float minFlingVelocity;

    /**
     * Exists only between a down and the following up or cancel and is null otherwise, which is
     * why each use is guarded.
     */
    private VelocityTracker velocityTracker;

    /**
     * Latches true once the slop is crossed and is reset only on the next down, so later small
     * moves still count as drags.
     */
    private boolean isDragging;

    /**
     * Last position reported to the listener, or the down position before dragging starts;
     * package-private so MultiTouchHandler can move it when the tracked pointer changes.
     */
    float touchX;

    float touchY;

    public BaseTouchHandler(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * Hook for pointer selection; the multi-touch subclass reads its active pointer here instead
     * of the primary one.
     */
    float getX(MotionEvent event) {
        return event.getX();
    }

    float getY(MotionEvent event) {
        return event.getY();
    }

    @Override
    public boolean isScaling() {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);

                touchX = getX(event);
                touchY = getY(event);
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float x = getX(event);
                float y = getY(event);
                // Deltas are taken against the last reported point, so before dragging starts they
                // measure total travel from the down point.
                float dx = x - touchX;
                float dy = y - touchY;

                if (!isDragging) {
                    // Use Pythagoras to see if drag length is larger than
                    // touch slop
                    isDragging = FloatMath.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }

                if (isDragging) {
                    listener.onDrag(dx, dy);

                    // The anchor moves only while dragging, which keeps each onDrag delta
                    // incremental; e.g. down at (0,0), then moves to (10,0) and (15,0) with a slop
                    // of 8 give onDrag(10,0) and then onDrag(5,0).
                    touchX = x;
                    touchY = y;

                    if (velocityTracker != null)
                        velocityTracker.addMovement(event);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap that never crossed the slop produces no fling.
                if (isDragging && velocityTracker != null) {
                    touchX = getX(event);
                    touchY = getY(event);

                    // Compute velocity in pixels per second
                    velocityTracker.addMovement(event);
                    velocityTracker.computeCurrentVelocity(1000);

                    float vX = velocityTracker.getXVelocity();
                    float vY = velocityTracker.getYVelocity();

                    // If the velocity reaches the minimum fling velocity, perform a fling
                    if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                        // Only one axis has to reach the threshold, and both velocities are
                        // negated before being passed; e.g. a finger moving right at 1200 px/s
                        // gives velocityX -1200.
                        listener.onFling(touchX, touchY, -vX, -vY);
                    }
                }
                // Recycled whether or not a fling fired, so the tracker is released at the end of
                // each gesture.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
        }
        // Every event is reported as handled, including actions the switch ignores.
        return true;
    }
}
