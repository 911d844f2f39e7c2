package com.netease.util.theme;

/**
 * Cache entry that ThemeManager stores per context hash code.
 */
class ThemeInfo
{
    // when empty, the manager's current theme is used
    String packageName;
}
