/*
 * Stand-in for the card-reader SDK, written for this project: only the members the app calls.
 */
package com.mswipetech.wisepad.sdk.data;

/**
 * Common part of every gateway reply: success flag and, on failure, the error code, number and
 * reason.
 */
public class MSDataStore {

    private Boolean responseStatus = false;
    private String errorCode = "";
    private String errorNo = "";
    private String responseFailureReason = "";

    public Boolean getResponseStatus() {
        return responseStatus;
    }

    public void setResponseStatus(Boolean responseStatus) {
        this.responseStatus = responseStatus;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorNo() {
        return errorNo;
    }

    public void setErrorNo(String errorNo) {
        this.errorNo = errorNo;
    }

    public String getResponseFailureReason() {
        return responseFailureReason;
    }

    public void setResponseFailureReason(String responseFailureReason) {
        this.responseFailureReason = responseFailureReason;
    }
}
