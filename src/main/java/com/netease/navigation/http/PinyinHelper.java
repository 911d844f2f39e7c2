/*
 * A lazily built singleton holds one pinyin4j output format. get scans the input once and collects
 * Latin letters into a buffer, which is flushed as a token whenever another character or the end
 * of input is reached. Every other character is looked up in pinyin4j. Example: "ab中c" gives "ab",
 * "zhong", "c".
 */
package com.netease.navigation.http;

import java.util.ArrayList;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * Splits a name into pinyin tokens for the app list's pinyin search columns. Each Chinese
 * character gives one token (its first reading, lower case, no tone, "v" for "ü"); each run of
 * Latin letters gives one token as written. Digits, spaces, punctuation and other characters
 * only separate tokens, so no token is empty.
 */
public class PinyinHelper {
	private static PinyinHelper instance;
	private final HanyuPinyinOutputFormat format;

	private PinyinHelper() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance.
	 */
	public static synchronized PinyinHelper getInstance() {
		if (instance == null) {
			instance = new PinyinHelper();
		}
		return instance;
	}

	public ArrayList<PinyinToken> get(String input) {
		ArrayList<PinyinToken> tokens = new ArrayList<PinyinToken>();
		if (input == null) {
			return tokens;
		}
		StringBuilder latin = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			// Only ASCII letters count as Latin; full-width and accented letters go to the pinyin
			// lookup instead.
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
				latin.append(c);
				continue;
			}
			if (latin.length() > 0) {
				tokens.add(new PinyinToken(latin.toString()));
				latin.setLength(0);
			}
			String[] readings = null;
			try {
				// A failed lookup is swallowed and, like a null or empty result, adds no token, so
				// the character only ends the Latin run.
				readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
			}
			if (readings != null && readings.length > 0) {
				tokens.add(new PinyinToken(readings[0]));
			}
		}
		if (latin.length() > 0) {
			tokens.add(new PinyinToken(latin.toString()));
		}
		return tokens;
	}
}
