package com.minetia.dictionary.util;

import com.minetia.common.platforms.connected.GBHttpConnection;

/**
 * One request to the dictionary servers. The reply body comes back as text, or "error" when the
 * request failed (no connection, a time-out, a status other than 2xx).
 */
public class ServerConnection {

    private static final int TIMEOUT_SECOND = 30;

    /**
     * @param method "post" sends the body, anything else is a GET
     * @param type   the body's media subtype, e.g. "json" for application/json
     */
    public static String connect(String url, String body, String method, String type) {
        GBHttpConnection connection = new GBHttpConnection(url);
        String contentType = "application/" + type;
        boolean success;
        if ("post".equalsIgnoreCase(method)) {
            success = connection.post(contentType, body, TIMEOUT_SECOND);
        } else {
            success = connection.get(contentType, TIMEOUT_SECOND);
        }
        return success ? connection.getHttpResponse() : "error";
    }
}
