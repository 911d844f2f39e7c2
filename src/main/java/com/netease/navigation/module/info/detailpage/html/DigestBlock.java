/*
 * Rewrites article markup by wrapping the first paragraph, and each pair of comment markers, in
 * styled divs. render delegates to wrapMarkedSections. That method first wraps the first
 * paragraph, then counts each marker kind in the builder. It wraps sections only for kinds that
 * appear an even, nonzero number of times, handling title, preface, subtitle and end in that order
 * on one shared builder.
 */
package com.netease.navigation.module.info.detailpage.html;

import com.netease.util.text.RegexTextUtil;

public class DigestBlock extends HtmlBlock {

    @Override
    public String render(String pageContent) {
        return wrapMarkedSections(pageContent);
    }

    private String wrapMarkedSections(String pageContent) {
        StringBuilder builder = wrapFirstParagraph(pageContent);
        // Counts are taken on the builder after the paragraph wrap; an odd count such as 3 skips
        // that marker kind entirely, leaving its markers untouched.
        int title = RegexTextUtil.countMatches(builder, "<!--@@H1-->");
        int preface = RegexTextUtil.countMatches(builder, "<!--@@PRE-->");
        int subtitle = RegexTextUtil.countMatches(builder, "<!--@@H2-->");
        int endTag = RegexTextUtil.countMatches(builder, "<!--@@END-->");
        if (title > 0 && title % 2 == 0) {
            String open = "<div class='h1style contentpaddingstyle'>";
            wrapSection(builder, title, open, "</div>", "<!--@@H1-->");
        }
        if (preface > 0 && preface % 2 == 0) {
            String open = "<div class='digeststyle_start'> <span class='digesttagstyle'>导语</span>";
            wrapSection(builder, preface, open, "</div>", "<!--@@PRE-->");
        }
        if (subtitle > 0 && subtitle % 2 == 0) {
            String open = "<div class='h2style contentpaddingstyle'>";
            wrapSection(builder, subtitle, open, "</div>", "<!--@@H2-->");
        }
        if (endTag > 0 && endTag % 2 == 0) {
            String open = "<div class='digeststyle_end'> <span class='digesttagstyle'>结语</span>";
            wrapSection(builder, endTag, open, "</div>", "<!--@@END-->");
        }
        return builder.toString();
    }

    private StringBuilder wrapFirstParagraph(String pageContent) {
        StringBuilder builder = new StringBuilder(pageContent);
        int pOpen = builder.indexOf("<p>");
        int pClose = builder.indexOf("</p>");
        // The closing div goes in first, because inserting at pOpen first would shift the text
        // after it and make pClose point at the wrong place.
        if (pOpen != -1 && pClose != -1) {
            builder.insert(pClose + "</p>".length(), "</div>");
            builder.insert(pOpen, "<div class='schemestartstyle'>");
        }
        return builder;
    }

    // Markers come in pairs: the opening tag goes after the first marker, the closing tag before the second.
    private void wrapSection(StringBuilder builder, int tagCount, String open, String close, String marker) {
        try {
            int fromIndex = 0;
            for (int i = 0; i < tagCount; i++) {
                if (i % 2 == 0) {
                    int idx = builder.indexOf(marker, fromIndex);
                    // Example: for text "M abc M" with marker M, the first pass inserts open right
                    // after the first M. fromIndex then moves past M and open, so the next search
                    // finds the second M, and close goes before it, giving "M<open> abc
                    // </close>M".
                    builder.insert(marker.length() + idx, open);
                    fromIndex = idx + marker.length() + open.length();
                } else {
                    int idx = builder.indexOf(marker, fromIndex);
                    builder.insert(idx, close);
                    fromIndex = idx + marker.length() + close.length();
                }
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed; insertions made before it stay in the
            // builder.
            e.printStackTrace();
        }
    }
}
