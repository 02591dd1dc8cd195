package com.dradario.network.netty;

/**
 * An HTTP response as HttpResponseHandler hands it over: status, reason and UTF-8 body (null if empty).
 */
public class CustomHttpResponse {
    /**
     * All fields are final and set once in the constructor, so a response never changes after the
     * handler builds it.
     */
    private final int statusCode;
    private final String reason;
    private final String body;

    public CustomHttpResponse(int statusCode, String reason, String body) {
        this.statusCode = statusCode;
        this.reason = reason;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getReason() {
        return reason;
    }

    public String getBody() {
        return body;
    }
}
