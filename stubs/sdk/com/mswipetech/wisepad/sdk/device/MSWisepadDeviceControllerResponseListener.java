/*
 * Stand-in for the card-reader SDK, written for this project: only the members the app calls.
 */
package com.mswipetech.wisepad.sdk.device;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Reader events, delivered on the main looper. The nested enums are inherited by implementors,
 * which name them unqualified; the app compares the constant names (toString).
 */
public interface MSWisepadDeviceControllerResponseListener {

    enum CheckCardProcess {
        CheckCardProcess_SET_AMOUNT
    }

    enum CheckCardProcessResults {
        ON_REQUEST_ONLINEPROCESS
    }

    enum Error {
        Error_INVALID_AMOUNT
    }

    enum DisplayText {
        DisplayText_PRESENT_CARD
    }

    enum NfcDetectCardResult {
        NfcDetectCardResult_NO_CARD
    }

    enum WispadNetwrokSetting {
        WispadNetwrokSetting_NONE
    }

    void onReturnWisepadConnection(WisePadConnection connection, BluetoothDevice device);

    void onRequestWisePadCheckCardProcess(CheckCardProcess checkCardProcess, ArrayList<String> list);

    void onReturnWisePadOfflineCardTransactionResults(CheckCardProcessResults results, Hashtable<String, Object> data);

    void onError(Error error, String message);

    void onRequestDisplayWispadStatusInfo(DisplayText displayText);

    void onReturnDeviceInfo(Hashtable<String, String> deviceInfo);

    void onReturnNfcDataExchangeResult(boolean success, Hashtable<String, String> data);

    void onReturnNfcDetectCardResult(NfcDetectCardResult result, Hashtable<String, Object> data);

    void onReturnWispadNetwrokSettingInfo(WispadNetwrokSetting setting, boolean success, Hashtable<String, Object> data);
}
