/*
 * Adds one final, generic body to StatusResult; every typed result class here only fixes T and
 * passes its constructor arguments straight up.
 */
package io.smooch.core.model.response;

import java.util.Map;

/**
 * A StatusResult with the parsed response body; the data is null when there was no body.
 */
public class DataResult<T> extends StatusResult {
    private final T data;

    public DataResult(int statusCode, Map<String, String> headers, T data) {
        super(statusCode, headers);
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
