/*
 * Appends one related-news entry to the end of the page: a div whose id carries the news id and
 * whose click calls toRelative with the block index, plus offset when hasOffset is set. render
 * passes the page through buildOpenTag, adds the content, then closes the div with buildCloseTag.
 */
package com.netease.navigation.module.info.detailpage.html;

public class RelativeNewsBlock extends HtmlBlock {
    private String content;
    private String newsId;
    private boolean isHighlighted;
    private boolean hasOffset;
    private int offset;

    public RelativeNewsBlock(String content, String newsId, boolean isHighlighted, boolean hasOffset, int offset) {
        this.content = content;
        this.newsId = newsId;
        this.isHighlighted = isHighlighted;
        this.hasOffset = hasOffset;
        this.offset = offset;
    }

    @Override
    public String render(String pageContent) {
        String open = buildOpenTag(pageContent);
        return buildCloseTag(new StringBuilder(open).append(content).toString());
    }

    protected String buildOpenTag(String pageContent) {
        StringBuilder builder = new StringBuilder(pageContent);
        // Example: index 2 with offset 5 and hasOffset set gives toRelative(7); all such entries
        // share the name relative_name so script can find them together.
        builder.append("<div name='relative_name' id='relative_").append(newsId).append("' onclick='toRelative(")
               .append(hasOffset ? offset + getIndex() : getIndex()).append(")' ")
               .append("")
               .append("class='relativenewsstyle'")
               .append(">");
        return builder.toString();
    }

    protected String buildCloseTag(String pageContent) {
        return new StringBuilder(pageContent).append("</div>").toString();
    }
}
