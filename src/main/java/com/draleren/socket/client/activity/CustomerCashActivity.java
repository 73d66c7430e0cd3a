/*
 * Shows the customer cash report (report type "2") in the shared report list layout. onCreate sets
 * up the views, registers the DataViewModel observer, then calls sendChat and starts the
 * end-of-shift timer. sendChat stores the request in mInput, sends it through AmbassadorApp and
 * observes ConnectionStatusViewModel. An error response raises mReload, and the following
 * "set_connection" status sends mInput once more. setData parses valid responses into CustomerCash
 * and binds them through CustomerCashAdapter, or shows the no-data text.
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
import com.draleren.socket.client.adapters.CustomerCashAdapter;
import com.draleren.socket.client.controllers.AmbassadorApp;
import com.draleren.socket.client.datamodels.CustomerCash;
import com.draleren.socket.client.listeners.ServerRunningListener;
import com.draleren.socket.client.utils.UtilityMethods;
import com.draleren.socket.client.viewmodels.ConnectionStatusViewModel;
import com.draleren.socket.client.viewmodels.DataViewModel;

public class CustomerCashActivity extends NavigationDrawerActivity implements ServerRunningListener {
    private static final String TAG = CustomerCashActivity.class.getSimpleName();
    private TextView mNoDataTv;
    private RecyclerView mReportListRv;
    /**
     * Request text set once in sendChat and sent again unchanged after an error and a reconnect.
     */
    private String mInput;
    /**
     * True between an error response and the next "set_connection" status.
     */
    private boolean mReload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_reports, getContentView(), true);
        setActionToolbarHomeShow();
        setToolbarTitle(getString(R.string.customer_cash_menu_lbl));

        setViews();
        final DataViewModel dataViewModel = ViewModelProviders.of(this).get(DataViewModel.class);
        dataViewModel.getData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String data) {
                // Nothing is parsed for a null delivery, but the progress bar is still hidden
                // below.
                if (UtilityMethods.checkNotNull(data)) {
                    if (UtilityMethods.checkErrorMessage(data)) {
                        mReload = true;
                    } else
                        setData(data);
                    // Overwrites the handled response, because LiveData delivers its latest value
                    // again when the observer becomes active.
                    dataViewModel.setData("");
                }
                // Placed after handling, so the progress bar remains visible while the list is
                // built.
                hideProgressBar();
            }
        });
        sendChat();
        startEndShiftTimer(this);
    }

    private void setViews() {
        View rootView = findViewById(R.id.activity_reports_layout);
        mNoDataTv = rootView.findViewById(R.id.activity_reports_no_data_tv);
        mReportListRv = rootView.findViewById(R.id.activity_reports_list_rv);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mReportListRv.setLayoutManager(layoutManager);
    }


    public void sendChat() {
        // Request built from the report command and type "2", the same value that setData checks
        // in the response.
        mInput = getString(R.string.two_input_server_request, "V2NEWAMBREPORT",
                "2");
        AmbassadorApp.getInstance().bindService(mInput, this);
        showProgressBar();

        final ConnectionStatusViewModel connectionStatusViewModel = ViewModelProviders.of(this).get(ConnectionStatusViewModel.class);
        connectionStatusViewModel.getConnectionStatus().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String status) {
                if (status != null) {
                    if (status.equals("set_connection")) {
                        // One resend per error. The flag is cleared straight after, so repeated
                        // "set_connection" events send nothing more.
                        if (mReload) {
                            AmbassadorApp.getInstance().bindService(mInput, CustomerCashActivity.this);
                            showProgressBar();
                            mReload = false;
                        }
                        // Clearing the status prevents a redelivered "set_connection" from being
                        // checked again.
                        connectionStatusViewModel.setConnectionStatus("");
                    }
                }
            }
        });
    }

    /**
     * A malformed payload or a failing getter is caught and printed, and the views are left
     * unchanged.
     */
    private void setData(String data) {
        try {
            Gson gson = new Gson();
            CustomerCash reportsModel = gson.fromJson(data, CustomerCash.class);
            // A response whose typeofreport is anything but "2", such as "3", leaves the screen
            // untouched.
            if (reportsModel != null && reportsModel.getTypeOfReport() != null &&
                    reportsModel.getTypeOfReport().getTypeofreport() != null &&
                    reportsModel.getTypeOfReport().getTypeofreport().equals("2")) {

                //Set values
                if (reportsModel.getCustomerCashList() != null &&
                        reportsModel.getCustomerCashList().size() > 0 && reportsModel.getCustomerCashTitleList() != null) {
                    // Requires a non-empty row list and a present title list. Only the adapter is
                    // set here, and the no-data text is left as it was.
                    CustomerCashAdapter reportsAdapter = new CustomerCashAdapter(this, reportsModel.getCustomerCashList(),
                            reportsModel.getCustomerCashTitleList());
                    mReportListRv.setAdapter(reportsAdapter);
                } else {
                    // Reached when rows are empty or missing, or when the title list is missing.
                    mNoDataTv.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
