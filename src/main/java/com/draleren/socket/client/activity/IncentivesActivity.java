/*
 * Fetches incentive deductions from a server and shows them as a list. onCreate inflates the
 * report layout and sets up the list view. It then observes DataViewModel for replies and sends a
 * request for report type "28" through AmbassadorApp's bindService. Error replies set a reload
 * flag instead of being shown, and a ConnectionStatusViewModel observer resends the stored request
 * once the status becomes "set_connection". Handled values are reset to an empty string in their
 * view models.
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

public class IncentivesActivity extends NavigationDrawerActivity implements ServerRunningListener {
    private static final String TAG = ConveyanceActivity.class.getSimpleName();
    private TextView mNoDataTv;
    private RecyclerView mReportListRv;
    /**
     * Set when the server answers with an error message, and cleared once the request has been
     * resent after reconnection.
     */
    private boolean mReload;
    /**
     * Keeps the request string so the reconnection handler can resend exactly the same request.
     */
    private String mInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_reports, getContentView(), true);
        setActionToolbarHomeShow();
        setToolbarTitle(getString(R.string.additions_menu_lbl));
        // Must run before any reply is observed, because setData uses mReportListRv and mNoDataTv.
        setViews();
        DataViewModel dataModel = ViewModelProviders.of(this).get(DataViewModel.class);
        dataModel.getData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String data) {
                if (UtilityMethods.checkNotNull(data)) {
                    if (UtilityMethods.checkErrorMessage(data)) {
                        mReload = true;
                    } else {
                      setData(data);
                    }
                    // Resets the shared value after handling so the same reply is not rendered
                    // again.
                    dataModel.setData("");
                }
                // Runs for every change, so the spinner also stops after error replies.
                hideProgressBar();
            }
        });

        // The request is sent only after the data observer is registered, so an early reply is not
        // missed.
        sendChat();
        startEndShiftTimer(this);
    }

    private void setViews() {
        View view = findViewById(R.id.activity_reports_layout);
        mNoDataTv = view.findViewById(R.id.activity_reports_no_data_tv);
        mReportListRv = view.findViewById(R.id.activity_reports_list_rv);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mReportListRv.setLayoutManager(mLayoutManager);
    }

    public void sendChat() {
        // The report type "28" passed here is the same one setData checks before rendering a
        // reply.
        mInput = getString(R.string.two_input_server_request,
                "V2NEWAMBREPORT", "28");
        AmbassadorApp.getInstance().bindService(mInput, this);
        showProgressBar();

        final ConnectionStatusViewModel connectionStatusViewModel = ViewModelProviders.of(this)
                .get(ConnectionStatusViewModel.class);
        // The observer is added each time sendChat runs, so calling sendChat again would register
        // a second handler.
        connectionStatusViewModel.getConnectionStatus().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String data) {
                if (data != null) {
                    if (data.equals("set_connection")) {
                        // Resend the pending request once the connection is back
                        if (mReload) {
                            AmbassadorApp.getInstance().bindService(mInput,
                                    IncentivesActivity.this);
                            showProgressBar();
                            mReload = false;
                        }
                        connectionStatusViewModel.setConnectionStatus("");
                    }
                }
            }
        });
    }

    private void setData(String data) {
        try {
            Gson gson = new Gson();
            // Malformed JSON throws here and is caught below, which leaves the current list and
            // no-data text unchanged.
            IncentivesDeductions incentivesDeductions = gson.fromJson(data, IncentivesDeductions.class);
            if (incentivesDeductions != null && incentivesDeductions.getTypeOfReport() != null &&
                    incentivesDeductions.getTypeOfReport().getTypeofreport() != null) {
                // Replies for any other report type are ignored without touching the views.
                if (incentivesDeductions.getTypeOfReport().getTypeofreport().
                        equals("28")) {
                    // A null or empty list only shows the no-data text; any adapter set earlier
                    // stays attached to the list.
                    if (incentivesDeductions.getDeductionsList() != null && incentivesDeductions.getDeductionsList().size() > 0) {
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
