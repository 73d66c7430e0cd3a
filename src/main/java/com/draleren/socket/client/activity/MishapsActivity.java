/*
 * Shows a list of mishap reports fetched from a server. It sends a report request with code "26"
 * through the app's bound service and shows a progress bar. The reply arrives through the
 * DataViewModel observer and is parsed with Gson into Mishaps. The parsed data either fills the
 * RecyclerView or shows the no-data text. If the reply is an error message, the request is marked
 * for reload, and the ConnectionStatusViewModel observer resends it once the status becomes
 * "set_connection".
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
import com.draleren.socket.client.adapters.MishapsAdapter;
import com.draleren.socket.client.controllers.AmbassadorApp;
import com.draleren.socket.client.datamodels.Mishaps;
import com.draleren.socket.client.listeners.ServerRunningListener;
import com.draleren.socket.client.utils.UtilityMethods;
import com.draleren.socket.client.viewmodels.ConnectionStatusViewModel;
import com.draleren.socket.client.viewmodels.DataViewModel;

public class MishapsActivity extends NavigationDrawerActivity implements ServerRunningListener {
        private static final String TAG = ConveyanceActivity.class.getSimpleName();

    private TextView mNoDataTv;
    private RecyclerView mReportListRv;

    /**
     * Kept so the connection observer can resend exactly the same request after an error.
     */
    private String mInput;
    /**
     * Set when a reply is an error message and cleared once the request has been resent.
     */
    private boolean mReload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            getLayoutInflater().inflate(R.layout.activity_reports, getContentView(), true);
            setActionToolbarHomeShow();
        setToolbarTitle(getString(R.string.mishaps_lbl));
        // The views must be found before any reply reaches setData, which writes to both of them.
        setViews();

            final DataViewModel dataViewModel = ViewModelProviders.of(this).get(DataViewModel.class);
            dataViewModel.getData().observe(this, new Observer<String>() {
                @Override
                public void onChanged(@Nullable String data) {
                    if (UtilityMethods.checkNotNull(data)) {
                        // An error reply leaves the current list in place and only arms a resend
                        // for the next reconnection.
                        if (UtilityMethods.checkErrorMessage(data)) {
                            mReload = true;
                        } else {
                            setData(data);
                        }
                        // The handled reply is replaced in the shared view model, so the same data
                        // is not processed twice.
                        dataViewModel.setData("");
                    }
                    // The progress bar is hidden on every change, including null data.
                    hideProgressBar();
                }
            });

            sendChat();
            startEndShiftTimer(this);
    }


    private void setViews(){
        View view = findViewById(R.id.activity_reports_layout);
            mNoDataTv = view.findViewById(R.id.activity_reports_no_data_tv);
        mReportListRv = view.findViewById(R.id.activity_reports_list_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mReportListRv.setLayoutManager(layoutManager);
    }

    public void sendChat() {
        // The second format argument "26" is the same report type that setData requires before it
        // shows anything.
        mInput = getString(R.string.two_input_server_request, "V2NEWAMBREPORT", "26");
        AmbassadorApp.getInstance().bindService(mInput, this);
        showProgressBar();

        final ConnectionStatusViewModel connectionStatusViewModel = ViewModelProviders.of(this).get(ConnectionStatusViewModel.class);
        // Each call to sendChat adds another observer, and onCreate is the only caller shown.
        connectionStatusViewModel.getConnectionStatus().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String status) {
                if (status != null && status.equals("set_connection")) {
                    // Resend the request once the connection is back after an error
                    if (mReload) {
                        AmbassadorApp.getInstance().bindService(mInput, MishapsActivity.this);
                        showProgressBar();
                        mReload = false;
                    }
                    // The status is reset after a reconnection is handled, so it is not acted on
                    // again.
                    connectionStatusViewModel.setConnectionStatus("");
                }
            }
        });
    }


    private void setData(String response) {
        try {
            Mishaps mishaps = new Gson().fromJson(response, Mishaps.class);
            if (mishaps != null && mishaps.getTypeOfReport() != null && mishaps.getTypeOfReport().getTypeofreport() != null) {
                // Replies for any other report type are ignored, and whatever was shown before
                // stays on screen.
                if (mishaps.getTypeOfReport().getTypeofreport().equals("26")) {
                    if (mishaps.getMishapList() != null && mishaps.getMishapList().size() > 0) {
                        MishapsAdapter mishapsAdapter = new MishapsAdapter(this, mishaps.getMishapList(), mishaps.getMishapTitleList());
                        mReportListRv.setAdapter(mishapsAdapter);
                        mNoDataTv.setVisibility(View.GONE);
                    } else {
                        // An empty or missing list shows the no-data text and drops any
                        // previously set adapter.
                        mReportListRv.setAdapter(null);
                        mNoDataTv.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
