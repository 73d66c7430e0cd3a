/*
 * Stand-in for the card-reader SDK, written for this project: only the members the app calls.
 */
package com.mswipetech.wisepad.sdk.data;

/**
 * Reply of authenticateMerchant. A failed login is this type too, with empty session values.
 */
public class LoginResponseData extends MSDataStore {

    private String sessionTokeniser = "";
    private String referenceId = "";

    public String getSessionTokeniser() {
        return sessionTokeniser;
    }

    public void setSessionTokeniser(String sessionTokeniser) {
        this.sessionTokeniser = sessionTokeniser;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }
}
