package com.netease.navigation.base.constant.types;

/**
 * Holder of three strings; each starts empty rather than null.
 */
public class StringTriple {
	public String text1 = "";
	public String text2 = "";
	public String text3 = "";
	
    
	public StringTriple() {
	}
	
}
