/*
 * Plain holder of display fields. setInfo overwrites all nine at once, so a caller refilling it
 * must pass every value, including ones that do not change.
 */
package com.netease.navigation.module.detail;

/**
 * The app info shown in the side panel (DetailPopupWindow); filled by AppDetailFragment from the
 * soft info.
 */
public class DetailInfo {
    public String title;
    /**
     * Rating is the only numeric field; the grade count and size stay as text, as given.
     */
    public float rating;
    public String gradeCount;
    public String size;
    public String version;
    public String author;
    public String sfw;
    public String abstractText;
    public String description;

    public void setInfo(String title, float rating, String gradeCount, String size, String version,
            String author, String sfw, String abstractText, String description) {
        this.title = title;
        this.rating = rating;
        this.gradeCount = gradeCount;
        this.size = size;
        this.version = version;
        this.author = author;
        this.sfw = sfw;
        this.abstractText = abstractText;
        this.description = description;
    }
}
