package com.draleren.socket.client.listeners;

public interface OnPaymentCompleted {

    /**
     * Receives the result text of a payment step. It may be called on a background thread.
     */
    void onFinished(String result);
}
