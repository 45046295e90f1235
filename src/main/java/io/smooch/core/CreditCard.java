/*
 * Immutable value holding a card number, an expiry year and month, and a security code exactly as
 * given; nothing here checks their format or range.
 */
package io.smooch.core;

/**
 * Card details that StripeApi turns into a card token.
 */
public class CreditCard {
    private final String cardNumber;
    private final int expYear;
    private final int expMonth;
    private final String securityCode;

    public CreditCard(String cardNumber, int expYear, int expMonth, String securityCode) {
        this.cardNumber = cardNumber;
        this.expYear = expYear;
        this.expMonth = expMonth;
        this.securityCode = securityCode;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public int getExpYear() {
        return expYear;
    }

    public int getExpMonth() {
        return expMonth;
    }

    public String getSecurityCode() {
        return securityCode;
    }
}
