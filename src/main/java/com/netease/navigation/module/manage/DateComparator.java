/*
 * Orders uninstall-list row maps by their Long date value, with larger values first.
 */
package com.netease.navigation.module.manage;

import java.util.Comparator;
import java.util.HashMap;

public class DateComparator
    implements Comparator
{

    final UninstallFragment fragment;

    public DateComparator(UninstallFragment uninstallfragment)
    {
        fragment = uninstallfragment;
    }

    // Newest first
    @Override
    public int compare(Object obj, Object obj1)
    {
        HashMap hashmap = (HashMap)obj;
        HashMap hashmap1 = (HashMap)obj1;
        long date = ((Long)hashmap.get("date")).longValue();
        long date1 = ((Long)hashmap1.get("date")).longValue();
        // Example: dates 5 and 9 give 1, so the row with 9 sorts ahead; equal dates give 0, and
        // the stable Collections.sort keeps their earlier order.
        return date == date1 ? 0 : date < date1 ? 1 : -1;
    }
}
