package com.draleren.socket.client.listeners;

public interface OnMockLocationDetected {

    /**
     * Called when a location fix comes from a mock provider or a known fake-location app is found.
     */
    void onMockDetected();
}
