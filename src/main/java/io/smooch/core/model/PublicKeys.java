/*
 * Reads the stripe entry of the publicKeys JSON object as a string; it is null when absent.
 */
package io.smooch.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PublicKeys implements Serializable {
    @SerializedName("stripe")
    private String stripe;

    public String getStripe() {
        return this.stripe;
    }
}
