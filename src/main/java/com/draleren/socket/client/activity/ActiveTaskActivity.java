/*
 * Shows the ambassador's current task from server JSON and builds the requests for its next steps.
 * Each response, whether from the launching intent, onNewIntent or the DataViewModel observer,
 * goes through setData. setData either hands the response to another screen chosen by its screen
 * id, or fills the shared fields (mState, mServiceType, coordinates, ranges, mQueueId) and the
 * contact and ticket lists, then calls checkConditions. checkConditions sets the button text, the
 * alarm, the enabled contact rows and the title header from the service type and numeric state.
 * Location updates re-run updateTaskBtn, which enables the button only within range of the target
 * point; the button, navigation and dialog methods read values that setData must have filled
 * first.
 */
package com.draleren.socket.client.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.draleren.socket.client.R;
import com.draleren.socket.client.adapters.CustomerServiceAdapter;
import com.draleren.socket.client.adapters.TicketAdapter;
import com.draleren.socket.client.constants.AppConstants;
import com.draleren.socket.client.controllers.AmbassadorApp;
import com.draleren.socket.client.controllers.SessionManager;
import com.draleren.socket.client.datamodels.ActiveTask;
import com.draleren.socket.client.datamodels.Ambassador;
import com.draleren.socket.client.datamodels.BaseModel;
import com.draleren.socket.client.datamodels.CustomerSvcInfo;
import com.draleren.socket.client.datamodels.Ticket;
import com.draleren.socket.client.datamodels.TicketHistory;
import com.draleren.socket.client.listeners.ServerFileReceiver;
import com.draleren.socket.client.listeners.ServerRunningListener;
import com.draleren.socket.client.receivers.ConnectivityReceiver;
import com.draleren.socket.client.utils.UtilityMethods;
import com.draleren.socket.client.viewmodels.AmbassadorViewModel;
import com.draleren.socket.client.viewmodels.ConnectionStatusViewModel;
import com.draleren.socket.client.viewmodels.DataViewModel;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own TicketAdapter callback (onTicketAdded) and is passed as the listener
 * argument to every AmbassadorApp.bindService and bindFileService call below.
 */
public class ActiveTaskActivity extends NavigationDrawerActivity implements TicketAdapter.TicketGeneratedListener, ServerRunningListener, ServerFileReceiver {

    /**
     * Log tag, used when a response fails JSON parsing in setData.
     */
    private static final String TAG = ActiveTaskActivity.class.getSimpleName();

    /**
     * Ticket type sent with the NEWGENTICKET request when the customer-absent button is pressed in
     * sendChat's 802/803 dialog.
     */
    private static final String TICKET_CUSTOMER_ABSENT = "37";
    /**
     * Joins the parts of the title header, for example slot, bill status, amount and ETA, into one
     * line.
     */
    private static final String SEPARATOR = " | ";
    /**
     * Sent as the fifth argument of V2NEXTMOVE requests from the 110 and default dialogs; the
     * 802/803 dialog sends a shorter literal instead.
     */
    private static final String ACTIVE_TASK_HASH_CODE = "########";

    /**
     * Backing list for mTicketAdapter; the ticket-list observer and setData change it in place, so
     * the adapter must be notified after each change.
     */
    private ArrayList<Ticket> mTicketList;
    /**
     * Contact rows for the current task: row 0 is always the current-location entry, followed by
     * up to three customer or service-center rows, so it never holds more than four.
     */
    private ArrayList<CustomerSvcInfo> mCustomerSvcInfoList;
    private TicketAdapter mTicketAdapter;
    private CustomerServiceAdapter mCustomerSvcAdapter;
    private RecyclerView customerSvcInfoRv;
    private Button mTaskBtn;
    private TextView mServiceTypeTv, mBrandTv, mRegNoTv, mTicketInfoTv, mNotesTv;
    private RecyclerView mTicketListRv;
    private RelativeLayout mTicketTransparentLayout;
    /**
     * Kept as a field so onBackPressed can close the full-screen documents dialog, which is built
     * as not cancelable.
     */
    private Dialog mDocumentsDialog;

