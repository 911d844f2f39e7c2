/*
 * Plain holder with public fields. Besides the sizes it carries a border image, the screen width
 * and a dimension style string; the ints start at 0 and the strings at null.
 */
package com.netease.navigation.module.info.detailpage.html;

/**
 * Display size of one article image, in dp: the box it is shown in, the image's own size, the
 * size it is drawn at and its offset inside the box.
 */
public class PixelTracker {
    public int boxWidth;
    public int boxHeight;
    public int sourceWidth;
    public int sourceHeight;
    public int displayWidth;
    public int displayHeight;
    public int offsetX;
    public int offsetY;
    public String borderImage;
    public int screenWidth;
    public String dimStyle;
}
