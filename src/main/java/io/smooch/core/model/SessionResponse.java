/*
 * Groups the app, the app user and the public keys returned for a session.
 */
package io.smooch.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SessionResponse implements Serializable {
    @SerializedName("app")
    private App app;

    @SerializedName("appUser")
    private AppUser appUser;

    @SerializedName("publicKeys")
    private PublicKeys publicKeys;

    public AppUser getAppUser() {
        return appUser;
    }

    public void copyFrom(SessionResponse sessionResponse) {
        // Only app and appUser are taken, as shared references rather than copies; publicKeys
        // keeps its current value.
        this.app = sessionResponse.app;
        this.appUser = sessionResponse.appUser;
    }

    public App getApp() {
        return app;
    }

    public PublicKeys getPublicKeys() {
        return this.publicKeys;
    }
}