    /**
     * Target coordinates parsed in setData; a missing value becomes 0, and updateTaskBtn measures
     * the ambassador's distance to one of these points depending on mState.
     */
    private double mPickupLat, mPickupLong, mDropLat, mDropLong, mSvcLat, mSvcLong;
    /**
     * Ranges in kilometres, compared against the distance computed in distanceBtwPoints; a missing
     * value parses as 0.
     */
    private static double mCustomerRange, mSvcRange;
    /**
     * One count-up display timer for an open ticket; showTicketInfo cancels the old one before
     * starting another, and onDestroy cancels it.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * mInput holds the last request string so the connection observer in sendChat can resend it;
     * mQueueStatus is the raw state text that goes back in V2NEXTMOVE requests.
     */
    private String mQueueId, mQueueStatus, mInput, mInvoiceAmount;
    /**
     * Set when a response is an error message; the next "set_connection" status then resends
     * mInput once and clears the flag.
     */
    private boolean mReload;
    private String mRcUrl, mInsuranceUrl;
    /**
     * mState is mQueueStatus as an int and drives most branching; mTicketTime is the ticket's
     * elapsed seconds used to seed the ticket timer.
     */
    private int mFilesCount, mState, mServiceType, mTicketTime;
    /**
     * Registered in onResume and unregistered in onPause; the two calls must stay paired, because
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    private BroadcastReceiver mConnectivityReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is attached into the drawer parent's content container rather than set with
        // setContentView, so the drawer frame from NavigationDrawerActivity stays around it.
        getLayoutInflater().inflate(R.layout.activity_active_task, getContentView(), true);

        // set drawable action toolbar menu icon
        setActionToolbarMenuIcon();

        // set title color accent
        setTitleTextColorAccent();

        // The lists and the receiver are created before setViews and setData, because setData
        // clears and refills these lists and builds adapters over them.
        mTicketList = new ArrayList<>();
        mCustomerSvcInfoList = new ArrayList<>();
        mConnectivityReceiver = new ConnectivityReceiver();

        // initialize views
        setViews();

        // receive data from intent
        Intent intent = getIntent();
        // A relaunch with an intent carrying "data" is rendered at once; onNewIntent handles later
        // intents the same way.
        if (intent != null) {
            String response = intent.getStringExtra("data");

            // checking data is not null
            if (UtilityMethods.checkNotNull(response)) {
                setData(response);
            }
        }

        // observing data when it changes
        final DataViewModel dataViewModel = ViewModelProviders.of(this).get(DataViewModel.class);
        // Responses delivered through the shared DataViewModel take the same setData path as the
        // intent data.
        dataViewModel.getData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String response) {
                hideProgressBar();
                if (UtilityMethods.checkNotNull(response)) {
                    if (UtilityMethods.checkErrorMessage(response)) {
                        // An error response draws nothing; it only marks the last request for
                        // resending when the connection is restored.
                        mReload = true;
                    } else {
                        // retrieve data
                        setData(response);
                    }
                    // Clearing the value stops LiveData from handing the same response to this
                    // observer again, for example when a new observer attaches after a
                    // configuration change.
                    dataViewModel.setData("");
                }
            }
        });

        final AmbassadorViewModel ambassadorModel = ViewModelProviders.of(this).get(AmbassadorViewModel.class);
        // The LiveData is null-checked because the view model may not have created it yet; if it
        // is absent, no observer is attached.
        if (ambassadorModel.getActiveTask() != null) {
            ambassadorModel.getActiveTask().observe(this, new Observer<ActiveTask>() {
                @Override
                public void onChanged(@Nullable ActiveTask activeTask) {
                    // Keeps mQueueStatus current for the task button. A cleared task sets it to
                    // null.
                    mQueueStatus = activeTask != null? activeTask.getQueueStatus() : null;
                }
            });
        }

        if (ambassadorModel.getTicketList() != null) {
            ambassadorModel.getTicketList().observe(this, new Observer<ArrayList<Ticket>>() {
                @Override
                public void onChanged(@Nullable ArrayList<Ticket> ticketList) {
                    // The list is refilled in place instead of replaced, because mTicketAdapter
                    // keeps a reference to this same list object from its constructor.
                    mTicketList.clear();
                    mTicketList.addAll(ticketList);

                    // The task id is passed in before the redraw so a ticket raised from these rows
                    // names this task.
                    mTicketAdapter.setQueueId(mQueueId);
                    mTicketAdapter.notifyDataSetChanged();
                }
            });
        }

        final ConnectionStatusViewModel connectionStatusViewModel = ViewModelProviders.of(this).get(ConnectionStatusViewModel.class);
        // Location status is a one-shot signal: "update" re-checks the button against the new
        // position, and "speed_overlimit" sounds the alarm.
        connectionStatusViewModel.getLocationStatus().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String locationStatus) {
                if (locationStatus != null && locationStatus.equals("update")) {
                    updateTaskBtn();

                } else if (locationStatus != null && locationStatus.equals("speed_overlimit")) {
                    // start alarm when speed is over the limit
                    UtilityMethods.startAlarm(ActiveTaskActivity.this);

                    // The speed dialog is only shown while the app is in the foreground, but the
                    // alarm starts either way.
                    if (AmbassadorApp.getInstance().applicationInForeground(ActiveTaskActivity.this))
                        UtilityMethods.showSpeedDialog(ActiveTaskActivity.this);
                }

                // set location status as empty
                connectionStatusViewModel.setLocationStatus("");
            }
        });

        // check for mock location
        UtilityMethods.checkMockLocation(this);

        // start shift end timer
        startEndShiftTimer(this);
    }

    /**
     * Picks the target point from the state: service-center point for 410, 612, 613, 3320, 5300,
     * 7300 and 7900, pickup point for 6300, drop point for 722 and 723. Any other state leaves the
     * button as checkConditions set it.
     */
    private void updateTaskBtn() {
        switch (mState) {
            case 410:
            case 612:
            case 613:
            case 3320:
            case 5300:
            case 7300:
            case 7900:
                // distanceBtwPoints may set a distance text first; changeButtonText(false) only
                // dims and disables, so that text stays visible while out of range.
                if (distanceBtwPoints(mSvcLat, mSvcLong, mSvcRange))
                    changeButtonText(true);
                else
                    changeButtonText(false);
                break;
            // Only 6300 measures against the pickup coordinates, using the customer range.
            case 6300:
                if (distanceBtwPoints(mPickupLat, mPickupLong, mCustomerRange))
                    changeButtonText(true);
                else
                    changeButtonText(false);
                break;
            // These two states use the drop point with the customer range, and distanceBtwPoints
            // and changeButtonText switch to customer wording for exactly these states.
            case 722:
            case 723:
                if (distanceBtwPoints(mDropLat, mDropLong, mCustomerRange))
                    changeButtonText(true);
                else
                    changeButtonText(false);
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.draleren.socket.client.main");
        // Listens only for this app-defined action; the receiver class decides what to do with it.
        registerReceiver(mConnectivityReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregister connectivity status broadcast
        unregisterReceiver(mConnectivityReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ticket timer would otherwise keep running and updating this finished screen.
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, which the next line reads; without it
        // the old "data" extra would be handled again.
        setIntent(intent);

        // receive data from intent
        if (intent != null) {
            String response = getIntent().getStringExtra("data");

            // checking data is not null
            if (UtilityMethods.checkNotNull(response))
                setData(response);
        }
    }

    /**
     * Finds the views once and wires the two card clicks; mTicketListRv gets its adapter later, in
     * setData.
     */
    private void setViews() {
        mTicketTransparentLayout = findViewById(R.id.activity_active_task_ticket_info_layout);
        mTicketInfoTv = findViewById(R.id.activity_active_task_ticket_info_tv);
        customerSvcInfoRv = findViewById(R.id.task_cust_svc_info_rv);
        findViewById(R.id.task_cust_svc_info_cv).setVisibility(View.VISIBLE);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        customerSvcInfoRv.setLayoutManager(linearLayoutManager);

        // ticket details
        final FrameLayout ticketLayout = findViewById(R.id.activity_active_task_ticket_layout);
        mTicketListRv = findViewById(R.id.activity_active_task_ticket_list_rv);
        // Tickets are laid out in a two-column grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(ActiveTaskActivity.this, 2);
        mTicketListRv.setLayoutManager(gridLayoutManager);
        mTaskBtn = findViewById(R.id.activity_active_task_stop_btn);
        mServiceTypeTv = findViewById(R.id.taskServiceTypeTv);
        final TextView ticketsArrowTv = findViewById(R.id.activity_active_task_view_ticket_arrow_tv);
        TextView documentArrowTv = findViewById(R.id.activity_active_task_document_arrow_tv);
        TextView ticketHistoryArrowTv = findViewById(R.id.activity_active_task_ticket_history_arrow_tv);
        LinearLayout documentLayout = findViewById(R.id.activity_active_task_document_layout);
        mNotesTv = findViewById(R.id.activity_active_task_note_tv);
        // Applies the app typeface to the arrow views so their arrow glyphs render.
        AmbassadorApp.getInstance().setTypeface(documentArrowTv, ticketsArrowTv, ticketHistoryArrowTv);
        mBrandTv = findViewById(R.id.brandNameTv);
        mRegNoTv = findViewById(R.id.registrationNoTv);

        // request ticket history once user clicks
        findViewById(R.id.activity_active_task_ticket_history_cv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a two-argument report request; setData's case 5 only opens the history
                // when the returned report type equals "16", the same value sent here.
                mInput = getString(R.string.server_two_inputs, "V2NEWAMBREPORT", "16");
                AmbassadorApp.getInstance().bindService(mInput, ActiveTaskActivity.this);
                showProgressBar();
            }
        });

        // Show ticket details to once user click
        findViewById(R.id.activity_active_task_view_ticket_cv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the ticket panel and swaps the arrow, so the arrow always matches the
                // panel's current visibility.
                if (ticketLayout.getVisibility() == View.GONE) {
                    // set ticket visible
                    ticketLayout.setVisibility(View.VISIBLE);

                    // show up arrow when ticket is open
                    ticketsArrowTv.setText(getString(R.string.up_arrow));

                } else {
                    // make ticket hide
                    ticketLayout.setVisibility(View.GONE);

                    // show down arrow when ticket is close
                    ticketsArrowTv.setText(getString(R.string.down_arrow));
                }
            }
        });
    }

    // method which open dialog for showing document
    public void openDialog(View v) {
        // A full-screen themed dialog that shows a single document image at a time.
        mDocumentsDialog = new Dialog(ActiveTaskActivity.this, android.R.style.Theme_Black_NoTitleBar);
        // Not cancelable, so only the back button inside the layout or onBackPressed closes it.
        mDocumentsDialog.setCancelable(false);

        // layout inflater for accessing other references
        LayoutInflater layoutInflater = LayoutInflater.from(ActiveTaskActivity.this);
        View view = layoutInflater.inflate(R.layout.show_documents_dialog_layout, null);
        mDocumentsDialog.setContentView(view);

        ImageView imageView = view.findViewById(R.id.layout_documents_iv);

        // The insurance button shows mInsuranceUrl; any other calling view shows mRcUrl. Both are
        // filled in setData, and Picasso shows the placeholder until the image loads.
        if (v.getId() == R.id.activity_active_task_insurance_btn)
            // show insurance image
            Picasso.get().load(mInsuranceUrl).placeholder(R.drawable.ic_image_white_24dp).into(imageView);
        else
            // show rc image
            Picasso.get().load(mRcUrl).placeholder(R.drawable.ic_image_white_24dp).into(imageView);

        // close dialog when user press button
        view.findViewById(R.id.layout_documents_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // close document dialog
                mDocumentsDialog.cancel();
            }
        });

        // show dialog
        mDocumentsDialog.show();
    }

    // method which handles server responses and moves
    // to other screens based on the screen id
    private void setData(String response) {
        // Only Gson's JsonSyntaxException is caught here; org.json errors in case 4 have their own
        // catch.
        try {
            // convert response to BaseModel from JSON object
            BaseModel baseModel = new Gson().fromJson(response, BaseModel.class);

            // The record procedure is mapped to a small case number first, so several procedures
            // can share one branch; an unknown or missing procedure stays at -1 and does nothing.
            int caseNo = -1;
            String recordProcedure = baseModel.getRecordProcedure();
            if (recordProcedure != null) {
                switch (recordProcedure) {
                    case "USERID!":
                        caseNo = 0;
                        break;
                    case "PUSHREFRESH!":
                        caseNo = 1;
                        break;
                    case "MOVENEXT!":
                        caseNo = 2;
                        break;
                    case "NEXTMOVE!":
                        caseNo = 3;
                        break;
                    case "CALLCUST!":
                        caseNo = 4;
                        break;
                    case "AMBREPORT!":
                        caseNo = 5;
                        break;
                    default:
                        break;
                }
            }

            // Cases 0 to 3 all carry ambassador and task data; case 4 is a call result and case 5
            // a ticket report.
            switch (caseNo) {
                case 0:
                case 1:
                case 2:
                case 3:
                    // get data model from JSON object
                    Ambassador ambassador = new Gson().fromJson(response, Ambassador.class);

                    if (ambassador != null) {
                        // ambassador's active task details
                        ActiveTask activeTask = ambassador.getActiveTask();
                        // A task without an id is ignored entirely: no redirect, no redraw, no
                        // toast.
                        if (activeTask != null && activeTask.getId() != null) {
                            //  get screen id from server response
                            int screenId = ambassador.getActiveTask().getScreenId() != null ? Integer.parseInt(ambassador.getActiveTask().getScreenId()) : 0;

                            // transit to specific screens according to the SCREEN_ID
                            // received from the server
                            // check screen id is not same as current screen id
                            if (screenId != AppConstants.INTENT_ACTIVE_ACTIVITY) {
                                // If no intent exists for the screen id, this activity stays open
                                // and nothing is drawn.
                                Intent intent = UtilityMethods.getIntent(this, screenId);
                                if (intent != null) {
                                    // The untouched JSON string is passed on, so the next screen
                                    // parses the same response itself.
                                    intent.putExtra("data", response);

                                    // launch screen
                                    startActivity(intent);

                                    // finish activity because user is on another screen.
                                    // no need to show again current activity
                                    finish();
                                }
                            } else {
                                // set user details to session
                                if (ambassador.getAmbassadorDetails() != null) {
                                    // Shift times go to the session before setShiftButton, which
                                    // reads them for the button.
                                    SessionManager.INSTANCE.setShiftStartTime(ambassador.getAmbassadorDetails().getStartTime());
                                    SessionManager.INSTANCE.setShiftEndTime(ambassador.getAmbassadorDetails().getEndTime());

                                    // set shift end time and start time on button
                                    setShiftButton();
                                }

                                // get queue id
                                mQueueId = activeTask.getId();
                                // set brand
                                mBrandTv.setText(activeTask.getBrandName());
                                // invoice amount
                                mInvoiceAmount = activeTask.getInvAmount();
                                // set registration no.
                                mRegNoTv.setText(activeTask.getVehicleRegNo());
                                // set notes
                                mNotesTv.setText(UtilityMethods.checkNotNull(activeTask.getQueueNotes()) ? activeTask.getQueueNotes() : getText(R.string.no_notes));
                                // service type
                                mServiceType = activeTask.getTypeService();
                                // set sub service name for determine what type of active task
                                mServiceTypeTv.setText(activeTask.getServiceSubType());
                                // insurance url
                                mInsuranceUrl = activeTask.getInsuranceImage();
                                // rc url
                                mRcUrl = activeTask.getRcImage();
                                // queue status
                                mQueueStatus = activeTask.getQueueStatus() != null ? activeTask.getQueueStatus() : "0";
                                // A non-numeric status is only logged, leaving mState at its
                                // previous value; a missing status becomes "0" and sets mState to
                                // 0.
                                try {
                                    if (UtilityMethods.checkNotNull(mQueueStatus))
                                        mState = Integer.parseInt(mQueueStatus);
                                } catch (NumberFormatException nfe) {
                                    nfe.printStackTrace();
                                }
                                // pickup latitude
                                mPickupLat = Double.parseDouble(UtilityMethods.checkNotNull(activeTask.getPickUpLat()) ? activeTask.getPickUpLat() : "0");
                                // pickup longitude
                                mPickupLong = Double.parseDouble(UtilityMethods.checkNotNull(activeTask.getPickUpLong()) ? activeTask.getPickUpLong() : "0");
                                // drop latitude
                                mDropLat = Double.parseDouble(UtilityMethods.checkNotNull(activeTask.getDropLat()) ? activeTask.getDropLat() : "0");
                                // drop longitude
                                mDropLong = Double.parseDouble(UtilityMethods.checkNotNull(activeTask.getDropLong()) ? activeTask.getDropLong() : "0");
                                // customer range
                                mCustomerRange = Double.parseDouble(UtilityMethods.checkNotNull(activeTask.getCustRange()) ? activeTask.getCustRange() : "0");
                                // svc latitude
                                mSvcLat = Double.parseDouble(UtilityMethods.checkNotNull(activeTask.getSvcLat()) ? activeTask.getSvcLat() : "0");
                                // svc longitude
                                mSvcLong = Double.parseDouble(UtilityMethods.checkNotNull(activeTask.getSvcLong()) ? activeTask.getSvcLong() : "0");
                                // svc range
                                mSvcRange = Double.parseDouble(UtilityMethods.checkNotNull(activeTask.getSvcRange()) ? activeTask.getSvcRange() : "0");

                                // Everything below needs a positive state; coordinates and labels
                                // above are already set even when the state is 0 or less and the
                                // incorrect-data toast is shown.
                                if (mState > 0) {
                                    // The list is rebuilt on every response; row 0, current
                                    // location, is always present and enabled, and the
                                    // checkZeroSet family depends on this row existing.
                                    mCustomerSvcInfoList.clear();
                                    CustomerSvcInfo svcInfo = new CustomerSvcInfo();
                                    svcInfo.setName(getString(R.string.current_location_text));
                                    svcInfo.setEnabled(true);
                                    mCustomerSvcInfoList.add(svcInfo);

                                    // First block, for servicing before state 500 and for the
                                    // other listed types: customer row from the pickup address,
                                    // then a service-center or end-point row. For example,
                                    // servicing at 400 with both names gives three rows: location,
                                    // customer, service center.
                                    if ((mServiceType == AppConstants.TYPE_OF_SERVICE_SERVICING && mState < 500)
                                            || mServiceType == AppConstants.TYPE_OF_SERVICE_CHAUFFEUR
                                            || mServiceType == AppConstants.TYPE_OF_SERVICE_RSA
                                            || mServiceType == AppConstants.TYPE_OF_SERVICE_CUSTODY
                                            || mServiceType == AppConstants.TYPE_OF_SERVICE_INTERNAL_MOVEMENT
                                            || mServiceType == AppConstants.TYPE_OF_SERVICE_STOCKYARD) {
                                        // customer name
                                        if (UtilityMethods.checkNotNull(activeTask.getCustName())) {
                                            // The customer row is skipped when there is no
                                            // customer name, so row positions shift up and the
                                            // enable sets then act on whichever rows exist.
                                            svcInfo = new CustomerSvcInfo();
                                            svcInfo.setName(activeTask.getCustName());
                                            // customer address
                                            svcInfo.setAddress(activeTask.getPickUpAdd());

                                            // set type
                                            if (mServiceType == AppConstants.TYPE_OF_SERVICE_STOCKYARD)
                                                svcInfo.setType(getString(R.string.type_stockyard));

                                            else if (mServiceType == AppConstants.TYPE_OF_SERVICE_INTERNAL_MOVEMENT)
                                                svcInfo.setType(getString(R.string.start_point));

                                            else
                                                svcInfo.setType(getString(R.string.type_customer));

                                            // set customer phone numbers
                                            svcInfo.setContactNo(activeTask.getCustMob1());
                                            svcInfo.setSecondaryContactNo(activeTask.getCustMob2());
                                            svcInfo.setCustomer(true);

                                            // add customer details
                                            mCustomerSvcInfoList.add(svcInfo);
                                        }
                                        // Chauffeur and custody tasks never get this second row;
                                        // for internal movement the row is an end point with its
                                        // own address.
                                        if (UtilityMethods.checkNotNull(activeTask.getSvcName())
                                                && (mServiceType == AppConstants.TYPE_OF_SERVICE_SERVICING
                                                        || mServiceType == AppConstants.TYPE_OF_SERVICE_RSA
                                                        || mServiceType == AppConstants.TYPE_OF_SERVICE_INTERNAL_MOVEMENT
                                                        || mServiceType == AppConstants.TYPE_OF_SERVICE_STOCKYARD)) {
                                            // service center name
                                            svcInfo = new CustomerSvcInfo();
                                            svcInfo.setName(activeTask.getSvcName());
                                            // set type and end point address
                                            if (mServiceType == AppConstants.TYPE_OF_SERVICE_INTERNAL_MOVEMENT) {
                                                svcInfo.setType(getString(R.string.end_point));
                                                svcInfo.setAddress(activeTask.getSvcAddress());
                                            } else
                                                svcInfo.setType(getString(R.string.type_service_center));

                                            // set service center phone number
                                            svcInfo.setContactNo(activeTask.getSvcMobile());
                                            svcInfo.setCustomer(false);

                                            // add service center details
                                            mCustomerSvcInfoList.add(svcInfo);
                                        }
                                    }

                                    // Second block, for servicing between 503 and 1002 and for
                                    // test drive or home delivery: service center first, then the
                                    // customer at the drop address. The two blocks never both
                                    // apply, so the list tops out at four rows.
                                    if ((mServiceType == AppConstants.TYPE_OF_SERVICE_SERVICING && mState > 502 && mState < 1003)
                                            || mServiceType == AppConstants.TYPE_OF_SERVICE_TEST_DRIVE
                                            || mServiceType == AppConstants.TYPE_OF_SERVICE_HOME_DELIVERY) {
                                        // service center name
                                        if (UtilityMethods.checkNotNull(activeTask.getSvcName())) {
                                            svcInfo = new CustomerSvcInfo();
                                            svcInfo.setName(activeTask.getSvcName());
                                            // set type
                                            svcInfo.setType(getString(R.string.type_service_center));

                                            // set service center phone number
                                            svcInfo.setContactNo(activeTask.getSvcMobile());
                                            svcInfo.setCustomer(false);

                                            // add service center details
                                            mCustomerSvcInfoList.add(svcInfo);
                                        }

                                        // Servicing adds the drop customer only above 703, so a
                                        // 702 task shows location and service center only, while
                                        // 803 shows location, service center and customer.
                                        if ((mServiceType == AppConstants.TYPE_OF_SERVICE_SERVICING && mState > 703)
                                                || mServiceType == AppConstants.TYPE_OF_SERVICE_TEST_DRIVE
                                                || mServiceType == AppConstants.TYPE_OF_SERVICE_HOME_DELIVERY) {
                                            // customer name
                                            if (UtilityMethods.checkNotNull(activeTask.getCustName())) {
                                                svcInfo = new CustomerSvcInfo();
                                                svcInfo.setName(activeTask.getCustName());
                                                // customer address
                                                svcInfo.setAddress(activeTask.getDropAdd());

                                                // set customer phone numbers
                                                svcInfo.setType(getString(R.string.type_customer));
                                                svcInfo.setContactNo(activeTask.getCustMob1());
                                                svcInfo.setSecondaryContactNo(activeTask.getCustMob2());
                                                svcInfo.setCustomer(true);

                                                // add customer details
                                                mCustomerSvcInfoList.add(svcInfo);
                                            }

                                            // service center name
                                            if (mServiceType == AppConstants.TYPE_OF_SERVICE_TEST_DRIVE
                                                    && UtilityMethods.checkNotNull(activeTask.getSvcName())) {
                                                svcInfo = new CustomerSvcInfo();
                                                svcInfo.setName(activeTask.getSvcName());
                                                // set type
                                                svcInfo.setType(getString(R.string.type_service_center));

                                                // set service center phone number
                                                svcInfo.setContactNo(activeTask.getSvcMobile());
                                                svcInfo.setCustomer(false);

                                                // add service center details
                                                mCustomerSvcInfoList.add(svcInfo);
                                            }
                                        }
                                    }

                                    // A new adapter is built over the refilled list on each
                                    // response; the enable sets below notify this adapter.
                                    mCustomerSvcAdapter = new CustomerServiceAdapter(this, mCustomerSvcInfoList, true);
                                    customerSvcInfoRv.setAdapter(mCustomerSvcAdapter);

                                    // clear ticket's list
                                    mTicketList.clear();

                                    // checking ticket's list is not null or empty
                                    if (ambassador.getTicketList() != null && ambassador.getTicketList().size() > 0)
                                        mTicketList.addAll(ambassador.getTicketList());

                                    // get ticket id for specific task
                                    // if have then show ticket info layout with the ticket timer
                                    // else hide it
                                    String ticketId = activeTask.getTicketId();
                                    // The ticket adapter gets the queue id and the task's ticket
                                    // id so tickets it raises belong to this task and it knows
                                    // which ticket is open.
                                    mTicketAdapter = new TicketAdapter(ActiveTaskActivity.this, mTicketList, mQueueId, this, ticketId);
                                    mTicketListRv.setAdapter(mTicketAdapter);

                                    // An open ticket shows its timer card and disables the button;
                                    // checkConditions runs afterwards, so for states that
                                    // updateTaskBtn handles, the range check decides the final
                                    // enabled state.
                                    if (ticketId.equals("0")) {
                                        // hide ticket info layout
                                        mTicketTransparentLayout.setVisibility(View.GONE);

                                        // enable task button
                                        mTaskBtn.setEnabled(true);
                                    } else {
                                        // check ticket time is null or not
                                        // if not, then initialize it.
                                        mTicketTime = UtilityMethods.checkNotNull(activeTask.getTicketTime()) ? Integer.parseInt(activeTask.getTicketTime()) : 0;
                                        // show ticket info layout on card view
                                        showTicketInfo(ticketId);

                                        // disable task button
                                        mTaskBtn.setEnabled(false);
                                    }
                                    // check all required conditions before perform any task
                                    checkConditions(activeTask);

                                } else UtilityMethods.showToast(this, getString(R.string.incorrect_data_error));
                            }
                        }
                    }
                    break;
                // The call result is read from record0[0].call_processed; "0" means the call
                // failed, and any other value, or a missing one, counts as success.
                case 4:
                    // get call processed from JSON array
                    String callProcessed = null;
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // get array
                        JSONArray jsonArray = jsonObject.getJSONArray("record0");
                        // getJSONArray throws JSONException instead of returning null when
                        // "record0" is absent, so that case ends in the catch below without a
                        // toast.
                        if (jsonArray != null)
                            // get object from array of JSON
                            callProcessed = jsonArray.getJSONObject(0).getString("call_processed");

                        if (UtilityMethods.checkNotNullWithoutZero(callProcessed) && callProcessed.equals("0"))
                            UtilityMethods.showToast(this, getString(R.string.call_unsuccessfully_text));
                        else UtilityMethods.showToast(this, getString(R.string.call_successfully_text));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case 5:
                    // Only reports of type "16", the value sent by the ticket-history click in
                    // setViews, open the history screen; other report types are ignored.
                    TicketHistory ticketHistory = new Gson().fromJson(response, TicketHistory.class);
                    if (ticketHistory != null) {
                        // get report id from ticket history
                        if (ticketHistory.getTypeOfReport() != null
                                && ticketHistory.getTypeOfReport().getTypeofreport() != null
                                && ticketHistory.getTypeOfReport().getTypeofreport().equals("16"))
                            setTicketsData(ticketHistory);

                    }
                    break;
            }
        } catch (JsonSyntaxException jse) {
            // A parse failure is logged and shown as a toast; nothing on screen is changed.
            Log.i(TAG, jse.getMessage());
            UtilityMethods.showToast(this, getString(R.string.json_data_error, jse.getMessage()));
        }
    }

    /**
     * Counts files in the upload directory and stores the count in mFilesCount; a missing or
     * unreadable directory returns false.
     */
    private boolean filesPresent() {
        File uploadDirectory = UtilityMethods.getUploadDirectory();
        if (uploadDirectory != null && uploadDirectory.exists() && uploadDirectory.listFiles() != null) {
            // get files count
            mFilesCount = uploadDirectory.listFiles().length;

            if (mFilesCount > 0)
                return true;
        }

        return false;
    }

    // check all required conditions before perform any task
    private void checkConditions(ActiveTask activeTask) {
        // The argument to bindFileService is 1 for the listed states and 0 for every other state;
        // this call happens before any UI change for the state.
        if (mState == 110 || mState == 410 || mState == 612
                || mState == 613 || mState == 722 || mState == 723
                || mState == 2200 || mState == 2400 || mState == 4300
                || mState == 4500 || mState == 5300 || mState == 5500
                || mState == 6300 || mState == 6500 || mState == 7300
                || mState == 7500 || mState == 7900)
            // if files are present, then bind them to server
            AmbassadorApp.getInstance().bindFileService(1, this);
        else
            // if files are present, then bind them to server
            AmbassadorApp.getInstance().bindFileService(0, this);

        // Collects the title header for the task; it stays null for cases that leave the current
        // title unchanged.
        String serviceType = "";
        // header text used when no time details apply
        String activeLabel;
        // Each service type sets the button text, starts or stops the alarm and enables a prefix
        // of the contact rows for its state. It then builds the header from queue or drop time,
        // bill status, amount and ETA, joined by SEPARATOR.
        switch (mServiceType) {
            case AppConstants.TYPE_OF_SERVICE_SERVICING:
                // Set only in the states 702, 703, 722, 723, 802 and 803, and read only in the
                // header branch for 503 to 1002.
                String billStatus = "";
                switch (mState) {
                    case 110:
                        checkZeroSet();

                        // stop alarm sound
                        UtilityMethods.stopAlarm();

                        // set button text
                        mTaskBtn.setText(getString(R.string.stop_task_customer_place_btn_lbl, getString(R.string.type_customer)));
                        break;
                    // In state 400 and 703 the alarm is started rather than stopped, so it keeps
                    // sounding until the state changes; the other servicing states stop it.
                    case 400:
                        checkFirstSet();

                        // set start ringing
                        UtilityMethods.startAlarm(this);

                        // set button text
                        mTaskBtn.setText(R.string.start_task_btn_lbl);
                        break;
                    case 410:
                        checkFirstSet();

                        // stop alarm sound
                        UtilityMethods.stopAlarm();

                        // set button text
                        mTaskBtn.setText(R.string.stop_task_btn_lbl);
                        break;
                    // States 612 and 613 leave the button text unchanged here, since updateTaskBtn
                    // replaces it after the range check.
                    case 612:
                        checkZeroSet();
                        // stop alarm sound
                        UtilityMethods.stopAlarm();
                        break;
                    case 613:
                        checkFirstSet();
                        // stop alarm sound
                        UtilityMethods.stopAlarm();
                        break;
                    case 702: // bill not paid
                        checkFirstSet();
                        // stop alarm sound
                        UtilityMethods.stopAlarm();

                        // set bill paid or not paid text
                        billStatus = getString(R.string.bill_not_paid);
                        // set button text
                        mTaskBtn.setText(R.string.start_task_btn_lbl);
                        break;
                    case 703: // bill paid
                        checkFirstSet();
                        // start alarm until start task
                        UtilityMethods.startAlarm(this);

                        // set bill paid or not paid text
                        billStatus = getString(R.string.bill_paid);
                        // set button text
                        mTaskBtn.setText(R.string.start_task_btn_lbl);
                        break;
                    case 722:
                        checkFirstSet();
                        // stop alarm sound
                        UtilityMethods.stopAlarm();
                        // set bill paid or not paid text
                        billStatus = getString(R.string.bill_not_paid);
                        // set button text
                        mTaskBtn.setText(R.string.stop_task_btn_lbl);
                        break;
                    case 723:
                        checkFirstSet();
                        // stop alarm sound
                        UtilityMethods.stopAlarm();

                        // set bill paid or not paid text
                        billStatus = getString(R.string.bill_paid);
                        // set button text
                        mTaskBtn.setText(R.string.stop_task_btn_lbl);
                        break;
                    case 802: // bill not paid
                        checkSecondSet();
                        // stop alarm sound
                        UtilityMethods.stopAlarm();
                        // set bill paid or not paid text
                        billStatus = getString(R.string.bill_not_paid);
                        // set button text
                        mTaskBtn.setText(R.string.customer_present_absent);
                        break;
                    case 803: // bill paid
                        checkSecondSet();
                        // stop alarm sound
                        UtilityMethods.stopAlarm();
                        // set bill paid or not paid text
                        billStatus = getString(R.string.bill_paid);
                        // set button text
                        mTaskBtn.setText(R.string.customer_present_absent);
                        break;
                }

                // update header
                if (mState < 500) {
                    // Before 500 the header is the slot from queue time plus the ETA; with both
                    // present it reads slot | ETA.
                    if (UtilityMethods.checkNotNull(activeTask.getQueueTime()))
                        serviceType = getString(R.string.slot_lbl, UtilityMethods.getTime(activeTask.getQueueTime()));
                    if (UtilityMethods.checkNotNullWithoutZero(activeTask.getEta()))
                        if (UtilityMethods.checkNotNull(serviceType))
                            serviceType = serviceType + SEPARATOR + getString(R.string.eta_lbl, UtilityMethods.getTime(activeTask.getEta()));
                        else
                            serviceType = getString(R.string.eta_lbl, UtilityMethods.getTime(activeTask.getEta()));

                } else if (mState <= 502 || mState >= 1003) {
                    // States 500 to 502 and 1003 and up produce no header, so the title keeps its
                    // previous text.
                    serviceType = null;
                } else {
                    // In 503 to 1002 the header joins slot from drop time, bill status, amount and
                    // ETA in that order; for 803 with all present it reads slot | bill paid |
                    // amount | ETA.
                    if (UtilityMethods.checkNotNull(activeTask.getDropDateTime()))
                        serviceType = getString(R.string.slot_lbl, UtilityMethods.getTime(activeTask.getDropDateTime()));

                    if (UtilityMethods.checkNotNull(billStatus))
                        if (UtilityMethods.checkNotNull(serviceType))
                            serviceType = serviceType + SEPARATOR + billStatus;
                        else
                            serviceType = billStatus;

                    // The amount is tested on the task's value but shown from mInvoiceAmount,
                    // which setData copied from the same getter.
                    if (UtilityMethods.checkNotNullWithoutZero(activeTask.getInvAmount()))
                        if (UtilityMethods.checkNotNull(serviceType))
                            serviceType = serviceType + SEPARATOR
                                    + getString(R.string.amount_lbl, SessionManager.INSTANCE.getCurrencyShortForm(), mInvoiceAmount);
                        else
                            serviceType = getString(R.string.amount_lbl, SessionManager.INSTANCE.getCurrencyShortForm(), mInvoiceAmount);

                    if (UtilityMethods.checkNotNullWithoutZero(activeTask.getEta()))
                        if (UtilityMethods.checkNotNull(serviceType))
                            serviceType = serviceType + SEPARATOR + getString(R.string.eta_lbl, UtilityMethods.getTime(activeTask.getEta()));
                        else
                            serviceType = getString(R.string.eta_lbl, UtilityMethods.getTime(activeTask.getEta()));
                }
                break;
            // Chauffeur: 2200 points toward the customer with row 0 only, and 2300 and 2400 enable
            // the first contact row as well.
            case AppConstants.TYPE_OF_SERVICE_CHAUFFEUR:
                switch (mState) {
                    case 2200:
                        checkZeroSet();
                        // stop alarm sound
                        UtilityMethods.stopAlarm();

                        // set button text
                        mTaskBtn.setText(getString(R.string.stop_task_customer_place_btn_lbl, getString(R.string.type_customer)));
                        break;
                    case 2300:
                        checkFirstSet();

                        // set button text
                        mTaskBtn.setText(R.string.start_chauffeur_btn_text);
                        break;
                    case 2400:
                        checkFirstSet();

                        // set button text
                        mTaskBtn.setText(R.string.stop_chauffeur_btn_text);
                        break;
                }
                // update header
                activeLabel = getString(R.string.chauffeur_active_service_lbl);
                // Before 2400 the header is the go-to-customer time plus ETA; from 2400 it is the
                // fixed active-service label.
                if (mState < 2400) {
                    // get chauffeur start time (nullable)
                    if (UtilityMethods.checkNotNull(activeTask.getQueueTime()))
                        serviceType = getString(R.string.go_to_customer, UtilityMethods.getTime(activeTask.getQueueTime()));
                    if (UtilityMethods.checkNotNullWithoutZero(activeTask.getEta()))
                        if (UtilityMethods.checkNotNull(serviceType))
                            serviceType = serviceType + SEPARATOR + getString(R.string.eta_lbl, UtilityMethods.getTime(activeTask.getEta()));
                        else
                            serviceType = getString(R.string.eta_lbl, UtilityMethods.getTime(activeTask.getEta()));
                } else
                    serviceType = activeLabel;
                break;
            case AppConstants.TYPE_OF_SERVICE_RSA:
                // RSA is the only type where the label is chosen per state; any other state sets
                // it to null, so the header stays unchanged for such states.
                switch (mState) {
                    case 3100:
                        checkZeroSet();

                        activeLabel = getString(R.string.rsa_customer_lbl);

                        // set button text
                        mTaskBtn.setText(getString(R.string.stop_task_customer_place_btn_lbl, getString(R.string.type_customer)));

                        // stop alarm sound
                        UtilityMethods.stopAlarm();
                        break;
                    case 3200:
                        checkZeroSet();

                        activeLabel = getString(R.string.rsa_customer_lbl);

                        // set button text
                        mTaskBtn.setText(getString(R.string.stop_task_btn_lbl));
                        break;
                    case 3320:
                        checkFirstSet();

                        activeLabel = getString(R.string.rsa_active_service_lbl);

                        // set button text
                        mTaskBtn.setText(R.string.stop_task_btn_lbl);
                        break;
                    default:
                        activeLabel = null;
                        break;
                }

                // Only 3320 shows drop time and ETA; 3100 and 3200 show the customer label, and
                // other states show nothing.
                if (mState == 3320) {
                    // update header
                    // get dropped date time (nullable)
                    serviceType = "";
                    if (UtilityMethods.checkNotNull(activeTask.getDropDateTime()))
                        serviceType = getString(R.string.drop_up_lbl, UtilityMethods.getTime(activeTask.getDropDateTime()));
                    if (UtilityMethods.checkNotNullWithoutZero(activeTask.getEta()))
                        if (UtilityMethods.checkNotNull(serviceType))
                            serviceType = serviceType + SEPARATOR + getString(R.string.eta_lbl, UtilityMethods.getTime(activeTask.getEta()));
                        else
                            serviceType = getString(R.string.eta_lbl, UtilityMethods.getTime(activeTask.getEta()));
                } else
                    serviceType = activeLabel;
                break;
            // Internal movement follows one pattern: before 4400 queue time, 4400 to 4500 drop
            // time, later the fixed active label; home delivery, stockyard and test drive repeat
            // it with their own bounds.
            case AppConstants.TYPE_OF_SERVICE_INTERNAL_MOVEMENT:
                switch (mState) {
                    case 4200:
                        checkZeroSet();

                        // set button text
                        mTaskBtn.setText(R.string.start_task_btn_lbl);

                        // stop alarm sound
                        UtilityMethods.stopAlarm();
                        break;
                    case 4300:
                        checkZeroSet();

                        // set button text
                        mTaskBtn.setText(getString(R.string.stop_task_btn_lbl));
                        break;
                    case 4500:
                        checkFirstSet();

                        // set button text
                        mTaskBtn.setText(R.string.at_svc_stop_task);
                        break;
                }

                // update header
                activeLabel = getString(R.string.internal_movement_active);
                // The bound 4400 splits start-time headers from drop-time headers; the same ETA
                // suffix is appended in both.
                if (mState < 4400) {
                    // get internal movement start time (nullable)
                    if (UtilityMethods.checkNotNull(activeTask.getQueueTime()))
                        serviceType = getString(R.string.internal_movement_lbl, UtilityMethods.getTime(activeTask.getQueueTime()));
                    if (UtilityMethods.checkNotNullWithoutZero(activeTask.getEta()))
                        if (UtilityMethods.checkNotNull(serviceType))
                            serviceType = serviceType + SEPARATOR + getString(R.string.eta_lbl, UtilityMethods.getTime(activeTask.getEta()));
                        else
                            serviceType = getString(R.string.eta_lbl, UtilityMethods.getTime(activeTask.getEta()));
                } else if (mState <= 4500) {
                    // get dropped date time (nullable)
                    if (UtilityMethods.checkNotNull(activeTask.getDropDateTime()))
                        serviceType = getString(R.string.internal_movement_lbl, UtilityMethods.getTime(activeTask.getDropDateTime()));
                    if (UtilityMethods.checkNotNullWithoutZero(activeTask.getEta()))
                        if (UtilityMethods.checkNotNull(serviceType))
                            serviceType = serviceType + SEPARATOR + getString(R.string.eta_lbl, UtilityMethods.getTime(activeTask.getEta()));
                        else
                            serviceType = getString(R.string.eta_lbl, UtilityMethods.getTime(activeTask.getEta()));
                } else
                    serviceType = activeLabel;
                break;
            // Home delivery: 5200 and 5300 enable row 0 only, 5500 enables the first contact row
            // too, with the at-customer stop label.
            case AppConstants.TYPE_OF_SERVICE_HOME_DELIVERY:
                switch (mState) {
                    case 5200:
                        checkZeroSet();

                        // set button text
                        mTaskBtn.setText(R.string.start_task_btn_lbl);

                        // stop alarm sound
                        UtilityMethods.stopAlarm();
                        break;
                    case 5300:
                        checkZeroSet();

                        // set button text
                        mTaskBtn.setText(getString(R.string.stop_task_btn_lbl));
                        break;
                    case 5500:
                        checkFirstSet();

                        // set button text
                        mTaskBtn.setText(R.string.at_customer_stop_task);
                        break;
                }

                // update header
                activeLabel = getString(R.string.home_delivery_active);
                // Below 5400 the header uses queue time, up to 5500 drop time, and above that the
                // fixed label.
                if (mState < 5400) {
                    // get home delivery start time (nullable)
                    if (UtilityMethods.checkNotNull(activeTask.getQueueTime()))
                        serviceType = getString(R.string.home_delivery_lbl, UtilityMethods.getTime(activeTask.getQueueTime()));
                    if (UtilityMethods.checkNotNullWithoutZero(activeTask.getEta()))
                        if (UtilityMethods.checkNotNull(serviceType))
                            serviceType = serviceType + SEPARATOR + getString(R.string.eta_lbl, UtilityMethods.getTime(activeTask.getEta()));
                        else
                            serviceType = getString(R.string.eta_lbl, UtilityMethods.getTime(activeTask.getEta()));
                } else if (mState <= 5500) {
                    // get dropped date time (nullable)
                    if (UtilityMethods.checkNotNull(activeTask.getDropDateTime()))
                        serviceType = getString(R.string.home_delivery_lbl, UtilityMethods.getTime(activeTask.getDropDateTime()));
                    if (UtilityMethods.checkNotNullWithoutZero(activeTask.getEta()))
                        if (UtilityMethods.checkNotNull(serviceType))
                            serviceType = serviceType + SEPARATOR + getString(R.string.eta_lbl, UtilityMethods.getTime(activeTask.getEta()));
                        else
                            serviceType = getString(R.string.eta_lbl, UtilityMethods.getTime(activeTask.getEta()));
                } else
                    serviceType = activeLabel;
                break;
            // Stockyard: 6300 is later re-labelled by updateTaskBtn using the pickup point and
            // customer range.
            case AppConstants.TYPE_OF_SERVICE_STOCKYARD:
                // set button text
                switch (mState) {
                    case 6200:
                        checkZeroSet();

                        mTaskBtn.setText(R.string.start_task_btn_lbl);

                        // stop alarm sound
                        UtilityMethods.stopAlarm();
                        break;
                    case 6300:
                        checkZeroSet();

                        mTaskBtn.setText(getString(R.string.stop_task_btn_lbl));
                        break;
                    case 6500:
                        checkFirstSet();

                        mTaskBtn.setText(R.string.stop_task_btn_lbl);
                        break;
                }

                // update header
                activeLabel = getString(R.string.stockyard_active);
                // Below 6400 the header uses queue time, up to 6500 drop time, and above that the
                // fixed label.
                if (mState < 6400) {
                    // get stockyard start time (nullable)
                    if (UtilityMethods.checkNotNull(activeTask.getQueueTime()))
                        serviceType = getString(R.string.stockyard_lbl, UtilityMethods.getTime(activeTask.getQueueTime()));
                    if (UtilityMethods.checkNotNullWithoutZero(activeTask.getEta()))
                        if (UtilityMethods.checkNotNull(serviceType))
                            serviceType = serviceType + SEPARATOR + getString(R.string.eta_lbl, UtilityMethods.getTime(activeTask.getEta()));
                        else
                            serviceType = getString(R.string.eta_lbl, UtilityMethods.getTime(activeTask.getEta()));
                } else if (mState <= 6500) {
                    // get dropped date time (nullable)
                    if (UtilityMethods.checkNotNull(activeTask.getDropDateTime()))
                        serviceType = getString(R.string.stockyard_lbl, UtilityMethods.getTime(activeTask.getDropDateTime()));
                    if (UtilityMethods.checkNotNullWithoutZero(activeTask.getEta()))
                        if (UtilityMethods.checkNotNull(serviceType))
                            serviceType = serviceType + SEPARATOR + getString(R.string.eta_lbl, UtilityMethods.getTime(activeTask.getEta()));
                        else
                            serviceType = getString(R.string.eta_lbl, UtilityMethods.getTime(activeTask.getEta()));
                } else
                    serviceType = activeLabel;
                break;
            // Test drive runs the longest sequence: 7200 to 7500 enable up to the first contact
            // row, 7600 to 7900 enable up to the second, with start and stop labels for the drive
            // itself.
            case AppConstants.TYPE_OF_SERVICE_TEST_DRIVE:
                switch (mState) {
                    case 7200:
                        checkZeroSet();

                        // set button text
                        mTaskBtn.setText(R.string.start_task_btn_lbl);

                        // stop alarm sound
                        UtilityMethods.stopAlarm();
                        break;
                    case 7300:
                        checkZeroSet();

                        // set button text
                        mTaskBtn.setText(getString(R.string.stop_task_btn_lbl));
                        break;
                    case 7500:
                        checkFirstSet();

                        // set button text
                        mTaskBtn.setText(R.string.at_customer_stop_task);
                        break;
                    case 7600:
                        checkSecondSet();

                        // set button text
                        mTaskBtn.setText(R.string.start_test_drive_lbl);
                        break;
                    case 7700:
                        checkSecondSet();

                        // set button text
                        mTaskBtn.setText(R.string.stop_test_drive_lbl);
                        break;
                    case 7800:
                        checkSecondSet();

                        // set button text
                        mTaskBtn.setText(R.string.start_task_btn_lbl);
                        break;
                    case 7900:
                        checkSecondSet();

                        // set button text
                        mTaskBtn.setText(R.string.stop_task_btn_lbl);
                        break;
                }

                // update header
                activeLabel = getString(R.string.test_drive_active);
                // Below 7400 the header uses queue time, up to 7900 drop time, otherwise the fixed
                // label.
                if (mState < 7400) {
                    // get test drive start time (nullable)
                    if (UtilityMethods.checkNotNull(activeTask.getQueueTime()))
                        serviceType = getString(R.string.test_drive_lbl, UtilityMethods.getTime(activeTask.getQueueTime()));
                    if (UtilityMethods.checkNotNullWithoutZero(activeTask.getEta()))
                        if (UtilityMethods.checkNotNull(serviceType))
                            serviceType = serviceType + SEPARATOR + getString(R.string.eta_lbl, UtilityMethods.getTime(activeTask.getEta()));
                        else
                            serviceType = getString(R.string.eta_lbl, UtilityMethods.getTime(activeTask.getEta()));
                } else if (mState <= 7900) {
                    // get dropped date time (nullable)
                    if (UtilityMethods.checkNotNull(activeTask.getDropDateTime()))
                        serviceType = getString(R.string.test_drive_lbl, UtilityMethods.getTime(activeTask.getDropDateTime()));
                    if (UtilityMethods.checkNotNullWithoutZero(activeTask.getEta()))
                        if (UtilityMethods.checkNotNull(serviceType))
                            serviceType = serviceType + SEPARATOR + getString(R.string.eta_lbl, UtilityMethods.getTime(activeTask.getEta()));
                        else
                            serviceType = getString(R.string.eta_lbl, UtilityMethods.getTime(activeTask.getEta()));
                } else
                    serviceType = activeLabel;
                break;
            // Custody always builds the header from queue time and ETA, whatever the state.
            case AppConstants.TYPE_OF_SERVICE_CUSTODY:
                switch (mState) {
                    case 15200:
                        checkZeroSet();
                        // stop alarm sound
                        UtilityMethods.stopAlarm();
                        // set button text
                        mTaskBtn.setText(R.string.start_task_btn_lbl);
                        break;
                    case 15300:
                        checkZeroSet();
                        // stop alarm sound
                        UtilityMethods.stopAlarm();
                        mTaskBtn.setText(getString(R.string.stop_task_btn_lbl));
                        break;
                    case 15500:
                        checkFirstSet();
                        // stop alarm sound
                        UtilityMethods.stopAlarm();
                        // set button text
                        mTaskBtn.setText(R.string.towing_reached_lbl);
                        break;
                }
                // update header
                getString(R.string.custody_active_service);
                // get custody start time (nullable)
                if (UtilityMethods.checkNotNull(activeTask.getQueueTime()))
                    serviceType = getString(R.string.custody_lbl, UtilityMethods.getTime(activeTask.getQueueTime()));
                if (UtilityMethods.checkNotNullWithoutZero(activeTask.getEta()))
                    if (UtilityMethods.checkNotNull(serviceType))
                        serviceType = serviceType + SEPARATOR + getString(R.string.eta_lbl, UtilityMethods.getTime(activeTask.getEta()));
                    else
                        serviceType = getString(R.string.eta_lbl, UtilityMethods.getTime(activeTask.getEta()));
                break;
            // An unknown service type leaves the title and button text unchanged; only the
            // file-service call and updateTaskBtn still run.
            default:
                serviceType = null;
                break;
        }

        // The header is read as HTML, so markup in the label strings is rendered as styled text.
        if (UtilityMethods.checkNotNull(serviceType))
            // set service type and its date/time
            getTitleTextView().setText(Html.fromHtml(serviceType), TextView.BufferType.SPANNABLE);

        // Runs last so that, for states with a target point, the range result overrides the text
        // and enabled state set above.
        updateTaskBtn();
    }

    /**
     * Returns true only when the difference is below 60 and the last known latitude parses as
     * positive; a missing latitude is treated as 0 and gives false.
     */
    private boolean timeDiff() {
        // both dates are in seconds
        long timeInSec = (System.currentTimeMillis() / 1000);
        long timeDiffSec = timeInSec - 0;

        System.out.println("Time Difference: " + timeDiffSec + " seconds: " + 0 + " timeInSec: " + timeInSec);
        // true when within one minute and latitude is known
        double latitude = Double.parseDouble(UtilityMethods.checkNotNull(AmbassadorApp.mLatitude) ? AmbassadorApp.mLatitude : "0");
        if (timeDiffSec < 60 && latitude > 0) {
            System.out.println("Time Diff: True");
            return true;
        }

        System.out.println("Time Diff: False");
        return false;
    }

    /**
     * Enables row 0 only and disables up to three following rows; like the other sets it needs row
     * 0 to exist, which setData guarantees before calling checkConditions.
     */
    private void checkZeroSet() {
        mCustomerSvcInfoList.get(0).setEnabled(true);
        if (mCustomerSvcInfoList.size() >= 2) {
            mCustomerSvcInfoList.get(1).setEnabled(false);

            if (mCustomerSvcInfoList.size() >= 3)
                mCustomerSvcInfoList.get(2).setEnabled(false);

            if (mCustomerSvcInfoList.size() == 4)
                mCustomerSvcInfoList.get(3).setEnabled(false);

            // The adapter is only notified when there are at least two rows, since with only row 0
            // nothing else changes.
            mCustomerSvcAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Enables rows 0 and 1 and disables rows 2 and 3 if present.
     */
    private void checkFirstSet() {
        mCustomerSvcInfoList.get(0).setEnabled(true);
        if (mCustomerSvcInfoList.size() >= 2) {
            mCustomerSvcInfoList.get(1).setEnabled(true);

            if (mCustomerSvcInfoList.size() >= 3)
                mCustomerSvcInfoList.get(2).setEnabled(false);

            if (mCustomerSvcInfoList.size() == 4)
                mCustomerSvcInfoList.get(3).setEnabled(false);

            mCustomerSvcAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Enables rows 0 to 2 and leaves a fourth row disabled.
     */
    private void checkSecondSet() {
        mCustomerSvcInfoList.get(0).setEnabled(true);
        if (mCustomerSvcInfoList.size() >= 2) {
            mCustomerSvcInfoList.get(1).setEnabled(true);

            if (mCustomerSvcInfoList.size() >= 3)
                mCustomerSvcInfoList.get(2).setEnabled(true);

            if (mCustomerSvcInfoList.size() == 4)
                mCustomerSvcInfoList.get(3).setEnabled(false);

            mCustomerSvcAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Enables all rows, up to four.
     */
    private void checkThirdSet() {
        mCustomerSvcInfoList.get(0).setEnabled(true);
        if (mCustomerSvcInfoList.size() >= 2) {
            mCustomerSvcInfoList.get(1).setEnabled(true);

            if (mCustomerSvcInfoList.size() >= 3)
                mCustomerSvcInfoList.get(2).setEnabled(true);

            if (mCustomerSvcInfoList.size() == 4)
                mCustomerSvcInfoList.get(3).setEnabled(true);

            mCustomerSvcAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true when the ambassador's last known position is strictly closer than range
     * kilometres to the point, and sets distance text on the button when out of range. Without a
     * known position it shows a toast and returns false, so the button gets disabled.
     */
    private boolean distanceBtwPoints(double pointLat, double pointLng, double range) {
        if (UtilityMethods.checkNotNull(AmbassadorApp.mLatitude) && UtilityMethods.checkNotNull(AmbassadorApp.mLongitude)) {
            // get ambassador's location "lat/lng"
            Location locationA = new Location("Point A");
            // set latitude
            locationA.setLatitude(Double.parseDouble(UtilityMethods.checkNotNull(AmbassadorApp.mLatitude) ? AmbassadorApp.mLatitude : "0"));
            // set longitude
            locationA.setLongitude(Double.parseDouble(UtilityMethods.checkNotNull(AmbassadorApp.mLongitude) ? AmbassadorApp.mLongitude : "0"));

            // get customer/service center location "lat/lng"
            Location locationB = new Location("Point B");
            // set latitude
            locationB.setLatitude(pointLat);
            // set longitude
            locationB.setLongitude(pointLng);

            // get distance between two points
            double distanceMeters = locationA.distanceTo(locationB); // in m
            // Location.distanceTo gives metres; dividing by 1000 puts it in the same unit as the
            // ranges, kilometres.
            double distance = distanceMeters / 1000.0; // in km

            System.out.println("Location A: " + locationA + " Location B: " + locationB + " Distance: " + distance + " Range: " + range);

            // Between the range and 1 km the button shows the distance in whole metres: at 750 m
            // with a range of 0.2 km, 0.75 km falls in this band, the text shows 750, and the
            // method returns false.
            if (distance <= 1 && distance > range) {
                if (mState == 722 || mState == 723)
                    // within 1 km but out of range, so show distance
                    mTaskBtn.setText(getString(R.string.distance_from_customer_text, String.valueOf((int) distanceMeters)));
                else
                    mTaskBtn.setText(getString(R.string.distance_from_svc_text, String.valueOf((int) distanceMeters)));
            } else if (distance > 1) {
                if (mState == 722 || mState == 723)
                    // farther than 1 km
                    mTaskBtn.setText(R.string.not_at_cust_stop_task);
                else
                    // farther than 1 km
                    mTaskBtn.setText(R.string.not_at_svc_stop_task);
            }

            // Strict comparison: at exactly the range the method returns false, and neither text
            // branch above has changed the label.
            if (distance < range)
                return true;
        } else
            // show toast message
            UtilityMethods.showToast(ActiveTaskActivity.this, getString(R.string.update_location_text));

        return false;
    }

    /**
     * Only decides enabled and opacity, and the text when in range; the out-of-range text is left
     * to distanceBtwPoints.
     */
    private void changeButtonText(boolean inRange) {
        if (inRange) {
            if (mState == 722 || mState == 723)
                mTaskBtn.setText(R.string.stop_task_btn_lbl);
            else
                mTaskBtn.setText(R.string.at_svc_stop_task);

            // Full opacity with enabled, and 0.2 with disabled, so the dimmed look always matches
            // whether the button can be pressed.
            mTaskBtn.setAlpha(1f);
            mTaskBtn.setEnabled(true);

        } else {
            mTaskBtn.setAlpha(0.2f);
            mTaskBtn.setEnabled(false);
        }
    }

    /**
     * Opens turn-by-turn navigation to the pickup point before state 500 and to the drop point
     * after it.
     */
    public void viewCustomerLocation() {
        Uri gmmIntentUri = null;
        // State exactly 500 matches neither branch, leaving the URI null for the intent below.
        if (mState < 500) // customer's pickup latitude/longitude
            gmmIntentUri = Uri.parse("google.navigation:q=" + mPickupLat + "," + mPickupLong);
        else if (mState > 500) // customer's drop latitude/longitude
            gmmIntentUri = Uri.parse("google.navigation:q=" + mDropLat + "," + mDropLong);

        // The intent is limited to the maps app package.
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        // resolveActivity avoids the ActivityNotFoundException that startActivity throws when no
        // app handles the navigation URI.
        if (mapIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(mapIntent);
        }
    }

    /**
     * Same navigation intent as above, but always to the service-center coordinates from setData.
     */
    public void viewServiceCenterLocation() {
        // navigate user to service location through google maps
        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + mSvcLat + "," + mSvcLong);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        if (mapIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(mapIntent);
        }
    }

    /**
     * Opens the history screen with the ticket list and title list as extras; an empty or missing
     * list shows a no-tickets toast.
     */
    private void setTicketsData(TicketHistory ticketHistory) {
        if (ticketHistory != null) {
            try {
                // Any exception while building or starting the intent is only logged.
                if (ticketHistory.getTicketList() != null && ticketHistory.getTicketList().size() > 0) {
                    // show tickets list
                    startActivity(new Intent(ActiveTaskActivity.this, TicketHistoryActivity.class)
                            .putExtra("ticket_list", ticketHistory.getTicketList())
                            .putExtra("ticket_title_list", ticketHistory.getTicketTitleList()));
                } else
                    UtilityMethods.showToast(this, getString(R.string.no_tickets));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Confirms the next step in a dialog chosen by state, then hands a request carrying the
     * current coordinates and mQueueStatus to AmbassadorApp.bindService. Without a known position
     * it only asks AmbassadorApp for the current location and shows no dialog.
     */
    public void sendChat(View view) {
        // check latitude and longitude is not null
        if (UtilityMethods.checkNotNull(AmbassadorApp.mLatitude)
                && UtilityMethods.checkNotNull(AmbassadorApp.mLongitude)) {
            // get latitude and longitude
            final String latLong = getString(R.string.latLong, AmbassadorApp.mLatitude, AmbassadorApp.mLongitude);
            // alert dialog builder
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // 110 asks yes or no, 802 and 803 ask whether the customer is present, and every other
            // state asks for a plain confirmation.
            switch (mState) {
                case 110:
                    // show dialog message
                    builder.setMessage(R.string.have_reach_customer_place_text);
                    // set up positive button
                    builder.setPositiveButton(R.string.yes_lbl, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (UtilityMethods.checkNotNull(latLong)) {
                                // send request to update ambassador location
                                // and status to next
                                mInput = getString(R.string.six_input_server_request, "V2NEXTMOVE", latLong, "1", mQueueStatus, ACTIVE_TASK_HASH_CODE, "{}");
                                AmbassadorApp.getInstance().bindService(mInput, ActiveTaskActivity.this);
                            }
                        }
                    });
                    // set up negative button
                    builder.setNegativeButton(R.string.no_lbl, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    break;
                // Present sends the next-move request; absent instead raises a ticket for mQueueId
                // with the customer-absent type and two zero values.
                case 802:
                case 803:
                    // show dialog message
                    builder.setMessage(R.string.is_customer_present_or_absent);
                    // set up positive button
                    builder.setPositiveButton(R.string.customer_present, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (UtilityMethods.checkNotNull(latLong)) {
                                // send request to update ambassador location
                                // and status to next
                                mInput = getString(R.string.six_input_server_request, "V2NEXTMOVE", latLong, "1", mQueueStatus, "####", "{}");
                                AmbassadorApp.getInstance().bindService(mInput, ActiveTaskActivity.this);
                            }
                        }
                    });

                    // set up negative button
                    builder.setNegativeButton(R.string.customer_absent, new DialogInterface.OnClickListener() {
                        // This branch does not check latLong, since the ticket request carries no
                        // coordinates.
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // generate customer absent ticket
                            mInput = getString(R.string.five_inputs_server_request, "NEWGENTICKET", mQueueId, TICKET_CUSTOMER_ABSENT, "0", "0");
                            AmbassadorApp.getInstance().bindService(mInput, ActiveTaskActivity.this);
                        }
                    });
                    break;
                default:
                    // show dialog message
                    builder.setMessage(R.string.confirm_text);
                    // set up positive button
                    builder.setPositiveButton(R.string.ok_lbl, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (UtilityMethods.checkNotNull(latLong)) {
                                // send request to update ambassador location
                                // and status to next
                                mInput = getString(R.string.six_input_server_request, "V2NEXTMOVE", latLong, "1", mQueueStatus, ACTIVE_TASK_HASH_CODE, "{}");
                                AmbassadorApp.getInstance().bindService(mInput, ActiveTaskActivity.this);
                            }
                        }
                    });
                    // set up negative button
                    builder.setNegativeButton(R.string.cancel_lbl, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            }

            // When the connection comes back and the last response was an error, the stored mInput
            // is sent again once, and mReload is cleared so it is not resent on a later reconnect.
            final ConnectionStatusViewModel connectionStatusViewModel = ViewModelProviders.of(this).get(ConnectionStatusViewModel.class);
            connectionStatusViewModel.getConnectionStatus().observe(this, new Observer<String>() {
                @Override
                public void onChanged(@Nullable String connectionStatus) {
                    if (connectionStatus != null && connectionStatus.equals("set_connection")) {
                        // The status is reset after handling so LiveData does not deliver the same
                        // "set_connection" value to an observer again.
                        if (mReload) {
                            // resend the last request
                            AmbassadorApp.getInstance().bindService(mInput, ActiveTaskActivity.this);

                            // show progress bar
                            showProgressBar();

                            // set reload false
                            mReload = false;
                        }

                        // reset connection status
                        connectionStatusViewModel.setConnectionStatus("");
                    }
                }
            });

            // create dialog
            builder.create().show();

        } else {
            // get current latitude and longitude
            AmbassadorApp.getInstance().getCurrentLocation();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open documents dialog first, since that dialog is built as not
        // cancelable.
        if (mDocumentsDialog != null && mDocumentsDialog.isShowing()) {
            mDocumentsDialog.cancel();
            return;
        }

        // Otherwise back is consumed with a toast; super is never called, so back never leaves
        // this screen.
        UtilityMethods.showToast(this, getString(R.string.back_press_not_allowed));
    }

    /**
     * Called by TicketAdapter when a ticket is raised; it starts the timer card from the current
     * mTicketTime.
     */
    @Override
    public void onTicketAdded(String ticketId) {
        // set timer and ticket time on card view
        showTicketInfo(ticketId);
    }

    /**
     * Shows the ticket card and a per-second count-up starting from mTicketTime seconds; a missing
     * ticket id changes nothing.
     */
    private void showTicketInfo(String ticketId) {
        if (UtilityMethods.checkNotNull(ticketId)) {
            // show card view
            mTicketTransparentLayout.setVisibility(View.VISIBLE);

            // cancel previous timer
            if (mCountDownTimer != null)
                mCountDownTimer.cancel();

            // A 500-second countdown ticking every second is used only as a tick source; onFinish
            // does nothing, so the display stops advancing after 500 ticks.
            mCountDownTimer = new CountDownTimer(500000, 1000) {
                // mTicketTime is split into minutes and seconds when the timer is created: 125
                // gives 2 minutes and 5 seconds.
                int countUpTimerSecs = mTicketTime == 0 ? 0 : mTicketTime % 60;
                int countUpTimerMins = mTicketTime != 0 ? mTicketTime / 60 : 0;

                public void onTick(long millisUntilFinished) {
                    // Seconds roll into minutes before display: after showing 2 and 59 the count
                    // reaches 60, and the next tick shows 3 and 0.
                    if (countUpTimerSecs != 0 && countUpTimerSecs % 60 == 0) {
                        countUpTimerMins++;
                        countUpTimerSecs = 0;
                    }

                    // set timer
                    mTicketInfoTv.setText(getString(R.string.ticket_generated_text, String.valueOf(countUpTimerMins), String.valueOf(countUpTimerSecs)));

                    // increment seconds
                    countUpTimerSecs++;
                }

                public void onFinish() {
                }
            }.start();
        }
    }
}
