/*
 * Describes one image load, identified by its URL.
 */
package com.netease.util.cache;

public class LoadRequest {
    public String url = "";
    public boolean cacheable;
    public String key;

    public LoadRequest() {
    }

    /**
     * Copies url and cacheable only, so key stays null; a null source leaves url as the empty
     * string.
     */
    public LoadRequest(LoadRequest request) {
        if (request != null) {
            url = request.url;
            cacheable = request.cacheable;
        }
    }
}
