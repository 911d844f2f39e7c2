/*
 * Replaces target text in the page with an underlined link whose click calls the page script's
 * toLink with a number: the block's index, plus offset when hasOffset is set.
 */
package com.netease.navigation.module.info.detailpage.html;

public class LinkBlock extends HtmlBlock {
    private String linkText;
    private String targetText;
    private boolean hasOffset;
    private int offset;

    public LinkBlock(String linkText, String targetText, boolean hasOffset, int offset) {
        this.linkText = linkText;
        this.hasOffset = hasOffset;
        this.targetText = targetText;
        this.offset = offset;
    }

    @Override
    public String render(String pageContent) {
        StringBuilder builder = new StringBuilder();
        builder.append(buildLinkOpen(null)).append(linkText).append(buildLinkClose(null));
        int idx = pageContent.indexOf(targetText);
        // String.replace changes every occurrence of targetText; a page without it comes back
        // unchanged.
        return idx == -1 ? pageContent : pageContent.replace(pageContent.substring(idx, targetText.length() + idx), builder).toString();
    }

    protected String buildLinkOpen(String linkText) {
        StringBuilder builder = new StringBuilder();
        // Example: index 3 with offset 10 and hasOffset set gives toLink(13); without hasOffset it
        // gives toLink(3).
        builder.append("<a class='linkstyle' onclick='toLink(").append(hasOffset ? offset + getIndex() : getIndex()).append(");'><u>");
        return builder.toString();
    }

    protected String buildLinkClose(String linkText) {
        return new StringBuilder().append("</u></a>").toString();
    }
}
