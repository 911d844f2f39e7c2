/*
 * Base of every page fragment: a subclass's render takes the whole page text and returns it with
 * its own markup spliced in or appended. It also carries an index that link-style blocks put into
 * their click handlers, plus small helpers that build div and img tags from a raw attribute
 * string.
 */
package com.netease.navigation.module.info.detailpage.html;

public abstract class HtmlBlock {
    private int id;

    public void setIndex(int id) {
        this.id = id;
    }

    public int getIndex() {
        return this.id;
    }

    protected String wrapDiv(String attrs, String content) {
        StringBuilder builder = new StringBuilder();
        builder.append("<div ").append(attrs).append(" >");
        builder.append(content);
        builder.append("</div>");
        return builder.toString();
    }

    protected String wrapImg(String attrs, String content) {
        StringBuilder builder = new StringBuilder();
        if (content == null) {
            // Null content gives a self-closing img; any other content, even an empty one, gets a
            // separate closing tag.
            builder.append("<img ").append(attrs).append(" />");
        } else {
            builder.append("<img ").append(attrs).append(" >");
            builder.append(content);
            builder.append("</img>");
        }
        return builder.toString();
    }

    public abstract String render(String pageContent);
}
