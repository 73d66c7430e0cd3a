/*
 * Shows an incoming task offer parsed from a JSON string and counts down the seconds the user has
 * to accept it. Data arrives through the "data" extra of the launching or new intent, or as a
 * string observed from DataViewModel. setData either forwards that string to another screen chosen
 * by screen id, or fills the views and starts a CountDownTimer. Accepting goes through a
 * confirmation dialog and location checks, then sends a request through AmbassadorApp.bindService;
 * if the timer runs out first, MainActivity opens with a banned flag.
 */
package com.draleren.socket.client.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.gson.Gson;
import com.draleren.socket.client.R;
import com.draleren.socket.client.constants.AppConstants;
import com.draleren.socket.client.controllers.AmbassadorApp;
import com.draleren.socket.client.controllers.SessionManager;
import com.draleren.socket.client.datamodels.ActiveTask;
import com.draleren.socket.client.datamodels.Ambassador;
import com.draleren.socket.client.datamodels.BaseModel;
import com.draleren.socket.client.listeners.ServerRunningListener;
import com.draleren.socket.client.receivers.ConnectivityReceiver;
import com.draleren.socket.client.utils.UtilityMethods;
import com.draleren.socket.client.viewmodels.ConnectionStatusViewModel;
import com.draleren.socket.client.viewmodels.DataViewModel;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

public class AcceptTaskActivity extends NavigationDrawerActivity implements ServerRunningListener {

    private static final String TAG = "AcceptTaskActivity";
    /**
     * Fixed value passed as the fifth argument of the six-input request format in the accept
     * handler.
     */
    private static final String HASH_CODE = "########";

    private TextView mCountDownTv;
    private TextView mRegNoTv;
    private TextView mBrandTv;
    private TextView mServiceTypeTv;
    private TextView mEtaTv;
    private TextView mDistanceTv;
    private TextView mTasksCountTv;
    private TextView mTasksAmountTv;
    private TextView mTargetIncentivesTv;
    private ProgressBar mTasksProgressBar;
    private Button mAcceptTaskBtn;
    private PulsatorLayout mPulsator;
    private TextView mStartPointTv;
    private TextView mEndPointTv;
    private ImageView mVehicleIv;

