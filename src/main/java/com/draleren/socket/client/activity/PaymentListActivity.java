/*
 * Shows a monthly payment report chosen with year and month spinners. onCreate sets up the views
 * and registers an observer on DataViewModel. It then calls sendChat, which fills the year and
 * month lists, sets the spinner adapters and sends the first report request through
 * AmbassadorApp.bindService. Replies arrive as strings on DataViewModel and setData parses them
 * into the list, the total and the no-data text. An error reply sets mReload, so the
 * ConnectionStatusViewModel observer resends the last request (mInput) when the connection is set
 * again. Once mInitialised is true, the spinner listeners rebuild the month list and send new
 * requests.
 */
package com.draleren.socket.client.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.draleren.socket.client.R;
import com.draleren.socket.client.adapters.PaymentsAdapter;
import com.draleren.socket.client.controllers.AmbassadorApp;
import com.draleren.socket.client.controllers.SessionManager;
import com.draleren.socket.client.datamodels.Payments;
import com.draleren.socket.client.listeners.ServerRunningListener;
import com.draleren.socket.client.utils.UtilityMethods;
import com.draleren.socket.client.viewmodels.ConnectionStatusViewModel;
import com.draleren.socket.client.viewmodels.DataViewModel;

import java.util.ArrayList;
import java.util.Calendar;

