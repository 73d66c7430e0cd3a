/*
 * Stand-in for the card-reader SDK, written for this project: only the members the app calls.
 * There is no Bluetooth reader: the "reader" connects at once and presents one test card.
 */
package com.mswipetech.wisepad.sdk.device;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.mswipetech.wisepad.sdk.data.CardData;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Random;

/**
 * Bound service driving the reader. Events go to the observer given to
 * initMswipeWisepadDeviceController, posted on the main looper: connected, then (when asked to
 * check a card after connecting) the amount request; after setAmount the card is handed over for
 * the online sale.
 */
public class MSWisepadDeviceController extends Service {

    public enum WisepadCheckCardMode {
        SWIPE_OR_INSERT, SWIPE_OR_INSERT_OR_TAP
    }

    public class LocalBinder extends Binder {
        public MSWisepadDeviceController getService() {
            return MSWisepadDeviceController.this;
        }
    }

    /**
     * The reader's key serial number: 20 hex digits, fixed for the process.
     */
    private static final String EMV_KSN = String.format("FFFF%016X", new Random().nextLong());

    private final IBinder mBinder = new LocalBinder();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private MSWisepadDeviceControllerResponseListener mListener;
    private boolean mCheckCardAfterConnection;
    private boolean mConnected;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        mListener = null;
        mConnected = false;
        return false;
    }

    /**
     * A new observer starts a new reader session; the same observer again changes nothing, so a
     * repeated bind does not ask for a second card.
     */
    public void initMswipeWisepadDeviceController(MSWisepadDeviceControllerResponseListener listener,
            boolean autoConnect, boolean flag1, boolean checkCardAfterConnection, boolean flag2,
            WisepadCheckCardMode checkCardMode) {
        if (listener != mListener) {
            mListener = listener;
            mConnected = false;
        }
        mCheckCardAfterConnection = checkCardAfterConnection;
        if (autoConnect) {
            connect();
        }
    }

    public void connect() {
        if (mConnected) {
            return;
        }
        mConnected = true;
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onReturnWisepadConnection(WisePadConnection.WisePadConnection_CONNECTED, null);
            }
        });
        if (mCheckCardAfterConnection) {
            post(new Runnable() {
                @Override
                public void run() {
                    mListener.onRequestWisePadCheckCardProcess(
                            MSWisepadDeviceControllerResponseListener.CheckCardProcess.CheckCardProcess_SET_AMOUNT,
                            new ArrayList<String>());
                }
            });
        }
    }

    public void getDeviceInfo() {
        post(new Runnable() {
            @Override
            public void run() {
                Hashtable<String, String> deviceInfo = new Hashtable<>();
                deviceInfo.put("emvKsn", EMV_KSN);
                mListener.onReturnDeviceInfo(deviceInfo);
            }
        });
    }

    /**
     * A positive amount gets the test card (expiry "1228") handed over for the online sale; any
     * other amount an error.
     */
    public void setAmount(String amount) {
        double value;
        try {
            value = Double.parseDouble(amount);
        } catch (Exception e) {
            value = 0;
        }
        final boolean valid = value > 0;
        post(new Runnable() {
            @Override
            public void run() {
                if (valid) {
                    Hashtable<String, Object> data = new Hashtable<>();
                    data.put("cardData", new CardData("4242", "1228"));
                    mListener.onReturnWisePadOfflineCardTransactionResults(
                            MSWisepadDeviceControllerResponseListener.CheckCardProcessResults.ON_REQUEST_ONLINEPROCESS, data);
                } else {
                    mListener.onError(MSWisepadDeviceControllerResponseListener.Error.Error_INVALID_AMOUNT,
                            "Invalid amount");
                }
            }
        });
    }

    /**
     * Runs the event on the main looper if an observer is still attached then.
     */
    private void post(final Runnable event) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    event.run();
                }
            }
        });
    }
}