    /**
     * Seconds left to accept, loaded from the task's time-left field in setData and lowered by one
     * on each timer tick.
     */
    private int mCountdown;
    /**
     * 0 while the countdown runs and 1 once it has expired; back navigation only leaves this
     * screen when it is 1, and onFinish sends it to MainActivity as "banned".
     */
    private int mBannedStatus = 0;
    /**
     * Set when an observed response is flagged by checkErrorMessage; the connection-status
     * observer reads it to resend mInput and then clears it.
     */
    private boolean mReload;
    /**
     * Last accept request sent, kept so it can be sent again after a reconnection.
     */
    private String mInput;
    /**
     * Starts as "0" and is replaced from each task shown; it goes into the accept request and
     * picks the route end point label.
     */
    private String mQueueStatus = "0";
    /**
     * At most one timer is kept; it is cancelled before being replaced, when the user accepts, and
     * in onDestroy.
     */
    private CountDownTimer mCountDownTimer;
    private ConnectivityReceiver mConnectivityReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated into the content view supplied by NavigationDrawerActivity rather
        // than set with setContentView.
        getLayoutInflater().inflate(R.layout.activity_accept_task, getContentView(), true);
        setActionToolHomeHide();
        setToolbarTitle(getString(R.string.new_task_lbl));
        // bind file service
        AmbassadorApp.getInstance().bindFileService(0, null);
        mConnectivityReceiver = new ConnectivityReceiver();
        setViews();
        final DataViewModel dataViewModel = ViewModelProviders.of(this).get(DataViewModel.class);
        // Any delivery hides the progress bar first, so a spinner shown by the accept handler ends
        // with the next response.
        dataViewModel.getData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String data) {
                hideProgressBar();
                if (UtilityMethods.checkNotNull(data)) {
                    if (UtilityMethods.checkErrorMessage(data)) {
                        mReload = true;
                    } else {
                        try {
                            BaseModel response = new Gson().fromJson(data, BaseModel.class);
                            // Only these four procedure values lead to setData, and other
                            // responses are ignored. A parse failure, or a null procedure that
                            // makes equals throw, is caught and printed.
                            if (response.getRecordProcedure().equals("USERID!") || response.getRecordProcedure().equals("PUSHREFRESH!") ||
                                    response.getRecordProcedure().equals("MOVENEXT!") || response.getRecordProcedure().equals("NEXTMOVE!")) {
                                setData(data);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Each non-null value is replaced with an empty string after handling, so the
                    // LiveData does not keep holding the response just processed.
                    dataViewModel.setData("");
                }
            }
        });
        // The first task comes from the launching intent; later ones come through onNewIntent or
        // the view model.
        if (getIntent() != null) {
            String data = getIntent().getStringExtra("data");
            if (UtilityMethods.checkNotNull(data)) {
                setData(data);
            }
        }
        UtilityMethods.checkMockLocation(this);
        startEndShiftTimer(this);
    }

    private void setViews() {
        mPulsator = findViewById(R.id.taskPulsator);
        mCountDownTv = findViewById(R.id.taskCountdownTv);
        mAcceptTaskBtn = findViewById(R.id.acceptTaskBtn);
        mTasksCountTv = findViewById(R.id.taskCountTv);
        mTasksAmountTv = findViewById(R.id.taskAmountTv);
        mTargetIncentivesTv = findViewById(R.id.dailyTargetAmountTv);
        mEtaTv = findViewById(R.id.etaTv);
        mDistanceTv = findViewById(R.id.distanceTv);
        mStartPointTv = findViewById(R.id.activity_accept_task_start_point_tv);
        mEndPointTv = findViewById(R.id.endPointTv);
        mTasksProgressBar = findViewById(R.id.taskProgressBar);
        mServiceTypeTv = findViewById(R.id.taskServiceTypeTv);
        mRegNoTv = findViewById(R.id.registrationNoTv);
        mBrandTv = findViewById(R.id.brandNameTv);
        mVehicleIv = getVehicleImageView();
        // Accept shows a confirmation dialog, and the request is only built after the positive
        // button is pressed.
        mAcceptTaskBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AcceptTaskActivity.this);
                builder.setMessage(R.string.confirm_text);
                builder.setPositiveButton(R.string.ok_lbl, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With a detected mock location no request is sent. The warning dialog is
                        // skipped when the activity is already finishing.
                        if (!AmbassadorApp.mMockLocationDetected) {
                            if (UtilityMethods.checkNotNull(AmbassadorApp.mLatitude) && UtilityMethods.checkNotNull(AmbassadorApp.mLongitude)) {
                                // The countdown stops here so that onFinish cannot ban the user
                                // and leave this screen while the accept request is waiting for
                                // its response.
                                if (mCountDownTimer != null) {
                                    mCountDownTimer.cancel();
                                }
                                showProgressBar();
                                String geo = getString(R.string.latLong, AmbassadorApp.mLatitude, AmbassadorApp.mLongitude);
                                // The request carries the command, the "lat,long" text, "1", the
                                // current queue status, HASH_CODE and an empty JSON object. It is
                                // stored in mInput so a reconnection can resend it.
                                mInput = getString(R.string.six_input_server_request, "V2NEXTMOVE", geo, "1",
                                        mQueueStatus, HASH_CODE, "{}");
                                AmbassadorApp.getInstance().bindService(mInput, AcceptTaskActivity.this);
                            } else {
                                // Without coordinates nothing is sent; only a location fetch is
                                // started, so the user must confirm again once a position is
                                // known.
                                AmbassadorApp.getInstance().getCurrentLocation();
                            }
                        } else if (!AcceptTaskActivity.this.isFinishing()) {
                            UtilityMethods.mockLocationsDialog(AcceptTaskActivity.this);
                        }
                    }
                }).setNegativeButton(R.string.cancel_lbl, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                final ConnectionStatusViewModel connectionStatusViewModel = ViewModelProviders.of(AcceptTaskActivity.this).get(ConnectionStatusViewModel.class);
                // A "set_connection" status resends the stored request only when the last response
                // was an error, then resets the status to an empty string.
                connectionStatusViewModel.getConnectionStatus().observe(AcceptTaskActivity.this, new Observer<String>() {
                    @Override
                    public void onChanged(@Nullable String socketStatus) {
                        if (socketStatus != null && socketStatus.equals("set_connection")) {
                            if (mReload) {
                                AmbassadorApp.getInstance().bindService(mInput, AcceptTaskActivity.this);
                                showProgressBar();
                                mReload = false;
                            }
                            connectionStatusViewModel.setConnectionStatus("");
                        }
                    }
                });
                builder.show();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return the newest task data.
        setIntent(intent);
        if (intent != null) {
            String data = intent.getStringExtra("data");
            if (UtilityMethods.checkNotNull(data)) {
                setData(data);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.draleren.socket.client.main");
        // The receiver is registered only while the screen is resumed, matching the unregister in
        // onPause.
        registerReceiver(mConnectivityReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mConnectivityReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running when the screen goes, e.g. after forwarding to another
        // screen, must not bounce to MainActivity later.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    /**
     * Any exception in parsing or filling the views, including a NumberFormatException from the
     * numeric fields, is caught and printed. The screen is then left showing whatever it showed
     * before.
     */
    private void setData(String data) {
        try {
            Ambassador ambassador = new Gson().fromJson(data, Ambassador.class);
            if (ambassador == null)
                return;
            ActiveTask activeTask = ambassador.getActiveTask();
            if (activeTask == null)
                return;
            mAcceptTaskBtn.setText(getString(R.string.accept_task_btn_lbl));

            // get screen id from response
            int screenId = 0;
            // A missing screen id becomes 0 and is compared like any other id.
            if (activeTask.getScreenId() != null) {
                screenId = Integer.parseInt(activeTask.getScreenId());
            }

            // screen id 7 is the accept task screen
            // else show respective screen with data
            if (screenId != AppConstants.INTENT_NEW_TASK_ACTIVITY) {
                // If no intent exists for the id, the method returns without forwarding or filling
                // the views.
                Intent intent = UtilityMethods.getIntent(this, screenId);
                if (intent != null) {
                    intent.putExtra("data", data);
                    startActivity(intent);
                    finish();
                }
                return;
            }
            UtilityMethods.startAlarm(this);
            mRegNoTv.setText(activeTask.getVehicleRegNo());
            mBrandTv.setText(activeTask.getBrandName());
            int typeOfService = activeTask.getTypeService();
            // A missing queue status falls back to "0", so the later parseInt of mQueueStatus gets
            // a number.
            mQueueStatus = activeTask.getQueueStatus() != null ? activeTask.getQueueStatus() : "0";
            mCountdown = activeTask.getTimeLeft() != null ? Integer.parseInt(activeTask.getTimeLeft()) : 0;
            mEtaTv.setText(getString(R.string.eta_text, activeTask.getEtaVar()));
            mDistanceTv.setText(getString(R.string.distance_text, activeTask.getDistance()));
            String serviceType = activeTask.getServiceMainType();
            mServiceTypeTv.setText(activeTask.getServiceSubType());
            setToolbarTitle(serviceType);
            float taskCount = 0, tasksLeft;
            if (UtilityMethods.checkNotNull(activeTask.getTaskCount())) {
                taskCount = Float.parseFloat(activeTask.getTaskCount());
            }
            // Progress is measured against eight tasks. For example, a count of "3" gives 37.5
            // percent (bar at 37) and 5 tasks left. At eight or more, tasks left is 0 and the gold
            // tint is not applied.
            float percentage = (taskCount / 8F) * 100F;
            if (taskCount < 8) {
                tasksLeft = 8 - taskCount;
                mTasksProgressBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.gold), PorterDuff.Mode.SRC_IN);
            } else {
                tasksLeft = 0;
            }
            if (typeOfService == AppConstants.TYPE_OF_SERVICE_RSA) {
                mTargetIncentivesTv.setText("-");
            } else {
                // The target incentive shown is the sum of the three task amounts, prefixed by the
                // session currency.
                mTargetIncentivesTv.setText(getString(R.string.rs_amount, SessionManager.INSTANCE.getCurrencyShortForm(),
                        String.valueOf(activeTask.getTaskAmount4() + activeTask.getTaskAmount6() + activeTask.getTaskAmount8())));
            }
            mTasksCountTv.setText(String.valueOf((int) tasksLeft));
            ((TextView) findViewById(R.id.tasksProgressTv)).setText(activeTask.getTaskCount());
            mTasksProgressBar.setProgress((int) percentage);
            String showRoute = activeTask.getShowAddress();
            mStartPointTv.setText(SessionManager.INSTANCE.getAmbassadorName());
            if (typeOfService == AppConstants.TYPE_OF_SERVICE_RSA) {
                mTasksAmountTv.setText("-");
            } else {
                mTasksAmountTv.setText(getString(R.string.task_amount_text, getString(R.string.rs_amount,
                        SessionManager.INSTANCE.getCurrencyShortForm(), activeTask.getAppxTaskAmount())));
            }
            // show route unless showRoute flag from response is 0
            if (!showRoute.equals("0")) {
                // For servicing tasks the queue status decides the label: below 500 shows the
                // customer name, 503 to 1002 shows the service name, and 500 to 502 or 1003 and
                // above leave the end point unchanged. A null show-address value throws here and
                // is caught.
                int queueStatus = 0;
                if (UtilityMethods.checkNotNull(mQueueStatus)) {
                    queueStatus = Integer.parseInt(mQueueStatus);
                }
                if ((typeOfService == AppConstants.TYPE_OF_SERVICE_SERVICING && queueStatus < 500)
                        || typeOfService == AppConstants.TYPE_OF_SERVICE_CHAUFFEUR
                        || typeOfService == AppConstants.TYPE_OF_SERVICE_RSA
                        || typeOfService == AppConstants.TYPE_OF_SERVICE_CUSTODY
                        || typeOfService == AppConstants.TYPE_OF_SERVICE_STOCKYARD
                        || typeOfService == AppConstants.TYPE_OF_SERVICE_INTERNAL_MOVEMENT) {
                    mEndPointTv.setText(activeTask.getCustName());
                }
                if ((typeOfService == AppConstants.TYPE_OF_SERVICE_SERVICING && (queueStatus > 502 && queueStatus < 1003))
                        || typeOfService == AppConstants.TYPE_OF_SERVICE_TEST_DRIVE
                        || typeOfService == AppConstants.TYPE_OF_SERVICE_HOME_DELIVERY) {
                    mEndPointTv.setText(activeTask.getSvcName());
                }
            }
            mVehicleIv.setVisibility(View.VISIBLE);
            // Only "2" selects the car image; every other vehicle type shows the bike.
            if (activeTask.getVehicleType().equals("2")) {
                mVehicleIv.setImageResource(R.drawable.car);
            } else {
                mVehicleIv.setImageResource(R.drawable.bike);
            }
            Animation slideAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.slide);
            slideAnimation.setRepeatCount(Animation.INFINITE);
            mVehicleIv.startAnimation(slideAnimation);
            // The timer lasts two seconds longer than the countdown. For example, 30 seconds gives
            // 32000 ms with 1000 ms ticks, so the label reaches 0 before onFinish runs.
            int timeLeft = mCountdown * 1000;
            timeLeft = timeLeft + 2000;
            // A newer task replaces the running countdown instead of running beside it.
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
            mCountDownTimer = new CountDownTimer(timeLeft, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Ticks after mCountdown reaches 0 do nothing. Each active tick re-enables the
                    // button and keeps the banned status at 0.
                    if (mCountdown > 0) {
                        mCountdown = mCountdown - 1;
                        mCountDownTv.setTextColor(ContextCompat.getColor(AcceptTaskActivity.this, R.color.white));
                        mCountDownTv.setText(String.valueOf(mCountdown));
                        mPulsator.start();
                        mAcceptTaskBtn.setEnabled(true);
                        mBannedStatus = 0;
                    }
                }

                @Override
                public void onFinish() {
                    // Expiry marks the user banned, disables the button and moves to MainActivity
                    // with "show_awaiting" true and "banned" set to 1, then closes this screen.
                    mCountDownTv.setTextColor(ContextCompat.getColor(AcceptTaskActivity.this, R.color.black));
                    mPulsator.stop();
                    mAcceptTaskBtn.setText(getString(R.string.banned_btn_lbl));
                    mAcceptTaskBtn.setEnabled(false);
                    mBannedStatus = 1;
                    mCountdown = 0;
                    mCountDownTimer.cancel();
                    Intent intent = new Intent(AcceptTaskActivity.this, MainActivity.class).putExtra("show_awaiting", true).
                            putExtra("banned", mBannedStatus);
                    startActivity(intent);
                    finish();
                }
            };
            mCountDownTimer.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back press uses the same rule as the toolbar arrow, so it is ignored while the offer is
        // still open.
        onBackArrowClicked();
    }

    @Override
    public void onBackArrowClicked() {
        // Leaving is only allowed after expiry; MainActivity then opens with "show_awaiting" true.
        if (mBannedStatus == 1) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("show_awaiting", true);
            startActivity(intent);
            finish();
        }
    }
}
