/*
 * Renders an image block as a framed image with its loading indicator and an optional caption, and
 * puts this in place of the block's anchor text in the page. It relies on ImageBlock's attribute
 * builders, and on the base wrap helpers, which assemble the tags.
 */
package com.netease.navigation.module.info.detailpage.html;

import android.content.Context;
import android.text.TextUtils;

import com.netease.navigation.module.info.detailpage.MediaLoadHandler;

public class IntroBlock extends ImageBlock {
    private boolean showIntro;

    public IntroBlock(Context context,
                      boolean picNews,
                      MediaLoadHandler listener,
                      int maxWidth,
                      PixelTracker imageSize,
                      int index,
                      String imagePath,
                      String anchorText,
                      String caption,
                      boolean showIntro) {
        super(context, picNews, listener, imageSize, maxWidth, index, imagePath, anchorText, caption);
        this.showIntro = showIntro;
    }

    @Override
    public String render(String pageContent) {
        String style = buildLargePicStyle();
        String imgAttrs = buildImageContent();
        String percentAttrs = buildPercentIndicator();
        // The indicator comes first inside the frame, so the image, which is also absolutely
        // positioned, is drawn over it.
        String divInner = wrapImg(percentAttrs, null) + wrapImg(imgAttrs, null);
        String divOuter = wrapDiv(style, divInner);
        // A null or empty caption adds no markup.
        String captionDiv = TextUtils.isEmpty(caption) ? "" : buildCaption();
        String introDiv = showIntro ? "" : "";
        String content = divOuter + captionDiv;
        int idx = pageContent.indexOf(anchorText);
        if (idx != -1) {
            // String.replace swaps every occurrence of the anchor text, not only the one found at
            // idx, so repeated anchors all receive the same markup.
            return pageContent.replace(pageContent.substring(idx, anchorText.length() + idx), content);
        } else {
            return pageContent;
        }
    }

    private String buildCaption() {
        // Captions are 14px, or 16px on tablets, in gray #888888 produced from the hex value.
        int sz = 14;
        if (isTablet) sz = 16;
        int gray = 0x888888;
        return "<div class='contentpaddingstyle' align='center'" +
                " style='color:#" + Integer.toHexString(gray) + "; margin-bottom:3px; font-size:" + sz + "px; line-height:150%'>" +
                caption + "</div>";
    }


}
