/*
 * Converts between query strings and Bundles for the auth flow, and holds static shared state: a
 * parameter list filled by addParam, plus a listener and an activity set by their setters.
 * encodeParams serializes any ParamList into key=value pairs joined by '&', and decodeUrl reverses
 * that. parseUrl rewrites the custom scheme so java.net.URL can split off the query and the
 * fragment, then decodes both into one Bundle.
 */
package com.c.auth;

import android.os.Bundle;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class UrlUtil {
	
	/**
	 * Static, so it is shared by every caller; encodeParams takes its own argument and does not
	 * read this list.
	 */
	private static  ParamList params = new ParamList() ;
	private static AuthActivity authActivity = null ;
	private static AuthBase listener = null ;
	
	
	public static void setListener(AuthBase l) {
		listener = l ;
	}
	
	public static void setAuthActivity(AuthActivity auth) {
		authActivity = auth ;
	}
	
	public static void addParam(String key, String value) {
		
		params.put(key, value) ;
	}
	
	/**
	 * Returns an empty string for null. Each key and value goes through the one-argument
	 * URLEncoder.encode, which uses the platform default charset; e.g. keys a and b with values "1
	 * 2" and "x" give a=1+2&b=x.
	 */
	public static String encodeParams(ParamList params) {
		
		
		if(params != null) {
			
			boolean isFirst = true ;
			StringBuilder sBuffer = new StringBuilder() ;
			
			for(int i = 0 ; i < params.size() ; i ++) {
				if(isFirst) {
					isFirst = false ;
				}else {
					sBuffer.append("&");
				}
				sBuffer.append(URLEncoder.encode(params.getKey(i))
						+ "="+ URLEncoder.encode(params.getValue(i)));
			}
			
			return sBuffer.toString();
		}
		
		return "" ;
		
	}
	
	/**
	 * Splits on '&', then splits each piece on its first '=' only, so "a=1=2&b" yields a -> "1=2"
	 * and b -> "". A later duplicate key overwrites an earlier one, and a null input gives an
	 * empty Bundle.
	 */
	public static Bundle decodeUrl(String s) {
		
		Bundle bundle = new Bundle() ;
		
		if(s != null) {
			String[] array = s.split("&") ;
			
			for(String p : array) {
				String[] pair = p.split("=", 2) ;
				
				bundle.putString(URLDecoder.decode(pair[0]),
						pair.length > 1 ? URLDecoder.decode(pair[1]) : "");
			}
			return bundle ;
		}
		return bundle ;
		
	}
	
	public static Bundle parseUrl(String u) {
		
		// Every occurrence is replaced, not only the scheme; the rewrite is needed because
		// java.net.URL throws MalformedURLException for a protocol it has no handler for.
		u = u.replace("weiboconnect", "http") ;
		Bundle bundle ;
		try {
			
			URL url = new URL(u);
			bundle = decodeUrl(url.getQuery());
			Bundle ref = decodeUrl(url.getRef());
			// putAll lets fragment values win over query values that share a key.
			bundle.putAll(ref);
			
		} catch (MalformedURLException e) {
			bundle = new Bundle();
		}
		return bundle;
		
	}
}
