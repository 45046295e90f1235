/*
 * Reads an integration's type string from JSON, as listed in App's integrations.
 */
package io.smooch.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Integration implements Serializable {
    @SerializedName("type")
    private String type;

    public String getType() {
        return this.type;
    }
}
