/*
 * Holds a conversation read from JSON and folds a newer copy of the same conversation into itself
 * through merge, keeping the locally held messages when the two message lists overlap.
 */
package io.smooch.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Conversation implements Serializable {
    @SerializedName("_id")
    private String id;

    @SerializedName("messages")
    private List<Message> messages;

    @SerializedName("appUsers")
    private List<String> appUsers;

    @SerializedName("appMakers")
    private List<String> appMakers;

    @SerializedName("unreadCount")
    private int unreadCount;

    public String getId() {
        return this.id;
    }

    public void merge(Conversation conversation) {
        // Id and member lists come from the incoming copy outright; unreadCount is left as it is.
        this.id = conversation.id;
        this.appUsers = conversation.appUsers;
        this.appMakers = conversation.appMakers;

        // When either list is null or empty, the incoming list replaces this one, even when the
        // incoming list is null.
        if (this.messages == null || this.messages.isEmpty() || conversation.messages == null || conversation.messages.isEmpty()) {
            this.messages = conversation.messages;
            return;
        }

        boolean noMessagesShared = true;
        for (Message message : conversation.messages) {
            // contains relies on Message.equals, which matches id-less messages by content and may
            // copy an id between them.
            if (this.messages.contains(message)) {
                noMessagesShared = false;
                break;
            }
        }

        // Example: existing [A, B] and incoming [C, D] share nothing, so the list becomes [C, D].
        if (noMessagesShared) {
            this.messages = conversation.messages;
            return;
        }

        // Overlap case: existing [A, B] and incoming [B, C] give [A, B, C], and B stays the local
        // instance.
        for (Message message : conversation.getMessages()) {
            if (!this.messages.contains(message)) {
                this.messages.add(message);
            }
        }
    }

    public List<Message> getMessages() {
        if (this.messages == null) {
            this.messages = new ArrayList<>();
        }

        return this.messages;
    }

    public int getUnreadCount() {
        return this.unreadCount;
    }
}
