/*
 * Appends a clear-both column heading with the related-news label to the end of the page; unlike
 * the placeholder-replacing blocks, it always appends, so where it lands depends only on render
 * order.
 */
package com.netease.navigation.module.info.detailpage.html;

public class RelatedNewsTitle extends HtmlBlock {

    @Override
    public String render(String pageContent) {
        StringBuilder builder = new StringBuilder(pageContent);
        builder.append("&nbsp;&nbsp;<div class='columnstyle' style='clear:both;'>")
               .append("相关新闻")
               .append("</div>");
        return builder.toString();
    }
}
