/*
 * Shows the payout structure as an expandable list of groups. sendChat sends the fixed request
 * PAYOUTSTRUCTURE through AmbassadorApp.bindService, and the reply comes back as a string on
 * DataViewModel. prepareListData parses the reply with Gson and builds up to five groups from its
 * highlights, task amounts and qualitative inputs. An error reply sets mReload, so the
 * ConnectionStatusViewModel observer resends the request when the connection is set again. The
 * activity finishes itself in onStop.
 */
package com.draleren.socket.client.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.ExpandableListView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.gson.Gson;
import com.draleren.socket.client.R;
import com.draleren.socket.client.adapters.PayoutExpandableListAdapter;
import com.draleren.socket.client.controllers.AmbassadorApp;
import com.draleren.socket.client.datamodels.PayoutStructure;
import com.draleren.socket.client.listeners.ServerRunningListener;
import com.draleren.socket.client.utils.UtilityMethods;
import com.draleren.socket.client.viewmodels.ConnectionStatusViewModel;
import com.draleren.socket.client.viewmodels.DataViewModel;

import java.util.ArrayList;

public class PayoutActivity extends NavigationDrawerActivity implements ServerRunningListener {
    private static final String TAG = "PayoutActivity";
    private ExpandableListView mExpListView;
    /**
     * Set by an error reply and cleared after the request is resent on reconnect.
     */
    private boolean mReload;
    /**
     * The request string, kept so that the reconnect path and the null-reply path can resend it.
     */
    private String mPayoutInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_payout, getContentView(), true);
        setActionToolbarHomeShow();
        setToolbarTitle(getString(R.string.payout_lbl));

        mExpListView = findViewById(R.id.activity_payout_elv);
        final DataViewModel model = ViewModelProviders.of(this).get(DataViewModel.class);
        model.getData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String data) {
                // The progress bar is hidden on every change before the reply is checked; an error
                // reply only flags a reload, and the LiveData is then reset to an empty string.
                hideProgressBar();
                if (UtilityMethods.checkNotNull(data)) {
                    if (UtilityMethods.checkErrorMessage(data)) {
                        mReload = true;
                    } else {
                        prepareListData(data);
                    }
                    model.setData("");
                }
            }
        });

        // sendChat both sends the request and registers the connection observer, so it runs once
        // per onCreate.
        sendChat();
        startEndShiftTimer(this);
    }

    // request the payout structure from the server
    public void sendChat() {
        mPayoutInput = "PAYOUTSTRUCTURE";
        AmbassadorApp.getInstance().bindService(mPayoutInput, this);
        showProgressBar();
        // On set_connection, the request is resent only when mReload is set; the status is then
        // reset to an empty string.
        final ConnectionStatusViewModel connectionStatusViewModel = ViewModelProviders.of(this).get(ConnectionStatusViewModel.class);
        connectionStatusViewModel.getConnectionStatus().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String status) {
                if (status != null && status.equals("set_connection")) {
                    if (mReload) {
                        AmbassadorApp.getInstance().bindService(mPayoutInput, PayoutActivity.this);
                        showProgressBar();
                        mReload = false;
                    }
                    connectionStatusViewModel.setConnectionStatus("");
                }
            }
        });
    }

    // prepare expandable list view accordingly to received data
    private void prepareListData(String data) {
        // The full reply is written to the log at info level.
        Log.i(TAG, data);
        try {
            Gson gson = new Gson();
            PayoutStructure payoutStructure = gson.fromJson(data, PayoutStructure.class);
            // Groups are added in a fixed order with the ids "0" to "4", and a group whose source
            // is null is left out, so an id need not match its position. For example, with no task
            // amounts but with qualitative inputs, the list holds ids 0 and 2 at positions 0 and
            // 1.
            ArrayList<PayoutStructure.Payout> headingList = new ArrayList<>();
            if (payoutStructure != null) {
                // highlights of payout has been set in first layer of payout expandable list
                PayoutStructure.Payout highlight = new PayoutStructure.Payout();
                highlight.setHeader(getString(R.string.new_payout_highlights_text));
                // The highlight rows are the server's list as given, not built here.
                highlight.setPayoutList(payoutStructure.getHighLightsList());
                highlight.setId("0");
                headingList.add(highlight);
                PayoutStructure.TaskAmount taskAmount = payoutStructure.getTaskAmount();
                ArrayList<PayoutStructure.PayoutItem> baseList = new ArrayList<>();
                // The base, deduction and security-deposit groups, and the two timed incentive
                // rows, all need task amounts; without them, only the highlights and possibly the
                // incentives remain.
                if (taskAmount != null) {
                    // base payout has been set in second layer of payout expandable list
                    PayoutStructure.PayoutItem item = new PayoutStructure.PayoutItem();
                    item.setHeader(getString(R.string.on_time_performance_text));
                    item.setDescription(getString(R.string.on_time_performance_desc_text));
                    item.setType(getString(R.string.per_task_text));
                    item.setAmount(taskAmount.getTaskOnTime());
                    baseList.add(item);

                    // A new item is created for every row, since the list keeps references and
                    // reusing one object would make every row the same.
                    item = new PayoutStructure.PayoutItem();
                    item.setHeader(getString(R.string.off_time_performance_text));
                    item.setDescription(getString(R.string.delayed_text));
                    item.setType(getString(R.string.per_task_text));
                    item.setAmount(taskAmount.getDelayedTaskAmount());
                    baseList.add(item);

                    item = new PayoutStructure.PayoutItem();
                    item.setHeader(getString(R.string.no_show_on_time_text));
                    item.setDescription(getString(R.string.no_show_desc_text));
                    item.setType(getString(R.string.per_task_text));
                    item.setAmount(taskAmount.getNoShowOnTime());
                    baseList.add(item);

                    item = new PayoutStructure.PayoutItem();
                    item.setHeader(getString(R.string.no_time_delayed_text));
                    item.setDescription(getString(R.string.no_show_desc_text));
                    item.setType(getString(R.string.per_task_text));
                    item.setAmount(taskAmount.getNoShowDelay());
                    baseList.add(item);

                    item = new PayoutStructure.PayoutItem();
                    item.setHeader(getString(R.string.double_task_text));
                    item.setDescription("");
                    item.setType(getString(R.string.per_task_text));
                    item.setAmount(taskAmount.getDoubleTaskDistance());
                    baseList.add(item);

                    // This row and the next share the long-distance header and differ only in
                    // description and amount.
                    item = new PayoutStructure.PayoutItem();
                    item.setHeader(getString(R.string.long_distance_text));
                    item.setDescription(getString(R.string.long_distance_on_time_desc_text));
                    item.setType(getString(R.string.per_task_text));
                    item.setAmount(taskAmount.getTaskDoubleOnTime());
                    baseList.add(item);

                    item = new PayoutStructure.PayoutItem();
                    item.setHeader(getString(R.string.long_distance_text));
                    item.setDescription(getString(R.string.long_distance_delayed_desc_text));
                    item.setType(getString(R.string.per_task_text));
                    item.setAmount(taskAmount.getDoubleTaskDelay());
                    baseList.add(item);
item = new PayoutStructure.PayoutItem();
                    item.setHeader(getString(R.string.conveyance_lbl));
                    item.setDescription("");
                    item.setType(getString(R.string.per_task_text));
                    item.setAmount(taskAmount.getSystemConv());
                    baseList.add(item);
                    // The base group holds eight rows, each marked per task.
                    PayoutStructure.Payout base = new PayoutStructure.Payout();
                    base.setHeader(getString(R.string.base_payout_lbl));
                    base.setPayoutList(baseList);
                    base.setId("1");
                    headingList.add(base);

                }

                ArrayList<PayoutStructure.PayoutItem> incentiveList = new ArrayList<>();
                PayoutStructure.QualitativeInputs incentive = payoutStructure.getQualitativeInputs();
                // The incentive group is built only when qualitative inputs are present; it then
                // has six rows, or eight when task amounts add the morning and late-night rows
                // first.
                if (incentive != null) {
                    if (taskAmount != null) {
                        // incentives has been set in third layer of payout expandable list
                        PayoutStructure.PayoutItem item = new PayoutStructure.PayoutItem();
                        item.setHeader(getString(R.string.morning_task_incentive_text));
                        // The morning time from the task amounts is formatted into the description
                        // string, as is the night time in the next row.
                        item.setDescription(getString(R.string.morning_incentive_text, taskAmount.getMorningTime()));
                        item.setType(getString(R.string.daily_text));
                        item.setAmount(taskAmount.getEarlyTask());
                        incentiveList.add(item);

                        item = new PayoutStructure.PayoutItem();
                        item.setHeader(getString(R.string.late_night_task_incentive_text));
                        item.setDescription(getString(R.string.late_night_incentive_text, taskAmount.getNightTime()));
                        item.setType(getString(R.string.daily_text));
                        item.setAmount(taskAmount.getLateTask());
                        incentiveList.add(item);
                    }

                    // These six rows come from the qualitative inputs alone, with weekly or daily
                    // types.
                    PayoutStructure.PayoutItem item = new PayoutStructure.PayoutItem();
                    item.setHeader(getString(R.string.login_consistency_text));
                    item.setDescription(getString(R.string.login_consistency_desc_text));
                    item.setType(getString(R.string.weekly_text));
                    item.setAmount(incentive.getLoginConsistency());
                    incentiveList.add(item);

                    item = new PayoutStructure.PayoutItem();
                    item.setHeader(getString(R.string.four_tasks_text));
                    item.setDescription(getString(R.string.four_tasks_desc_text));
                    item.setType(getString(R.string.daily_text));
                    item.setAmount(incentive.get4Tasks());
                    incentiveList.add(item);

                    item = new PayoutStructure.PayoutItem();
                    item.setHeader(getString(R.string.six_tasks_text));
                    item.setDescription(getString(R.string.six_tasks_desc_text));
                    item.setType(getString(R.string.daily_text));
                    item.setAmount(incentive.get6Tasks());
                    incentiveList.add(item);

                    item = new PayoutStructure.PayoutItem();
                    item.setHeader(getString(R.string.eight_task_text));
                    item.setDescription(getString(R.string.eight_task_desc_text));
                    item.setType(getString(R.string.daily_text));
                    item.setAmount(incentive.get8Tasks());
                    incentiveList.add(item);

                    item = new PayoutStructure.PayoutItem();
                    item.setHeader(getString(R.string.consistency_week_text));
                    item.setDescription(getString(R.string.consistency_week_36_desc_text));
                    item.setType(getString(R.string.weekly_text));
                    item.setAmount(incentive.getConsistency36());
                    incentiveList.add(item);

                    item = new PayoutStructure.PayoutItem();
                    item.setHeader(getString(R.string.consistency_week_text));
                    item.setDescription(getString(R.string.consistency_week_48_desc_text));
                    item.setType(getString(R.string.weekly_text));
                    item.setAmount(incentive.getConsistency48());
                    incentiveList.add(item);

                    PayoutStructure.Payout newIncentive = new PayoutStructure.Payout();
                    newIncentive.setHeader(getString(R.string.incentive_text));
                    newIncentive.setPayoutList(incentiveList);
                    newIncentive.setId("2");
                    headingList.add(newIncentive);
                }

                ArrayList<PayoutStructure.PayoutItem> deductionList = new ArrayList<>();
                // The deduction group, with two daily rows, and the security-deposit group, with
                // one one-time row, are built only when task amounts are present.
                if (taskAmount != null) {
                    // deductions has been set in fourth layer of payout expandable list
                    PayoutStructure.PayoutItem item = new PayoutStructure.PayoutItem();
                    item.setHeader(getString(R.string.missed_task_text));
                    item.setDescription(getString(R.string.missed_task_desc_text));
                    item.setType(getString(R.string.daily_text));
                    item.setAmount(taskAmount.getMissedTask());
                    deductionList.add(item);

                    item = new PayoutStructure.PayoutItem();
                    item.setHeader(getString(R.string.remove_dual_text));
                    item.setDescription(getString(R.string.remove_dual_desc_text));
                    item.setType(getString(R.string.daily_text));
                    item.setAmount(taskAmount.getChangeTask());
                    deductionList.add(item);
                    PayoutStructure.Payout deduction = new PayoutStructure.Payout();

                    deduction.setHeader(getString(R.string.deduction_text));
                    deduction.setPayoutList(deductionList);
                    deduction.setId("3");
                    headingList.add(deduction);

                    ArrayList<PayoutStructure.PayoutItem> securityList = new ArrayList<>();
                    // security deposit has been set in fifth layer of payout expandable list
                    item = new PayoutStructure.PayoutItem();
                    item.setHeader(getString(R.string.security_deposit_desc_text));
                    item.setDescription("");
                    item.setType(getString(R.string.one_time_text));
                    // The deposit amount is taken from the early drop-out value.
                    item.setAmount(taskAmount.getEarlyDropOut());
                    securityList.add(item);

                    PayoutStructure.Payout securityHeading = new PayoutStructure.Payout();
                    securityHeading.setHeader(getString(R.string.security_deposit_text));
                    securityHeading.setPayoutList(securityList);
                    securityHeading.setId("4");
                    headingList.add(securityHeading);
                }
                // The adapter gets every group built above; with neither task amounts nor
                // qualitative inputs, it holds only the highlights.
                PayoutExpandableListAdapter adapter = new PayoutExpandableListAdapter(PayoutActivity.this, headingList);
                mExpListView.setAdapter(adapter);
            } else {
                // A null parse result shows a toast and sends the same request again at once, with
                // the progress bar shown.
                UtilityMethods.showToast(this, getString(R.string.data_not_loaded));
                    AmbassadorApp.getInstance().bindService(mPayoutInput, PayoutActivity.this);
                    showProgressBar();
            }
        } catch (Exception e) {
            // Parse failures are printed and leave the list as it was.
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The activity finishes whenever it stops, so coming back needs a new launch, whose
        // onCreate requests the structure again.
        finish();
    }
}
