/*
 * Shows a deductions report as a list. On creation it sends a request for report type "27" through
 * the app-wide service and waits for the reply from the shared DataViewModel. An error reply sets
 * mReload, and the next "set_connection" status from ConnectionStatusViewModel sends the stored
 * request again. A good reply is parsed with Gson and handed to IncentiveDeductionsAdapter, or the
 * no-data label is shown when the list is empty.
 */
package com.draleren.socket.client.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.draleren.socket.client.R;
import com.draleren.socket.client.adapters.IncentiveDeductionsAdapter;
import com.draleren.socket.client.controllers.AmbassadorApp;
import com.draleren.socket.client.datamodels.IncentivesDeductions;
import com.draleren.socket.client.listeners.ServerRunningListener;
import com.draleren.socket.client.utils.UtilityMethods;
import com.draleren.socket.client.viewmodels.ConnectionStatusViewModel;
import com.draleren.socket.client.viewmodels.DataViewModel;

public class DeductionsActivity extends NavigationDrawerActivity implements ServerRunningListener {

    private static final String TAG = ConveyanceActivity.class.getSimpleName();

    private TextView mNoDataTv;
    private RecyclerView mReportListRv;
    /**
     * Text of the last request sent, kept so that a reconnect can send exactly the same request
     * again.
     */
    private String mInput;

    /**
     * Set when a reply was an error, and cleared by the next "set_connection" status once the
     * request has been sent again.
     */
    private boolean mReload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout goes into the drawer parent's content container rather than replacing the
        // whole content view, so the parent's drawer and toolbar stay in place.
        getLayoutInflater().inflate(R.layout.activity_reports, getContentView(), true);

        setActionToolbarHomeShow();
        setToolbarTitle(getString(R.string.deductions_lbl));

        setViews();

        final DataViewModel dataViewModel = ViewModelProviders.of(this).get(DataViewModel.class);
        dataViewModel.getData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String data) {
                if (UtilityMethods.checkNotNull(data)) {
                    // An error reply is not shown to the user. It only marks the request to be
                    // sent again when the connection is next reported as set.
                    if (UtilityMethods.checkErrorMessage(data)) {
                        mReload = true;
                    } else {
                        setData(data);
                    }
                    // Writes an empty value back to the shared data so the same reply is not
                    // handled a second time.
                    dataViewModel.setData("");
                }
                // Runs on every change, including the empty value written back above, so the
                // spinner is also hidden after an error reply.
                hideProgressBar();
            }
        });

        sendChat();
        startEndShiftTimer(this);

    }

    private void setViews() {
        View parentView = findViewById(R.id.activity_reports_layout);
        mNoDataTv = parentView.findViewById(R.id.activity_reports_no_data_tv);
        mReportListRv = parentView.findViewById(R.id.activity_reports_list_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mReportListRv.setLayoutManager(linearLayoutManager);
    }

    /**
     * Builds the request from the command name and report type "27", which setData later matches
     * against the reply. It then sends the request and registers the observer that sends it again
     * after an error.
     */
    public void sendChat() {
        mInput = getString(R.string.two_input_server_request,
                "V2NEWAMBREPORT",
                "27");
        AmbassadorApp.getInstance().bindService(mInput, this);
        showProgressBar();

        final ConnectionStatusViewModel connectionStatusViewModel = ViewModelProviders.of(this).get(ConnectionStatusViewModel.class);
        connectionStatusViewModel.getConnectionStatus().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String status) {
                if (status != null && status.equals("set_connection")) {
                    if (mReload) {
                        AmbassadorApp.getInstance().bindService(mInput, DeductionsActivity.this);
                        showProgressBar();
                        mReload = false;
                    }

                    // The status is cleared after it is handled, so only a new "set_connection"
                    // can trigger another resend.
                    connectionStatusViewModel.setConnectionStatus("");
                }
            }
        });
    }

    private void setData(String data) {
        try {
            IncentivesDeductions incentivesDeductions = new Gson().fromJson(data, IncentivesDeductions.class);
            if (incentivesDeductions != null
                    && incentivesDeductions.getTypeOfReport() != null
                    && incentivesDeductions.getTypeOfReport().getTypeofreport() != null) {
                // Replies for any other report type are ignored, which leaves the current list and
                // the no-data label as they were.
                if (incentivesDeductions.getTypeOfReport().getTypeofreport().equals("27")) {
                    if (incentivesDeductions.getDeductionsList() != null &&
                            incentivesDeductions.getDeductionsList().size() > 0) {
                        IncentiveDeductionsAdapter incentiveDeductionsAdapter =
                                new IncentiveDeductionsAdapter(this, incentivesDeductions.getDeductionsList(),
                                        incentivesDeductions.getDeductionsTitleList());


                        mReportListRv.setAdapter(incentiveDeductionsAdapter);
                        mNoDataTv.setVisibility(View.GONE);
                    } else {
                        mNoDataTv.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
