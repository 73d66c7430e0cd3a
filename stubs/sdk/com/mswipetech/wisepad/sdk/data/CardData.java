/*
 * Stand-in for the card-reader SDK, written for this project: only the members the app calls.
 */
package com.mswipetech.wisepad.sdk.data;

/**
 * The card the reader read, handed over under the key "cardData". The expiry date is "MMYY".
 */
public class CardData {

    private final String last4Digits;
    private final String expiryDate;

    public CardData(String last4Digits, String expiryDate) {
        this.last4Digits = last4Digits;
        this.expiryDate = expiryDate;
    }

    public String getLast4Digits() {
        return last4Digits;
    }

    public String getExpiryDate() {
        return expiryDate;
    }
}
