/*
 * Typed result whose body is a SessionResponse; it adds nothing beyond fixing DataResult's type.
 */
package io.smooch.core.model.response;

import io.smooch.core.model.SessionResponse;

import java.util.Map;

public class InitResult extends DataResult<SessionResponse> {
    public InitResult(int statusCode, Map<String, String> headers, SessionResponse data) {
        super(statusCode, headers, data);
    }
}
