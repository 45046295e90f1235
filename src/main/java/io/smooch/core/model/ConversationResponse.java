/*
 * Gson-mapped response body that holds one conversation object; the getter returns whatever Gson
 * filled in, without checks.
 */
package io.smooch.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ConversationResponse implements Serializable {
    @SerializedName("conversation")
    private Conversation conversation;

    /**
     * Null when the user has no conversation yet.
     */
    public Conversation getConversation() {
        return this.conversation;
    }
}
