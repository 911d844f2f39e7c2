/*
 * Request interceptor that asks servers for gzip bodies by adding an Accept-Encoding: gzip header,
 * only when the request does not already carry its own Accept-Encoding.
 */
package com.netease.navigation.http;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

final class GzipRequestInterceptor implements HttpRequestInterceptor {
    public void process ( final HttpRequest request, final HttpContext context ) {
        // Add header to accept gzip content
        if ( !request.containsHeader ( "Accept-Encoding" ) ) {
        	Logger.error("Accept-Encoding gzip");
            request.addHeader ( "Accept-Encoding", "gzip" );
        }
    }
}
