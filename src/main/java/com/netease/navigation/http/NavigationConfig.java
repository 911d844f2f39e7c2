/*
 * Holds the string keys for the app's tab sets (navigation, info, share, login and download) and a
 * guarded helper that reports one key/value event to MobileAgent.
 */
package com.netease.navigation.http;

import android.content.Context;
import android.text.TextUtils;

import com.netease.agent.MobileAgent;

public class NavigationConfig {
    public static final String[] navigationTabs = {
    "navigation_app",// 应用
            "navigation_info",// 资讯导航
            "navigation_box"// 工具箱
    };

    public static final String[] infoTabs = {
    "info_choiceness",// 精选资讯
            "info_app",
            "info_game",// 游戏
            "info_play"// 玩家生活
    };
    public static final String[] shareTabs = {
    "share_alert_sns",
            "share_alert_message",
            "share_alert_email"//email
    };
    public static final String[] loginTabs = {
    "login_netease_weibo",//网易微博
            "login_sina_weibo",//新浪微博
            "login_tencent_weibo",//腾讯微博
            "login_renren"//人人网

    };
    public static final String[] downloadTabs = {
    "app_downloading",//下载中的应用 
    		"app_downloaded"//已下载的应用
    };
    public static void logEvent(Context context, String key, String value) {
        // Drops the event when the key or the value is null or empty, or the context is null.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value) || context == null) {
            return;
        }
        // Passes the application context rather than the caller's context, which may be an
        // Activity.
        MobileAgent.onEvent(context.getApplicationContext(), key, value);
    }
}
