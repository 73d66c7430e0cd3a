/*
 * Runs the payment screen for one active task. JSON from the server stream or from the launching
 * Intent goes to setData. setData either hands the message to the activity for another screen, or
 * fills in the amount, tickets, customer block and payment choices. A LiveData observer in
 * onCreate filters server messages and sets mReload after an error, so a customer call request
 * held in mInput can be sent again once the connection status observer reports "set_connection".
 * Payment choices branch in paymentOptionsSelected to MswipeActivity for a result, to an embedded
 * PayTmFragment, or to a background httpJsonRequest whose reply arrives in onFinished. Card
 * history is fetched in a fixed order: merchant login, then getCardHistory with the returned
 * session token, then XML parsing and a hand-off to TransactionHistoryActivity.
 */
package com.draleren.socket.client.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.mswipetech.sdk.network.MSGatewayConnectionListener;
import com.mswipetech.wisepad.sdk.MSWisepadController;
import com.mswipetech.wisepad.sdk.data.CardHistoryDetailsResponseData;
import com.mswipetech.wisepad.sdk.data.LoginResponseData;
import com.mswipetech.wisepad.sdk.data.MSDataStore;
import com.mswipetech.wisepad.sdk.listeners.MSWisepadControllerResponseListener;
import com.draleren.socket.client.R;
import com.draleren.socket.client.adapters.TicketAdapter;
import com.draleren.socket.client.constants.AppConstants;
import com.draleren.socket.client.constants.Urls;
import com.draleren.socket.client.controllers.AmbassadorApp;
import com.draleren.socket.client.controllers.SessionManager;
import com.draleren.socket.client.datamodels.ActiveTask;
import com.draleren.socket.client.datamodels.Ambassador;
import com.draleren.socket.client.datamodels.BaseModel;
import com.draleren.socket.client.datamodels.CustomerSvcInfo;
import com.draleren.socket.client.datamodels.HistoryDetails;
import com.draleren.socket.client.datamodels.Ticket;
import com.draleren.socket.client.listeners.OnPaymentCompleted;
import com.draleren.socket.client.listeners.ServerRunningListener;
import com.draleren.socket.client.receivers.ConnectivityReceiver;
import com.draleren.socket.client.utils.UtilityMethods;
import com.draleren.socket.client.viewmodels.AmbassadorViewModel;
import com.draleren.socket.client.viewmodels.ConnectionStatusViewModel;
import com.draleren.socket.client.viewmodels.DataViewModel;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import needle.Needle;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Extends NavigationDrawerActivity, whose content view receives the inflated payment layout. It
 * also acts as the listener for the gateway controller, the ticket adapter and the server requests
 * it starts.
 */
