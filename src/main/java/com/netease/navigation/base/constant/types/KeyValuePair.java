/*
 * Serializable pair of two public, mutable strings, key and value, set by the constructor.
 */
package com.netease.navigation.base.constant.types;

import java.io.Serializable;

public class KeyValuePair implements Serializable{
	public String key;
	public String value;
	public KeyValuePair(String key, String value) {
		super();
		this.key = key;
		this.value = value;
	}
}
