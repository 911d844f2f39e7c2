/*
 * Produces new bitmaps from existing ones: scaling, rounding corners, rendering drawables, pulling
 * the bitmap out of image views, tiling several into a grid and greying. Allocation mostly goes
 * through createBitmapSafe and createBitmapSafeRegion, which catch OutOfMemoryError and return
 * null, so scaleBitmap and decodeResource can hand null back to callers. mergeBitmaps and
 * toGrayscale call Bitmap.createBitmap directly and do not catch that error.
 */
package com.netease.navigation.http;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

/**
 * 用于图片处理，例如圆角等
 */
public class BitmapUtil {
    /**
     * 图片按指定大小缩放
     * @param origin 原图
     * @param newWidth 新图的宽
     * @param newHeight 新图的高
     * @return new Bitmap
     */
    public static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        if (origin == null) {
            return null;
        }
        int height = origin.getHeight();
        int width = origin.getWidth();
        // Each scale factor is target size over source size; e.g. scaling 100x50 to 40x40 gives
        // 0.4 and 0.8, so the aspect ratio is not kept.
        float scaleWidth = ((float)newWidth) / width;
        float scaleHeight = ((float)newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);// 长和宽放大缩小的比例
        // The whole source rectangle is transformed, and filter true smooths the scaled pixels.
        return createBitmapSafe(origin, 0, 0, width, height, matrix, true);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Keeps an alpha channel only when the drawable may be translucent; opaque drawables use
        // the smaller 16-bit RGB_565 format.
        Bitmap bitmap = createBitmapSafeRegion(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Bounds equal the intrinsic size, so the drawable exactly fills the new bitmap.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 给Bitmap加个圆角
     * @param bitmap 原Bitmap
     * @param pixels 圆角大小
     * @return Bitmap Rounded
     */
    public static Bitmap roundBitmap(Bitmap bitmap, float pixels) {
        Bitmap output = null;
        if (bitmap == null) {
            return output;
        }
        output = createBitmapSafeRegion(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Opaque mask color: with SRC_IN below, the bitmap's own colors replace it, and only its
        // full alpha shapes the result.
        final int color = 0xffe5e5e5;
        Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the output to fully transparent, so the corners outside the mask stay
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, pixels, pixels, paint);

        // SRC_IN keeps the source pixels only where the rounded mask already has alpha, which cuts
        // off the corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * 加载图片,处理OutOfMemoryError
     */
    public static Bitmap decodeResource(Resources res, int resId) {
        Bitmap bitmap = null;
        try {
            // Also returns null when the resource cannot be decoded, without any error being
            // raised.
            bitmap = BitmapFactory.decodeResource(res, resId);
        } catch (OutOfMemoryError e) {
            Logger.warnWithThrowable("OutOfMemoryError while decodeResource", e);
        }
        return bitmap;
    }

    public static Bitmap createBitmapSafeRegion(int width, int height, Config config) {
        Bitmap bitmap = null;
        try {
            // Returns null instead of throwing when memory runs out; the warning appears only when
            // Logger is enabled.
            bitmap = Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            Logger.warnWithThrowable("OutOfMemoryError while createBitmap", e);
        }
        return bitmap;
    }

    public static Bitmap createBitmapSafe(Bitmap source, int x, int y, int width, int height,
            Matrix m, boolean filter) {
        Bitmap bitmap = null;
        try {
            // The rectangle given by x, y, width and height selects the source region before m is
            // applied.
            bitmap = Bitmap.createBitmap(source, x, y, width, height, m, filter);
        } catch (OutOfMemoryError e) {
            Logger.warnWithThrowable("OutOfMemoryError while createBitmap", e);
        }
        return bitmap;
    }

    public static Bitmap getImageViewBitmap(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        return getDrawableBitmap(drawable);
    }

    public static Bitmap getDrawableBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        // For a transition, layer 1, the second layer, is taken and assumed to be a
        // BitmapDrawable; any other type there fails the cast.
        if (drawable instanceof TransitionDrawable) {
            TransitionDrawable td = ((TransitionDrawable)drawable);
            BitmapDrawable bd = (BitmapDrawable)td.getDrawable(1);
            bitmap = bd.getBitmap();
        } else if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable)drawable).getBitmap();
        } else if (drawable instanceof NinePatchDrawable) {
            bitmap = drawableToBitmap(drawable);
        }

        return bitmap;
    }

    /**
     *
     * @param w 总宽度
     * @param h 总高度
     * @param column 列数
     * @param spacing 图片间距
     * @param bitmaps 图片数组
     * @return 合成后的图
     */
    public static Bitmap mergeBitmaps(int w, int h, int column, int spacing, Bitmap... bitmaps) {
        Bitmap mMergeBitmap =
                Bitmap.createBitmap(w, h, Config.ARGB_4444);
        Canvas canvas = new Canvas(mMergeBitmap);
        int count = bitmaps.length;
        // Cells share the spacing evenly; e.g. w=h=100, column 2, spacing 4 and four bitmaps give
        // width (100-12)/2 = 44 and height (100-3*4)/2 = 44.
        int width = (w - (column + 1) * spacing) / column;
        int height = (h - (count / column + 1) * spacing) / column;
        for (int i = 0; i < count; ++i) {
            Bitmap bitmap = bitmaps[i];
            // 设置为width * height
            bitmap = scaleBitmap(bitmap, width, height);
            // Placement is row-major: in the example above, i=3 gives row 1 and column 1, drawn at
            // x = 44 + 2*4 = 52 and y = 52.
            int r = i / column;
            int c = i % column;
            canvas.drawBitmap(bitmap, c * width + (c + 1) * spacing, r * height + (r + 1) * spacing,
                    null);
        }
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return mMergeBitmap;
    }

    public static Bitmap toGrayscale(Bitmap src) {
        int h = src.getHeight();
        Bitmap dst =
                Bitmap.createBitmap(src.getWidth(), h, Config.RGB_565);
        Canvas canvas = new Canvas(dst);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 collapses each pixel's color to a grey level.
        cm.setSaturation(0);
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(src, 0, 0, paint);
        return dst;
    }
}
