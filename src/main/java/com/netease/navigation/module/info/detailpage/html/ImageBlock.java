/*
 * Works out how a cached article image sits in a fixed box and emits the attribute strings for its
 * frame, the image and the loading indicator. The constructor checks whether a usable cached file
 * exists and marks the block pending with the handler when it does not. If no size is passed in,
 * it measures the cached file and fits it with computeImageSize. The build methods read the
 * resulting PixelTracker, and subclasses such as the intro block combine them in render. The
 * static helpers convert pixel dimensions to dp and scale or clip them into a box based on the
 * layout width.
 */
package com.netease.navigation.module.info.detailpage.html;

import android.content.Context;
import android.text.TextUtils;

import com.netease.navigation.module.info.InfoDataUtils;
import com.netease.navigation.module.info.detailpage.DetailCache;
import com.netease.navigation.module.info.detailpage.MediaLoadHandler;
import com.netease.util.cache.CacheUtils;
import com.netease.util.device.ScreenUtil;
import com.netease.util.image.BitmapCacheUtil;

public class ImageBlock extends BaseBlock {
    /**
     * Box size, display size and offsets read by all build methods; it is never null after the
     * constructor, since a missing value is computed.
     */
    protected PixelTracker imageSize;
    protected String caption;

    public ImageBlock(final Context context,
                      boolean picNews,
                      MediaLoadHandler listener,
                      final PixelTracker imageSize,
                      int maxWidth,
                      int index,
                      String imagePath,
                      String anchorText,
                      String caption) {
        super(context, picNews, listener, maxWidth, index, imagePath, anchorText);
        this.caption = caption;
        this.borderImage = isDayMode ? "detailpage_image_border_bg.jpg" : "night_detailpage_image_border_bg.jpg";
        // These are the block's own fields scaled from maxWidth, kept apart from the sizes inside
        // imageSize.
        this.displayWidth = scaleDimension(maxWidth);
        this.displayHeight = scaleByScreen(maxWidth);
        // A path that is not an image URL is blanked, so the empty check below picks the
        // placeholder.
        if (!DetailCache.isImageUrl(this.imagePath)) {
            this.imagePath = "";
        }
        // An uncached image marks this block index pending on the handler and falls back to the
        // placeholder for now.
        if (!BitmapCacheUtil.hasCachedFile(context, this.imagePath)) {
            listener.markPending(this.blockIndex);
            this.imagePath = "";
        }
        if (TextUtils.isEmpty(this.imagePath)) {
            this.displayStyle = "display:none;";
            this.imageSrc = "null_src.png";
        } else {
            this.displayStyle = "displaylock;";
            this.imageSrc = BitmapCacheUtil.getCachedPath(context, CacheUtils.hashUrl(this.imagePath));
            // A cached image needs no loading indicator, so buildPercentIndicator will emit it
            // hidden.
            this.percentHidden = true;
        }
        this.imageSize = imageSize;
        if (this.imageSize == null) {
            // The placeholder has no file to measure, so dim is null and computeImageSize falls
            // back to the bare box size.
            int[] dim = "null_src.png".equalsIgnoreCase(this.imageSrc) ? null :
                BitmapCacheUtil.readImageSize(this.imageSrc);
            this.imageSize = computeImageSize(context, dim);
        }
    }

    protected String buildLargePicStyle() {
        String borderImageStyle;
        // The frame's border image is sliced 4 from each edge and stretched, and it switches with
        // the theme.
        borderImageStyle = "-webkit-border-image: url(" + this.borderImage + ") 4 4 4 4 stretch stretch; ";

        // Clicking the frame calls the page script's zoomOut with this block index.
        String click = "zoomOut(" + this.blockIndex + "); ";
        StringBuilder attrs = new StringBuilder();
        attrs.append("style='position:relative; text-align:center; overflow: hidden; ")
            .append(borderImageStyle)
            .append("")
            .append(" width:").append(this.imageSize.boxWidth).append("px; height:").append(this.imageSize.boxHeight).append("px;'")
            .append("id='largepic").append(this.blockIndex).append("' ")
            .append("onclick='").append(click).append("'")
            .append(" class='bigimgmarginstyle'");
        return attrs.toString();
    }

    protected String buildImageContent() {
        StringBuilder attrs = new StringBuilder();
        // The image is absolutely positioned and shifted left by offsetX, and clip keeps a window
        // from offsetX to offsetX plus boxWidth, boxHeight plus 1 tall. Example: offsetX 50 and a
        // 300x168 box give left:-50px and clip:rect(auto 350px 169px 50px); with offsetX 0 the
        // left clip edge is auto.
        attrs.append("id='imgContent_").append(this.blockIndex).append("' ")
            .append("src='").append(this.imageSrc).append("' ")
            .append("style='position: absolute; ")
            .append("top: 0px; ")
            .append("left: -" + this.imageSize.offsetX + "px; ")
            .append("clip:rect(auto " + (this.imageSize.offsetX + this.imageSize.boxWidth) + "px "
                + (this.imageSize.boxHeight + 1) + "px "
                + (this.imageSize.offsetX == 0 ? "auto); " : (this.imageSize.offsetX + "px); ")))
            .append("width: " + this.imageSize.displayWidth + "px; ")
            .append("height: " + this.imageSize.displayHeight + "px; ")
            .append(this.dimStyle)
            .append("'");
        return attrs.toString();
    }

