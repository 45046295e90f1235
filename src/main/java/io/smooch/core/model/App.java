/*
 * Reads the app section of a session response: an icon flag, a project string and a list of
 * integrations, with getters that fill in defaults for missing values.
 */
package io.smooch.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class App implements Serializable {
    @SerializedName("hasIcon")
    private Boolean hasIcon;

    @SerializedName("gcmProject")
    private String gcmProject;

    @SerializedName("integrations")
    private List<Integration> integrations;

    public Boolean getHasIcon() {
        // A missing hasIcon is stored as false, so this getter never returns null.
        if (this.hasIcon == null) {
            this.hasIcon = false;
        }
        return hasIcon;
    }

    public String getGcmProject() {
        return gcmProject;
    }

    public List<Integration> getIntegrations() {
        if (this.integrations == null) {
            // The empty list is kept in the field, so items a caller adds to the returned list
            // stay on this App.
            this.integrations = new ArrayList<>();
        }

        return integrations;
    }

}
