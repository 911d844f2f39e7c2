/*
 * Holds the state shared by image-style blocks: where the image comes from, which anchor text to
 * replace, the block index, and theme and device flags. The constructor fills only these common
 * fields and derives the night-mode dimming styles. Subclasses set borderImage, the display sizes,
 * displayStyle and imageSrc themselves.
 */
package com.netease.navigation.module.info.detailpage.html;

import android.content.Context;

import com.netease.navigation.module.info.detailpage.MediaLoadHandler;
import com.netease.util.device.ScreenUtil;
import com.netease.util.theme.ThemeManager;

public abstract class BaseBlock extends HtmlBlock {
    protected MediaLoadHandler listener;
    protected String imagePath;
    protected String originalSrc;
    protected String imageSrc;
    protected boolean isEnabled;
    protected Context context;
    protected int blockIndex;
    protected int screenWidth;

    protected String dimStyle;
    protected String dimStyleAlt;
    protected boolean isTablet = false;
    protected boolean isDayMode = true;
    protected String displayStyle;

    protected String anchorText;
    protected String borderImage;
    protected int displayWidth;
    protected int displayHeight;
    protected boolean percentHidden = false;

    public BaseBlock(Context context,
                     boolean picNews,
                     MediaLoadHandler listener,
                     int maxWidth,
                     int index,
                     String imagePath,
                     String anchorText) {
        this.context = context;
        screenWidth = maxWidth;
        blockIndex = index;
        // originalSrc keeps the path as given, because subclasses may blank imagePath later when
        // the image is not usable.
        originalSrc = imagePath;
        this.imagePath = imagePath;
        this.anchorText = anchorText;
        this.isEnabled = picNews;
        this.listener = listener;
        this.isTablet = ScreenUtil.isTablet(context);
        isDayMode = !ThemeManager.getInstance(context).isNightMode(context);
        // In day mode both dim styles are empty strings, so they can be appended into inline
        // styles unconditionally; night mode uses opacity 0.5 or 0.6.
        dimStyle = isDayMode ? "" : "opacity:0.5;";
        dimStyleAlt = isDayMode ? "" : "opacity:0.6;";
    }
}
