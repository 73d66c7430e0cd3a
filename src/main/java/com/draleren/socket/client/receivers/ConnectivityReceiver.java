package com.draleren.socket.client.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Registered by the screens for the app's own action "com.draleren.socket.client.main" while they
 * are in front. Connection and location changes reach the screens through
 * ConnectionStatusViewModel, so this receiver only logs what it gets.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    private static final String TAG = "ConnectivityReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "Received " + (intent != null ? intent.getAction() : null));
    }
}