public class PaymentListActivity extends NavigationDrawerActivity implements ServerRunningListener {
    private Spinner mYearSp;
    private Spinner mMonthSp;
    /**
     * Years offered in the year spinner, starting at 2019; the year spinner's adapter is built on
     * this list.
     */
    private ArrayList<Integer> mYearList;
    /**
     * Month numbers 1 to 12, kept in step with mMonthTextList, so the entry at a spinner position
     * gives the month number sent to the server for that position.
     */
    private ArrayList<Integer> mMonthList;
    /**
     * Stays false until the first reply, with or without rows. Until then, spinner selections send
     * no request, including the ones fired when adapters are attached.
     */
    private boolean mInitialised;
    private TextView mTotalAmountTv;
    /**
     * Built over mMonthTextList itself, so the year listener refills that list in place and calls
     * notifyDataSetChanged rather than setting a new adapter.
     */
    private ArrayAdapter<String> mMonthAdapter;
    private String[] mMonthName;
    private String mMonthText;
    private ArrayList<String> mMonthTextList;
    private TextView mNoDataTv;
    private RecyclerView mReportListRv;
    /**
     * The last request string sent; the connection observer resends it after an error reply.
     */
    private String mInput;
    /**
     * Set by an error reply and cleared once the request has been resent on reconnect.
     */
    private boolean mReload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_payment_list, getContentView(), true);
        setActionToolbarHomeShow();
        setToolbarTitle(getString(R.string.payment_lbl));
        // setViews must run before sendChat, because sendChat sets adapters on the spinners that
        // setViews looks up.
        setViews();
        final DataViewModel model = ViewModelProviders.of(this).get(DataViewModel.class);
        model.getData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String data) {
                // An error reply only flags a reload, and any other reply is parsed; afterwards
                // the LiveData is reset to an empty string, and the progress bar is hidden on
                // every change.
                if (UtilityMethods.checkNotNull(data)) {
                    if (UtilityMethods.checkErrorMessage(data)) {
                        mReload = true;
                    } else {
                        setData(data);
                    }
                    model.setData("");
                }
                hideProgressBar();
            }
        });

        sendChat();
        startEndShiftTimer(this);
    }

    private void setViews() {
        View view = findViewById(R.id.activity_payment_list_layout);
        mNoDataTv = view.findViewById(R.id.activity_payment_list_no_data_tv);
        mReportListRv = view.findViewById(R.id.activity_payment_list_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mReportListRv.setLayoutManager(layoutManager);

        mYearSp = findViewById(R.id.activity_payment_list_year_sp);
        mMonthSp = findViewById(R.id.activity_payment_list_month_sp);
        mTotalAmountTv = findViewById(R.id.activity_payment_list_amount_tv);
        mYearSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (mInitialised) {
                    mMonthList.clear();
                    mMonthTextList.clear();
                    Calendar today = Calendar.getInstance();
                    int month;
                    // May 2019 is always the first entry. A past year lists every month; the
                    // current year lists the months before the current one (Calendar.MONTH is
                    // zero-based: in August it is 7, giving Jan..Jul).
                    int last = mYearList.get(position) < today.get(Calendar.YEAR) ? 12 : today.get(Calendar.MONTH);
                    // Example for 2019, viewed in a later year: last is 12, so May (5) is added
                    // first, then the loop adds 6 to 12 with names mMonthName[5] to
                    // mMonthName[11], eight months in all.
                    if (mYearList.get(position).equals(2019)) {
                        mMonthList.add(5);
                        mMonthText = mMonthName[4];
                        mMonthTextList.add(mMonthText);
                        month = 5;
                        while (month < last) {
                            mMonthList.add(month + 1);
                            mMonthText = mMonthName[month];
                            mMonthTextList.add(mMonthText);
                            month++;
                        }
                    } else {
                        // Other years start at January: k = 0 gives month 1 with the name Jan.
                        for (int k = 0; k < last; k++) {
                            mMonthList.add(k + 1);
                            mMonthText = mMonthName[k];
                            mMonthTextList.add(mMonthText);
                        }
                    }
                    mMonthAdapter.notifyDataSetChanged();
                    // The request below reads the first month directly, which matches the reset
                    // selection.
                    mMonthSp.setSelection(0);
                    // Relies on mMonthList being non-empty; the year list leaves out the current
                    // year in January, when it would have no months.
                    mInput = getString(R.string.four_inputs_server_request,"SALARYREPORT",
                            String.valueOf(mMonthList.get(0)),
                            String.valueOf(mYearSp.getSelectedItem()), "1");
                    AmbassadorApp.getInstance().bindService(mInput, PaymentListActivity.this);
                    showProgressBar();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mMonthSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes mMonthList, which was filled in step with the spinner's
                // text list; the year comes from the year spinner's current item.
                if (mInitialised && mMonthTextList != null) {
                    mInput = getString(R.string.four_inputs_server_request,"SALARYREPORT",
                            String.valueOf(mMonthList.get(position)),
                            String.valueOf(mYearSp.getSelectedItem()), "1");
                    AmbassadorApp.getInstance().bindService(mInput, PaymentListActivity.this);
                    showProgressBar();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    // set the adapter with data
    public void sendChat() {
        try {
            // Fresh lists are created here; later the year listener refills mMonthList and
            // mMonthTextList in place.
            mYearList = new ArrayList<>();
            mMonthTextList = new ArrayList<>();
            mMonthList = new ArrayList<>();
            Calendar today = Calendar.getInstance();
            mYearList.add(2019);
            // Lists 2019 through the current year inclusive. For example, in 2021 the list is
            // 2019, 2020, 2021. In January the current year has no month before the current one,
            // so the list ends with the year before.
            for (int k = 2019; k < today.get(Calendar.YEAR) - (today.get(Calendar.MONTH) == Calendar.JANUARY ? 1 : 0); k++) {
                mYearList.add(k + 1);
            }
            ArrayAdapter<Integer> yearAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mYearList);
            // Once the adapter is set, the spinner selects position 0, so getSelectedItem below
            // returns 2019, the first year.
            mYearSp.setAdapter(yearAdapter);

            //The String of months
            mMonthName = new String[]{
                    "Jan",
                    "Feb",
                    "Mar",
                    "Apr",
                    "May",
                    "Jun",
                    "Jul",
                    "Aug",
                    "Sep",
                    "Oct",
                    "Nov",
                    "Dec"
            };

            int month;
            // In this branch the months run from May; the bound is 12 whenever the current year is
            // past 2019, so in 2021 the list runs May to Dec.
            if (mYearSp.getSelectedItem().equals(2019)) {
                mMonthList.add(5);
                mMonthText = mMonthName[4];
                mMonthTextList.add(mMonthText);
                for (month = 5; month < (today.get(Calendar.YEAR) > 2019 ? 12 : today.get(Calendar.MONTH)); month++) {
                    mMonthList.add(month + 1);
                    mMonthText = mMonthName[month];
                    mMonthTextList.add(mMonthText);
                }
            } else {
                // Lists January up to the month before the current one.
                for (int k = 0; k < today.get(Calendar.MONTH); k++) {
                    mMonthList.add(k + 1);
                    mMonthText = mMonthName[k];
                    mMonthTextList.add(mMonthText);
                }
            }
            // The month adapter is made only when there is at least one month; otherwise
            // mMonthList.get(0) below throws, the catch at the end prints it, and no request is
            // sent.
            if (mMonthTextList != null && mMonthTextList.size() > 0) {
                mMonthAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mMonthTextList);
                mMonthSp.setAdapter(mMonthAdapter);
            }

            mInput = getString(R.string.four_inputs_server_request,"SALARYREPORT",
                    String.valueOf(mMonthList.get(0)),
                    String.valueOf(mYearSp.getSelectedItem()), "1");
            AmbassadorApp.getInstance().bindService(mInput, this);
            showProgressBar();
            // On a set_connection status, the last request is resent only if an error reply set
            // mReload; the status is then reset to an empty string.
            final ConnectionStatusViewModel connectionStatusViewModel = ViewModelProviders.of(this).get(ConnectionStatusViewModel.class);
            connectionStatusViewModel.getConnectionStatus().observe(this, new Observer<String>() {
                @Override
                public void onChanged(@Nullable String status) {
                    if (status != null && status.equals("set_connection")) {
                        if (mReload) {
                            AmbassadorApp.getInstance().bindService(mInput, PaymentListActivity.this);
                            showProgressBar();
                            mReload = false;
                        }
                        connectionStatusViewModel.setConnectionStatus("");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData(String data) {
        try {
            Gson gson = new Gson();
            // Gson maps the JSON reply onto Payments; malformed JSON throws and is caught below,
            // leaving the views and mInitialised as they were.
            Payments payments = gson.fromJson(data, Payments.class);
            if (payments != null) {
                if (payments.getPaymentList() != null && payments.getPaymentList().size() > 0) {
                    // The total is read from the first row's total payout and shown with the
                    // session's currency short form.
                    mTotalAmountTv.setText(getString(R.string.amount_string, SessionManager.INSTANCE.getCurrencyShortForm(), payments.getPaymentList().get(0).getTotalPayout()));

                    PaymentsAdapter adapter = new PaymentsAdapter(this, payments.getPaymentList(), payments.getPaymentTitleList());
                    mReportListRv.setAdapter(adapter);
                    mNoDataTv.setVisibility(View.GONE);
                } else {
                    // An empty list clears the rows, shows a dash for the total and shows the
                    // no-data text.
                    mReportListRv.setAdapter(null);
                    mTotalAmountTv.setText(R.string.dash);
                    mNoDataTv.setVisibility(View.VISIBLE);
                }
                // Spinner changes start sending requests after this first reply.
                mInitialised = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
