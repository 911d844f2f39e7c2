/*
 * Serializable holder for a raw HashMap cache that starts null, plus public two-day and five-day
 * durations in milliseconds whose int products fit without overflow.
 */
package com.netease.navigation.module.info.detailpage;

import java.io.Serializable;
import java.util.HashMap;

public class CacheHolder implements Serializable {
    public static long TWO_DAYS_MS = 2 * 24 * 3600 * 1000;//两天（毫秒）
    public static long FIVE_DAYS_MS = 5 * 24 * 3600 * 1000;//五天（毫秒）
    HashMap cache = null;

    public HashMap getCache() {
        return cache;
    }

    public void setCache(HashMap cache) {
        this.cache = cache;
    }

}
