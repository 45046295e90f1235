/*
 * Typed result whose body is an IdResponse, passed along with status and headers to DataResult.
 */
package io.smooch.core.model.response;

import io.smooch.core.model.IdResponse;

import java.util.Map;

public class TokenResult extends DataResult<IdResponse> {
    public TokenResult(int statusCode, Map<String, String> headers, IdResponse data) {
        super(statusCode, headers, data);
    }
}
