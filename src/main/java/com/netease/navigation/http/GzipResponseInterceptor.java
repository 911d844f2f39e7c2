/*
 * Checks every element of the entity's Content-Encoding header, ignoring case, and replaces the
 * entity once on the first gzip match. Responses with no entity, no such header or another
 * encoding pass through unchanged.
 */
package com.netease.navigation.http;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Counterpart of GzipRequestInterceptor: a body sent with Content-Encoding gzip is handed on
 * wrapped in GzipResponseEntity, so readers get the decompressed bytes.
 */
final class GzipResponseInterceptor implements HttpResponseInterceptor {
    public void process ( final HttpResponse response, final HttpContext context ) {
        HttpEntity entity = response.getEntity ();
        if ( entity == null ) {
            return;
        }
        Header encoding = entity.getContentEncoding ();
        if ( encoding != null ) {
            for ( HeaderElement element : encoding.getElements () ) {
                if ( element.getName ().equalsIgnoreCase ( "gzip" ) ) {
                    // The original entity is kept inside the wrapper, which becomes the only
                    // entity later readers see.
                    response.setEntity ( new GzipResponseEntity ( entity ) );
                    return;
                }
            }
        }
    }
}
