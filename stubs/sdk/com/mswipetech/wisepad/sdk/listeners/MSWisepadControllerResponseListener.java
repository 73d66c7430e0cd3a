/*
 * Stand-in for the card-reader SDK, written for this project: only the members the app calls.
 */
package com.mswipetech.wisepad.sdk.listeners;

import com.mswipetech.wisepad.sdk.data.MSDataStore;

/**
 * Reply of a gateway call (login, card history, card sale), delivered on the main looper. The
 * method name is spelled as the app calls it.
 */
public interface MSWisepadControllerResponseListener {

    void onReponseData(MSDataStore msDataStore);
}
