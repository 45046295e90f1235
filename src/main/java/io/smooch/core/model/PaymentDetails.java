/*
 * Reads the card object of a payment details JSON response; it is null when absent.
 */
package io.smooch.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentDetails implements Serializable {
    @SerializedName("card")
    private PaymentCard card;

    public PaymentCard getCard() {
        return this.card;
    }
}
