/*
 * The outcome of one HttpTask request, built on the worker thread and handed to the listener.
 */
package com.adlib.net;

public class HttpResult {

    private String url;
    private boolean success;
    /**
     * Records whether cancel() had run when the result was built, so it can be true alongside
     * success.
     */
    private boolean cancelled;
    private String errorMessage;

    public HttpResult(String url, boolean success, boolean cancelled, String errorMessage) {
        this.url = url;
        this.success = success;
        this.cancelled = cancelled;
        this.errorMessage = errorMessage;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Null on success.
     */
    public String getErrorMessage() {
        return errorMessage;
    }
}
