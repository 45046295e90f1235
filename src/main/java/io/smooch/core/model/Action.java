/*
 * Carries one action attached to a message, filled from JSON by Gson under the @SerializedName
 * keys and otherwise edited through setters. Every field but the id has a setter, so the id comes
 * only from deserialization or the copy constructor. Identity rests on the id alone: equals and
 * hashCode ignore every other field. Message's copy constructor duplicates each of its actions
 * through the copy constructor here.
 */
package io.smooch.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Action implements Serializable {
    @SerializedName("_id")
    private String id;

    @SerializedName("text")
    private String text;

    @SerializedName("iconUrl")
    private String iconUrl;

    @SerializedName("uri")
    private String uri;

    @SerializedName("type")
    private String type;

    @SerializedName("payload")
    private String payload;

    @SerializedName("metadata")
    private Map<String, Object> metadata;

    @SerializedName("amount")
    private long amount;

    @SerializedName("state")
    private String state;

    @SerializedName("currency")
    private String currency;

    public Action() {}

    /**
     * Builds an independent copy, as used by Message's copy constructor; strings and numbers are
     * shared as they are.
     */
    public Action(final Action source) {
        this.id = source.id;
        this.text = source.text;
        this.iconUrl = source.iconUrl;
        this.uri = source.uri;
        this.type = source.type;
        this.payload = source.payload;
        // A null metadata stays null in the copy. Otherwise only the map is new, so keys can be
        // added or removed on one side without touching the other, but the values are the same
        // objects.
        if (source.metadata != null) {
            this.metadata = new HashMap<String, Object>(source.metadata);
        }
        this.amount = source.amount;
        this.state = source.state;
        this.currency = source.currency;
    }

    public String getId() {
        return id;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setText(final String text) {
        this.text = text;
    }

    public void setMetadata(final Map<String, Object> metadata) {
        this.metadata = metadata;
    }

    public String getText() {
        return text;
    }

    public void setIconUrl(final String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public long getAmount() {
        return this.amount;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCurrency() {
        return this.currency;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getState() {
        return this.state;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getType() {
        return this.type;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getPayload() {
        return this.payload;
    }

    public Map<String, Object> getMetadata() {
        return metadata;
    }

    public String getUri() {
        return this.uri;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        Action action = (Action) object;

        // Two distinct actions with a null id never compare equal; only the same instance, caught
        // above, does. Example: two actions with id "a1" are equal even if their text differs.
        return this.id != null && this.id.equals(action.id);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes, and every id-less action hashes to 0.
        return this.id != null ? this.id.hashCode() : 0;
    }
}
