/*
 * Gson-mapped card summary that holds only the brand and last4 values, which the plain getters
 * return exactly as stored.
 */
package io.smooch.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentCard implements Serializable {
    @SerializedName("brand")
    private String brand;

    @SerializedName("last4")
    private String last4;

    public String getBrand() {
        return this.brand;
    }

    public String getLast4() {
        return this.last4;
    }
}
