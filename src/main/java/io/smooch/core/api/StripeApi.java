/*
 * Requests card tokens from the Stripe API through a BaseApiClient whose base URL it replaces in
 * the constructor, for all of that client's later requests. The host comes from the stripe.url
 * system property, or from the default URL when the property is unset.
 */
package io.smooch.core.api;

import android.net.Uri;

import io.smooch.core.CreditCard;
import io.smooch.core.model.IdResponse;
import io.smooch.core.model.response.TokenResult;

import java.util.Map;

import okhttp3.FormBody;

public class StripeApi {

    private final BaseApiClient api;

    public StripeApi(BaseApiClient api) {
        this.api = api;
        this.api.setBaseUrl(Uri.parse(System.getProperty("stripe.url", "https://api.stripe.com")).getEncodedAuthority());
    }

    public void createToken(CreditCard creditCard, final ApiCallback<TokenResult> callback) {
        // Card fields use bracketed form keys. The int expiry values become strings by
        // concatenation with "".
        FormBody body = new FormBody.Builder()
                .add("card[number]", creditCard.getCardNumber())
                .add("card[exp_year]", creditCard.getExpYear() + "")
                .add("card[exp_month]", creditCard.getExpMonth() + "")
                .add("card[cvc]", creditCard.getSecurityCode())
                .build();

        api.post("/v1/tokens", body, new BaseApiClient.ResponseHandler() {
            @Override
            public void onResponse(int statusCode, Map<String, String> headers, String data) {
                if (callback != null) {
                    TokenResult response = new TokenResult(statusCode, headers, api.serializer.fromJson(data, IdResponse.class));
                    callback.onResult(response);
                }
            }
        }, BaseApiClient.BodyFormat.URL_ENCODED);
    }
}
