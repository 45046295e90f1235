/*
 * Reads the id field of a JSON response; it is null when the field is absent.
 */
package io.smooch.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IdResponse implements Serializable {
    @SerializedName("id")
    private String id;

    public String getId() {
        return this.id;
    }
}