    protected String buildPercentIndicator() {
        // The indicator is 120x90 px and is placed relative to the box centre: for a 300x168 box,
        // top is 84 - 45 = 39 and left is 150 - 60 = 90.
        int top = Math.round(this.imageSize.boxHeight / 2f) - 45;
        int left = Math.round(this.imageSize.boxWidth / 2f) - 60;
        StringBuilder attrs = new StringBuilder();
        attrs.append("id='percent_").append(this.blockIndex + "'")
            .append(" src=").append("'img/loading0.png'")
            .append(" style='position: absolute; " + this.dimStyle + "width: 120px; height: 90px; " +
                "top: " + top + "px; " +
                "left: " + left + "px; ")
            .append(this.percentHidden ? "visibility: hidden;" : "")
            .append("'");
        return attrs.toString();
    }

    @Override
    public String render(String pageContent) {
        return null;
    }

    public static int scaleDimension(int baseWidth) {
        if (baseWidth == 0) return 0;
        float ratio = 0.9375f;
        // The cast truncates, so 320 gives 300 and 321 also gives 300.
        return (int) (baseWidth * ratio);
    }

    public static int scaleByScreen(int baseWidth) {
        if (baseWidth == 0) return 0;
        // The height is the scaled width times the layout ratio from InfoDataUtils; a base of 0
        // returns 0 before any scaling.
        return (int) (scaleDimension(baseWidth)*InfoDataUtils.getLayoutRatio());
    }

    public static PixelTracker computeImageSize(Context context, int[] dim) {
        final int maxWidth = ScreenUtil.getLayoutWidthDp(context);
        final int boxWidth = scaleDimension(maxWidth);
        final int boxHeight = scaleByScreen(maxWidth);
        PixelTracker size = new PixelTracker();
        size.boxWidth = boxWidth;
        size.boxHeight = boxHeight;
        // Without two valid dimensions, or when the box width is 0, the image simply takes the
        // full box size.
        if (dim != null && dim.length == 2 && boxWidth != 0) {
            float density = context.getResources().getDisplayMetrics().density;
            // Pixel sizes are divided by screen density so they can be compared in dp with the
            // box; 900x600 px at density 3 becomes 300x200.
            int nW = (int) (dim[0] / density);
            int nH = (int) (dim[1] / density);
            float widthRatio = (float) nW/boxWidth;
            float heightRatio = (float) nH/boxHeight;
            size.sourceWidth = nW;
            size.sourceHeight = nH;
            try {
                if (widthRatio == 1 && heightRatio == 1) {
                    size.displayWidth = boxWidth;
                    size.displayHeight = boxHeight;
                    size.offsetX = 0;
                    size.offsetY = 0;
                } else if (widthRatio == heightRatio) {
                    size.displayWidth = boxWidth;
                    size.displayHeight = boxHeight;
                    size.offsetX = 0;
                    size.offsetY = 0;
                } else if (widthRatio > heightRatio) {
                    size.displayHeight = boxHeight;
                    size.displayWidth = Math.round(boxHeight * ((float) nW / nH));
                    size.offsetX = Math.round((size.displayWidth - (boxWidth)) / 2f);
                    size.offsetY = 0;
                } else {
                    size.displayWidth = boxWidth;
                    size.displayHeight = Math.round(boxWidth * ((float) nH / nW));
                    size.offsetX = 0;
                    size.offsetY = 0;
                }
            } catch (Exception e) {
                // Exceptions are printed and the partly filled size is still returned.
                e.printStackTrace();
            }
        } else {
            size.displayWidth = boxWidth;
            size.displayHeight = boxHeight;
        }
        return size;
    }

    public static PixelTracker computeImageSizeFromUrl(Context context, String url) {
        // Dimensions parsed from the URL itself, rather than from a cached file, feed the limited
        // sizing below, so the result may be null.
        return computeImageSizeWithLimits(context, BitmapCacheUtil.parseSize(url));
    }

