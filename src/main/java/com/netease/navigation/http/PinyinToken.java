/*
 * Holds one token as a public, mutable string set by the constructor.
 */
package com.netease.navigation.http;

/**
 * One unit of a name as PinyinHelper splits it: the pinyin syllable of a Chinese character, or
 * a run of Latin letters as written.
 */
public class PinyinToken {
	public String target;

	public PinyinToken(String target) {
		this.target = target;
	}
}
