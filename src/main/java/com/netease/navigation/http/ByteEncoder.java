/*
 * Encodes bytes as a single line of text; without padding, one byte gives two characters and three
 * bytes give four.
 */
package com.netease.navigation.http;

import android.util.Base64;

/**
 * Text form of the encrypted request data. URL-safe Base64 without padding, so the result can go
 * into a query string or form field unescaped (no '+', '/' or '=').
 */
public class ByteEncoder {
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
	}
}
