/*
 * Typed result with PaymentDetails as its body, adding nothing to the inherited status, headers
 * and data.
 */
package io.smooch.core.model.response;

import io.smooch.core.model.PaymentDetails;

import java.util.Map;

public class StripeCustomerResult extends DataResult<PaymentDetails> {
    public StripeCustomerResult(int statusCode, Map<String, String> headers, PaymentDetails data) {
        super(statusCode, headers, data);
    }
}
