/*
 * Stand-in for the card-reader SDK, written for this project: only the members the app calls.
 */
package com.mswipetech.wisepad.sdk.data;

/**
 * Reply of processCardSaleOnline: on approval the card holder, the authorisation code and the
 * reader's id.
 */
public class CardSaleResponseData extends MSDataStore {

    private String cardHolderName = "";
    private String authCode = "";
    private String deviceId = "";

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
