package io.smooch.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Holds a {@link Message} and the {@link Conversation} it belongs to.
 */
public class MessageResponse implements Serializable {
    /**
     * Either field is null when the response omits it; the getters add no defaults.
     */
    @SerializedName("message")
    private Message message;

    @SerializedName("conversation")
    private Conversation conversation;

    /**
     * Gets Message.
     *
     * @return Message.
     */
    public Message getMessage() {
        return this.message;
    }

    /**
     * Gets Conversation.
     *
     * @return Conversation.
     */
    public Conversation getConversation() {
        return this.conversation;
    }
}
