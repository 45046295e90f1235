/*
 * Models one conversation message, filled from JSON by Gson, with status and created marked
 * @LocalField beside the server fields. State moves between instances in two ways: the copy
 * constructor builds an independent copy down to the actions, coordinates and metadata map, while
 * copyFrom takes the server fields by reference and keeps this message's status and created.
 * equals decides whether two instances are the same message, by id when both have one and by
 * content otherwise. On a content match it hands the known id to the instance without one, and
 * Conversation.merge depends on this through List.contains.
 */
package io.smooch.core.model;

import com.google.gson.annotations.SerializedName;

import io.smooch.core.annotation.LocalField;
import io.smooch.core.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Message implements Serializable {
    @SerializedName("_id")
    private String id;

    @SerializedName("role")
    private String role;

    @SerializedName("name")
    private String name;

    @SerializedName("ruleId")
    private String ruleId;

    @SerializedName("authorId")
    private String authorId;

    @SerializedName("avatarUrl")
    private String avatarUrl;

    @SerializedName("type")
    private String type;

    @SerializedName("text")
    private String text;

    @SerializedName("mediaUrl")
    private String mediaUrl;

    @SerializedName("coordinates")
    private Location coordinates;

    @SerializedName("actions")
    private List<Action> actions;

    @SerializedName("payload")
    private String payload;

    @SerializedName("metadata")
    private Map<String, Object> metadata;

    @SerializedName("received")
    private Double received;

    /**
     * @see #getStatus()
     */
    @LocalField
    @SerializedName("status")
    private MessageStatus status;

    /**
     * @see #getCreated()
     */
    @LocalField
    @SerializedName("created")
    private Double created;

    public Message() {
    }

    /**
     * Copy constructor to create a message object from another.
     */
    public Message(final Message source) {
        this.id = source.id;
        this.name = source.name;
        this.role = source.role;
        this.text = source.text;
        this.type = source.type;
        this.ruleId = source.ruleId;
        this.payload = source.payload;
        // Only the map is new: its keys can change independently, but the values are the same
        // objects.
        if (source.metadata != null) {
            this.metadata = new HashMap<String, Object>(source.metadata);
        }
        this.received = source.received;
        this.authorId = source.authorId;
        this.mediaUrl = source.mediaUrl;
        this.avatarUrl = source.avatarUrl;
        // A fresh Location keeps edits to one message's coordinates from reaching the other.
        if (source.coordinates != null) {
            this.coordinates = new Location(source.coordinates.getLat(), source.coordinates.getLng());
        }
        // The copy always ends up with a non-null actions list, empty when the source had none.
        this.actions = new ArrayList<Action>();
        if (source.actions != null) {
            for (Action action : source.actions) {
                this.actions.add(new Action(action));
            }
        }
        this.status = source.status;
        this.created = source.created;
    }

    public void setCreated(final Double created) {
        this.created = created;
    }

    public void setMetadata(final Map<String, Object> metadata) {
        this.metadata = metadata;
    }

    public void setAuthorId(final String authorId) {
        this.authorId = authorId;
    }

    public String getId() {
        return this.id;
    }

    public MessageStatus getStatus() {
        // A missing status is stored as StatusUnread, so from then on the message reads as unread.
        if (this.status == null) {
            this.status = MessageStatus.StatusUnread;
        }

        return this.status;
    }

    public Location getCoordinates() {
        if (this.coordinates == null) {
            // The empty Location is stored, so later equals calls see non-null coordinates.
            // Location.equals returns false while lat is null, so two id-less messages on which
            // this was called compare unequal.
            this.coordinates = new Location();
        }

        return this.coordinates;
    }

    public String getAuthorId() {
        return this.authorId;
    }

    public String getAvatarUrl() {
        return this.avatarUrl;
    }

    public void setRole(final String role) {
        this.role = role;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setText(final String text) {
        this.text = text;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public void setStatus(final MessageStatus status) {
        this.status = status;
    }

    public void setPayload(final String payload) {
        this.payload = payload;
    }

    public void setCoordinates(final Location coordinates) {
        this.coordinates = coordinates;
    }

    public void setMediaUrl(final String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    /**
     * Copies the server fields of another message, leaving status and creation time untouched.
     */
    public void copyFrom(final Message message) {
        // metadata, coordinates and actions are assigned by reference, so later changes to those
        // objects show through both messages.
        this.id = message.id;
        this.name = message.name;
        this.role = message.role;
        this.text = message.text;
        this.type = message.type;
        this.ruleId = message.ruleId;
        this.payload = message.payload;
        this.metadata = message.metadata;
        this.received = message.received;
        this.authorId = message.authorId;
        this.mediaUrl = message.mediaUrl;
        this.avatarUrl = message.avatarUrl;
        this.coordinates = message.coordinates;
        this.actions = message.actions;
    }

    /**
     * Returns the list of action objects associated with a message.
     *
     * @return The list of action objects.
     */
    public List<Action> getActions() {
        if (this.actions == null) {
            // The list is kept in the field, so actions added through the returned list stay on
            // this message.
            this.actions = new ArrayList<Action>();
        }

        return this.actions;
    }

    public String getMediaUrl() {
        return this.mediaUrl;
    }

    public String getName() {
        return this.name;
    }

    public String getText() {
        return this.text;
    }

    public Double getReceived() {
        return this.received;
    }

    public String getPayload() {
        return this.payload;
    }

    public String getType() {
        return this.type;
    }

    public Map<String, Object> getMetadata() {
        return this.metadata;
    }

    public String getRole() {
        return this.role;
    }

    public Double getCreated() {
        return this.created;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        boolean equal = true;

        Message other = (Message) object;

        // When both ids are known, the ids alone decide, whatever the content.
        if (this.id != null && other.id != null) {
            equal = this.id.equals(other.id);
        } else if (!StringUtils.areEqual(this.type, other.type)) {
            equal = false;
        } else if (this.coordinates != null && other.coordinates != null
                && !this.coordinates.equals(other.coordinates)) {
            equal = false;
        } else if (!StringUtils.areEqual(this.authorId, other.authorId)) {
            equal = false;
        } else if (this.created != null && other.created != null
                && !this.created.equals(other.created)) {
            equal = false;
        } else {
            // Equal messages share the id known to either of them
            if (this.id == null && other.id != null) {
                // Example: a local message with no id, type text, author u1 and created 5.0 equals
                // a server copy with id m1, the same type and author and no created, so the local
                // message now has id m1.
                this.id = other.id;
            } else if (this.id != null && other.id == null) {
                other.id = this.id;
            }
        }

        return equal;
    }

    @Override
    public int hashCode() {
        // Id-less messages hash to 0. Once equals copies an id into a message, its hash changes to
        // that of the id.
        return this.id != null ? this.id.hashCode() : 0;
    }


    public enum MessageStatus {
        Unsent,
        SendingFailed,
        Sent,
        StatusUnread,
        StatusNotificationShown,
        StatusRead
    }
}
