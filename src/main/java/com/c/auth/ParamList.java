/*
 * Keeps string parameters in insertion order, storing values in a Bundle and key order in a
 * parallel list that UrlUtil.encodeParams walks by index.
 */
package com.c.auth;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class ParamList {
	
	private Bundle bundle = new Bundle() ;
	private List keys = new ArrayList() ;

	public void put(String key, String value) {
		
		// A repeated key only replaces its value, so each key appears once and keeps its first
		// position.
		if(keys.contains(key)) {
			bundle.putString(key, value) ;
		}else {
			keys.add(key) ;
			bundle.putString(key, value) ;
		}
		
	}
	
	/**
	 * An index outside 0..size()-1 gives an empty string rather than throwing.
	 */
	public String getKey(int i) {
		if(i >= 0 && i < keys.size()) {
			return (String)keys.get(i) ;
		}
		
		return "" ;
		
	}
	/**
	 * Unlike getKey, there is no bounds check here, so an index outside 0..size()-1 throws from
	 * the list.
	 */
	public String getValue(int i) {
		String key = (String)keys.get(i) ;
		
		return bundle.getString(key) ;
	}
	
	public int size() {
		return keys.size() ;
	}

}
