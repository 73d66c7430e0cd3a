/*
 * Shows company bank details (report type "23") as a list in the navigation drawer layout.
 * onCreate sets up the views, observes DataViewModel and calls sendChat. sendChat sends the
 * request kept in mInput through AmbassadorApp and observes ConnectionStatusViewModel. An error
 * response sets mReload, and the next "set_connection" status sends mInput once more. A valid
 * response is parsed by setData into CompanyBankDetails and bound to a BankDetailsAdapter. If
 * there are no rows, the list is cleared and the no-data text is shown.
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
import com.draleren.socket.client.adapters.BankDetailsAdapter;
import com.draleren.socket.client.controllers.AmbassadorApp;
import com.draleren.socket.client.datamodels.CompanyBankDetails;
import com.draleren.socket.client.listeners.ServerRunningListener;
import com.draleren.socket.client.utils.UtilityMethods;
import com.draleren.socket.client.viewmodels.ConnectionStatusViewModel;
import com.draleren.socket.client.viewmodels.DataViewModel;

public class BankDetailsActivity extends NavigationDrawerActivity implements ServerRunningListener {
    private static final String TAG = ConveyanceActivity.class.getSimpleName();
    private TextView mNoDataTv;
    private RecyclerView mReportListRv;
    /**
     * Holds the last request sent, so that it can be repeated unchanged after a reconnect.
     */
    private String mInput;
    /**
     * Marks that the last response was an error. It stays true until a "set_connection" status
     * triggers a resend.
     */
    private boolean mReload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_reports, getContentView(), true);
        setActionToolbarHomeShow();
        setToolbarTitle(getString(R.string.bank_details_lbl));

        setViews();
        final DataViewModel dataViewModel = ViewModelProviders.of(this).get(DataViewModel.class);
        dataViewModel.getData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String data) {
                // A null delivery skips the handling below but still reaches hideProgressBar at
                // the end.
                if (UtilityMethods.checkNotNull(data)) {
                    if (UtilityMethods.checkErrorMessage(data)) {
                        mReload = true;
                    } else
                        setData(data);
                    // Resets the consumed response in the view model, because LiveData delivers
                    // its stored value again to an observer that becomes active.
                    dataViewModel.setData("");
                }
                // Runs after the payload is handled, so the progress bar stays visible while
                // setData builds the list.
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
        // Builds the request from the report command and type "23". The same "23" is the only
        // typeofreport that setData accepts.
        mInput = getString(R.string.two_input_server_request, "V2NEWAMBREPORT", "23");
        AmbassadorApp.getInstance().bindService(mInput, this);
        showProgressBar();

        final ConnectionStatusViewModel connectionStatusViewModel = ViewModelProviders.of(this).get(ConnectionStatusViewModel.class);
        connectionStatusViewModel.getConnectionStatus().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String status) {
                if (status != null) {
                    if (status.equals("set_connection")) {
                        // Only a pending error leads to a resend. After one resend the flag is
                        // false, so further "set_connection" events do nothing until another error
                        // arrives.
                        if (mReload) {
                            AmbassadorApp.getInstance().bindService(mInput, BankDetailsActivity.this);
                            showProgressBar();
                            mReload = false;
                        }
                        // Resetting the status stops a redelivered "set_connection" from being
                        // handled again.
                        connectionStatusViewModel.setConnectionStatus("");
                    }
                }
            }
        });
    }

    /**
     * Parse or getter failures are caught and printed, and the screen is left as it was.
     */
    private void setData(String data) {
        try {
            Gson gson = new Gson();
            CompanyBankDetails bankModel = gson.fromJson(data, CompanyBankDetails.class);
            // Every link in the chain is null-checked, because Gson leaves absent JSON fields
            // null. A response for another type, e.g. "24", is ignored.
            if (bankModel != null && bankModel.getTypeOfReport() != null &&
                    bankModel.getTypeOfReport().getTypeofreport() != null &&
                    bankModel.getTypeOfReport().getTypeofreport().equals("23")) {

                //Set values
                if (bankModel.getBankDetailsItemList() != null &&
                        bankModel.getBankDetailsItemList().size() > 0 && bankModel.getBankDetailsTitleItemList() != null) {
                    // Needs a non-empty row list and a present title list. Both lists are passed
                    // to the adapter.
                    BankDetailsAdapter reportsAdapter = new BankDetailsAdapter(this, bankModel.getBankDetailsItemList(),
                            bankModel.getBankDetailsTitleItemList());
                    mReportListRv.setAdapter(reportsAdapter);
                    mNoDataTv.setVisibility(View.GONE);
                } else {
                    // Removing the adapter clears rows left from an earlier response before the
                    // no-data text is shown.
                    mReportListRv.setAdapter(null);
                    mNoDataTv.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
