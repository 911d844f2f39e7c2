/*
 * Wraps a response entity so that reading its content yields decompressed bytes, by wrapping the
 * underlying stream in a GZIPInputStream on each getContent call.
 */
package com.netease.navigation.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

public class GzipResponseEntity extends HttpEntityWrapper {  
    public GzipResponseEntity(HttpEntity entity) {  
        super(entity);  
    }  
      
    @Override  
    public InputStream getContent() throws IOException {  
		InputStream content = wrappedEntity.getContent();// 得到InputStream
		Logger.error("getContent gzip");
		return new GZIPInputStream(content);
    }  
      
    @Override  
    public long getContentLength() {
		// Returns -1 (unknown length) because the decompressed size differs from the compressed
		// Content-Length.
		return -1;
    }  
}
