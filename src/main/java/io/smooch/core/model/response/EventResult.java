/*
 * Fixes DataResult's body type to ConversationUpdate and passes status, headers and data straight
 * to the parent constructor.
 */
package io.smooch.core.model.response;

import io.smooch.core.model.ConversationUpdate;

import java.util.Map;

public class EventResult extends DataResult<ConversationUpdate> {
    public EventResult(int statusCode, Map<String, String> headers, ConversationUpdate data) {
        super(statusCode, headers, data);
    }
}
