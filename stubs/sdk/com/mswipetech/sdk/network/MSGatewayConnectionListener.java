/*
 * Stand-in for the card-reader SDK, written for this project: only the members the app calls.
 */
package com.mswipetech.sdk.network;

/**
 * Gateway connection events. The stand-in gateway has no connection of its own, so it never calls
 * these; the app only logs them.
 */
public interface MSGatewayConnectionListener {

    void Connecting(String message);

    void Connected(String message);

    void disConnect(String message);
}
