/*
 * Requests one report from the server and shows it as a list. onCreate sets the toolbar title from
 * the "report_id" extra and calls sendChat, which formats a request string, passes it to the app's
 * bound service with this activity as listener and shows progress. The reply arrives through
 * DataViewModel's LiveData; its observer sends usable replies to setData, which reads the report
 * type inside the reply and installs the matching RecyclerView adapter. An error reply sets
 * mReload, and the next "set_connection" status from ConnectionStatusViewModel resends the stored
 * request. For report "29", each notification event requests the list again.
 */
package com.draleren.socket.client.activity;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.draleren.socket.client.R;
import com.draleren.socket.client.adapters.AttendanceAdapter;
import com.draleren.socket.client.adapters.BankDetailsAdapter;
import com.draleren.socket.client.adapters.ConveyanceAdapter;
import com.draleren.socket.client.adapters.CustomerCashAdapter;
import com.draleren.socket.client.adapters.IncentiveDeductionsAdapter;
import com.draleren.socket.client.adapters.MishapsAdapter;
import com.draleren.socket.client.adapters.NotificationAdapter;
import com.draleren.socket.client.adapters.TaskHistoryAdapter;
import com.draleren.socket.client.controllers.AmbassadorApp;
import com.draleren.socket.client.datamodels.Attendance;
import com.draleren.socket.client.datamodels.CompanyBankDetails;
import com.draleren.socket.client.datamodels.Conveyance;
import com.draleren.socket.client.datamodels.CustomerCash;
import com.draleren.socket.client.datamodels.IncentivesDeductions;
import com.draleren.socket.client.datamodels.Mishaps;
import com.draleren.socket.client.datamodels.Notifications;
import com.draleren.socket.client.datamodels.Reports;
import com.draleren.socket.client.datamodels.TaskHistory;
import com.draleren.socket.client.listeners.ServerRunningListener;
import com.draleren.socket.client.utils.UtilityMethods;
import com.draleren.socket.client.viewmodels.ConnectionStatusViewModel;
import com.draleren.socket.client.viewmodels.DataViewModel;

