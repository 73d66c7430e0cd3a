/*
 * Runs a card-reader screen in one of two modes chosen by the "connect_to_mswipe" intent extra:
 * taking a card payment for a customer's invoice, or registering the reader's device id with the
 * server. The activity binds the MSWisepadDeviceController service, initialises it with an
 * MSWisepadDeviceObserver, and reacts to the reader's connection result by logging the merchant in
 * (payment) or asking for device info (registration). In payment mode, a card hand-off starts an
 * online sale using the session token and reference id saved at login. An approved sale sends a
 * next-move request to the server, whose JSON reply comes back through DataViewModel and decides
 * which screen opens next. Static fields hold the controller, the connect guard, the status
 * TextView and the sale inputs, so the static helpers and listeners can reach them without an
 * instance.
 */
package com.draleren.socket.client.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.gson.Gson;
import com.mswipetech.sdk.network.MSGatewayConnectionListener;
import com.mswipetech.wisepad.sdk.MSWisepadController;
import com.mswipetech.wisepad.sdk.data.CardData;
import com.mswipetech.wisepad.sdk.data.CardSaleResponseData;
import com.mswipetech.wisepad.sdk.data.LoginResponseData;
import com.mswipetech.wisepad.sdk.data.MSDataStore;
import com.mswipetech.wisepad.sdk.device.MSWisepadDeviceController;
import com.mswipetech.wisepad.sdk.device.MSWisepadDeviceControllerResponseListener;
import com.mswipetech.wisepad.sdk.device.WisePadConnection;
import com.mswipetech.wisepad.sdk.listeners.MSWisepadControllerResponseListener;
import com.draleren.socket.client.R;
import com.draleren.socket.client.controllers.AmbassadorApp;
import com.draleren.socket.client.controllers.SessionManager;
import com.draleren.socket.client.datamodels.ActiveTask;
import com.draleren.socket.client.datamodels.Ambassador;
import com.draleren.socket.client.datamodels.CustomerSvcInfo;
import com.draleren.socket.client.listeners.OnPaymentCompleted;
import com.draleren.socket.client.listeners.ServerRunningListener;
import com.draleren.socket.client.receivers.ConnectivityReceiver;
import com.draleren.socket.client.utils.UtilityMethods;
import com.draleren.socket.client.viewmodels.ConnectionStatusViewModel;
import com.draleren.socket.client.viewmodels.DataViewModel;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Also acts as the ServerRunningListener for requests sent through AmbassadorApp, whose callbacks
 * here only log.
 */
public class MswipeActivity extends NavigationDrawerActivity implements MSGatewayConnectionListener, ServerRunningListener {

    private static final String TAG = MswipeActivity.class.getSimpleName();
    /**
     * Static so the static login listener can write status text; it points at the view of the most
     * recently created instance.
     */
    private static TextView mInfoTv;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; the static connect path
     * checks it for null before use.
     */
    public static MSWisepadDeviceController mMSWisePadDeviceController = null;
    /**
     * Connect guard: once set, initiateWisepadConnection does nothing until the retry button
     * clears it. It is set even when the controller was still null, so onServiceConnected then
     * re-reads the autoconnect extras.
     */
    protected static boolean isConnectCalled;
    private boolean mIsMSWisepadConnectionServiceBound;
    /**
     * Set when a server reply is an error message; the connection-status observer then resends
     * mInput once, when the link reports "set_connection".
     */
    private boolean mReload;
    /**
     * Both flags are overwritten in onCreate from intent extras that default to true, and are
     * passed to initMswipeWisepadDeviceController.
     */
    private boolean mCallCheckCardAfterConnection = true;
    private boolean mAutoConnect = false;

    /**
     * True in registration mode: the reader's device id is fetched instead of logging in, back is
     * blocked, and the retry button can appear.
     */
    private boolean mRetrieveDeviceId;
    private Button mRetryBtn;
    /**
     * Created on the thread that builds the activity; it posts the delayed bind from onStart, and
     * onStop clears it.
     */
    private Handler handler = new Handler();


