/*
 * Reads one JSON flag, conversationUpdated, which is null when the response omits it.
 */
package io.smooch.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ConversationUpdate implements Serializable {
    @SerializedName("conversationUpdated")
    private Boolean conversationUpdated;

    public Boolean getConversationUpdated() {
        return this.conversationUpdated;
    }
}
