/*
 * Base of every result type here: both fields are final and set once in the constructor, and
 * getHeaders returns the very map it was given, so changes the caller makes to that map show
 * through.
 */
package io.smooch.core.model.response;

import java.util.Map;

/**
 * The outcome of a call: the HTTP status and the response headers (one value per name). A network
 * failure arrives as status 408 with no headers.
 */
public class StatusResult {
    private final int statusCode;
    private final Map<String, String> headers;

    public StatusResult(int statusCode, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.headers = headers;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
