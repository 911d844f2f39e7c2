/*
 * Keeps its own Matrix as the only transform of the picture. fitImage resets it, while the drag
 * and pinch callbacks from TouchHandler and the fling steps in computeScroll edit it and then call
 * keepInBounds, which clamps it and pushes it to the view. Zoom limits are relative to fitScale,
 * so every fit recomputes them. onTouchEvent watches raw events for the tap and the start of a
 * pinch, then hands every event to TouchHandler.
 */
package com.netease.navigation.base.view.piclist;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * One page of PicListViewPager: the picture fitted to the view, zoomed by pinch up to MAX_ZOOM
 * times, panned by drag and fling. A tap without movement performs a click.
 */
class PicView extends ImageView implements GestureListener {
    /**
     * Zoom is clamped to between fitScale and this multiple of it, so a fitScale of 0.5 allows at
     * most 1.5.
     */
    private static final float MAX_ZOOM = 3f;

    private final TouchHandler touchHandler;
    private final Scroller2 scroller;
    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    /**
     * Shared result of getImageRect. Each call overwrites it, so a caller must read what it needs
     * before calling again.
     */
    private final RectF rect = new RectF();
    private final float touchSlop;
    // Scale of the fitted picture, the smallest allowed.
    private float fitScale = 1f;

    private float downX;
    private float downY;
    private boolean tapping;

    PicView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        touchHandler = TouchHandler.create(context, this);
        scroller = Scroller2.create(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Shows the whole picture centred, as large as the view allows.
     */
    private void fitImage() {
        // Skips until the picture has a size and the view is laid out, and onSizeChanged calls
        // again once the width is known. Example: an 800 by 600 picture in a 400 by 800 view
        // scales by min(0.5, 1.33) = 0.5 to 400 by 300 and sits 250 px from the top.
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || getWidth() == 0) {
            return;
        }
        matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        // Only scale X is read, because CENTER fitting and the uniform postScale keep both axes
        // equal.
        fitScale = getScale();
        setImageMatrix(matrix);
    }

    private float getScale() {
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * The picture's rectangle in view coordinates; empty when there is none.
     */
    private RectF getImageRect() {
        Drawable d = getDrawable();
        if (d == null) {
            rect.setEmpty();
        } else {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(rect);
        }
        return rect;
    }

    /**
     * Centres the picture on an axis where it is smaller than the view, and otherwise keeps its
     * edges from leaving the view's edges.
     */
    private void keepInBounds() {
        RectF r = getImageRect();
        float dx = 0;
        float dy = 0;
        if (r.width() <= getWidth()) {
            // Example: a 300 px wide picture at left 20 in a 400 px view moves by (400 - 300) / 2
            // - 20 = 30, and a 600 px one at left 50 moves by -50 to close the gap.
            dx = (getWidth() - r.width()) / 2 - r.left;
        } else if (r.left > 0) {
            dx = -r.left;
        } else if (r.right < getWidth()) {
            dx = getWidth() - r.right;
        }
        if (r.height() <= getHeight()) {
            dy = (getHeight() - r.height()) / 2 - r.top;
        } else if (r.top > 0) {
            dy = -r.top;
        } else if (r.bottom < getHeight()) {
            dy = getHeight() - r.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    public void onDrag(float dx, float dy) {
        // While two fingers scale, the focus point already moves the picture.
        if (touchHandler.isScaling()) {
            return;
        }
        matrix.postTranslate(dx, dy);
        keepInBounds();
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // Example: fitScale 0.5, current scale 1.4 and factor 1.2 give 1.68, which is clamped to
        // 1.5, so the matrix scales by 1.5 / 1.4 about the focus point.
        float target = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, scale * scaleFactor));
        matrix.postScale(target / scale, target / scale, focusX, focusY);
        keepInBounds();
    }

    /**
     * The scroller runs in scroll coordinates: the picture's left and top edges negated. The
     * handler already passes the velocity negated, as those coordinates need.
     */
    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        RectF r = getImageRect();
        // The scroll range is the overflow. A 1200 px wide picture at left -300 in a 400 px view
        // starts at x 300 within 0 to 800, and an axis that fits gets range 0.
        int maxX = Math.max(0, Math.round(r.width() - getWidth()));
        int maxY = Math.max(0, Math.round(r.height() - getHeight()));
        scroller.fling(Math.round(-r.left), Math.round(-r.top), (int) velocityX, (int) velocityY,
                0, maxX, 0, maxY, 0, 0);
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.updateScroll()) {
            RectF r = getImageRect();
            // Moves the picture so its left edge becomes -currX: with left -300 and currX 350 the
            // shift is -350 + 300 = -50. keepInBounds then pushes the matrix to the view, and the
            // redraw brings the next computeScroll.
            matrix.postTranslate(-scroller.currX() - r.left, -scroller.currY() - r.top);
            keepInBounds();
        }
    }

    /**
     * Lets the pager turn the page only once the zoomed picture shows its edge on that side.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF r = getImageRect();
        if (direction > 0) {
            // The 1 px margin absorbs rounding, so a picture resting at its edge lets the pager
            // take the swipe.
            return r.right > getWidth() + 1;
        } else {
            return r.left < -1;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops a running fling, so the finger holds the picture where it is.
                scroller.forceFinish(true);
                downX = event.getX();
                downY = event.getY();
                tapping = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A pinch belongs to the picture; the pager must not take it as a page swipe.
                tapping = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Once either axis moves past the touch slop, the touch no longer counts as a tap.
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    tapping = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (tapping) {
                    // performClick reaches the click listener, which PicPagerAdapter sets to the
                    // pager, so a tap closes the gallery.
                    performClick();
                }
                break;
        }
        // Every event, tap or not, still goes to TouchHandler, and its result is what this method
        // returns.
        return touchHandler.onTouchEvent(event);
    }
}
