/*
 * Stand-in for the card-reader SDK, written for this project: only the members the app calls.
 */
package com.mswipetech.wisepad.sdk.data;

/**
 * Reply of getCardHistory: the merchant's sales as XML
 * ({@code <Response><ResultElement><data>…</data>…</ResultElement></Response>}).
 */
public class CardHistoryDetailsResponseData extends MSDataStore {

    private String cardHistoryResultData = "";

    public String getCardHistoryResultData() {
        return cardHistoryResultData;
    }

    public void setCardHistoryResultData(String cardHistoryResultData) {
        this.cardHistoryResultData = cardHistoryResultData;
    }
}