public class ReportsActivity extends NavigationDrawerActivity implements ServerRunningListener {
    private static final String TAG = "ReportsActivity";
    /**
     * Shown in place of the list when a report has no rows.
     */
    private TextView mNoDataTv;
    private RecyclerView mReportListRv;
    /**
     * Last request string, kept so the reconnect observer can send it again.
     */
    private String mInput;
    /**
     * Set by an error reply and cleared once the request has been resent after reconnection.
     */
    private boolean mReload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated into the drawer activity's content container, so the navigation drawer stays
        // around this layout; setViews must run after this.
        getLayoutInflater().inflate(R.layout.activity_reports, getContentView(), true);
        setActionToolbarHomeShow();
        setViews();
        // Scoped to this activity, and the observer below is bound to its lifecycle, so replies
        // are delivered only while the activity is active.
        final DataViewModel dataViewModel = ViewModelProviders.of(this).get(DataViewModel.class);
        dataViewModel.getData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String response) {
                // Error replies are not parsed; they only mark the request for a resend when the
                // connection comes back.
                if (UtilityMethods.checkNotNull(response)) {
                    if (UtilityMethods.checkErrorMessage(response)) {
                        mReload = true;
                    } else {
                        setData(response);
                    }
                    // Clearing the value consumes the reply, so an observer that re-attaches, for
                    // example after a configuration change, does not get the same reply again.
                    dataViewModel.setData("");
                }
                // Progress is hidden on every change, including the one caused by the reset above.
                hideProgressBar();
            }
        });
        // The extra only chooses the title here; the request itself is sent below whatever the
        // value is, even when no title branch matches.
        if (getIntent() != null) {
            String type = getIntent().getStringExtra("report_id");
            if (type != null) {
                if (type.equalsIgnoreCase("1")) {
                    setToolbarTitle(getString(R.string.tasks_history_lbl));
                } else if (type.equals("24")) {
                    setToolbarTitle(getString(R.string.attendance_menu_lbl));
                } else if (type.equals("28")) {
                    setToolbarTitle(getString(R.string.additions_menu_lbl));
                } else if (type.equals("2")) {
                    setToolbarTitle(getString(R.string.customer_cash_menu_lbl));
                } else if (type.equals("3")) {
                    setToolbarTitle(getString(R.string.conveyance_lbl));
                } else if (type.equals("27")) {
                    setToolbarTitle(getString(R.string.deductions_lbl));
                } else if (type.equals("26")) {
                    setToolbarTitle(getString(R.string.mishaps_lbl));
                } else if (type.equals("23")) {
                    setToolbarTitle(getString(R.string.bank_details_lbl));
                } else if (type.equals("29")) {
                    setToolbarTitle(getString(R.string.notifications_lbl));
                    // Only the notifications report listens for notification events; each non-null
                    // event sends a fresh "29" request, so the list is rebuilt through setData.
                    dataViewModel.getNotification().observe(ReportsActivity.this, new Observer<Pair<String, String>>() {
                        @Override
                        public void onChanged(@Nullable Pair<String, String> response) {
                            if (response != null) {
                                sendChat("29");
                            }
                        }
                    });
                }
            }
            sendChat(type);
        }
        startEndShiftTimer(this);
    }

    /**
     * Looks the views up under the inflated root, which exists only after the inflate call in
     * onCreate; earlier, findViewById would return null.
     */
    private void setViews() {
        View rootView = findViewById(R.id.activity_reports_layout);
        mNoDataTv = rootView.findViewById(R.id.activity_reports_no_data_tv);
        mReportListRv = rootView.findViewById(R.id.activity_reports_list_rv);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mReportListRv.setLayoutManager(layoutManager);
    }

    /**
     * Builds the request from the two_input_server_request format with "V2NEWAMBREPORT" and the
     * type, binds the service with this activity as listener, and watches the connection status so
     * that a request that got an error reply is sent again after reconnecting.
     */
    public void sendChat(String type) {
        mInput = getString(R.string.two_input_server_request, "V2NEWAMBREPORT", type);
        AmbassadorApp.getInstance().bindService(mInput, this);
        showProgressBar();
        final ConnectionStatusViewModel connectionStatusViewModel = ViewModelProviders.of(this)
                .get(ConnectionStatusViewModel.class);
        connectionStatusViewModel.getConnectionStatus().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String state) {
                // When "set_connection" arrives, the stored request is resent only if the last
                // reply was an error, and the status is reset to "" so the same event is not
                // handled twice.
                if (state != null && state.equals("set_connection")) {
                    if (mReload) {
                        AmbassadorApp.getInstance().bindService(mInput, ReportsActivity.this);
                        showProgressBar();
                        mReload = false;
                    }
                    connectionStatusViewModel.setConnectionStatus("");
                }
            }
        });
    }

    /**
     * The reply is first parsed as Reports only to read its type; the same JSON is then parsed
     * again into the model for that type. Any exception, such as malformed JSON or a missing type
     * object, is caught and printed, and the list keeps its current contents.
     */
    private void setData(String jsonString) {
        try {
            Reports reports = new Gson().fromJson(jsonString, Reports.class);
            String typeOfReport = reports.getTypeOfReport().getTypeofreport();

            // The ids here match those that chose the title in onCreate; a type that matches no
            // branch leaves the screen unchanged.
            if (typeOfReport.equalsIgnoreCase("1")) {
                TaskHistory taskHistory = new Gson().fromJson(jsonString, TaskHistory.class);
                if (taskHistory != null && taskHistory.getTypeOfReport() != null
                        && taskHistory.getTypeOfReport().getTypeofreport() != null) {
                    // Rows are shown only when the list is non-empty and its title list exists;
                    // otherwise the no-data text is made visible.
                    if (taskHistory.getHistoryList() != null && taskHistory.getHistoryList().size() > 0
                            && taskHistory.getHistoryTitleList() != null) {
                        TaskHistoryAdapter adapter = new TaskHistoryAdapter(this,
                                taskHistory.getHistoryList(), taskHistory.getHistoryTitleList());
                        mReportListRv.setAdapter(adapter);
                    } else {
                        mNoDataTv.setVisibility(View.VISIBLE);
                    }
                }
            } else if (typeOfReport.equals("24")) {
                Attendance attendance = new Gson().fromJson(jsonString, Attendance.class);
                if (attendance != null && attendance.getTypeOfReport() != null
                        && attendance.getTypeOfReport().getTypeofreport() != null) {
                    if (attendance.getAttendanceList() != null && attendance.getAttendanceList().size() > 0
                            && attendance.getAttendanceTitleList() != null) {
                        AttendanceAdapter adapter = new AttendanceAdapter(this,
                                attendance.getAttendanceList(), attendance.getAttendanceTitleList());
                        mReportListRv.setAdapter(adapter);
                        mNoDataTv.setVisibility(View.GONE);
                    } else {
                        mNoDataTv.setVisibility(View.VISIBLE);
                    }
                }
            } else if (typeOfReport.equals("28")) {
                // Types "28" and "27" both parse IncentivesDeductions and show its deductions
                // list; they differ only in the toolbar title set in onCreate.
                IncentivesDeductions incentivesDeductions = new Gson().fromJson(jsonString, IncentivesDeductions.class);
                if (incentivesDeductions != null && incentivesDeductions.getTypeOfReport() != null
                        && incentivesDeductions.getTypeOfReport().getTypeofreport() != null) {
                    // Only the deductions list is checked here; its title list is passed to the
                    // adapter as it is.
                    if (incentivesDeductions.getDeductionsList() != null && incentivesDeductions.getDeductionsList().size() > 0) {
                        IncentiveDeductionsAdapter adapter = new IncentiveDeductionsAdapter(this,
                                incentivesDeductions.getDeductionsList(), incentivesDeductions.getDeductionsTitleList());
                        mReportListRv.setAdapter(adapter);
                        mNoDataTv.setVisibility(View.GONE);
                    } else {
                        mNoDataTv.setVisibility(View.VISIBLE);
                    }
                }
            } else if (typeOfReport.equals("2")) {
                CustomerCash customerCash = new Gson().fromJson(jsonString, CustomerCash.class);
                if (customerCash != null && customerCash.getTypeOfReport() != null
                        && customerCash.getTypeOfReport().getTypeofreport() != null) {
                    if (customerCash.getCustomerCashList() != null && customerCash.getCustomerCashList().size() > 0
                            && customerCash.getCustomerCashTitleList() != null) {
                        CustomerCashAdapter adapter = new CustomerCashAdapter(this,
                                customerCash.getCustomerCashList(), customerCash.getCustomerCashTitleList());
                        mReportListRv.setAdapter(adapter);
                    } else {
                        mNoDataTv.setVisibility(View.VISIBLE);
                    }
                }
            } else if (typeOfReport.equals("3")) {
                Conveyance conveyance = new Gson().fromJson(jsonString, Conveyance.class);
                if (conveyance != null && conveyance.getTypeOfReport() != null
                        && conveyance.getTypeOfReport().getTypeofreport() != null) {
                    if (conveyance.getConveyanceList() != null && conveyance.getConveyanceList().size() > 0
                            && conveyance.getConveyanceTitleList() != null) {
                        ConveyanceAdapter adapter = new ConveyanceAdapter(this,
                                conveyance.getConveyanceList(), conveyance.getConveyanceTitleList());
                        mReportListRv.setAdapter(adapter);
                    } else {
                        mNoDataTv.setVisibility(View.VISIBLE);
                    }
                }
            } else if (typeOfReport.equals("27")) {
                IncentivesDeductions incentivesDeductions = new Gson().fromJson(jsonString, IncentivesDeductions.class);
                if (incentivesDeductions != null && incentivesDeductions.getTypeOfReport() != null
                        && incentivesDeductions.getTypeOfReport().getTypeofreport() != null) {
                    if (incentivesDeductions.getDeductionsList() != null && incentivesDeductions.getDeductionsList().size() > 0) {
                        IncentiveDeductionsAdapter adapter = new IncentiveDeductionsAdapter(this,
                                incentivesDeductions.getDeductionsList(), incentivesDeductions.getDeductionsTitleList());
                        mReportListRv.setAdapter(adapter);
                        mNoDataTv.setVisibility(View.GONE);
                    } else {
                        mNoDataTv.setVisibility(View.VISIBLE);
                    }
                }
            } else if (typeOfReport.equals("26")) {
                Mishaps mishaps = new Gson().fromJson(jsonString, Mishaps.class);
                if (mishaps != null && mishaps.getTypeOfReport() != null
                        && mishaps.getTypeOfReport().getTypeofreport() != null) {
                    // As with the deductions branches, only the mishap list is checked before the
                    // adapter is built.
                    if (mishaps.getMishapList() != null && mishaps.getMishapList().size() > 0) {
                        MishapsAdapter adapter = new MishapsAdapter(this,
                                mishaps.getMishapList(), mishaps.getMishapTitleList());
                        mReportListRv.setAdapter(adapter);
                        mNoDataTv.setVisibility(View.GONE);
                    } else {
                        mNoDataTv.setVisibility(View.VISIBLE);
                    }
                }
            } else if (typeOfReport.equals("23")) {
                CompanyBankDetails bankDetails = new Gson().fromJson(jsonString, CompanyBankDetails.class);
                if (bankDetails != null && bankDetails.getTypeOfReport() != null
                        && bankDetails.getTypeOfReport().getTypeofreport() != null) {
                    // The bank details list and its title list must both be present, and the list
                    // non-empty, for the adapter to be set.
                    if (bankDetails.getBankDetailsItemList() != null && bankDetails.getBankDetailsItemList().size() > 0
                            && bankDetails.getBankDetailsTitleItemList() != null) {
                        BankDetailsAdapter adapter = new BankDetailsAdapter(this,
                                bankDetails.getBankDetailsItemList(), bankDetails.getBankDetailsTitleItemList());
                        mReportListRv.setAdapter(adapter);
                    } else {
                        mNoDataTv.setVisibility(View.VISIBLE);
                    }
                }
            } else if (typeOfReport.equals("29")) {
                // This branch can run many times on one screen, because every notification event
                // sends another "29" request.
                Notifications notifications = new Gson().fromJson(jsonString, Notifications.class);
                if (notifications != null && notifications.getTypeOfReport() != null
                        && notifications.getTypeOfReport().getTypeofreport() != null) {
                    if (notifications.getNotificationList() != null && notifications.getNotificationList().size() > 0
                            && notifications.getNotificationTitleList() != null) {
                        NotificationAdapter adapter = new NotificationAdapter(this,
                                notifications.getNotificationList(), notifications.getNotificationTitleList());
                        mReportListRv.setAdapter(adapter);
                        mNoDataTv.setVisibility(View.GONE);
                        // Tells the newly set adapter to bind all of its rows.
                        adapter.notifyDataSetChanged();
                    } else {
                        // Removing the adapter clears notifications shown by an earlier refresh
                        // when a later refresh comes back empty.
                        mReportListRv.setAdapter(null);
                        mNoDataTv.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            // A failed parse is only logged, and the progress bar is still hidden by the observer
            // after setData returns.
            e.printStackTrace();
        }
    }
}