public class PaymentActivity extends NavigationDrawerActivity implements
        MSGatewayConnectionListener, TicketAdapter.TicketGeneratedListener, ServerRunningListener, OnPaymentCompleted {
    /**
     * Payment type code compared with mPaymentType, which setData reads from the ambassador
     * details. Only the transaction button's click handler reads it.
     */
    private static final String EZETAP = "0";
    private Button mPaymentBtn, mProceedBtn, mPaymentTransactionBtn;
    private TextView mAmountTv, mTicketsArrowTv, mTicketInfoTv;
    private FrameLayout mTicketLayout;
    private LinearLayout mPaymentOptionsLayout;
    private RecyclerView mTicketsRv;
    private ArrayList<Ticket> mTicketList;
    private TicketAdapter mTicketAdapter;
    /**
     * Holds at most one count-up timer: showTicketInfo cancels the previous timer before replacing
     * it, and onDestroy cancels the last one.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Built by setData from the active task. startMswipePayment and the terminal request both read
     * it, so they need a task to have been applied first.
     */
    private CustomerSvcInfo mCustomerInfo;
    private ConnectivityReceiver mConnectivityReceiver;
    private LinearLayout mPaytmLayout;
    private RadioButton mPaytmRb, mMswipeRb, mPineLabsRb,mBharatQrRb,mCashRb,mOnlineRb;
    private RelativeLayout mTicketTransparentLayout;
    /**
     * Kept so onBackPressed can remove the same fragment instance that paymentOptionsSelected
     * added.
     */
    private PayTmFragment mPaytmFragment;
    /**
     * Elapsed ticket time in seconds, taken from the active task. showTicketInfo splits it into
     * minutes and seconds, so 125 starts the display at 2 minutes 5 seconds. It stays 0 when the
     * task gives no time.
     */
    private int mTicketTime;
    /**
     * mQueueId identifies the active task and is passed to the ticket adapter, the fragment and
     * the terminal request. mInput keeps the last customer call request so it can be sent again
     * after a reconnection. mQueueStatus falls back to "0" when the task has none.
     */
    private String mQueueId, mPaymentType, mInput, mQueueStatus;
    /**
     * CALL_VALUE_1 serves both as the request code for MswipeActivity and as the argument that
     * picks the first customer number. CALL_VALUE_2 picks the second number.
     */
    private static final int CALL_VALUE_1 = 1, CALL_VALUE_2 = 2;
    private static final String
            TAG = PaymentActivity.class.getSimpleName();
    private MSWisepadController mSWisepadController;
    /**
     * Session token from the login response. historyRequest passes it to getCardHistory, so it
     * only holds a value after mLoginResponseListener has run.
     */
    private String mSessionTokeniser;
    private MSWisepadControllerResponseListener mHistoryResponseListener;
    /**
     * Set when the data stream reports an error message. It is cleared once a customer call
     * request has been sent again after the connection returns.
     */
    private boolean mReload;
    /**
     * getHistoryListFromXml adds records to this field directly, so a list must be assigned before
     * parsing starts.
     */
    private ArrayList<HistoryDetails> mPaymentHistoryDetailsList;

    /**
     * Builds the screen before any data arrives. setViews must run before setData and the
     * observers, because they use the views it looks up. Data reaches the screen from three
     * places: the DataViewModel stream, the launching Intent's "data" extra, and the
     * AmbassadorViewModel ticket list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_payment, getContentView(), true);
        setActionToolbarMenuIcon();
        setToolbarTitle(getString(R.string.payment_lbl));
        AmbassadorApp.getInstance().bindFileService(0, null);
        mTicketList = new ArrayList<>();
        mPaymentHistoryDetailsList=new ArrayList<>();
        mConnectivityReceiver = new ConnectivityReceiver();
        setViews();
        DataViewModel dataViewModel = ViewModelProviders.of(PaymentActivity.this).get(DataViewModel.class);
        // Handles each server message. An error flags mReload for a later resend, a "CALLCUST!"
        // reply confirms a customer call, and any other text is parsed as JSON whose record
        // procedure decides whether setData runs. Setting the LiveData afterwards replaces the
        // handled message, so the same text is not acted on again when the value is delivered to
        // an observer a second time.
        dataViewModel.getData().observe(PaymentActivity.this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String data) {
                hideProgressBar();
                if (UtilityMethods.checkNotNull(data)) {
                    if (UtilityMethods.checkErrorMessage(data)) {
                        mReload = true;
                    } else if (data.contains("CALLCUST!")) {
                        UtilityMethods.showToast(PaymentActivity.this, getString(R.string.call_successfully_text));
                    }
                    else {
                        try {
                            // Only the four listed procedures carry ambassador data for this
                            // screen, and any other procedure is ignored. Text that does not parse
                            // as a BaseModel is caught and logged.
                            BaseModel baseModel = new Gson().fromJson(data, BaseModel.class);
                            if (baseModel.getRecordProcedure().equals("USERID!") || baseModel.getRecordProcedure().equals("PUSHREFRESH!") || baseModel.getRecordProcedure().equals("MOVENEXT!") || baseModel.getRecordProcedure().equals("NEXTMOVE!")) {
                                setData(data);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    dataViewModel.setData("");
                }
            }
        });
        // The launching Intent may carry the same kind of ambassador JSON as the stream, under the
        // key "data".
        if (getIntent() != null) {
            String data = getIntent().getStringExtra("data");
            if (UtilityMethods.checkNotNull(data))
                setData(data);
        }
        AmbassadorViewModel ambassadorViewModel = ViewModelProviders.of(this).get(AmbassadorViewModel.class);
        if (ambassadorViewModel.getTicketList() != null) {
            // Replaces the contents of mTicketList rather than the list itself, because the
            // adapter built in setData holds that same list instance.
            ambassadorViewModel.getTicketList().observe(PaymentActivity.this, new Observer<ArrayList<Ticket>>() {
                @Override
                public void onChanged(@Nullable final ArrayList<Ticket> ticketList) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTicketList.clear();
                            mTicketList.addAll(ticketList);
                            mTicketAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }
        UtilityMethods.checkMockLocation(this);
        startEndShiftTimer(this);
    }

    /**
     * Launches that reuse this activity arrive here. Storing the Intent with setIntent keeps
     * getIntent current, and the new "data" extra is applied the same way as in onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent != null) {
            String data = intent.getStringExtra("data");
            if (UtilityMethods.checkNotNull(data))
                setData(data);
        }
    }

    /**
     * The receiver registered here is unregistered in onPause, so each register has a matching
     * unregister. The rest restores button visibility. The pay button stays hidden while the
     * options layout is open. The transaction button shows only while the options layout is
     * visible and mMswipeRb is both visible and checked.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.draleren.socket.client.main");
        registerReceiver(mConnectivityReceiver, intentFilter);
        if (mPaymentOptionsLayout.getVisibility() == View.VISIBLE) {
            mPaytmLayout.setVisibility(View.GONE);
            mPaymentBtn.setVisibility(View.GONE);
            if (mMswipeRb.getVisibility() == View.VISIBLE) {
                if (mMswipeRb.isChecked())
                    mPaymentTransactionBtn.setVisibility(View.VISIBLE);
                else
                    mPaymentTransactionBtn.setVisibility(View.GONE);
            } else
                mPaymentTransactionBtn.setVisibility(View.GONE);
        } else
            mPaymentTransactionBtn.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mConnectivityReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ticket timer must not outlive the screen.
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
    }

    /**
     * Looks up the views and wires the click handlers that need no task data. The ticket grid uses
     * two columns.
     */
    private void setViews() {
        mPaymentBtn = findViewById(R.id.activity_payment_pay_btn);
        mPaymentTransactionBtn = findViewById(R.id.activity_payment_history_btn);
        mAmountTv = findViewById(R.id.activity_payment_amount_tv);
        mTicketsRv = findViewById(R.id.activity_payment_tickets_rv);
        mTicketTransparentLayout = findViewById(R.id.activity_payment_ticket_info_layout);
        mTicketInfoTv = findViewById(R.id.activity_payment_ticket_info_tv);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        mTicketsRv.setLayoutManager(gridLayoutManager);
        mTicketsArrowTv = findViewById(R.id.activity_payment_view_ticket_arrow_tv);
        AmbassadorApp.getInstance().setTypeface(mTicketsArrowTv);
        mTicketLayout = findViewById(R.id.activity_payment_ticket_layout);
        mPaymentOptionsLayout = findViewById(R.id.activity_payment_options_layout);
        mPaytmLayout = findViewById(R.id.activity_payment_paytm_layout);
        mMswipeRb = findViewById(R.id.activity_payment_mswipe_cb);
        mPaytmRb = findViewById(R.id.activity_payment_paytm_cb);
        mPineLabsRb = findViewById(R.id.activity_payment_pine_labs_cb);
        mProceedBtn = findViewById(R.id.activity_payment_proceed_btn);
        // Toggles the ticket list and switches the arrow text to match its new state.
        findViewById(R.id.activity_payment_view_ticket_cv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTicketLayout.getVisibility() == View.GONE) {
                    mTicketLayout.setVisibility(View.VISIBLE);
                    mTicketsArrowTv.setText(getString(R.string.up_arrow));
                } else {
                    mTicketLayout.setVisibility(View.GONE);
                    mTicketsArrowTv.setText(getString(R.string.down_arrow));
                }
            }
        });
        mPaymentTransactionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // EZETAP marks the payment type whose history is shown by EzetapActivity. Any
                // other type fetches history through showMswipeHistoryList.
                if (mPaymentType.equals(EZETAP))
                    startActivity(new Intent(PaymentActivity.this, EzetapActivity.class).putExtra("show_history", true));
                else
                    showMswipeHistoryList();
            }
        });
        // Checking mPaytmRb enables mProceedBtn again after onFinished has disabled it for an open
        // terminal transaction. Unchecking it leaves the button as it is.
        mPaytmRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    mProceedBtn.setEnabled(true);
            }
        });
    }

    /**
     * Only results for request code CALL_VALUE_1, the code startMswipePayment uses, are handled.
     * The returned "data" text is shown as a toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CALL_VALUE_1 && resultCode == RESULT_OK && data != null) {
            //get data via the key
            String result = data.getStringExtra("data");
            UtilityMethods.showToast(PaymentActivity.this, result);
        }
    }

    /**
     * First step of the history fetch. It shows the progress bar, which the history listener hides
     * when a response arrives. The controller is built with this activity as its
     * MSGatewayConnectionListener, whose callbacks below only log or ignore their messages.
     */
    private void showMswipeHistoryList() {
        showProgressBar();
        mSWisepadController = MSWisepadController.getSharedMSWisepadController(this,
                SessionManager.INSTANCE.getGatewayEnvironment(), SessionManager.INSTANCE.getNetworkSource(), this);
        Log.v("mswipeid", SessionManager.INSTANCE.getMSwipeId());
        // Login is answered on mLoginResponseListener, and that listener calls
        // historyRequest. historyRequest passes mHistoryResponseListener, so the field
        // assigned below must already be set by the time the login response arrives.
        mSWisepadController.authenticateMerchant(SessionManager.INSTANCE.getMSwipeId(), SessionManager.INSTANCE.getMswipePassword(), mLoginResponseListener);
        // This listener handles the card history response, not the login response.
        mHistoryResponseListener = new MSWisepadControllerResponseListener() {

            @Override
            public void onReponseData(MSDataStore dataStore) {
                hideProgressBar();
                CardHistoryDetailsResponseData cardHistoryDetailsResponseData = (CardHistoryDetailsResponseData) dataStore;
                String responseStr = cardHistoryDetailsResponseData.getCardHistoryResultData();
                try {
                    // An empty return value means parsing succeeded, so the collected list is
                    // passed on to TransactionHistoryActivity, even when it holds no records.
                    // Each fetch fills a new list.
                    mPaymentHistoryDetailsList = new ArrayList<>();
                    String errorMessage = getHistoryListFromXml(responseStr);
                    if (!UtilityMethods.checkNotNull(errorMessage)) {
                        if (!mPaymentHistoryDetailsList.isEmpty()) {
                            HistoryDetails entry = mPaymentHistoryDetailsList.get(0);
                            System.out.println("list:" + entry);
                        }
                        // The list is passed as an Intent extra, so its HistoryDetails entries
                        // must be serializable to cross to TransactionHistoryActivity.
                        Intent intent = new Intent(PaymentActivity.this, TransactionHistoryActivity.class);
                        intent.putExtra("payment_history", mPaymentHistoryDetailsList);
                        startActivity(intent);
                    } else {
                        UtilityMethods.showToast(PaymentActivity.this, errorMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.out.println("History: ");
            }
        };
    }

    /**
     * Called from mLoginResponseListener once mSessionTokeniser holds the token from the login
     * response.
     */
    private void historyRequest() {
        mSWisepadController.getCardHistory(SessionManager.INSTANCE.getMSwipeId(), mSessionTokeniser, mHistoryResponseListener);
    }

    /**
     * Walks the XML with a pull parser. A "data" start tag begins a new HistoryDetails, its child
     * tags fill fields by their position in fieldNames, and the matching end tag appends the
     * record to mPaymentHistoryDetailsList. Fields are read only after a ResultElement tag has
     * been seen. ResultElement and data are matched ignoring case and surrounding spaces, while
     * field tags must equal the fieldNames entries exactly. Parser and IO errors are logged and
     * then rethrown, so the caller's catch decides what happens next.
     */
    public String getHistoryListFromXml(String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        boolean inResultElement = false;
        boolean inDataElement = false;
        int eventType;
        boolean stopParsing = false;
        int fieldIndex = 0;
        // error message returned to the caller, empty on success
        String errorMessage = "";
        String fieldValue = "";

        String[] fieldNames = new String[]{"TrxDate", "CardLastFourDigits", "TrxAmount", "TrxType", "TrxNotes", "MerchantInvoice", "StanNo", "VoucherNo", "AuthNo", "RRNo", "TrxStatus", "TerminalMessage"};
        HistoryDetails historyDetails = null;
        HashMap<String, String> eventMap = new HashMap<String, String>();
        try {
            parser.setInput(new StringReader(xml));
            // Seeds eventType with a value other than END_DOCUMENT only so the loop starts; the
            // first parser.next call replaces it.
            eventType = XmlPullParser.START_TAG;

            while (!stopParsing && eventType != XmlPullParser.END_DOCUMENT) {
                eventType = parser.next();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("ResultElement".equalsIgnoreCase(parser.getName().trim())) {
                            inResultElement = true;
                            eventMap.put("ResultElement", "");
                        } else if ("data".equalsIgnoreCase(parser.getName().trim())) {
                            inDataElement = true;
                            // A new record is made for each data element. fieldIndex is not reset
                            // here but at the element's end tag, so each record starts matching at
                            // TrxDate only if the previous data element closed normally.
                            historyDetails = new HistoryDetails();
                        } else if ((inResultElement) && (inDataElement)) {
                            // fields are expected in the order of fieldNames
                            String tagName = parser.getName();
                            // Fields are matched strictly in the order of fieldNames, and
                            // fieldIndex only advances on a match. If a tag arrives out of order, or
                            // one is absent, fieldIndex stalls on that field, and every later field
                            // in the same data element is skipped too.
                            if ((fieldIndex < fieldNames.length) && (fieldNames[fieldIndex].equals(tagName))) {
                                // Reads the event after the field's start tag. Text becomes the
                                // value, while an empty element such as <AuthNo/> yields END_TAG
                                // and the value "". That END_TAG is consumed here without reaching
                                // the switch, which is harmless because the switch only acts on
                                // the end of "data".
                                eventType = parser.next();
                                if (eventType == XmlPullParser.TEXT && parser.getText() != null) {
                                    fieldValue = parser.getText();
                                } else
                                    fieldValue = "";

                                // fieldIndex selects the HistoryDetails field by its position in
                                // fieldNames. For example, index 2 is "TrxAmount", so the third
                                // matched field lands in TrxAmount.
                                if (fieldIndex == 0) {
                                    historyDetails.TrxDate = fieldValue;
                                } else if (fieldIndex == 1) {
                                    historyDetails.CardLastFourDigits = fieldValue;
                                } else if (fieldIndex == 2) {
                                    historyDetails.TrxAmount = fieldValue;
                                } else if (fieldIndex == 3) {
                                    historyDetails.TrxType = fieldValue;
                                } else if (fieldIndex == 4) {
                                    historyDetails.TrxNotes = fieldValue;
                                } else if (fieldIndex == 5) {
                                    historyDetails.MerchantInvoice = fieldValue;
                                } else if (fieldIndex == 6) {
                                    historyDetails.StanNo = fieldValue;
                                } else if (fieldIndex == 7) {
                                    historyDetails.VoucherNo = fieldValue;
                                } else if (fieldIndex == 8) {
                                    historyDetails.AuthNo = fieldValue;
                                } else if (fieldIndex == 9) {
                                    historyDetails.RRNo = fieldValue;
                                } else if (fieldIndex == 10) {
                                    historyDetails.TrxStatus = fieldValue;
                                } else if (fieldIndex == 11) {
                                    historyDetails.TerminalMessage = fieldValue;
                                }
                                // Advancing only on a match gives this result: with TrxDate
                                // followed by TrxAmount and no CardLastFourDigits, fieldIndex is
                                // still 1 when TrxAmount arrives, so only TrxDate is filled in.
                                // After all 12 names have matched, fieldIndex is 12 and any
                                // further tags are ignored.
                                fieldIndex++;
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        // Closing a data element appends the record and resets fieldIndex and
                        // inDataElement, so the next data element starts again at TrxDate.
                        if (("data".equalsIgnoreCase(parser.getName().trim())) && (inDataElement == true)) {
                            try {

                                mPaymentHistoryDetailsList.add(historyDetails);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // On failure to store a record, the loop is stopped through
                                // stopParsing and the error text becomes the return value.
                                fieldIndex = 0;
                                inDataElement = false;
                                errorMessage = "Unable to get the History data, please contact support.";
                                stopParsing = true;
                                // This break only leaves the switch. Setting stopParsing is what
                                // ends the while loop.
                                break;
                            }

                            fieldIndex = 0;
                            inDataElement = false;
                        }
                        break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return errorMessage;
    }

    /**
     * Applies one ambassador JSON message. When the active task belongs to another screen, the
     * message is handed to that screen's activity and this one finishes. Otherwise the shift
     * times, title, tickets, customer block, payment choices, ticket timer and amount are applied
     * in turn. Any exception, such as a non-numeric screen id or ticket time, is caught and
     * logged, and the steps already done stay applied.
     */
    private void setData(String data) {
        try {
            Ambassador ambassador = new Gson().fromJson(data, Ambassador.class);
            if (ambassador != null && ambassador.getAmbassadorDetails() != null) {
                // mPaymentType is read before the screen check, so it is set even when the message
                // is handed on to another screen.
                mPaymentType=ambassador.getAmbassadorDetails().getPaymentType();
                ActiveTask activeTask = ambassador.getActiveTask();
                if (activeTask != null) {
                    // A missing screen id is treated as 0 and compared like any other id.
                    int screenId = 0;
                    if (activeTask.getScreenId() != null) {
                        screenId = Integer.parseInt(activeTask.getScreenId());
                    }
                    if (screenId != AppConstants.INTENT_PAYMENT_ACTIVITY) {
                        // If UtilityMethods returns no Intent for the screen id, nothing is
                        // started and this activity stays open without applying the task.
                        Intent intent = UtilityMethods.getIntent(this, screenId);
                        if (intent != null) {
                            intent.putExtra("data", data);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        // A task without an id leaves the screen unchanged apart from
                        // mPaymentType.
                        if (activeTask.getId() != null) {
                            if (ambassador.getAmbassadorDetails() != null) {
                                SessionManager.INSTANCE.setShiftStartTime(ambassador.getAmbassadorDetails().getStartTime());
                                SessionManager.INSTANCE.setShiftEndTime(ambassador.getAmbassadorDetails().getEndTime());
                                setShiftButton();
                            }
                            if (UtilityMethods.checkNotNull(activeTask.getVehicleRegNo()))
                                setToolbarTitle(activeTask.getVehicleRegNo());
                            mQueueId = activeTask.getId();
                            String ticketId = activeTask.getTicketId();
                            mQueueStatus = activeTask.getQueueStatus() != null ? activeTask.getQueueStatus() : "0";
                            int typeOfService = activeTask.getTypeService();
                            // mTicketList is cleared and refilled in place before a new
                            // TicketAdapter is built around it, which keeps it the same list the
                            // ticket observer in onCreate refills.
                            mTicketList.clear();
                            if (ambassador.getTicketList() != null && ambassador.getTicketList().size() > 0) {
                                mTicketList.addAll(ambassador.getTicketList());
                            }
                            // With no tickets, no adapter is set and the ticket panel is
                            // collapsed, with the arrow text updated to match.
                            if (mTicketList.size() > 0) {
                                mTicketAdapter = new TicketAdapter(this, mTicketList, mQueueId, this, ticketId);
                                mTicketsRv.setAdapter(mTicketAdapter);
                            } else {
                                mTicketLayout.setVisibility(View.GONE);
                                mTicketsArrowTv.setText(getString(R.string.down_arrow));
                            }
                            // Tasks of type TYPE_OF_SERVICE_RSA show the customer block with call
                            // links instead of payment, and the pay button stays hidden for them.
                            // The second number's view is hidden when the task has no second
                            // mobile number.
                            if (typeOfService == AppConstants.TYPE_OF_SERVICE_RSA) {
                                findViewById(R.id.activity_payment_user_info_layout).setVisibility(View.VISIBLE);
                                TextView customerNameTv = findViewById(R.id.activity_payment_customer_name_tv);
                                TextView customerNoTv = findViewById(R.id.activity_payment_customer_no_tv);
                                TextView customerSecNoTv = findViewById(R.id.activity_payment_customer_sec_no_tv);
                                customerNameTv.setText(activeTask.getCustName());
                                if (!UtilityMethods.checkNotNull(activeTask.getCustMob2())) {
                                    customerSecNoTv.setVisibility(View.GONE);
                                }
                                mPaymentBtn.setVisibility(View.GONE);
                                // A tap builds a CUSTOMERCALL request with CALL_VALUE_1 and asks
                                // for confirmation before sending it. The observer added here
                                // handles a reconnection: if an error has set mReload, the request
                                // stored in mInput is sent again on "set_connection". The status
                                // is then reset so the same event is not handled twice.
                                customerNoTv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mInput = getString(R.string.two_input_server_request, "CUSTOMERCALL", String.valueOf(CALL_VALUE_1));
                                        confirmDialog(mInput);
                                        ConnectionStatusViewModel connectionStatusViewModel = ViewModelProviders.of(PaymentActivity.this).get(ConnectionStatusViewModel.class);
                                        connectionStatusViewModel.getConnectionStatus().observe(PaymentActivity.this, new Observer<String>() {
                                            @Override
                                            public void onChanged(@Nullable String status) {
                                                if (status != null) {
                                                    if (status.equals("set_connection")) {
                                                        if (mReload) {
                                                            AmbassadorApp.getInstance().bindService(mInput, PaymentActivity.this);
                                                            showProgressBar();
                                                            mReload = false;
                                                        }
                                                        connectionStatusViewModel.setConnectionStatus("");
                                                    }
                                                }
                                            }
                                        });
                                    }
                                });
                                // Works like the first number's handler, but CALL_VALUE_2 selects
                                // the second number. mInput is overwritten on each tap, so a
                                // resend after reconnection uses whichever number was tapped last.
                                customerSecNoTv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mInput = getString(R.string.two_input_server_request, "CUSTOMERCALL", String.valueOf(CALL_VALUE_2));
                                        confirmDialog(mInput);
                                        ConnectionStatusViewModel connectionStatusViewModel = ViewModelProviders.of(PaymentActivity.this).get(ConnectionStatusViewModel.class);
                                        connectionStatusViewModel.getConnectionStatus().observe(PaymentActivity.this, new Observer<String>() {
                                            @Override
                                            public void onChanged(@Nullable String status) {
                                                if (status != null) {
                                                    if (status.equals("set_connection")) {
                                                        if (mReload) {
                                                            AmbassadorApp.getInstance().bindService(mInput, PaymentActivity.this);
                                                            showProgressBar();
                                                            mReload = false;
                                                        }
                                                        connectionStatusViewModel.setConnectionStatus("");
                                                    }
                                                }
                                            }
                                        });
                                    }
                                });
                            } else {
                                // For payable tasks, a getDeviceType of "1" keeps mMswipeRb and
                                // hides mPineLabsRb, and any other value keeps mPineLabsRb and
                                // hides mMswipeRb. Whatever the ticket id, the pay button shows
                                // only while the options layout is not visible.
                                if (activeTask.showPayment()) {
                                    if (activeTask.getDeviceType().equalsIgnoreCase("1"))
                                        mPineLabsRb.setVisibility(View.GONE);
                                    else
                                        mMswipeRb.setVisibility(View.GONE);
                                    if (ticketId.equals("0")) {
                                        if (mPaymentOptionsLayout.getVisibility() == View.VISIBLE)
                                            mPaymentBtn.setVisibility(View.GONE);
                                        else
                                            mPaymentBtn.setVisibility(View.VISIBLE);
                                    } else {
                                        if (mPaymentOptionsLayout.getVisibility() == View.VISIBLE)
                                            mPaymentBtn.setVisibility(View.GONE);
                                        else
                                            mPaymentBtn.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    mPaymentBtn.setVisibility(View.GONE);
                                }
                            }
                            // A ticket id of "0" hides the ticket overlay. Any other id parses the
                            // task's ticket time in seconds to seed the count-up that
                            // showTicketInfo starts; for example "90" starts the display at 1
                            // minute 30 seconds.
                            if (ticketId.equals("0"))
                                mTicketTransparentLayout.setVisibility(View.GONE);
                            else {
                                mTicketTime = UtilityMethods.checkNotNull(activeTask.getTicketTime()) ? Integer.parseInt(activeTask.getTicketTime()) : 0;
                                showTicketInfo(ticketId);
                            }
                            mCustomerInfo = new CustomerSvcInfo();
                            mCustomerInfo.setName(activeTask.getCustName());
                            mCustomerInfo.setContactNo(activeTask.getCustMob1());
                            mCustomerInfo.setQueueId(activeTask.getId());
                            mCustomerInfo.setInvoiceAmount(activeTask.getInvAmount());
                            mAmountTv.setText(getString(R.string.amount_string, SessionManager.INSTANCE.getCurrencyShortForm(), activeTask.getInvAmount()));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends input through bindService only when OK is tapped; Cancel just closes the dialog.
     */
    private void confirmDialog(final String input) {
        String content = getString(R.string.confirm_call_text, getString(R.string.type_customer));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(content).setPositiveButton(R.string.ok_lbl, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AmbassadorApp.getInstance().bindService(input, PaymentActivity.this);
            }
        }).setNegativeButton(R.string.cancel_lbl, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Back never closes this screen. From the embedded fragment view it returns to the options and
     * removes mPaytmFragment. In every other state it shows a toast, and when the options are open
     * it first applies the same transaction button rule as onResume.
     */
    @Override
    public void onBackPressed() {
        if (mPaytmLayout.getVisibility() == View.VISIBLE) {
            mPaymentOptionsLayout.setVisibility(View.VISIBLE);
            mPaytmLayout.setVisibility(View.GONE);
            mPaymentTransactionBtn.setVisibility(View.GONE);
            findViewById(R.id.activity_payment_view_ticket_cv).setVisibility(View.VISIBLE);
            findViewById(R.id.activity_payment_scan_qr_tv).setVisibility(View.GONE);
            getFragmentManager().beginTransaction().remove(mPaytmFragment).commit();
        } else if (mPaymentOptionsLayout.getVisibility() == View.VISIBLE) {
            mPaymentBtn.setVisibility(View.GONE);
            if (mMswipeRb.getVisibility() == View.VISIBLE) {
                if (mMswipeRb.isChecked())
                    mPaymentTransactionBtn.setVisibility(View.VISIBLE);
                else
                    mPaymentTransactionBtn.setVisibility(View.GONE);
            } else
                mPaymentTransactionBtn.setVisibility(View.GONE);
            UtilityMethods.showToast(PaymentActivity.this, getString(R.string.back_press_not_allowed));
        } else
            UtilityMethods.showToast(PaymentActivity.this, getString(R.string.back_press_not_allowed));
    }

    /**
     * Connection callbacks from the MSWisepadController only log their messages, and disConnect
     * below ignores its message.
     */
    @Override
    public void Connecting(String message) {
        Log.v("connecting", message);
    }

    @Override
    public void Connected(String message) {
        Log.v("connected", message);
    }

    /**
     * Called by TicketAdapter when a ticket is generated. It restarts the count-up display from
     * the current mTicketTime.
     */
    @Override
    public void onTicketAdded(String ticketId) {
        showTicketInfo(ticketId);
    }

    /**
     * Shows the ticket overlay and restarts the count-up of ticket time. Any earlier timer is
     * cancelled first, so only one timer updates mTicketInfoTv. When checkNotNull rejects the id,
     * nothing changes.
     */
    private void showTicketInfo(String ticketId) {
        if (UtilityMethods.checkNotNull(ticketId)) {
            mTicketTransparentLayout.setVisibility(View.VISIBLE);
            if (mCountDownTimer != null)
                mCountDownTimer.cancel();

            // The CountDownTimer only serves as a one-second tick source. Its 500000 ms span gives
            // about 500 ticks, after which the text stops changing, since onFinish does nothing.
            mCountDownTimer = new CountDownTimer(500000, 1000) {
                // The start values are taken from mTicketTime when the timer is built: 125 seconds
                // gives 2 minutes and 5 seconds.
                int countUpTimerSecs = mTicketTime == 0 ? 0 : (mTicketTime % 60);
                int countUpTimerMins = mTicketTime == 0 ? 0 : (mTicketTime / 60);

                @Override
                public void onTick(long millisUntilFinished) {
                    // The seconds counter rolls over only when it reaches 60. After 2 minutes 59
                    // seconds is shown, the counter becomes 60, so the next tick shows 3 minutes 0
                    // seconds, and 60 is never displayed.
                    if (countUpTimerSecs != 0 && countUpTimerSecs % 60 == 0) {
                        countUpTimerMins++;
                        countUpTimerSecs = 0;
                    }
                    mTicketInfoTv.setText(getString(R.string.ticket_generated_text, String.valueOf(countUpTimerMins), String.valueOf(countUpTimerSecs)));
                    countUpTimerSecs++;
                }

                @Override
                public void onFinish() {

                }
            }.start();
        }
    }

    /**
     * The pay button opens the options layout and hides itself. Any other view dispatches the
     * checked radio button, checking mMswipeRb first, then mPaytmRb, then mPineLabsRb, and does
     * nothing when none is checked. The transaction button shows only when mMswipeRb is the one
     * chosen.
     */
    public void showPaymentOptions(View view) {
        if (view.getId() == R.id.activity_payment_pay_btn) {
            findViewById(R.id.activity_payment_options_layout).setVisibility(View.VISIBLE);
            mPaymentBtn.setVisibility(View.GONE);
        } else {
            RadioButton rb = null;
            if (mMswipeRb.isChecked()) {
                rb = mMswipeRb;
                mPaymentTransactionBtn.setVisibility(View.VISIBLE);
            } else if (mPaytmRb.isChecked()) {
                rb = mPaytmRb;
                mPaymentTransactionBtn.setVisibility(View.GONE);
            } else if (mPineLabsRb.isChecked()) {
                rb = mPineLabsRb;
                mPaymentTransactionBtn.setVisibility(View.GONE);
            }
            if (rb != null)
                paymentOptionsSelected(rb);
        }
    }

    /**
     * Passes the customer info and queue status to MswipeActivity and waits for its result under
     * CALL_VALUE_1, which onActivityResult shows as a toast.
     */
    private void startMswipePayment() {
        Intent intent = new Intent(PaymentActivity.this, MswipeActivity.class);
        intent.putExtra("customer_info", mCustomerInfo);
        intent.putExtra("queue_status", mQueueStatus);
        startActivityForResult(intent, CALL_VALUE_1);
    }

    /**
     * Dispatches on the clicked view's id, so it works when called with a radio button from
     * showPaymentOptions; any other id does nothing.
     */
    public void paymentOptionsSelected(View v) {
        if (v.getId() == R.id.activity_payment_mswipe_cb) {
            startMswipePayment();
        } else if (v.getId() == R.id.activity_payment_paytm_cb) {
            // Swaps the options layout for the fragment container and hides the ticket card.
            // onBackPressed reverses each of these changes and removes the fragment.
            mPaymentOptionsLayout.setVisibility(View.GONE);
            mPaytmLayout.setVisibility(View.VISIBLE);
            mPaymentTransactionBtn.setVisibility(View.GONE);
            mPaymentBtn.setVisibility(View.GONE);
            findViewById(R.id.activity_payment_view_ticket_cv).setVisibility(View.GONE);
            findViewById(R.id.activity_payment_scan_qr_tv).setVisibility(View.VISIBLE);
            mPaytmFragment = new PayTmFragment();
            Bundle bundle = new Bundle();
            // The fragment receives only the queue id.
            bundle.putString("queue_id", mQueueId);
            mPaytmFragment.setArguments(bundle);
            getFragmentManager().beginTransaction().add(R.id.activity_payment_paytm_layout, mPaytmFragment).commit();
        } else if (v.getId() == R.id.activity_payment_pine_labs_cb) {
            // Builds the terminal request from the active task. The amount step needs
            // getInvoiceAmount to parse as a number. Math.round turns a product such as 12.34 ×
            // 100, which may land just below 1234 as a double, into "1234" instead of cutting it
            // down.
            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("TransactionNumber", mQueueId);
                jsonObject.put("SequenceNumber", 1);
                jsonObject.put("AllowedPaymentMode", "1");
                jsonObject.put("MerchantStorePosCode", "YOUR_STORE_POS_CODE");
                // The terminal takes the amount in paise, so a bill of 3150 is sent as "315000".
                jsonObject.put("Amount", String.valueOf(Math.round(Double.parseDouble(mCustomerInfo.getInvoiceAmount()) * 100)));
                jsonObject.put("UserID", SessionManager.INSTANCE.getAmbassadorId());
                jsonObject.put("MerchantID", 2300);
                jsonObject.put("SecurityToken", "YOUR_SECURITY_TOKEN");
                jsonObject.put("IMEI", "North_01");
                Log.i("Plutus", jsonObject.toString());
                // The request runs off the main thread through Needle, and its reply comes back
                // through onFinished. An exception on the background thread is only logged, so no
                // reply reaches the screen in that case.
                Needle.onBackgroundThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AmbassadorApp.getInstance().httpJsonRequest(Urls.PINE_LABS_URL, jsonObject.toString(), PaymentActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void disConnect(String message) {

    }

    /**
     * Second step of the history fetch. It stores the session token from the login response and
     * then requests the card history with it straight away. The cast assumes the login call
     * answers with LoginResponseData.
     */
    MSWisepadControllerResponseListener mLoginResponseListener = new MSWisepadControllerResponseListener() {
        @Override
        public void onReponseData(MSDataStore dataStore) {

            LoginResponseData response = (LoginResponseData) dataStore;
            mSessionTokeniser = response.getSessionTokeniser();
            response.getReferenceId();
            historyRequest();
        }
    };

    /**
     * Handles the reply to the terminal request started on a background thread, so parsing and
     * view updates are posted with runOnUiThread. A PlutusTransactionReferenceID other than -1 or
     * 0 is treated as an open transaction on the device: it disables mProceedBtn until mPaytmRb is
     * checked again. With -1 or 0, the reply's ResponseMessage is shown instead. A reply that
     * lacks these keys throws JSONException, which is only logged.
     */
    @Override
    public void onFinished(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    int referenceId = jsonObject.getInt("PlutusTransactionReferenceID");
                    if (referenceId != -1 && referenceId != 0) {
                        mProceedBtn.setEnabled(false);
                        UtilityMethods.showToast(PaymentActivity.this, "Please check your payment device for open transaction.");
                    } else {
                        UtilityMethods.showToast(PaymentActivity.this, jsonObject.getString("ResponseMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
