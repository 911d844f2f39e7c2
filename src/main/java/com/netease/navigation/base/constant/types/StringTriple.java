package com.netease.navigation.base.constant.types;

/**
 * A share account's type name, user name and token; each starts empty rather than null.
 */
public class StringTriple {
	public String typeName = "";
	public String name = "";
	public String token = "";
	
    
	public StringTriple() {
	}
	
}
