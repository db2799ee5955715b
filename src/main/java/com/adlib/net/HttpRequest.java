/*
 * Holds the callback type for a finished request and the two request methods that HttpTask sends.
 */
package com.adlib.net;

public class HttpRequest {

    public interface HttpListener {
        void finishLoad(HttpResult result);
    }

    public enum Method {
        GET,
        POST
    }
}
