/*
 * Turns org.json objects into nested HashMaps and reads typed values back out with defaults. toMap
 * works recursively: objects become maps, arrays become lists of maps, and strings go through
 * TextUtil.parse. Other values are kept as they are, or turned into strings when isAllString is
 * set. The get methods then look up keys in that map through getValue.
 */
package com.netease.util.json;

import android.text.TextUtils;

import com.netease.util.text.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {

    @SuppressWarnings("rawtypes")
    public static Map toMap(JSONObject json) {
        return toMap(json, false);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Map toMap(JSONObject json, boolean isAllString) {
        Map map = new HashMap();
        if (json == null) {
            return map;
        }

        Iterator<String> keys = json.keys();
        String key = null;
        while (keys.hasNext()) {
            // Errors are caught per key: if an array holds a non-object, getJSONObject throws and
            // the list is never stored, so only that key is dropped.
            try {
                key = keys.next();
                // isNull is true for an explicit JSON null, so such keys are left out of the map
                // rather than stored as null.
                if (json.isNull(key)) {
                    continue;
                }

                Object object = json.get(key);
                if (object == null) {
                    continue;
                }

                if (object instanceof JSONObject) {
                    map.put(key, toMap((JSONObject) object, isAllString));
                } else if (object instanceof JSONArray) {
                    JSONArray array = (JSONArray) object;
                    int size = array.length();
                    List list = new ArrayList();
                    for (int i = 0; i < size; i++) {
                        list.add(toMap(array.getJSONObject(i), isAllString));
                    }
                    map.put(key, list);
                } else if (object instanceof String) {
                    map.put(key, TextUtil.parse((String) object));
                } else {
                    if (isAllString) {
                        // With isAllString set, numbers and booleans become strings, e.g. 5
                        // becomes "5"; getInt and getBoolean then ignore such values and return
                        // the default.
                        map.put(key, object.toString());
                    } else {
                        map.put(key, object);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    @SuppressWarnings("rawtypes")
    public static Object getValue(Map map, String key) {
        if (map == null || TextUtils.isEmpty(key)) {
            return null;
        }
        return map.get(key);
    }

    @SuppressWarnings({"unused", "rawtypes"})
    public static int getInt(Map map, String key, int defaultValue) {
        Object object = getValue(map, key);
        // Only Integer values count, so a Long, a Double or a string such as "5" returns
        // defaultValue.
        return object != null && object instanceof Integer ? (Integer) object
                : defaultValue;
    }

    @SuppressWarnings({"unused", "rawtypes"})
    public static boolean getBoolean(Map map, String key, boolean defaultValue) {
        Object object = getValue(map, key);
        return object != null && object instanceof Boolean ? (Boolean) object
                : defaultValue;
    }

    @SuppressWarnings({"unused", "rawtypes"})
    public static String getString(Map map, String key) {
        Object object = getValue(map, key);
        // A missing key gives "" rather than null; any other value, including a nested map, is
        // returned through toString.
        return object != null ? object.toString() : "";
    }

    @SuppressWarnings({"unused", "rawtypes"})
    public static List getList(Map map, String key) {
        Object object = getValue(map, key);
        return object != null && object instanceof List ? (List) object : null;
    }
}
