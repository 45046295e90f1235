/*
 * Typed result for a MessageResponse body; its constructor only forwards status, headers and data
 * upward.
 */
package io.smooch.core.model.response;

import io.smooch.core.model.MessageResponse;

import java.util.Map;

public class MessageResult extends DataResult<MessageResponse> {
    public MessageResult(int statusCode, Map<String, String> headers, MessageResponse data) {
        super(statusCode, headers, data);
    }
}
