/*
 * Compares index entries by their body offset under "all_media_list_index", a missing value
 * counting as 0, so attachMediaList can sort media ascending; offsets are non-negative, so the
 * subtraction cannot overflow.
 */
package com.netease.navigation.module.info.detailpage;

import java.util.Comparator;
import java.util.Map;

import com.netease.util.json.JsonUtil;

class MediaIndexComparator implements Comparator {
    public int compareMediaIndex(Map lhs, Map rhs) {
        return JsonUtil.getInt(lhs, "all_media_list_index", 0) - JsonUtil.getInt(rhs, "all_media_list_index", 0);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareMediaIndex((Map) o1, (Map) o2);
    }
}
