/*
 * Sorts app entries for the uninstall list by their label. A label whose first character falls in
 * a CJK or punctuation Unicode block sorts after every other label. Within each of the two groups,
 * the default-locale Collator compares the lowercased labels.
 */
package com.netease.navigation.module.manage;

import android.text.TextUtils;

import com.netease.navigation.http.AppUpdateManager;

import java.text.Collator;
import java.util.Comparator;
import java.util.HashMap;

public class NameSortComparator implements Comparator {
    Collator collator;
    final UninstallFragment owner;

    public NameSortComparator(UninstallFragment uninstallfragment)
    {
        owner = uninstallfragment;
        // The Collator for the device's default locale is created once and reused for every
        // comparison.
        collator = Collator.getInstance();
    }

    @Override
    public int compare(Object obj, Object obj1)
    {
        HashMap hashmap = (HashMap)obj;
        HashMap hashmap1 = (HashMap)obj1;
        String label = (String)hashmap.get(AppUpdateManager.labelKey);
        String label1 = (String)hashmap1.get(AppUpdateManager.labelKey);
        // A Chinese-led label compared with "Maps" returns 1, so it is placed after "Maps"; only
        // two labels in the same group reach the collator.
        if(startsWithChinese(label) && !startsWithChinese(label1))
            return 1;
        if(!startsWithChinese(label) && startsWithChinese(label1))
            return -1;
        else
            return collator.getCollationKey(label.toLowerCase()).compareTo(collator.getCollationKey(label1.toLowerCase()));
    }

    public boolean isChineseChar(char c)
    {
        Character.UnicodeBlock unicodeblock = Character.UnicodeBlock.of(c);
        // General punctuation, CJK symbols and half- or full-width forms also count, so a label
        // that starts with such a mark joins the Chinese group.
        return unicodeblock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || unicodeblock == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS || unicodeblock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A || unicodeblock == Character.UnicodeBlock.GENERAL_PUNCTUATION || unicodeblock == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION || unicodeblock == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    public boolean startsWithChinese(String s)
    {
        // A null or empty label counts as not Chinese.
        if(!TextUtils.isEmpty(s))
            return isChineseChar(s.toCharArray()[0]);
        else
            return false;
    }
}
