/*
 * ImageView that sets its height from its measured width times a height/width ratio. The ratio
 * comes from setAspectRatio; failing that, from the fallback ratio when there is no drawable;
 * otherwise from the intrinsic ratio of the drawable or the background. In onDraw it crops the
 * drawable to fill the view at the drawable's own proportions. Scale type is fixed to FIT_XY, so
 * the normal draw path stretches the image only when the two ratios match.
 */
package com.netease.navigation.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FitImageView extends ImageView {
    /** When no drawable image is found, there is a fallback ratio if provided.
     *  It will apply if setAspectRatio is not called as well. */
    private float fallbackRatio;
    
    /** The aspect ratio to be applied as setAspectRatio is called.
     *  Otherwise, it has a zero value(which is not calculated from the underlying Drawable). */
    private float aspectRatio;
    
    /** Used to save and restore the original bounds of underlying drawable when
     * drawing */
    private Rect savedBounds = new Rect();

    public FitImageView(Context context) {
        super(context);
        setupScaleType();
    }

    public FitImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupScaleType();
    }

    public FitImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupScaleType();
    }

    private void setupScaleType() {
        // No matter what the design ensure X and Y will be scaled independently.
        // It doesn't matter either it changes the ratio or not.
        setScaleType(ScaleType.FIT_XY);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        // A positive aspect ratio overrides anything the drawable suggests; the default of zero
        // falls through to the checks below.
        if (aspectRatio > 0) {
            setHeightByRatio(aspectRatio);
            return;
        }
        
        Drawable image = getDrawable();
        if (image == null && fallbackRatio > 0) {
            setHeightByRatio(fallbackRatio);
        } else {
            Drawable bg = getBackground();
            if (image == null) {
                image = bg;
            }

            if (image != null) {
                // Height over width; e.g. a 200x100 drawable gives 0.5, so a 300-wide view becomes
                // 150 tall.
                float r = (float) image.getIntrinsicHeight()
                        / image.getIntrinsicWidth();
                setHeightByRatio(r);
            }
        }
    }

    private void setHeightByRatio(float ratio) {
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        // e.g. width 300 and ratio 0.75 give 225; the measured size is reset only when it differs.
        int newHeight = Math.round(w * ratio);
        if (h != newHeight) {
            setMeasuredDimension(w, newHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable image = getDrawable();
        if (image == null) {
            return;
        }
        float intrinsicRatio = 
            (float) image.getIntrinsicHeight() / image.getIntrinsicWidth();
        // The ratios must match exactly as floats to use the stock FIT_XY draw; any other value,
        // including the default 0, takes the cropping path.
        if (intrinsicRatio == aspectRatio) {
            super.onDraw(canvas);
        } else {
            // Saves the bounds the base class set, so the temporary crop bounds can be undone
            // afterwards.
            savedBounds.set(image.getBounds());
            // save and restore confine the translation below to this one draw.
            canvas.save();
            
            if (intrinsicRatio > aspectRatio) {
                // The original image is higher than the given ratio
                // Scale the bounds to get cropped image
                image.setBounds(0, 0, getMeasuredWidth(),
                        Math.round(intrinsicRatio * getMeasuredWidth()));
                // Shifts by half the overflow, rounded up; e.g. a bound height of 450 in a
                // 225-tall view gives (450-225+1)/2 = 113.
                int translateY = (image.getBounds().height() - getMeasuredHeight() + 1) / 2;
                canvas.translate(0, translateY);
                image.draw(canvas);
            } else {
                // The original image is lower than the given ratio
                // Scale the bounds to get cropped image
                image.setBounds(0, 0, 
                        Math.round(getMeasuredHeight() / intrinsicRatio), 
                        getMeasuredHeight());
                // The same rule along the width; a bound width of 400 in a 300-wide view gives
                // (400-300+1)/2 = 50.
                int translateX = (image.getBounds().width() - getMeasuredWidth() + 1) / 2;
                canvas.translate(translateX, 0);
                image.draw(canvas);
            }

            canvas.restore();
            // don't lose the original bounds which is calculated by system
            image.setBounds(savedBounds);
        }
    }
    
    /**
     * Set the desired aspect ratio. The value is <code>height/width</code>.
     * 
     * @param aspectRatio
     */
    public void setAspectRatio(float aspectRatio) {
        // Only a changed value starts a new layout pass, which runs onMeasure again with the new
        // ratio.
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            // request to change the height
            requestLayout();
        }
    }
}