    /**
     * Explains the reader setup; the connection attempt in registration mode starts only when OK
     * is pressed.
     */
    private void showMswipeInfo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.mswipe_info_text));
        builder.setPositiveButton(getText(R.string.ok_lbl), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reInit();
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Static because the static loginMSwipe passes it. Token and reference id are stored even on
     * failure; onlineTransaction later sends whatever values are held here.
     */
    static MSWisepadControllerResponseListener mLoginResponseListener = new MSWisepadControllerResponseListener() {
        @Override
        public void onReponseData(MSDataStore msDataStore) {
            LoginResponseData loginResponseData = (LoginResponseData) msDataStore;
            mSessionTokeniser = loginResponseData.getSessionTokeniser();
            mReferenceId = loginResponseData.getReferenceId();
            // A refused login shows the gateway's reason instead of "Login Done".
            if ((loginResponseData.getResponseStatus()).equals(false)) {
                setInfo(loginResponseData.getResponseFailureReason());
            } else {
                setInfo("Login Done");
            }
        }
    };
    /**
     * Obtained in onCreate; loginMSwipe and onlineTransaction dereference it, so they rely on
     * onCreate having run.
     */
    private static MSWisepadController mSWisepadController;

    private ConnectivityReceiver mConnectivityReceiver;

    /**
     * Builds the UI, reads the mode and customer data from the intent, binds the reader service,
     * and sets up the controller and the server-reply observer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_mswipe, getContentView(), true);
        setActionToolbarHomeShow();
        setToolbarTitle(getString(R.string.payout_menu_lbl));
        mConnectivityReceiver = new ConnectivityReceiver();
        mInfoTv = findViewById(R.id.layout_mswipe_info);
        TextView amountTv = findViewById(R.id.activity_mswipe_amount_tv);
        mRetryBtn = findViewById(R.id.layout_mswipe_retry_btn);

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            mRetrieveDeviceId = getIntent().getBooleanExtra("connect_to_mswipe", false);
            if (mRetrieveDeviceId) {
                amountTv.setText(getString(R.string.amount_string, SessionManager.INSTANCE.getCurrencyShortForm(), mTotalAmount));
                findViewById(R.id.activity_mswipe_company_details_tv).setVisibility(View.GONE);
                amountTv.setVisibility(View.GONE);
                setToolbarTitle(getString(R.string.connect_to_mswipe_lbl));
                showMswipeInfo();
            } else {
                // Payment mode: fills the static sale inputs. For example, invoice amount "250"
                // becomes "250.00", and contact "9876543210" becomes "+91 9876543210".
                CustomerSvcInfo info = intent.getParcelableExtra("customer_info");
                mQueueStatus = intent.getStringExtra("queue_status");
                if (info != null) {
                    mTotalAmount = info.getInvoiceAmount();
                    mTotalAmount = mTotalAmount + ".00";
                    mCustomerMobile = "+91 " + info.getContactNo();
                    mInvoiceNo = info.getQueueId();
                    mNotes = getString(R.string.payment_note, info.getName(), info.getContactNo());
                }
            }
        }

        // Clearing the guard first lets reInit call connect() again after a failed attempt.
        mRetryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isConnectCalled = false;
                reInit();
            }
        });
        amountTv.setText(getString(R.string.amount_string, SessionManager.INSTANCE.getCurrencyShortForm(), mTotalAmount));
        mAutoConnect = getIntent().getBooleanExtra("autoconnect", true);
        mCallCheckCardAfterConnection = getIntent().getBooleanExtra("checkcardAfterConnection", true);

        try {
            // Keeps the screen on while the customer interacts with the reader.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            try {
                // Binds right away; onStart also posts a second bind after one second.
                doBindMswipeWisepadDeviceService();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {

        }

        // Every device message the observer reports ends up in the status TextView through
        // setInfo.
        mMSWisePadDeviceObserver = new MSWisepadDeviceObserver(new OnPaymentCompleted() {
            public void onFinished(String message) {
                setInfo(message);

            }

        });

        // The shared controller uses the environment and network source stored in the session,
        // with this activity as gateway connection listener.
        mSWisepadController = MSWisepadController.getSharedMSWisepadController(getApplicationContext(),
                SessionManager.INSTANCE.getGatewayEnvironment(), SessionManager.INSTANCE.getNetworkSource(), this);
        // In registration mode the first connection waits for the info dialog's OK button.
        if (!mRetrieveDeviceId) {
            reInit();
        }
        // Receives the server's reply. An error message flags a reload, any other value is handled
        // by setData, and the value is reset to an empty string once it has been consumed.
        final DataViewModel dataViewModel = ViewModelProviders.of(this).get(DataViewModel.class);
        dataViewModel.getData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String json) {
                hideProgressBar();
                if (UtilityMethods.checkNotNull(json)) {
                    if (UtilityMethods.checkErrorMessage(json)) {
                        mReload = true;
                    } else {
                        setData(json);
                    }
                    dataViewModel.setData("");
                }
            }
        });
        startEndShiftTimer(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only while the activity is resumed; onPause removes it, so
        // the two calls must stay paired.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.draleren.socket.client.main");
        registerReceiver(mConnectivityReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mConnectivityReceiver);
    }

    private static void setInfo(String info) {
        mInfoTv.setText(info);
    }

    /**
     * Same as initiateWisepadConnection; used by the dialog, the retry button and onCreate.
     */
    public static void reInit() {
        initiateWisepadConnection();
    }


    /**
     * For example, the first call with a bound controller calls connect() and sets the guard. A
     * second call does nothing until the retry button resets it.
     */
    public static void initiateWisepadConnection() {
        if (!isConnectCalled) {
            if (mMSWisePadDeviceController != null) {
                mMSWisePadDeviceController.connect();
            }
            isConnectCalled = true;
        }

    }

    /**
     * Fills the third placeholder of the V2NEXTMOVE request built after an approved sale.
     */
    private static final String PAYMENT_MOVE_FORWARD = "3";

    /**
     * Starts from the "queue_status" extra, is replaced by the active task's status in setData,
     * and is sent in the next-move request.
     */
    private static String mQueueStatus;

    @Override
    protected void onStart() {
        // Binds one second after start; the posted runnable is removed in onStop if it hasn't run
        // yet.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    doBindMswipeWisepadDeviceService();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // A bind still waiting from onStart is dropped; the next onStart posts it again.
        handler.removeCallbacksAndMessages(null);
        // Unbinds only if onServiceConnected marked the service bound, so a stop before the
        // connection arrives skips unbindService.
        try {
            doUnbindMswipeWisepadDeviceService();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    private static String mCustomerMobile = "", mInvoiceNo = "", mNotes = "";
    /**
     * Public and static: setAmount and processCardSaleOnline read it, and onCreate fills it in a
     * format such as "250.00".
     */
    public static String mTotalAmount = "0";
    private static String mSessionTokeniser;
    static String mReferenceId;
    private MSWisepadDeviceObserver mMSWisePadDeviceObserver = null;
    /**
     * Filled from an approved sale; setData puts it into the approval text returned to the caller.
     */
    private String mAuthCode = "";


    /**
     * Parses a server reply into Ambassador and acts on its record procedure. "SETMSWIPE!", the
     * answer to a device registration, just closes the screen, and any other procedure is ignored.
     */
    private void setData(String resp) {
        try {
            Gson gson = new Gson();
            Ambassador ambassador = gson.fromJson(resp, Ambassador.class);
            if (ambassador != null) {
                // Both spellings mean "go to the next screen"; PaymentActivity gets the approval
                // text with the sale's auth code as the result. A non-numeric screen id throws NumberFormatException,
                // which the catch below absorbs. With no active task, the app returns to MainActivity.
                if (ambassador.getRecordProcedure().equals("MOVENEXT!") || ambassador.getRecordProcedure().equals("NEXTMOVE!")) {
                    ActiveTask activeTask = ambassador.getActiveTask();
                    Intent intent = null;
                    if (activeTask != null) {
                        // A missing queue status becomes "0" and a missing screen id becomes 0.
                        // For example, screen id "5" asks UtilityMethods.getIntent for screen 5,
                        // and a null result leaves the activity open.
                        mQueueStatus = activeTask.getQueueStatus() != null ? activeTask.getQueueStatus() : "0";
                        int screenId = activeTask.getScreenId() != null ? Integer.parseInt(activeTask.getScreenId()) : 0;
                        intent = UtilityMethods.getIntent(this, screenId);
                    } else {
                        intent = new Intent(this, MainActivity.class);
                    }
                    if (intent != null) {
                        intent.putExtra("data", resp);
                        startActivity(intent);
                        // The result is set before finish so the calling activity receives the
                        // approval text.
                        setResult(RESULT_OK, new Intent().putExtra("data", getString(R.string.card_payment_approved, mAuthCode)));
                        finish();
                    }
                } else if (ambassador.getRecordProcedure().equals("SETMSWIPE!")) {
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Called when the reader reports it is connected in payment mode; the credentials come from
     * the session, and the reply goes to mLoginResponseListener.
     */
    public static void loginMSwipe() {

        mSWisepadController.authenticateMerchant(SessionManager.INSTANCE.getMSwipeId(),
                SessionManager.INSTANCE.getMswipePassword(), mLoginResponseListener);
    }


    /**
     * BIND_AUTO_CREATE starts the service if needed; the controller arrives later in
     * onServiceConnected.
     */
    void doBindMswipeWisepadDeviceService() {
        bindService(new Intent(this, MSWisepadDeviceController.class), mMSWisepadDeviceServiceConnection, Context.BIND_AUTO_CREATE);

    }

    public void doUnbindMswipeWisepadDeviceService() {
        if (mIsMSWisepadConnectionServiceBound) {

            unbindService(mMSWisepadDeviceServiceConnection);
            mIsMSWisepadConnectionServiceBound = false;
        }
    }

    /**
     * Needs a completed login, because it sends the reference id and session token stored by
     * mLoginResponseListener. The amount, mobile, invoice and notes come from onCreate, the second
     * amount is "0.00", and the remaining options are blank, false or zero.
     */
    public void onlineTransaction() {

        mSWisepadController.processCardSaleOnline(mReferenceId, mSessionTokeniser,
                mTotalAmount, "0.00", mCustomerMobile, mInvoiceNo,
                "noreply@payments.example", mNotes, false, false, "", 0, 0,
                "", "", "", "", "", "", "",
                "", "", "", transactionResponseListener);
    }

    // callback to receive data from payment
    MSWisepadControllerResponseListener transactionResponseListener = new MSWisepadControllerResponseListener() {

        // On failure, shows the reason as a toast with a retry hint and as "code : reason" in the
        // status line, then closes. On success, it saves the auth code and sends the next-move
        // request to the server.
        @Override
        public void onReponseData(MSDataStore msDataStore) {
            if (msDataStore != null) {
                CardSaleResponseData cardSaleResponseData = (CardSaleResponseData) msDataStore;

                if ((msDataStore.getResponseStatus()).equals(false)) {
                    String errorCode = msDataStore.getErrorCode();
                    msDataStore.getErrorNo();
                    String failureReason = msDataStore.getResponseFailureReason();
                    String errorResponse = failureReason + "\n Please Retry";
                    UtilityMethods.showToast(AmbassadorApp.getInstance(), errorResponse);
                    setInfo(errorCode + " : " + failureReason);
                    Log.i(TAG, "responseErrorMsg: " + failureReason);
                    finish();
                } else {
                    /**
                     * preparing input for next move call
                     */
                    String cardHolderName = cardSaleResponseData.getCardHolderName();
                    String authCode = cardSaleResponseData.getAuthCode();
                    mAuthCode = authCode;
                    cardSaleResponseData.getDeviceId();
                    System.out.println("cardHolderName: " + cardHolderName);

                    // Handles the server's reply the same way as the observer registered in
                    // onCreate.
                    final DataViewModel model = ViewModelProviders.of(MswipeActivity.this).get(DataViewModel.class);
                    model.getData().observe(MswipeActivity.this, new Observer<String>() {
                        @Override
                        public void onChanged(@Nullable String data) {
                            if (UtilityMethods.checkNotNull(data)) {
                                if (UtilityMethods.checkErrorMessage(data)) {
                                    mReload = true;
                                } else {
                                    setData(data);
                                }
                                model.setData("");
                            }
                        }
                    });

                    // A location fix is requested only when both coordinates are absent; latLong
                    // below uses whatever values are present at that moment.
                    if (!UtilityMethods.checkNotNull(AmbassadorApp.mLatitude) && !UtilityMethods.checkNotNull(AmbassadorApp.mLongitude)) {
                        AmbassadorApp.getInstance().getCurrentLocation();
                    }

                    String latLong = AmbassadorApp.getInstance().getString(R.string.latLong, AmbassadorApp.mLatitude, AmbassadorApp.mLongitude);

                    // Stored in mInput so the reload path can resend the same request; the last
                    // placeholder is an empty JSON object.
                    mInput = AmbassadorApp.getInstance().getString(R.string.six_input_server_request, "V2NEXTMOVE",
                            latLong, PAYMENT_MOVE_FORWARD, mQueueStatus, authCode, "{}");
                    AmbassadorApp.getInstance().bindService(mInput, MswipeActivity.this);

                    final ConnectionStatusViewModel connectionStatusViewModel = ViewModelProviders.of(MswipeActivity.this).get(ConnectionStatusViewModel.class);
                    // Resends mInput and shows progress only when a reload was flagged; the status
                    // is then cleared so it is not acted on twice.
                    connectionStatusViewModel.getConnectionStatus().observe(MswipeActivity.this, new Observer<String>() {
                        @Override
                        public void onChanged(@Nullable String status) {
                            if (status != null && status.equals("set_connection")) {
                                if (mReload) {
                                    AmbassadorApp.getInstance().bindService(mInput, MswipeActivity.this);
                                    showProgressBar();
                                    mReload = false;
                                }
                                connectionStatusViewModel.setConnectionStatus("");
                            }
                        }
                    });

                }
            }

        }
    };
    /**
     * The last request sent to the server, written by the sale callback and by onReturnDeviceInfo
     * and read by the reload path.
     */
    private String mInput;

    private ServiceConnection mMSWisepadDeviceServiceConnection = new ServiceConnection() {

        // Stores the bound controller and initialises it with the observer and connection flags;
        // any exception here is ignored.
        public void onServiceConnected(ComponentName className, IBinder service) {

            try {
                // Marking the service bound here is what allows doUnbindMswipeWisepadDeviceService
                // to unbind later.
                mMSWisePadDeviceController = ((MSWisepadDeviceController.LocalBinder) service)
                        .getService();
                mIsMSWisepadConnectionServiceBound = true;

                // If connect was already requested, the flags are re-read with the same defaults
                // as onCreate before initialising.
                if (isConnectCalled) {
                    mAutoConnect = getIntent().getBooleanExtra("autoconnect",
                            true);
                    mCallCheckCardAfterConnection = getIntent().getBooleanExtra("checkcardAfterConnection",
                            true);

                }

                // Card checks accept swipe or chip insert; the observer receives every reader
                // event that follows.
                mMSWisePadDeviceController.initMswipeWisepadDeviceController(
                        mMSWisePadDeviceObserver, mAutoConnect,
                        false, mCallCheckCardAfterConnection,
                        false,
                        MSWisepadDeviceController.WisepadCheckCardMode.SWIPE_OR_INSERT

                );
            } catch (Exception e) {
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // While null, initiateWisepadConnection skips connect() but still sets the guard.
            mMSWisePadDeviceController = null;
        }
    };

    /**
     * Compared with connection.toString() in onReturnWisepadConnection; the last one starts the
     * login or device-info step, and the others mark failures.
     */
    private static final String WISEPAD_BLUETOOTH_DISABLED = "WisePadConnection_BLUETOOTH_DISABLED";
    private static final String WISEPAD_BLUETOOTH_SWITCHED_OFF = "WisePadConnection_BLUETOOTH_SWITCHEDOFF";
    private static final String WISEPAD_FAIL_START_BT = "WisePadConnection_FAIL_TO_START_BT";
    private static final String WISEPAD_NO_PAIRED_DEVICES_FOUND = "WisePadConnection_NO_PAIRED_DEVICES_FOUND";
    private static final String WISEPAD_DEVICE_NOT_FOUND = "WisePadConnection_DEVICE_NOTFOUND";
    private static final String WISEPAD_CONNECTED = "WisePadConnection_CONNECTED";

    /**
     * Turns reader events into status text through OnPaymentCompleted and advances the flow on the
     * connection, amount, online-process and device-info events.
     */
    class MSWisepadDeviceObserver implements
            MSWisepadDeviceControllerResponseListener {
        private final OnPaymentCompleted mOnPaymentCompleted;

        MSWisepadDeviceObserver(OnPaymentCompleted onPaymentCompleted) {
            mOnPaymentCompleted = onPaymentCompleted;
        }

        /**
         * For example, "WisePadConnection_CONNECTED" is shown as "WisePadConnection CONNECTED".
         */
        private void setTextInWindow(String text) {
            mOnPaymentCompleted.onFinished(text.replace("_", " "));
        }

        @Override
        public void onReturnWisepadConnection(
                WisePadConnection connection, BluetoothDevice device) {
            System.out.println("Bluetooth");
            System.out.println(device);
            setTextInWindow(connection.toString());
            System.out.println("Connected:" + connection.toString());

            // A connected reader fetches device info in registration mode or logs in otherwise.
            // The five failure states reveal the retry button only in registration mode; in
            // payment mode only the status text changes.
            if (connection.toString().equals(WISEPAD_CONNECTED)) {
                if (mRetrieveDeviceId) {
                    if (mMSWisePadDeviceController != null) {
                        mMSWisePadDeviceController.getDeviceInfo();
                    }

                } else {
                    loginMSwipe();
                }
            } else if (connection.toString().equals(WISEPAD_BLUETOOTH_DISABLED) || connection.toString().equals(WISEPAD_BLUETOOTH_SWITCHED_OFF) ||
                    connection.toString().equals(WISEPAD_FAIL_START_BT) || connection.toString().equals(WISEPAD_NO_PAIRED_DEVICES_FOUND) ||
                    connection.toString().equals(WISEPAD_DEVICE_NOT_FOUND)) {
                if (mRetrieveDeviceId) {
                    mRetryBtn.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onRequestWisePadCheckCardProcess(
                CheckCardProcess checkCardProcess, ArrayList<String> list) {

            setTextInWindow(checkCardProcess.toString());

            // When the reader asks for the amount, it is given mTotalAmount, for example "250.00".
            if (checkCardProcess.toString().equals(
                    "CheckCardProcess_SET_AMOUNT")) {

                mMSWisePadDeviceController.setAmount(mTotalAmount);
            }
        }

        @Override
        public void onReturnWisePadOfflineCardTransactionResults(
                CheckCardProcessResults results, Hashtable<String, Object> cardDatawithkeyID) {

            System.out.println("onReturnWisePadOfflineCardTransactionResults: " + results);
            setTextInWindow(results.toString());

            // Only this result starts the sale; any other result is shown as status text. An
            // expiry of "1226" is split into "12" and "26", giving "12/26" in date.
            if (results.toString().equals("ON_REQUEST_ONLINEPROCESS")) {
                /**
                 * handing the card over to the online sale
                 */
                CardData cardData = (CardData) cardDatawithkeyID.get("cardData");
                cardData.getLast4Digits();
                String expiryDate = cardData.getExpiryDate();
                String cardExpirydateMnt = expiryDate.substring(0, 2);
                String cardExpirydateYr = expiryDate.substring(2,
                        expiryDate.length());
                String date = cardExpirydateMnt + "/" + cardExpirydateYr;
                onlineTransaction();

            }

        }

        @Override
        public void onError(Error error, String message) {
            // Shows the error's name; the message goes only to standard output.
            setTextInWindow(error.toString());
            System.out.println("onError" + message);
        }

        @Override
        public void onRequestDisplayWispadStatusInfo(DisplayText displayText) {
            System.out.println("onRequestDisplayWispadStatusInfo" + displayText);
            setTextInWindow(displayText.toString());
        }

        /**
         * Registration step: the key serial number is cut to its first 14 characters, while a
         * shorter value is kept whole. It is then sent as "SETMSWIPE|<id>|", and the server's
         * SETMSWIPE! reply closes the screen in setData. Nothing happens when the key is missing.
         */
        @Override
        public void onReturnDeviceInfo(Hashtable<String, String> deviceInfo) {
            System.out.println("onReturnDeviceInfo: " + deviceInfo);
            if (deviceInfo.get("emvKsn") != null) {
                String deviceId = deviceInfo.get("emvKsn");
                if (deviceId.length() >= 14) {
                    deviceId = deviceId.substring(0, 14);
                }
                /*
                    Calling server side to set mswipe.
                 */

                mOnPaymentCompleted.onFinished("Device id " + deviceId);
                mInput = String.format("SETMSWIPE|%s|", deviceId);
                AmbassadorApp.getInstance().bindService(mInput, MswipeActivity.this);
            }


        }

        /**
         * NFC results are not handled.
         */
        @Override
        public void onReturnNfcDataExchangeResult(boolean success,
                                                  Hashtable<String, String> data) {

        }

        @Override
        public void onReturnNfcDetectCardResult(NfcDetectCardResult result,
                                                Hashtable<String, Object> data) {

        }

        /**
         * Shows only the setting's name; the data and success flag are printed but not otherwise
         * used.
         */
        @Override
        public void onReturnWispadNetwrokSettingInfo(WispadNetwrokSetting setting,
                                                     boolean success, Hashtable<String, Object> data) {

            System.out.println(data);

            setTextInWindow(setting.toString());

        }

    }

    @Override
    public void Connecting(String ip) {
        Log.v("connecting", ip);
    }

    @Override
    public void Connected(String ip) {
        Log.v("connected", ip);
    }

    @Override
    public void disConnect(String ip) {

    }

    @Override
    public void onBackPressed() {
        if (!mRetrieveDeviceId) {
            super.onBackPressed();
        }
    }
}
