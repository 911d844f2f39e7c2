/*
 * Decides how long an idle pooled connection may be kept, using the server's Keep-Alive timeout in
 * seconds or else five minutes.
 */
package com.netease.navigation.http;

import org.apache.http.HeaderElement;
import org.apache.http.HeaderElementIterator;
import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.message.BasicHeaderElementIterator;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

final class KeepAliveStrategy implements ConnectionKeepAliveStrategy {
    public long getKeepAliveDuration ( final HttpResponse response, final HttpContext context ) {
        // Honor 'keep-alive' header
        HeaderElementIterator it = new BasicHeaderElementIterator ( response.headerIterator ( HTTP.CONN_KEEP_ALIVE ) );
        long defaultDuration = 5*60*1000L ;
        while ( it.hasNext() ) {
            HeaderElement he = it.nextElement();
            String param = he.getName();
            String value = he.getValue();
            if ( value != null && param.equalsIgnoreCase ( "timeout" ) ) {
                defaultDuration = 5*60*1000L ;
                try {
                    // For example, timeout=15 gives 15000 ms; an unparsable value keeps 300000 ms,
                    // and the first timeout element ends the scan.
                    defaultDuration= Long.parseLong ( value ) * 1000;
                } catch ( Exception ignore ) {
                }
                return defaultDuration;
            }
        }
        return defaultDuration;
    }
}
