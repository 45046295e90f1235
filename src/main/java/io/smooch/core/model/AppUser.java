package io.smooch.core.model;

import com.google.gson.annotations.SerializedName;

import io.smooch.core.annotation.LocalField;
import io.smooch.core.utils.StringUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * User record read from JSON. Object fields may be absent and therefore null.
 */
public class AppUser implements Serializable {
    /**
     * The unique id of the AppUser.
     */
    @SerializedName("_id")
    private String id;

    @SerializedName("userId")
    private String userId;

    @SerializedName("givenName")
    private String givenName;

    @SerializedName("surname")
    private String surname;

    @SerializedName("email")
    private String email;

    @SerializedName("signedUpAt")
    private String signedUpAt;

    @SerializedName("properties")
    private Map<String, Object> properties;

    /**
     * Primitive booleans read as false when the JSON omits them.
     */
    @SerializedName("conversationStarted")
    private boolean conversationStarted;

    @SerializedName("hasPaymentInfo")
    private boolean hasPaymentInfo;

    @SerializedName("credentialRequired")
    private boolean credentialRequired;


    /**
     * @see #getModified()
     */
    @SerializedName("modified")
    @LocalField
    private Boolean modified;

    /**
     * Aggregates all custom properties associated with the AppUser
     *
     * @return The properties map.
     */
    public Map<String, Object> getProperties() {
        // Created once and stored, so entries a caller puts into the returned map stay on this
        // user.
        if (this.properties == null) {
            this.properties = new HashMap<>();
        }
        return properties;
    }

    /**
     * Returns whether the appUser has been modified.
     *
     * @return {@code true} if the {@link AppUser} has been modified, {@code false} otherwise.
     */
    public Boolean getModified() {
        // A missing modified reads as false and is stored back.
        if (modified == null) {
            modified = false;
        }
        return modified;
    }

    /**
     * Gets the unique id of the AppUser.
     *
     * @return The id of the AppUser, or null if it hasn't been assigned an id yet.
     */
    public String getId() {
        return id;
    }

    public void setModified(final Boolean modified) {
        this.modified = modified;
    }

    public void setGivenName(final String givenName) {
        this.givenName = givenName;
    }

    /**
     * Gets the unique id of this app user.
     *
     * @return The unique id of this app user.
     */
    public String getUserId() {
        return userId;
    }

    public String getDisplayUserId() {
        // Prefers userId. When StringUtils.isEmpty reports it empty, falls back to id, which is null
        // until the server assigns one.
        if (!StringUtils.isEmpty(this.userId)) {
            return StringUtils.sanitize(this.userId);
        }

        return StringUtils.sanitize(this.id);
    }

    /**
     * The argument is unboxed into a primitive, so null throws NullPointerException.
     */
    public void setHasPaymentInfo(Boolean hasPaymentInfo) {
        this.hasPaymentInfo = hasPaymentInfo;
    }

    public void setSurname(final String surname) {
        this.surname = surname;
    }

    public boolean hasPaymentInfo() {
        return hasPaymentInfo;
    }

    public boolean isCredentialRequired() {
        return credentialRequired;
    }

    public String getGivenName() {
        return givenName;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public String getSurname() {
        return surname;
    }

    public void setSignedUpAt(final String signedUpAt) {
        this.signedUpAt = signedUpAt;
    }

    public String getEmail() {
        return email;
    }

    public String getSignedUpAt() {
        return signedUpAt;
    }

    public boolean isConversationStarted() {
        return conversationStarted;
    }
}
