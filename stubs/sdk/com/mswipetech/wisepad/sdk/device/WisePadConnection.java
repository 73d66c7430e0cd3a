/*
 * Stand-in for the card-reader SDK, written for this project: only the members the app calls.
 */
package com.mswipetech.wisepad.sdk.device;

/**
 * Reader connection states; the app compares the constant names (toString).
 */
public enum WisePadConnection {
    WisePadConnection_CONNECTED,
    WisePadConnection_BLUETOOTH_DISABLED,
    WisePadConnection_BLUETOOTH_SWITCHEDOFF,
    WisePadConnection_FAIL_TO_START_BT,
    WisePadConnection_NO_PAIRED_DEVICES_FOUND,
    WisePadConnection_DEVICE_NOTFOUND
}
