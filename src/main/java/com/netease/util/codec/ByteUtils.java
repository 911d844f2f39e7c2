/*
 * Byte helpers: encode a string with a given charset, and turn bytes into hexadecimal text.
 */
package com.netease.util.codec;

import java.nio.charset.Charset;

public class ByteUtils {
    private static final char[] HEX_LOWER = "0123456789abcdef".toCharArray();
    private static final char[] HEX_UPPER = "0123456789ABCDEF".toCharArray();

    public static byte[] getBytes(String text, Charset charset) {
        return text.getBytes(charset);
    }

    /**
     * Two hex digits per byte. Lower case unless upperCase is set; disk cache keys need lower case.
     */
    public static String toHexString(byte[] bytes, boolean upperCase) {
        char[] digits = upperCase ? HEX_UPPER : HEX_LOWER;
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask after the shift drops the sign-extended bits. For b = -1, b >> 4 is -1, and
            // masking gives 15, so the output is "ff" and the index stays in range.
            sb.append(digits[(b >> 4) & 0x0f]).append(digits[b & 0x0f]);
        }
        return sb.toString();
    }
}
