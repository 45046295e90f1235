/*
 * A DataResult with a ConversationResponse body. Unlike the final status, headers and data, the
 * poll interval is a mutable field that is set after construction, and it reads 0 until
 * setPollInterval is called.
 */
package io.smooch.core.model.response;

import io.smooch.core.model.ConversationResponse;

import java.util.Map;

public class ConversationResult extends DataResult<ConversationResponse> {
    /**
     * Seconds the server asks the client to wait before polling again; 0 when it names none.
     */
    private int pollInterval;

    public ConversationResult(int statusCode, Map<String, String> headers, ConversationResponse data) {
        super(statusCode, headers, data);
    }

    public int getPollInterval() {
        return pollInterval;
    }

    public void setPollInterval(int pollInterval) {
        this.pollInterval = pollInterval;
    }
}
