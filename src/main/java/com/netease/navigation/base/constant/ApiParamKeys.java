/*
 * Holds the short string constants used as API parameter keys, one static field each, plus a fixed
 * source value.
 */
package com.netease.navigation.base.constant;

public final class ApiParamKeys {
    /**
     * The fields are static but not final, so they are not compile-time constants, and any
     * assignment elsewhere changes the key every later reader sees.
     */
    public static String keyId = "id";
    public static String keyK = "k";
    public static String keyN = "n";
    public static String keyI = "i";
    public static String keyRd = "rd";
    public static String keyS = "s";
    public static String keySi = "si";
    public static String keyHs = "hs";
    public static String keyRc = "rc";
    public static String keySc = "sc";
    public static String keyVc = "vc";
    public static String keyVs = "vs";
    public static String keyU = "u";
    public static String keyAb = "ab";
    public static String keyIn = "in";
    public static String keyRi = "ri";
    public static String keyV = "v";
    public static String keyT = "t";
    public static String keyLm = "lm";
    public static String keyIs = "is";
    public static String keyIs140 = "is140";
    public static String keyDu = "du";
    public static String keyA = "a";
    public static String keyOc = "oc";
    public static String keyWc = "wc";
    public static String keyTy = "ty";
    public static String keyDuAlt = "du";// 与keyDu取值相同
    public static String keyCt = "ct";
    public static String keyFw = "fw";
    public static String keyRe = "re";
    public static String keyPc = "pc";
    public static String keyType = "type";
    public static String keyLang = "lang";
    public static String source = "1";// source参数，评论列表取1
}