    // Wide images are kept at least lH high and centered; tall images are cut to uH.
    public static PixelTracker computeImageSizeWithLimits(Context context, int[] dim) {
        // This width is already scaled, unlike the raw layout width computeImageSize starts from.
        // The method returns null when the dimensions are missing or malformed or the scaled width
        // is 0, so callers must check.
        final int maxWidth = scaleDimension(ScreenUtil.getLayoutWidthDp(context));
        if (dim == null || dim.length != 2 || maxWidth == 0) return null;
        float density = context.getResources().getDisplayMetrics().density;
        int nW = (int) (dim[0] / density);
        int nH = (int) (dim[1] / density);
        boolean isTablet = ScreenUtil.isTablet(context);
        PixelTracker size = new PixelTracker();
        try {
            if (isTablet) {
                // Tablets use bounds 126 and 601, phones 62 and 400; the logic below is the same
                // in both branches.
                int lH = 126;
                int uH = 601;
                float topRatio = (float) lH/maxWidth;
                float botRatio = (float) uH/maxWidth;
                // Aspect is height over width; comparing it with lH/maxWidth and uH/maxWidth picks
                // wide, tall or in-between handling.
                float curRatio = (float) nH / nW;
                size.sourceWidth = nW;
                size.sourceHeight = nH;
                if (curRatio < topRatio) {
                    int tH = nH;
                    int tW = nW;
                    // Wide case: a too-short image is scaled up to lH and a too-tall one down to
                    // uH, keeping its aspect ratio. The box is maxWidth wide and tH high, and the
                    // extra width is centred by offsetX.
                    if (tH < lH) {
                        tW = Math.round(lH * ((float) tW / tH));
                        tH = lH;
                    } else if (tH > uH) {
                        tW = Math.round(uH * ((float) tW / tH));
                        tH = uH;
                    }
                    size.boxWidth = maxWidth;
                    size.boxHeight = tH;
                    size.offsetX = Math.round((tW - maxWidth) / 2F);
                    size.offsetY = 0;
                    size.displayWidth = tW;
                    size.displayHeight = tH;
                    return size;
                }else if (curRatio > botRatio) {
                    int tW = nW;
                    int tH = nH;
                    // Tall case: the width is fitted to maxWidth and the box is capped at uH high,
                    // with offsetY holding how far the image runs past the box. Example with
                    // maxWidth 600 and an image of 300x1200 dp: the ratio 4 exceeds 1.0017, tH
                    // becomes 2400, the box is 600x601 and offsetY is 1799.
                    tH = Math.round(maxWidth * ((float) tH / tW));
                    tW = maxWidth;
                    size.boxWidth = tW;
                    size.boxHeight = uH;
                    size.displayWidth = tW;
                    size.displayHeight = tH;
                    size.offsetX = 0;
                    size.offsetY = tH - size.boxHeight;
                    return size;
                } else {
                    int tH = nH;
                    int tW = nW;
                    // In-between case: the image is scaled to maxWidth with its own aspect ratio,
                    // so box and display sizes are equal and nothing is cut.
                    tH = Math.round(maxWidth * ((float) tH / tW));
                    tW = maxWidth;
                    size.boxWidth = tW;
                    size.boxHeight = tH;
                    size.displayWidth = tW;
                    size.displayHeight = tH;
                    size.offsetX = 0;
                    size.offsetY = 0;
                    return size;
                }
            } else {
                int lH = 62;
                int uH = 400;
                float topRatio = (float) lH/maxWidth;
                float botRatio = (float) uH/maxWidth;
                // Example with maxWidth 300: topRatio is about 0.207 and botRatio about 1.333.
                float curRatio = (float) nH / nW;
                size.sourceWidth = nW;
                size.sourceHeight = nH;
                if (curRatio < topRatio) {
                    int tH = nH;
                    int tW = nW;
                    // Example: an image of 600x60 dp has ratio 0.1, so it is wide; 60 is below 62,
                    // so tH becomes 62 and tW 620, giving offsetX (620 - 300) / 2 = 160.
                    if (tH < lH) {
                        tW = Math.round(lH * ((float) tW / tH));
                        tH = lH;
                    } else if (tH > uH) {
                        tW = Math.round(uH * ((float) tW / tH));
                        tH = uH;
                    }
                    size.boxWidth = maxWidth;
                    size.boxHeight = tH;
                    size.offsetX = Math.round((tW - maxWidth) / 2F);
                    size.offsetY = 0;
                    size.displayWidth = tW;
                    size.displayHeight = tH;
                    return size;
                } else if (curRatio > botRatio) {
                    int tW = nW;
                    int tH = nH;
                    // Example: an image of 200x500 dp has ratio 2.5, above 1.333; tH becomes 750,
                    // the box is 300x400 and offsetY is 350.
                    tH = Math.round(maxWidth * ((float) tH / tW));
                    tW = maxWidth;
                    size.boxWidth = tW;
                    size.boxHeight = uH;
                    size.displayWidth = tW;
                    size.displayHeight = tH;
                    size.offsetX = 0;
                    size.offsetY = tH - size.boxHeight;
                    return size;
                } else {
                    int tH = nH;
                    int tW = nW;
                    tH = Math.round(maxWidth * ((float) tH / tW));
                    tW = maxWidth;
                    size.boxWidth = tW;
                    size.boxHeight = tH;
                    size.displayWidth = tW;
                    size.displayHeight = tH;
                    size.offsetX = 0;
                    size.offsetY = 0;
                    return size;
                }
            }
        } catch (Exception e) {
            // Exceptions are printed and null is returned, as for invalid input.
            e.printStackTrace();
        }
        return null;
    }
}
