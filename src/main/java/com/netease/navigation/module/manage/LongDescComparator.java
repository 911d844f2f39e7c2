/*
 * Orders app entries, each held as a HashMap, by the Long size stored under
 * AppUpdateManager.sizeKey, from largest to smallest, for the uninstall list.
 */
package com.netease.navigation.module.manage;

import com.netease.navigation.http.AppUpdateManager;

import java.util.Comparator;
import java.util.HashMap;

public class LongDescComparator implements Comparator {
    final UninstallFragment owner;

    public LongDescComparator(UninstallFragment uninstallfragment)
    {
        owner = uninstallfragment;
    }

    @Override
    public int compare(Object obj, Object obj1) 
    {
        HashMap hashmap = (HashMap)obj;
        HashMap hashmap1 = (HashMap)obj1;
        long size = ((Long)hashmap.get(AppUpdateManager.sizeKey)).longValue();
        long size1 = ((Long)hashmap1.get(AppUpdateManager.sizeKey)).longValue();
        int i;
        // XOR is zero only when both sizes are equal, which gives 0; otherwise the larger size
        // returns -1 and sorts first, so comparing 500 with 200 gives -1 and comparing 200 with
        // 500 gives 1.
        if((size ^ size1) == 0L)
            i = 0;
        else
        if((size > size1 ? 1 : (size == size1 ? 0 : -1)) > 0)
            i = -1;
        else
            i = 1;
        return i;
    }
}
