/*
 * Shows the attendance report (report type "24") as a list inside the navigation drawer layout.
 * onCreate sets up the views and registers an observer on the shared DataViewModel. sendChat then
 * stores the request in mInput, sends it through AmbassadorApp and watches
 * ConnectionStatusViewModel. A response flagged as an error sets mReload, and the next
 * "set_connection" status sends the same mInput again and clears the flag. Other responses go to
 * setData, which parses them with Gson and either fills the RecyclerView or shows the no-data
 * text.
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
import com.draleren.socket.client.adapters.AttendanceAdapter;
import com.draleren.socket.client.controllers.AmbassadorApp;
import com.draleren.socket.client.datamodels.Attendance;
import com.draleren.socket.client.listeners.ServerRunningListener;
import com.draleren.socket.client.utils.UtilityMethods;
import com.draleren.socket.client.viewmodels.ConnectionStatusViewModel;
import com.draleren.socket.client.viewmodels.DataViewModel;

public class AttendanceActivity extends NavigationDrawerActivity implements ServerRunningListener {
    private static final String TAG = AttendanceActivity.class.getSimpleName();
    private TextView mNoDataTv;
    private RecyclerView mReportListRv;
    /**
     * Request text built in sendChat. It is kept so that a reconnect can send exactly the same
     * request again.
     */
    private String mInput;
    /**
     * Set by the data observer when a response is an error. The connection-status observer reads
     * it and clears it on "set_connection".
     */
    private boolean mReload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_reports, getContentView(), true);
        setActionToolbarHomeShow();
        setToolbarTitle(getString(R.string.attendance_menu_lbl));

        setViews();
        final DataViewModel dataViewModel = ViewModelProviders.of(this).get(DataViewModel.class);
        dataViewModel.getData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String data) {
                // Hides the progress bar on every delivery, including null, before the payload is
                // examined.
                hideProgressBar();
                if (UtilityMethods.checkNotNull(data)) {
                    if (UtilityMethods.checkErrorMessage(data)) {
                        mReload = true;
                    } else
                        setData(data);
                    // Replaces the handled response in the shared view model. LiveData hands its
                    // latest value to an observer that becomes active again, for example after the
                    // activity returns to the foreground.
                    dataViewModel.setData("");
                }
            }
        });
        // The request goes out after the data observer is registered, so the response arrives at
        // an observer that is already in place.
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
        // Fills the request template's two placeholders with the report command and type "24".
        // setData accepts only responses whose typeofreport is that same "24".
        mInput = getString(R.string.two_input_server_request, "V2NEWAMBREPORT", "24");
        AmbassadorApp.getInstance().bindService(mInput, this);
        showProgressBar();

        final ConnectionStatusViewModel connectionStatusViewModel = ViewModelProviders.of(this).get(ConnectionStatusViewModel.class);
        connectionStatusViewModel.getConnectionStatus().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String status) {
                if (status != null) {
                    if (status.equals("set_connection")) {
                        // Sends again only after an error response. For example, an error sets
                        // mReload, the link reports "set_connection", the stored mInput is sent
                        // again, and the flag drops to false so a later reconnect does not repeat
                        // it.
                        if (mReload) {
                            AmbassadorApp.getInstance().bindService(mInput, AttendanceActivity.this);
                            showProgressBar();
                            mReload = false;
                        }
                        // Clears the status so that a redelivered "set_connection" is not checked
                        // a second time.
                        connectionStatusViewModel.setConnectionStatus("");
                    }
                }
            }
        });
    }


    /**
     * Any exception from parsing or from the model getters is caught and printed, and the views
     * keep their previous state.
     */
    private void setData(String data) {
        try {
            Gson gson = new Gson();
            Attendance reportsModel = gson.fromJson(data, Attendance.class);
            // A response for another report type, such as "23", passes through without touching
            // the views.
            if (reportsModel != null && reportsModel.getTypeOfReport() != null &&
                    reportsModel.getTypeOfReport().getTypeofreport() != null &&
                    reportsModel.getTypeOfReport().getTypeofreport().equals("24")) {

                //Set values
                if (reportsModel.getAttendanceList() != null &&
                        reportsModel.getAttendanceList().size() > 0 && reportsModel.getAttendanceTitleList() != null) {
                    // The adapter is built only when the row list is non-empty and the title list
                    // is present. An empty or missing row list shows the no-data text instead.
                    AttendanceAdapter reportsAdapter = new AttendanceAdapter(this, reportsModel.getAttendanceList(),
                            reportsModel.getAttendanceTitleList());
                    mReportListRv.setAdapter(reportsAdapter);
                    mNoDataTv.setVisibility(View.GONE);
                } else {
                    mNoDataTv.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
