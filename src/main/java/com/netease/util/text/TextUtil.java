/*
 * Returns its input unchanged; a null text gives null back.
 */
package com.netease.util.text;

public class TextUtil {
    /**
     * Value of a JSON string field as it is kept in a parsed map: the text itself, so numeric
     * strings stay strings.
     */
    public static String parse(String text) {
        return text;
    }
}
