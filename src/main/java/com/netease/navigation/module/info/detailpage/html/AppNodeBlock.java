/*
 * Turns one app entry map into a clickable card of HTML and splices it into the page in place of
 * the entry's ref placeholder. The constructor picks the icon source once. It uses a bundled
 * default image when images are hidden, or when the icon is not cached yet, in which case the
 * handler is told this block index is pending. Otherwise it uses the cached file's path. render
 * later reads name, abstracts, appid and ref from the same map, trims the text, builds the card
 * and substitutes it for the first occurrence of ref.
 */
package com.netease.navigation.module.info.detailpage.html;

import android.content.Context;
import android.text.TextUtils;

import com.netease.navigation.http.NetworkUtils;
import com.netease.navigation.module.info.detailpage.MediaLoadHandler;
import com.netease.util.cache.CacheUtils;
import com.netease.util.device.ScreenUtil;
import com.netease.util.image.BitmapCacheUtil;
import com.netease.util.text.RegexTextUtil;

import java.util.Map;

public class AppNodeBlock extends HtmlBlock {
    private Context context;
    private Map appInfo;
    private String imageSrc;
    private int blockIndex;

    public AppNodeBlock(Context context, MediaLoadHandler listener, int blockIndex, Map map) {
        this.blockIndex = blockIndex;
        appInfo = map;
        this.context = context;
        // This writes into the caller's own map, so the caller also sees the "pixel" entry after
        // construction.
        map.put("pixel", String.valueOf(63));
        String icon = (String) appInfo.get("icon");
        if (NetworkUtils.shouldHideImages(context)) {
            imageSrc = "default_app.png";
        } else if (!BitmapCacheUtil.hasCachedFile(context, icon)) {
            // Only the not-yet-cached case marks the block pending; when images are hidden nothing
            // is marked and the default icon stays.
            listener.markPending(blockIndex);
            imageSrc = "default_app.png";
        } else {
            imageSrc = BitmapCacheUtil.getCachedPath(context, CacheUtils.hashUrl(icon));
        }
    }

    @Override
    public String render(String pageSource) {
        String name = (String) appInfo.get("name");
        // Names longer than 10 characters are cut to 10 plus an ellipsis, so a 14-character name
        // becomes 13 characters; a null name throws here, as does a null abstracts below.
        String shortName = name.length() > 10 ? name.substring(0, 10) + "..." : name;
        String abstracts = (String) appInfo.get("abstracts");
        String appid = (String) appInfo.get("appid");
        String ref = (String) appInfo.get("ref");
        String shortAbstract = abstracts.length() > 25 ? abstracts.substring(0, 25) + "..." : abstracts;
        StringBuilder builder = new StringBuilder();
        // The ids largepicN, percent_N and imgContent_N carry the block index so page script can
        // find this card's elements; the percent image starts hidden and the icon shows imageSrc.
        builder.append("<div id='largepic").append(blockIndex).append("' style='position:relative; margin:-12px auto 0px auto; text-align:left; overflow: hidden; background-image:url(app_node_background.png); -webkit-background-size:100% 100%; padding: 10px;"
                + "  width:" + getContentWidth() + "px; height:58px;'"
                + " onclick='openAppDetail(" + RegexTextUtil.parseInt(appid) + ")'>")
                .append(" <img id='percent_").append(blockIndex).append("' src='img/loading0.png' style='position: absolute; width: 55px; height: 55px; visibility: hidden;' />")
                .append("<img id='imgContent_").append(blockIndex).append("' src='")
                .append(imageSrc)
                .append("' style='width: 55px; height: 55px; margin:0px 10px 0px 0px' align='left'/><img style='margin:25px 0px 0px 25px' src='information_arrow_normal.png' align='right'>")
                .append("<div style='margin:auto 0px;'><p style='margin:0px 0px 0px 0px; font-size:18px; color:#121212 overflow: hidden; white-space: nowrap;'>")
                .append(TextUtils.htmlEncode(shortName))
                .append("</p><p style='margin:0px; font-size:14px; line-height: 120%; color:#888888'>")
                .append(TextUtils.htmlEncode(shortAbstract))
                .append("</p></div></div>");

        StringBuilder page = new StringBuilder(pageSource);
        // Only the first occurrence of ref is replaced; if ref is absent the page comes back
        // unchanged, and a null ref throws.
        int start = pageSource.indexOf(ref);
        if (start != -1) {
            page.replace(start, start + ref.length(), builder.toString());
        }
        return page.toString();
    }

    private int getContentWidth() {
        int layoutDp = ScreenUtil.getLayoutWidthDp(context);
        // The card width is the layout width in dp minus 34, so 360 gives 326.
        return layoutDp - 34;
    }
}
