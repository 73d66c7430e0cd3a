/*
 * Drives the home dashboard of a socket-connected client. It starts the two socket services,
 * checks network and location settings, sends a login request string through
 * AmbassadorApp.bindService, and renders JSON replies that arrive as strings through DataViewModel
 * or intent extras. Replies pass through setData, which either routes to another screen or fills
 * earnings and counts, stores profile values in SessionManager and draws the goal progress bars.
 * The static flag SocketService.mSendSessionData is shared with the service side: lifecycle and
 * settings paths set it true when the session should be sent again, and startSession clears it
 * once a request goes out. A five-minute connection timer and a device activation timer retry
 * startSession while no dashboard data has arrived, and one static dialog field is shared between
 * the inactive-device dialog and the activation timer.
 */
package com.draleren.socket.client.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.draleren.socket.client.R;
import com.draleren.socket.client.constants.AppConstants;
import com.draleren.socket.client.controllers.AmbassadorApp;
import com.draleren.socket.client.controllers.SessionManager;
import com.draleren.socket.client.datamodels.Ambassador;
import com.draleren.socket.client.datamodels.BaseModel;
import com.draleren.socket.client.datamodels.Goals;
import com.draleren.socket.client.listeners.OnMockLocationDetected;
import com.draleren.socket.client.listeners.ServerFileReceiver;
import com.draleren.socket.client.listeners.ServerRunningListener;
import com.draleren.socket.client.receivers.ConnectivityReceiver;
import com.draleren.socket.client.services.FloatingViewService;
import com.draleren.socket.client.services.SocketService;
import com.draleren.socket.client.services.SocketServiceFile;
import com.draleren.socket.client.utils.UtilityMethods;
import com.draleren.socket.client.viewmodels.ConnectionStatusViewModel;
import com.draleren.socket.client.viewmodels.DataViewModel;
import com.draleren.socket.client.viewmodels.FileCountStatusViewModel;

import java.io.File;
import java.util.Calendar;

/**
 * The activity passes itself to bindService and bindFileService, so it is the object those calls
 * receive with each request; onMockDetected is the only listener callback defined in this class.
 */
public class MainActivity extends NavigationDrawerActivity implements ServerRunningListener, ServerFileReceiver, OnMockLocationDetected {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Request code for the overlay permission screen; onActivityResult matches it to send the
     * session again when the user comes back.
     */
    private static final int CODE_DRAW_OVER_OTHER_APP_PERMISSION = 2048;
    private RelativeLayout mLogoLayout;
    /**
     * All view fields are null until setViews runs in onCreate; every observer and setData call
     * that touches them is registered or made after that point.
     */
    private TextView mTodayEarningTv, mMonthlyEarningTv, mTodayMissingTasksTv, mMonthlyMissingTasksTv, mCashTv, mOnTimeDailyTasksTv;
    private Button mAwaitingTaskBtn;
    private ImageView mLedIv;
    private TextView mImagesCountTv, mStatusTv, mLocationUpdateTimeTv;
    /**
     * Holds the last pipe-delimited request string handed to bindService; it is overwritten by the
     * shift toggle, the payout request and the confirmation dialog, and is read only right after
     * being set.
     */
    private String mInput;
    /**
     * Compared against the use case string in setData: only AMBASSADORS gets the normal task
     * button states, the other three pick a label or close the screen, and any unknown value falls
     * into the same default branch.
     */
    private static final String AMBASSADORS = "ambassadors", DEFAULTER = "defaulter", RESIGNED = "resigned", DISABLED = "disabled";
    private ConnectivityReceiver mConnectivityReceiver;
    /**
     * Only when the first consistency entry has this stage name are the first four entries read,
     * in order, as stages one to four.
     */
    private static final String STAGE1 = "stage1";
    private ProgressBar mDailyTasksPb, mWeeklyTasksPb, mConsistencyPb;
    /**
     * Activation countdown built in startTimer; each new start cancels the previous one first.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Static, so a timer started by an earlier instance of this screen is still reachable: it is
     * cancelled before a new one starts, and onStop can cancel whichever one is running.
     */
    private static CountDownTimer mConnectionTimer;
    /**
     * Static and shared by showInactiveDeviceDialog, the activation timer and the logout path;
     * onStop and onDestroy cancel it and set it to null so the next dialog starts from an empty
     * slot.
     */
    private static AlertDialog mAlertDialog;
    private Button mUpdateLocationBtn;
    /**
     * Its visibility doubles as the marker for whether dashboard data has arrived: it stays GONE
     * until setData or the show_awaiting extra reveals it, and both the connection timer and
     * onResume test it to decide whether to retry the login.
     */
    private CardView mMainLayout;
    /**
     * Lives in the drawer header, not in the main layout; setData sets its label, and the click
     * handler reads that label back.
     */
    private Button mShiftBtn;

    /**
     * Builds the screen in a fixed order: inflate into the drawer container, check settings and
     * start both socket services, bind views, register the LiveData observers, then either leave
     * for login or apply the launch intent and request permissions. setViews must run before any
     * observer or setData call, since those use the view fields it assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates into the container supplied by NavigationDrawerActivity instead of replacing
        // the content view, so the drawer layout from the parent stays in place.
        getLayoutInflater().inflate(R.layout.activity_main, getContentView(), true);
        // This is done to remove actionBar from mainScreen
        hideToolbar();
        mConnectivityReceiver = new ConnectivityReceiver();
        // Registered before the check runs so that a detection during it can reach onMockDetected.
        AmbassadorApp.getInstance().setMockLocationListener(this);
        UtilityMethods.checkMockLocation(this);
        // The socket services start only when network, Wi-Fi and every location provider pass;
        // otherwise checkEssentials has already opened the matching settings screen. onResume runs
        // the checks again when the user returns, but it does not start the services itself.
        if (checkEssentials()) {
            // Set before the services start, so the status line reads as connecting until a later
            // status replaces it.
            new ConnectionStatusViewModel().setStatusText(getString(R.string.connecting_to_server_text));
            startSocketService();
            startSocketServiceFile();
        }
        setToolbarTitle(getString(R.string.app_name));
        mMainLayout = findViewById(R.id.activity_main_parent_layout);
        // The shift button in the drawer header toggles the busy state.
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View headerLayout = navigationView.getHeaderView(0);
        mShiftBtn = headerLayout.findViewById(R.id.shift_btn);
        mShiftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Compares the button text with the off-shift label that setData assigns when the
                // shift was ended, so the label is the only state read here: off shift sends 0,
                // anything else sends 1, the same codes the shift dialog uses for continue and
                // end.
                if (mShiftBtn.getText().equals(getString(R.string.off_shift_lbl))) {
                    mInput = String.format("MARKMEBUSY|%s|","0");
                } else {
                    mInput = String.format("MARKMEBUSY|%s|","1");
                }
                AmbassadorApp.getInstance().bindService(mInput, MainActivity.this);
            }
        });
        // The drawer is closed after the profile screen starts, so it is already shut when the
        // user comes back.
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, ProfileActivity.class);
                startActivity(intent);
                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
            }
        });
        setViews();
        // The shift dialog opens only when the launching intent asks for it; the isFinishing guard
        // keeps it from opening on a screen that is already closing.
        if (getIntent() != null && getIntent().getBooleanExtra("show_shift_dialog", false)) {
            if (!isFinishing()) {
                shiftDialog(this);
            }
        }
        // Observers are registered on the provider-scoped view model, so they follow this
        // activity's lifecycle and are removed when it is destroyed.
        final ConnectionStatusViewModel connectionViewModel = ViewModelProviders.of(MainActivity.this).get(ConnectionStatusViewModel.class);
        connectionViewModel.getConnectionStatus().observe(MainActivity.this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String data) {
                if (data != null) {
                    // A status that the utility treats as an error turns the LED red and sets
                    // FLAG_NOT_TOUCHABLE on the window, so the whole screen ignores touches until
                    // a later non-error status clears the flag in the last branch.
                    if (UtilityMethods.checkStatusErrorMessage(data)) {
                        mLedIv.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.red));
                        MainActivity.this.getWindow().setFlags(
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    } else if (data.equals("wrong_version")) {
                        UtilityMethods.showWrongVersionDialog(MainActivity.this);
                    } else if (data.equals("logout")) {
                        // The status is reset before leaving so a later observer does not replay
                        // the logout; then the session is marked logged out, the shared dialog is
                        // closed, the task is cleared for the login screen, and the socket service
                        // is stopped after finish.
                        connectionViewModel.setConnectionStatus("");
                        SessionManager.INSTANCE.setUserLoggedIn(false);
                        if (mAlertDialog != null && mAlertDialog.isShowing()) {
                            mAlertDialog.cancel();
                        }
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                        AmbassadorApp.getInstance().stopSocketService();
                    } else {
                        mLedIv.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.green));
                        MainActivity.this.getWindow().clearFlags(
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                    // Each handled status is reset to an empty string, because LiveData hands its
                    // latest value to an observer that attaches later, and the same status would
                    // otherwise be handled again.
                    connectionViewModel.setConnectionStatus("");
                }
            }
        });
        connectionViewModel.getStatusText().observe(MainActivity.this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String data) {
                if (data != null) {
                    mStatusTv.setText(data);
                }
            }
        });
        // The location age and the update button follow each new fix.
        connectionViewModel.getLocationStatus().observe(MainActivity.this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String status) {
                // Only the literal update value refreshes the location age; other location
                // statuses such as inactive or retrieve, set by checkEssentials and startSession,
                // are ignored here.
                if ("update".equals(status)) {
                    calculateTime();
                }
            }
        });
        final DataViewModel dataViewModel = ViewModelProviders.of(MainActivity.this).get(DataViewModel.class);
        dataViewModel.getErrorMsg().observe(MainActivity.this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String data) {
                // Any error message also ends the wait that showProgressBar started after the
                // payout request.
                hideProgressBar();
                if (UtilityMethods.checkNotNull(data)) {
                    // Showing errorMsg from server and setting errorMsg data to default which is ""
                    UtilityMethods.showToast(MainActivity.this, data);
                    dataViewModel.setErrorMsg("");
                }
            }
        });

        dataViewModel.getData().observe(MainActivity.this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String data) {
                hideProgressBar();
                if (UtilityMethods.checkNotNull(data)) {
                    // An error payload leaves the dashboard unchanged and blocks touches on the
                    // window, with the status line choosing between a retry notice and a
                    // network-off notice by current connectivity; any other payload unblocks the
                    // window and goes to setData.
                    if (UtilityMethods.checkErrorMessage(data)) {
                        if (UtilityMethods.isNetworkAvailable(MainActivity.this)) {
                            mStatusTv.setText(getText(R.string.trying_again_in_five_sec).toString());
                        } else {
                            mStatusTv.setText(getText(R.string.network_disabled_error_msg).toString());
                        }
                        MainActivity.this.getWindow().setFlags(
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    } else {
                        MainActivity.this.getWindow().clearFlags(
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        setData(data);
                    }
                    // Cleared after handling so an observer that reattaches does not parse the
                    // same response twice.
                    dataViewModel.setData("");
                }
            }
        });
        dataViewModel.getNotification().observe(MainActivity.this, new Observer<Pair<String, String>>() {
            @Override
            public void onChanged(@Nullable Pair<String, String> data) {
            }
        });
        Log.i("Redirected:", "true");
        // A user who is not logged in is sent to the login screen
        if (!SessionManager.INSTANCE.isUserLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();
        } else {
            if (getIntent() != null) {
                // A response passed in the launch intent is rendered at once; without one,
                // show_awaiting reveals the dashboard in its waiting state, with the task button
                // unclickable and styled by the banned extra and the location line saying a
                // location is awaited.
                String data = getIntent().getStringExtra("data");
                if (data != null) setData(data);
                else if (getIntent().getBooleanExtra("show_awaiting", false)) {
                    mLocationUpdateTimeTv.setText(getString(R.string.awaiting_location));
                    setActionToolbarMenuIcon();
                    mLogoLayout.setVisibility(View.GONE);
                    mMainLayout.setVisibility(View.VISIBLE);
                    setActionToolbarMenuIcon();
                    int banned = getIntent().getIntExtra("banned", 0);
                    if (banned == 1) {
                        mAwaitingTaskBtn.setClickable(false);
                        mAwaitingTaskBtn.setText(getText(R.string.banned_btn_lbl));
                        mAwaitingTaskBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.banned_color));
                        mAwaitingTaskBtn.setTextColor(ContextCompat.getColor(this, R.color.white));
                    } else {
                        mAwaitingTaskBtn.setClickable(false);
                        mAwaitingTaskBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccentLight));
                        mAwaitingTaskBtn.setTextColor(ContextCompat.getColor(this, R.color.free_text_color));
                    }
                }
            }
            // The answer comes back through onRequestPermissionsResult, which may start the
            // session.
            UtilityMethods.requestPermissions(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 and later the overlay permission screen opens when the permission is
                // missing, and whatever the user chooses there, onActivityResult sends the session
                // again. Below API 23 nothing is asked, which matches the check in onPause.
                if (!Settings.canDrawOverlays(this)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, CODE_DRAW_OVER_OTHER_APP_PERMISSION);
                }
            }
        }
        // Started on every create, including the logged-out branch. onResume does not restart it,
        // so after onStop cancels it, retries come only from onResume's own check.
        startConnectionTimer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the overlay permission screen
        if (requestCode == CODE_DRAW_OVER_OTHER_APP_PERMISSION) {
            // The flag is set before startSession, which clears it again only when a login request
            // is actually sent, so a missing location leaves it true for the next onResume.
            SocketService.mSendSessionData = true;
            startSession();
        }
    }

    /**
     * Starts the socket service, or stops and starts it again when it is already running so it
     * begins from a fresh start. The send flag is cleared only on a first start; a restart leaves
     * it as it was.
     */
    public void startSocketService() {
        Intent intent = AmbassadorApp.getInstance().getSocketServiceIntent();
        if (!UtilityMethods.isMyServiceRunning(this, SocketService.class)) {
            startService(intent);
            SocketService.mSendSessionData = false;
            Log.i(TAG, "Starting Socket Service.");
        } else {
            Log.i(TAG, "Stopping Socket Service.");
            stopService(intent);
            Log.i(TAG, "Restarting Socket Service.");
            startService(intent);
        }
    }

    /**
     * Marks the session for resending, so a later instance of this screen with its layout still
     * hidden sends the login from onResume, and releases the static dialog so it does not outlive
     * this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SocketService.mSendSessionData = true;
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.cancel();
            mAlertDialog = null;
        }
        // The device activation timer would otherwise log in again from this dead screen.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }


    /**
     * Same start-or-restart logic as startSocketService, for the file service; the send flag is
     * not touched here.
     */
    public void startSocketServiceFile() {
        Intent intent = AmbassadorApp.getInstance().getSocketFileServiceIntent();
        if (!UtilityMethods.isMyServiceRunning(this, SocketServiceFile.class)) {
            startService(intent);
            System.out.println("Starting Socket File Service.");
        } else {
            System.out.println("Stopping Socket Service.");
            stopService(intent);
            System.out.println("Starting Socket Service.");
            startService(intent);
        }
    }

    /**
     * Make sure network, mobile data, GPS is enable?
     *
     * @return true if all of them are enabled
     */
    public boolean checkEssentials() {
        // Checks run in order and stop at the first failure: no network of either kind, then Wi-Fi
        // disabled, then any of the three location providers off. The two network failures set the
        // send flag, show a toast and open a settings screen; a provider failure sets the status
        // text and the location status, and only a disabled GPS provider also sets the flag and
        // opens the location settings.
        ConnectionStatusViewModel viewModel = new ConnectionStatusViewModel();
        Log.w("ClientDebug", "Client Log - Is networking available");
        // Both network checks must fail to reach the operator settings. A disabled Wi-Fi returns
        // false below only when no connection is up; a phone online over mobile data passes.
        if (!UtilityMethods.isNetworkAvailable(this) && !UtilityMethods.isMobileNetworkAvailable(getApplicationContext())) {
            SocketService.mSendSessionData = true;
            UtilityMethods.showToast(this, getString(R.string.mobile_data_enable_error_msg));
            startActivity(new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            viewModel.setConnectionStatus("inactive");
            return false;
        } else if (UtilityMethods.isWifiDisable(getApplicationContext())) {
            SocketService.mSendSessionData = true;
            UtilityMethods.showToast(this, getString(R.string.wifi_enable_error_msg));
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            viewModel.setConnectionStatus("inactive");
            return false;
        } else {
            LocationManager locationManager = AmbassadorApp.getInstance().getLocationManager();
            if (locationManager != null) {
                Log.w("ClientDebug", "Client Log - Checking Location");
                // All three providers must be on. For example, GPS on but the network provider off
                // still returns false, with the status text set but no settings screen opened,
                // since that screen opens only when GPS is off.
                if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
                        !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                        !locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                    viewModel.setStatusText(getString(R.string.gps_disabled_error_msg));
                    viewModel.setLocationStatus("inactive");
                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        SocketService.mSendSessionData = true;
                        Intent gpsOptionsIntent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        gpsOptionsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(gpsOptionsIntent);
                    }
                    return false;
                }
            } else {
                // Without a location manager the provider checks are skipped, a current location
                // is requested instead, and the method reports success.
                AmbassadorApp.getInstance().getCurrentLocation();
            }
            return true;
        }
    }

    /**
     * Reads the last location time from SessionManager and formats it twice: a minute-resolution
     * span decides the colour and whether the manual update button shows, and a second-resolution
     * span fills the text.
     */
    private void calculateTime() {
        long locationUpdateTimeInMs = SessionManager.INSTANCE.getLocationUpdateTime();
        String locationTimeDif = String.valueOf(DateUtils.getRelativeTimeSpanString(locationUpdateTimeInMs, Calendar.getInstance().getTimeInMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
        if (UtilityMethods.checkNotNull(locationTimeDif)) {
            // All non-digits are stripped from the relative span text and the rest is read as
            // minutes. For example, "12 min. ago" gives 12, which is over 3 and turns the text red
            // and shows the update button. The MINUTE_IN_MILLIS resolution keeps the text in whole
            // minutes or coarser.
            String minutesText = locationTimeDif.replaceAll("[^0-9]", "");
            if (UtilityMethods.checkNotNullWithoutZero(minutesText)) {
                int minutes = Integer.parseInt(minutesText);
                // Example: a location 5 minutes old gives 5, so the text turns red and the update
                // button appears; one 2 minutes old gives 2, so the text uses the accent colour
                // and the button is hidden.
                if (minutes > 3) {
                    mLocationUpdateTimeTv.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.red));
                    mUpdateLocationBtn.setVisibility(View.VISIBLE);
                } else {
                    mLocationUpdateTimeTv.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.colorAccent));
                    mUpdateLocationBtn.setVisibility(View.GONE);
                }
            }
        }
        // The shown span uses second resolution, so a location 40 seconds old reads in seconds
        // while the colour decision above works in whole minutes.
        String locationTimeLastActiveDif = String.valueOf(DateUtils.getRelativeTimeSpanString(locationUpdateTimeInMs, Calendar.getInstance().getTimeInMillis(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
        mLocationUpdateTimeTv.setText(getString(R.string.location_update_text, locationTimeLastActiveDif));
    }

    /**
     * Binds every dashboard view and the click handlers that do not depend on server data; called
     * once from onCreate before any observer is registered.
     */
    private void setViews() {
        mLogoLayout = findViewById(R.id.activity_main_logo_layout);
        mTodayEarningTv = findViewById(R.id.activity_main_task_today_earning_tv);
        mMonthlyEarningTv = findViewById(R.id.activity_main_task_month_earning_tv);
        mTodayMissingTasksTv = findViewById(R.id.activity_main_task_daily_tasks_tv);
        mMonthlyMissingTasksTv = findViewById(R.id.activity_main_task_month_tasks_tv);
        mCashTv = findViewById(R.id.activity_main_cash_in_hand_tv);
        mOnTimeDailyTasksTv = findViewById(R.id.activity_main_on_time_tasks_tv);
        mAwaitingTaskBtn = findViewById(R.id.activity_main_task_btn);
        mLedIv = findViewById(R.id.activity_main_task_led_iv);
        mImagesCountTv = findViewById(R.id.activity_main_count_tv);
        mStatusTv = findViewById(R.id.activity_main_status_tv);
        mLocationUpdateTimeTv = findViewById(R.id.activity_main_location_update_tv);
        mUpdateLocationBtn = findViewById(R.id.activity_main_location_update_btn);
        mDailyTasksPb = findViewById(R.id.dailyProgressBar);
        mWeeklyTasksPb = findViewById(R.id.weeklyProgressBar);
        mConsistencyPb = findViewById(R.id.consistencyProgressBar);
        // The floating button becomes visible only when Build.MANUFACTURER matches the string
        // below, ignoring case; it stays hidden otherwise but still receives the click handler.
        FloatingActionButton xiaomiSettings = findViewById(R.id.activity_main_xiaomi_settings);
        if ("xiaomi".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
            xiaomiSettings.setVisibility(View.VISIBLE);
        }
        if (xiaomiSettings != null) {
            xiaomiSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a vendor autostart screen by explicit component; on a device without
                    // that activity the ActivityNotFoundException is caught and only printed.
                    try {
                        // Open the MIUI autostart settings
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Asks for a new location; the button is visible only while calculateTime finds the last
        // location older than three minutes.
        mUpdateLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AmbassadorApp.getInstance().getCurrentLocation();
            }
        });
        findViewById(R.id.goalsCardLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, GoalsActivity.class));
            }
        });
        findViewById(R.id.payoutCardLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, PayoutActivity.class));
            }
        });
    }

    /**
     * Counts every entry in the upload directory, subdirectories included, and shows the number; a
     * missing directory or a null listing leaves the old count on screen.
     */
    private void checkFiles() {
        // Show the number of files waiting for upload.
        File uploadDirectory = UtilityMethods.getUploadDirectory();
        if (uploadDirectory != null && uploadDirectory.listFiles() != null) {
            int count = uploadDirectory.listFiles().length;
            mImagesCountTv.setText(String.valueOf(count));
        }
    }

    /**
     * Runs when an intent is delivered to this existing instance; setIntent replaces the stored
     * intent so later getIntent calls see the new extras, and a non-empty data extra is rendered
     * through setData.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent != null) {
            String data = intent.getStringExtra("data");
            if (UtilityMethods.checkNotNull(data)) {
                Log.i(TAG, data);
                setData(data);
            }
        }
    }

    /**
     * Starts a five minute {@link CountDownTimer} ticking every 30 seconds that reports a weak
     * network while the main layout is still hidden.
     */
    private void startConnectionTimer() {
        if (mConnectionTimer != null) {
            mConnectionTimer.cancel();
        }
        // CountDownTimer calls onTick once right after start, then about every 30 s over 300000
        // ms. The first tick only raises count, so retries begin at the second tick, about 30 s
        // in, and repeat on each tick while the layout stays hidden and the user is logged in.
        mConnectionTimer = new CountDownTimer(300000, 30000) {
            int count = 0;

            @Override
            public void onTick(long millisUntilFinished) {
                // Once the dashboard is visible the timer cancels itself, since data has arrived.
                if (mMainLayout.getVisibility() == View.GONE) {
                    if (count > 0) {
                        new ConnectionStatusViewModel().setStatusText(getString(R.string.network_weak_error_msg));
                        // Retry the login and refresh the location while no data has arrived.
                        if (SessionManager.INSTANCE.isUserLoggedIn()) {
                            startSession();
                            SocketService.mSendSessionData = false;
                            AmbassadorApp.getInstance().getCurrentLocation();
                        }
                    }
                    count++;
                } else {
                    mConnectionTimer.cancel();
                }
            }

            @Override
            public void onFinish() {
                // At the five-minute mark the weak-network text is shown once more if data never
                // arrived; no login retry is made here.
                if (mMainLayout.getVisibility() == View.GONE) {
                    new ConnectionStatusViewModel().setStatusText(getString(R.string.network_weak_error_msg));
                }
                mConnectionTimer.cancel();
            }
        }.start();
    }

    /**
     * Each return to the foreground registers the receiver, stops the overlay service and, when
     * the settings checks pass, sends the login again if the dashboard never appeared while the
     * send flag is set, or if a push refresh was requested.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        // The receiver is registered here and removed in onPause, so the two calls must stay
        // paired: unregistering a receiver that is not registered throws IllegalArgumentException.
        intentFilter.addAction("com.draleren.socket.client.main");
        registerReceiver(mConnectivityReceiver, intentFilter);
        stopService(new Intent(MainActivity.this, FloatingViewService.class));
        if (checkEssentials()) {
            // Example: back from the Wi-Fi settings screen, where checkEssentials set the flag,
            // with the layout still hidden, startSession runs; with the layout visible and no push
            // refresh, nothing is sent.
            if ((mMainLayout.getVisibility() == View.GONE && SocketService.mSendSessionData) || AmbassadorApp.getAppPushRefresh() == 1) {
                if (SessionManager.INSTANCE.isUserLoggedIn()) {
                    startSession();
                    // Cleared here unconditionally, unlike inside startSession, so the flag drops
                    // even when startSession sent nothing for lack of a location; the push refresh
                    // marker is reset with it.
                    SocketService.mSendSessionData = false;
                    AmbassadorApp.setAppPushRefresh(0);
                    AmbassadorApp.getInstance().getCurrentLocation();
                }
            }
        }
        // One-shot request: fused location is initialised and the flag dropped, so later resumes
        // skip it until something sets the flag again.
        if (AmbassadorApp.mRequestingLocationUpdates) {
            AmbassadorApp.getInstance().initializeFusedLocation(this);
            AmbassadorApp.mRequestingLocationUpdates = false;
        }
        startEndShiftTimer(this);
    }

    /**
     * Mirror of onResume: the receiver is removed, and the overlay service starts whenever the app
     * may draw over other apps.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mConnectivityReceiver);
        // The speed overlay shows while the app is in the background; onResume stops it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
            startService(new Intent(MainActivity.this, FloatingViewService.class));
        }
    }

    /**
     * Closes the shared dialog and stops the connection retries when the screen leaves view; the
     * activation timer keeps running until onDestroy.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.cancel();
            mAlertDialog = null;
        }
        if (mConnectionTimer != null) {
            mConnectionTimer.cancel();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for AppConstants.REQUEST_PERMISSIONS are handled, and at least five results
        // are expected in a fixed order.
        if (requestCode == AppConstants.REQUEST_PERMISSIONS) {
            if (grantResults.length > 4 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED
                    && grantResults[3] == PackageManager.PERMISSION_GRANTED
                    && grantResults[4] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted.
                UtilityMethods.showToast(MainActivity.this, getString(R.string.permission_granted));
                startSession();
            } else {
                // Permission denied.
                if (grantResults.length <= 4 || grantResults[4] != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        UtilityMethods.showPermissionsDialog(this);
                    } else {
                        UtilityMethods.showToast(MainActivity.this, "Go to settings and enable permissions");
                    }
                } else {
                    startSession();
                }

            }
        }
    }

    // Send the session data again if there are any problem to get first session data right after login.
    private void startSession() {
        // Builds the login request from the stored mobile, password and device id plus the last
        // known coordinates. Nothing is sent, and the send flag stays as it was, when the user is
        // logged out, a credential is missing or no coordinates are stored; missing coordinates
        // set the location status to retrieve instead.
        if (SessionManager.INSTANCE.isUserLoggedIn()) {
            String mobile = SessionManager.INSTANCE.getUserMobile();
            String password = SessionManager.INSTANCE.getUserPassword();
            String uuid = SessionManager.INSTANCE.getUuid();
            // When no id is stored, the telephony device id is read only if READ_PHONE_STATE is
            // granted; the result is not saved back to SessionManager, so this lookup repeats on
            // every call.
            if (!UtilityMethods.checkNotNullWithoutZero(uuid)) {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    uuid = telephonyManager.getDeviceId();
                }
                if (uuid == null)
                    uuid = "000000000000000";
            }
            ConnectionStatusViewModel viewModel = new ConnectionStatusViewModel();
            if (SessionManager.INSTANCE.isUserLoggedIn() && UtilityMethods.checkNotNull(mobile) && UtilityMethods.checkNotNull(password)) {
                if (UtilityMethods.checkNotNull(AmbassadorApp.mLatitude) && UtilityMethods.checkNotNull(AmbassadorApp.mLongitude)) {
                    viewModel.setStatusText(getString(R.string.sending_login_info_text));
                    // The mobile value here is what getUserMobile() returns. The arguments fill a
                    // seven-placeholder request string in this order.
                    AmbassadorApp.getInstance().bindService(getString(R.string.seven_input_server_request,
                                    "V3AMBLOGIN", mobile, password, uuid, "0", AmbassadorApp.mLatitude, AmbassadorApp.mLongitude));
                    SocketService.mSendSessionData = false;
                } else {
                    // If we have some issue with gps or network to getCurrentLocation, we ask user to refresh location manually
                    viewModel.setLocationStatus("retrieve");
                }
            }
        }
    }

    // Parses a server response and updates the dashboard or the goals progress bars
    private void setData(String response) {
        // Parses with Gson into BaseModel first only to read the procedure, then again into the
        // concrete type. Four procedures render the ambassador state, GETAMBPAYOUT! fills the goal
        // bars, and any other procedure is ignored. Parse failures and a missing procedure throw
        // inside the outer try and are only printed, leaving the screen as it was.
        String procedure = null;
        try {
            Gson gson = new Gson();
            BaseModel baseModel = gson.fromJson(response, BaseModel.class);
            procedure = baseModel.getRecordProcedure();
            if (procedure.equals("USERID!") || baseModel.getRecordProcedure().equals("MOVENEXT!")
                    || baseModel.getRecordProcedure().equals("NEXTMOVE!") || baseModel.getRecordProcedure().equals("PUSHREFRESH!")) {
                Ambassador ambassador = gson.fromJson(response, Ambassador.class);
                Ambassador.AmbassadorDetails ambassadorDetails = ambassador.getAmbassadorDetails();
                System.out.println(ambassador.getRecordProcedure());
                if (ambassadorDetails != null) {
                    String userId = ambassadorDetails.getUserId();
                    if (UtilityMethods.checkNotNull(userId)) {
                        String isValidDevice = ambassadorDetails.getIsValidDevice();
                        // A device marked as not yet valid takes over the screen: the status text
                        // and a non-cancelable dialog show how far the activation time is, and
                        // startTimer waits for it. The method returns here whether or not the
                        // activation time parsed, so no dashboard field changes.
                        if (UtilityMethods.checkNotNullWithoutZero(isValidDevice) && isValidDevice.equals("0")) {
                            long activeTime = UtilityMethods.getTimeInMilliSeconds(ambassadorDetails.getDeviceActiveFrom());
                            if (activeTime > 0) {
                                Log.i("active time", String.valueOf(activeTime));
                                String deviceActiveFrom = String.valueOf(DateUtils.getRelativeTimeSpanString(activeTime, Calendar.getInstance().getTimeInMillis(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
                                mStatusTv.setText(getString(R.string.time_device_active_text, deviceActiveFrom));
                                showInactiveDeviceDialog(this, deviceActiveFrom);
                                // startTimer counts down only when the activation time is still
                                // ahead; for a time already past it does nothing, and the dialog
                                // stays until the dashboard branch, logout, onStop or onDestroy
                                // closes it.
                                startTimer(activeTime);
                            }
                            return;
                        }
                        boolean isCheckedIn = ambassadorDetails.getIsCheckedIn();
                        // If the user has already checked in.
                        if (isCheckedIn) {
                            setActionToolbarMenuIcon();
                            // An active task moves to the screen chosen by its screen id, passing
                            // on the raw response for that screen to parse; a missing screen id
                            // maps to 0, and a null intent from UtilityMethods.getIntent keeps
                            // this screen open without rendering anything.
                            if (ambassador.getActiveTask() != null && ambassador.getActiveTask().getId() != null) {
                                int screenId = ambassador.getActiveTask().getScreenId() != null ? Integer.parseInt(ambassador.getActiveTask().getScreenId()) : 0;
                                Intent intent = UtilityMethods.getIntent(this, screenId);
                                if (intent != null) {
                                    intent.putExtra("data", response);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                if (mAlertDialog != null && mAlertDialog.isShowing()) {
                                    mAlertDialog.cancel();
                                }
                                // Swapping the logo for the main layout is what stops the
                                // connection timer and the onResume retry, both of which test this
                                // visibility.
                                mLogoLayout.setVisibility(View.GONE);
                                mMainLayout.setVisibility(View.VISIBLE);
                                setActionToolbarMenuIcon();
                                AmbassadorApp.getInstance().bindFileService(1, this);
                                checkFiles();
                                // Each update value from the file count model recounts the upload
                                // folder and resets the status to inactive; a new observer is
                                // added each time this branch runs.
                                FileCountStatusViewModel model = ViewModelProviders.of(this).get(FileCountStatusViewModel.class);
                                model.getFileCountStatusData().observe(this, new Observer<String>() {
                                    @Override
                                    public void onChanged(@Nullable String data) {
                                        if (data != null && data.equals("update")) {
                                            checkFiles();
                                            new FileCountStatusViewModel().setFileCountData("inactive");
                                        }
                                    }
                                });
                                mTodayEarningTv.setText(getString(R.string.string_two_inputs, SessionManager.INSTANCE.getCurrencyShortForm(), ambassadorDetails.getTodayAmount()));
                                mMonthlyEarningTv.setText(getString(R.string.string_two_inputs, SessionManager.INSTANCE.getCurrencyShortForm(), ambassadorDetails.getTotalAmount()));
                                mMonthlyMissingTasksTv.setText(ambassadorDetails.getMissedMonth());
                                mTodayMissingTasksTv.setText(ambassadorDetails.getMissedToday());
                                mCashTv.setText(getString(R.string.string_two_inputs, SessionManager.INSTANCE.getCurrencyShortForm(), ambassadorDetails.getCashAmount()));
                                // A missing on-time count shows a dash instead of an empty field.
                                mOnTimeDailyTasksTv.setText(UtilityMethods.checkNotNull(ambassadorDetails.getOnTimeTasks()) ? ambassadorDetails.getOnTimeTasks() : "-");
                                String name = ambassadorDetails.getUserName();
                                String rating = ambassadorDetails.getAmbRating();
                                int isBusy = ambassadorDetails.getBusy();
                                int banned = ambassadorDetails.getBanned();
                                calculateTime();
                                // Profile values are saved to SessionManager before the shift
                                // logic below reads the busy time and start time back from it.
                                SessionManager.INSTANCE.setAmbImageUrl(userId);
                                SessionManager.INSTANCE.setAmbassadorName(name);
                                SessionManager.INSTANCE.setAmbRating(rating);
                                SessionManager.INSTANCE.setPaymentType(ambassadorDetails.getPaymentType());
                                SessionManager.INSTANCE.setMSwipeId(ambassadorDetails.getMswipeId());
                                SessionManager.INSTANCE.setMswipePassword(ambassadorDetails.getMswipePwd());
                                SessionManager.INSTANCE.setMarkBusyTime(ambassadorDetails.getMarkBusyTime());
                                SessionManager.INSTANCE.setAmbEndedShift(ambassadorDetails.getAmbEndedShift());
                                SessionManager.INSTANCE.setShiftStartTime(ambassadorDetails.getStartTime());
                                SessionManager.INSTANCE.setShiftEndTime(ambassadorDetails.getEndTime());
                                String markBusyTime = SessionManager.INSTANCE.getMarkBusyTime();
                                String startTime = SessionManager.INSTANCE.getShiftStartTime();
                                // The shift button shows while the shift is ending or has not
                                // started yet, labelled by the ended-shift value: 1 gives the
                                // off-shift label in black, anything else the on-shift label in
                                // white; at other times it is hidden. The label matters because
                                // the header click handler picks its request by comparing it.
                                if (UtilityMethods.isShiftEnding(markBusyTime)) {
                                    mShiftBtn.setVisibility(View.VISIBLE);
                                    if (SessionManager.INSTANCE.getAmbEndedShift() == 1) {
                                        mShiftBtn.setText(getText(R.string.off_shift_lbl));
                                        mShiftBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
                                        mShiftBtn.setTextColor(ContextCompat.getColor(this, R.color.white));
                                    } else {
                                        mShiftBtn.setText(getText(R.string.on_shift_lbl));
                                        mShiftBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                                        mShiftBtn.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                                    }
                                } else if (UtilityMethods.hasShiftNotStarted(startTime)) {
                                    mShiftBtn.setVisibility(View.VISIBLE);
                                    if (SessionManager.INSTANCE.getAmbEndedShift() == 1) {
                                        mShiftBtn.setText(getText(R.string.off_shift_lbl));
                                        mShiftBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
                                        mShiftBtn.setTextColor(ContextCompat.getColor(this, R.color.white));
                                    } else {
                                        mShiftBtn.setText(getText(R.string.on_shift_lbl));
                                        mShiftBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                                        mShiftBtn.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                                    }
                                } else {
                                    mShiftBtn.setVisibility(View.GONE);
                                }
                                // Only the ambassadors use case has a state-dependent task button:
                                // banned wins over busy, and only the busy state is clickable. For
                                // example, banned 1 with busy 1 still shows the banned label and
                                // cannot be clicked.
                                switch (ambassadorDetails.getUseCase()) {
                                    case AMBASSADORS:
                                        if (banned == 1) {
                                            mAwaitingTaskBtn.setClickable(false);
                                            mAwaitingTaskBtn.setText(getText(R.string.banned_btn_lbl));
                                            mAwaitingTaskBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.banned_color));
                                            mAwaitingTaskBtn.setTextColor(ContextCompat.getColor(this, R.color.white));
                                        } else if (isBusy == 1) {
                                            mAwaitingTaskBtn.setClickable(true);
                                            mAwaitingTaskBtn.setText(getText(R.string.busy_btn_lbl));
                                            mAwaitingTaskBtn.setBackgroundResource(R.drawable.app_button);
                                            mAwaitingTaskBtn.setTextColor(ContextCompat.getColor(this, R.color.white));
                                        } else {
                                            mAwaitingTaskBtn.setClickable(false);
                                            mAwaitingTaskBtn.setText(getText(R.string.free_awaiting_task_btn_lbl));
                                            mAwaitingTaskBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccentLight));
                                            mAwaitingTaskBtn.setTextColor(ContextCompat.getColor(this, R.color.free_text_color));
                                        }
                                        break;
                                    default:
                                        // Disabled and defaulter set their own label and resigned
                                        // closes the screen; any other use case keeps the current
                                        // label. Every path here ends with an unclickable button
                                        // in the banned colour.
                                        switch (ambassadorDetails.getUseCase()) {
                                            case DISABLED:
                                                mAwaitingTaskBtn.setText(getText(R.string.disabled_btn_lbl));
                                                break;
                                            case DEFAULTER:
                                                mAwaitingTaskBtn.setText(getText(R.string.defaulter_btn_lbl));
                                                break;
                                            case RESIGNED:
                                                finish();
                                                break;
                                        }
                                        mAwaitingTaskBtn.setClickable(false);
                                        mAwaitingTaskBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.banned_color));
                                }
                                // Each dashboard render asks for payout data and shows the
                                // progress bar; the data or error observer hides it when the reply
                                // or an error arrives.
                                mInput = String.format("GETAMBPAYOUTV2|%s|", SessionManager.INSTANCE.getAmbassadorId());
                                AmbassadorApp.getInstance().bindService(mInput, this);
                                showProgressBar();
                            }
                        } else {
                            // A user who has not checked in is sent to the check-in screen with
                            // the raw response.
                            Intent intent = new Intent(this, AmbassadorCheckInActivity.class);
                            intent.putExtra("data", response);
                            startActivity(intent);
                            finish();
                        }
                    }
                } else {
                    Toast.makeText(this, getString(R.string.server_internal_error), Toast.LENGTH_SHORT).show();
                }
            } else if (baseModel.getRecordProcedure().equals("GETAMBPAYOUT!")) {
                Goals goals = gson.fromJson(response, Goals.class);
                if (goals == null) return;
                Goals.DailyTasks dailyTasks = goals.getDailyTasks();
                if (dailyTasks != null) {
                    // Daily progress is the task count over 8 as a percentage: 4 tasks give 50 and
                    // 8 give 100. A missing count counts as 0, and a non-numeric one throws to the
                    // outer catch, skipping the rest of the goals.
                    float dailyTaskCount = UtilityMethods.checkNotNull(dailyTasks.getTaskcount()) ? Float.parseFloat(dailyTasks.getTaskcount()) : 0;
                    float completedDailyTaskCount = (dailyTaskCount / 8f) * 100f;
                    mDailyTasksPb.setProgress((int) completedDailyTaskCount);
                }
                Goals.WeeklyTasks weeklyTasks = goals.getWeeklyTasks();
                if (weeklyTasks != null) {
                    float weeklyTaskCount = UtilityMethods.checkNotNull(weeklyTasks.getTaskcount()) ? Float.parseFloat(weeklyTasks.getTaskcount()) : 0;
                    float completeWeeklyTaskCount;
                    // Weekly progress uses two scales: up to 36 tasks map onto the first half, so
                    // 18 gives 25 and 36 gives 50; above 36 the count is taken over 48, so 42
                    // gives 87 after truncation and 48 gives 100.
                    if (weeklyTaskCount > 36f) {
                        completeWeeklyTaskCount = (weeklyTaskCount / 48f) * 100f;
                    } else {
                        completeWeeklyTaskCount = (weeklyTaskCount / 36f) * 50f;
                    }
                    mWeeklyTasksPb.setProgress((int) completeWeeklyTaskCount);
                }
                // The consistency bar needs four stage entries with stage one first; a list that
                // does not start with stage1 leaves the stages null and returns, while an empty or
                // shorter list throws from get and is printed by the outer catch.
                if (goals.getConsistency() == null) return;
                float stage1On, stage1Min;
                float stage2On, stage2Min;
                float stage3On, stage3Min;
                float stage4On, stage4Min;
                float stage1MaxMissed;
                float stage2MaxMissed;
                float stage3MaxMissed;
                float stage4MaxMissed;
                float stage1Missed, stage2Missed, stage3Missed, stage4Missed;
                Goals.Consistency consistencyStage1 = null, consistencyStage2 = null, consistencyStage3 = null, consistencyStage4 = null;
                boolean isStage1 = goals.getConsistency().get(0).getStage().equals(STAGE1);
                if (isStage1) {
                    consistencyStage1 = goals.getConsistency().get(0);
                    consistencyStage2 = goals.getConsistency().get(1);
                    consistencyStage3 = goals.getConsistency().get(2);
                    consistencyStage4 = goals.getConsistency().get(3);
                }
                if (consistencyStage1 == null || consistencyStage2 == null || consistencyStage3 == null || consistencyStage4 == null)
                    return;
                // Only the first stage whose status is true drives the bar, checked from stage one
                // to four. Counts go through parseInt, so a non-numeric value throws into the
                // inner catch before the bar is touched for that stage.
                try {
                    if (consistencyStage1.getStageStatus()) {
                        stage1Missed = UtilityMethods.checkNotNull(consistencyStage1.getAchievedMissedCount()) ? Integer.parseInt(consistencyStage1.getAchievedMissedCount()) : 0;
                        stage1MaxMissed = UtilityMethods.checkNotNull(consistencyStage1.getMaxAllowedMissed()) ? Integer.parseInt(consistencyStage1.getMaxAllowedMissed()) : 0;
                        stage1On = UtilityMethods.checkNotNull(consistencyStage1.getAchievedLoginOnTime()) ? Integer.parseInt(consistencyStage1.getAchievedLoginOnTime()) : 0;
                        stage1Min = UtilityMethods.checkNotNull(consistencyStage1.getMinLoginOnTime()) ? Integer.parseInt(consistencyStage1.getMinLoginOnTime()) : 0;
                        mConsistencyPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.bronze), PorterDuff.Mode.SRC_IN);
                        if (consistencyStage1.getEligible()) {
                            mConsistencyPb.setProgress(25);
                        } else {
                            // Example: 6 on-time logins against a minimum of 12 gives 12.5; with
                            // 40 missed against 10 allowed, the penalty is (int)(30 × 0.06) = 1,
                            // the bar turns red and shows 11.
                            float stage1Progress = (stage1On / stage1Min) * 25f;
                            int minusStage1Progress = 0;
                            if (stage1Missed > stage1MaxMissed) {
                                minusStage1Progress = (int) ((stage1Missed - stage1MaxMissed) * 0.06);
                                mConsistencyPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.red), PorterDuff.Mode.SRC_IN);
                            }
                            mConsistencyPb.setProgress((int) (stage1Progress - minusStage1Progress));
                        }
                    } else if (consistencyStage2.getStageStatus()) {
                        stage2Missed = UtilityMethods.checkNotNull(consistencyStage2.getAchievedMissedCount()) ? Integer.parseInt(consistencyStage2.getAchievedMissedCount()) : 0;
                        stage2MaxMissed = UtilityMethods.checkNotNull(consistencyStage2.getMaxAllowedMissed()) ? Integer.parseInt(consistencyStage2.getMaxAllowedMissed()) : 0;
                        stage2On = UtilityMethods.checkNotNull(consistencyStage2.getAchievedLoginOnTime()) ? Integer.parseInt(consistencyStage2.getAchievedLoginOnTime()) : 0;
                        stage2Min = UtilityMethods.checkNotNull(consistencyStage2.getMinLoginOnTime()) ? Integer.parseInt(consistencyStage2.getMinLoginOnTime()) : 0;
                        // With stage one eligible, stage two starts from 25 and adds its ratio on
                        // a 50 scale, so 5 of 10 on time gives 50, and eligibility for stage two
                        // sets 50 outright. Without stage one, the ratio alone is used on a 50
                        // scale, and eligibility sets 34.
                        if (consistencyStage1.getEligible()) {
                            mConsistencyPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.bronze), PorterDuff.Mode.SRC_IN);
                            if (consistencyStage2.getEligible()) {
                                mConsistencyPb.setProgress(50);
                            } else {
                                float stage2TotalProgress = (stage2On / stage2Min) * 50f;
                                int minusStage2Progress = 0;
                                if (stage2Missed > stage2MaxMissed) {
                                    minusStage2Progress = (int) ((stage2Missed - stage2MaxMissed) * 0.06);
                                }
                                mConsistencyPb.setProgress((int) ((stage2TotalProgress - minusStage2Progress) + 25f));
                            }
                        } else {
                            float stage2Progress = (stage2On / stage2Min) * 50f;
                            mConsistencyPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.bronze), PorterDuff.Mode.SRC_IN);
                            if (consistencyStage2.getEligible()) {
                                mConsistencyPb.setProgress(34);
                            } else {
                                int minusStage2Progress = 0;
                                if (stage2Missed > stage2MaxMissed) {
                                    minusStage2Progress = (int) ((stage2Missed - stage2MaxMissed) * 0.06);
                                    mConsistencyPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.red), PorterDuff.Mode.SRC_IN);
                                }
                                mConsistencyPb.setProgress((int) (stage2Progress - minusStage2Progress));
                            }
                        }
                    } else if (consistencyStage3.getStageStatus()) {
                        stage3Missed = UtilityMethods.checkNotNull(consistencyStage3.getAchievedMissedCount()) ? Integer.parseInt(consistencyStage3.getAchievedMissedCount()) : 0;
                        stage3MaxMissed = UtilityMethods.checkNotNull(consistencyStage3.getMaxAllowedMissed()) ? Integer.parseInt(consistencyStage3.getMaxAllowedMissed()) : 0;
                        stage3On = UtilityMethods.checkNotNull(consistencyStage3.getAchievedLoginOnTime()) ? Integer.parseInt(consistencyStage3.getAchievedLoginOnTime()) : 0;
                        stage3Min = UtilityMethods.checkNotNull(consistencyStage3.getMinLoginOnTime()) ? Integer.parseInt(consistencyStage3.getMinLoginOnTime()) : 0;
                        // An eligible stage three sets a fixed value by how many earlier stages
                        // were eligible: both give 75 in silver, one gives 66 and none gives 50,
                        // the last two in bronze.
                        if (consistencyStage3.getEligible()) {
                            if (consistencyStage1.getEligible() && consistencyStage2.getEligible()) {
                                mConsistencyPb.setProgress(75);
                                mConsistencyPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.silver), PorterDuff.Mode.SRC_IN);
                            } else if (consistencyStage1.getEligible() || consistencyStage2.getEligible()) {
                                mConsistencyPb.setProgress(66);
                                mConsistencyPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.bronze), PorterDuff.Mode.SRC_IN);
                            } else {
                                mConsistencyPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.bronze), PorterDuff.Mode.SRC_IN);
                                mConsistencyPb.setProgress(50);
                            }
                        } else {
                            // Not yet eligible: the offset and scale depend on earlier
                            // eligibility, 50 plus a 25 scale when both are eligible, 33 plus a 33
                            // scale when one is, and a 50 scale from zero when neither is.
                            // Example: both eligible with 3 of 4 on time gives 50 + 18.75, shown
                            // as 68.
                            if (consistencyStage1.getEligible() && consistencyStage2.getEligible()) {
                                float stage3TotalProgress = (stage3On / stage3Min) * 25f;
                                int minusStage3Progress = 0;
                                mConsistencyPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.bronze), PorterDuff.Mode.SRC_IN);
                                if (stage3Missed > stage3MaxMissed) {
                                    minusStage3Progress = (int) ((stage3Missed - stage3MaxMissed) * 0.06);
                                    mConsistencyPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.red), PorterDuff.Mode.SRC_IN);
                                }
                                mConsistencyPb.setProgress((int) ((stage3TotalProgress - minusStage3Progress) + 50f));
                            } else if (consistencyStage1.getEligible() || consistencyStage2.getEligible()) {
                                float stage3TotalProgress = (stage3On / stage3Min) * 33f;
                                mConsistencyPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.bronze), PorterDuff.Mode.SRC_IN);
                                int minusStage3Progress = 0;
                                if (stage3Missed > stage3MaxMissed) {
                                    minusStage3Progress = (int) ((stage3Missed - stage3MaxMissed) * 0.06);
                                    mConsistencyPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.red), PorterDuff.Mode.SRC_IN);
                                }
                                mConsistencyPb.setProgress((int) ((stage3TotalProgress - minusStage3Progress) + 33f));
                            } else if (!consistencyStage1.getEligible() && !consistencyStage2.getEligible()) {
                                float stage3TotalProgress = (stage3On / stage3Min) * 50f;
                                mConsistencyPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.bronze), PorterDuff.Mode.SRC_IN);
                                int minusStage3Progress = 0;
                                if (stage3Missed > stage3MaxMissed) {
                                    minusStage3Progress = (int) ((stage3Missed - stage3MaxMissed) * 0.06);
                                    mConsistencyPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.red), PorterDuff.Mode.SRC_IN);
                                }
                                mConsistencyPb.setProgress((int) (stage3TotalProgress - minusStage3Progress));
                            }
                        }
                    } else if (consistencyStage4.getStageStatus()) {
                        stage4Missed = UtilityMethods.checkNotNull(consistencyStage4.getAchievedMissedCount()) ? Integer.parseInt(consistencyStage4.getAchievedMissedCount()) : 0;
                        stage4MaxMissed = UtilityMethods.checkNotNull(consistencyStage4.getMaxAllowedMissed()) ? Integer.parseInt(consistencyStage4.getMaxAllowedMissed()) : 0;
                        stage4On = UtilityMethods.checkNotNull(consistencyStage4.getAchievedLoginOnTime()) ? Integer.parseInt(consistencyStage4.getAchievedLoginOnTime()) : 0;
                        stage4Min = UtilityMethods.checkNotNull(consistencyStage4.getMinLoginOnTime()) ? Integer.parseInt(consistencyStage4.getMinLoginOnTime()) : 0;
                        // An eligible stage four always shows 100; the colour is gold when stages
                        // one to three were all eligible, silver when stage three and at least one
                        // of the first two were, and bronze otherwise.
                        if (consistencyStage4.getEligible()) {
                            mConsistencyPb.setProgress(100);
                            if (consistencyStage1.getEligible() && consistencyStage2.getEligible() && consistencyStage3.getEligible()) {
                                mConsistencyPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.gold), PorterDuff.Mode.SRC_IN);
                            } else if ((consistencyStage1.getEligible() || consistencyStage2.getEligible()) && consistencyStage3.getEligible()) {
                                mConsistencyPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.silver), PorterDuff.Mode.SRC_IN);
                            } else {
                                mConsistencyPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.bronze), PorterDuff.Mode.SRC_IN);
                            }
                        } else {
                            // All three earlier stages eligible: 75 plus the ratio on a 25 scale,
                            // in silver. None eligible: the ratio alone on a 100 scale, so 7 of 10
                            // gives 70. Every other mix uses a 33 scale with one of the two
                            // offsets below.
                            if (consistencyStage1.getEligible() && consistencyStage2.getEligible() && consistencyStage3.getEligible()) {
                                float stage4TotalProgress = (stage4On / stage4Min) * 25f;
                                int minusStage4Progress = 0;
                                mConsistencyPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.silver), PorterDuff.Mode.SRC_IN);
                                if (stage4Missed > stage4MaxMissed) {
                                    minusStage4Progress = (int) ((stage4Missed - stage4MaxMissed) * 0.06);
                                    mConsistencyPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.red), PorterDuff.Mode.SRC_IN);
                                }
                                mConsistencyPb.setProgress((int) ((stage4TotalProgress - minusStage4Progress) + 75f));
                            } else if (!consistencyStage1.getEligible() && !consistencyStage2.getEligible() && !consistencyStage3.getEligible()) {
                                float stage4TotalProgress = (stage4On / stage4Min) * 100f;
                                int minusStage4Progress = 0;
                                mConsistencyPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.bronze), PorterDuff.Mode.SRC_IN);
                                if (stage4Missed > stage4MaxMissed) {
                                    minusStage4Progress = (int) ((stage4Missed - stage4MaxMissed) * 0.06);
                                    mConsistencyPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.red), PorterDuff.Mode.SRC_IN);
                                }
                                mConsistencyPb.setProgress((int) (stage4TotalProgress - minusStage4Progress));
                            } else {
                                float stage4TotalProgress = (stage4On / stage4Min) * 33f;
                                int minusStage4Progress = 0;
                                mConsistencyPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.bronze), PorterDuff.Mode.SRC_IN);
                                if (stage4Missed > stage4MaxMissed) {
                                    minusStage4Progress = (int) ((stage4Missed - stage4MaxMissed) * 0.06);
                                    mConsistencyPb.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.red), PorterDuff.Mode.SRC_IN);
                                }
                                // Each of the six mixed combinations matches exactly one offset:
                                // two earlier stages eligible gives 66, one gives 50. Example:
                                // stages one and three eligible with 5 of 10 on time gives 66 +
                                // 16.5, shown as 82.
                                if (consistencyStage1.getEligible() && consistencyStage2.getEligible() && !consistencyStage3.getEligible()
                                        || (consistencyStage1.getEligible() || consistencyStage2.getEligible()) && consistencyStage3.getEligible()) {
                                    mConsistencyPb.setProgress((int) ((stage4TotalProgress - minusStage4Progress) + 66f));
                                } else if ((consistencyStage1.getEligible() || consistencyStage2.getEligible()) && !consistencyStage3.getEligible()
                                        || (!consistencyStage1.getEligible() && !consistencyStage2.getEligible() && consistencyStage3.getEligible())) {
                                    mConsistencyPb.setProgress((int) ((stage4TotalProgress - minusStage4Progress) + 50f));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts down from now to the activation time, updating the shared dialog each minute, and
     * calls startSession when it ends so the login is retried once the device becomes active. For
     * example, an activation time 5 minutes ahead gives a 300000 ms timer with about five message
     * updates.
     */
    private void startTimer(long activeTime) {
        long timeRemaining = activeTime - Calendar.getInstance().getTimeInMillis();
        if (timeRemaining > 0) {
            if (mCountDownTimer != null)
                mCountDownTimer.cancel();
            int timeTickIntervalInMilliSeconds = 60000;
            mCountDownTimer = new CountDownTimer(timeRemaining, timeTickIntervalInMilliSeconds) {
                public void onTick(long millisUntilFinished) {
                    Log.i("time remaining", String.valueOf(millisUntilFinished));
                    String deviceActiveFrom = String.valueOf(DateUtils.getRelativeTimeSpanString(activeTime, Calendar.getInstance().getTimeInMillis(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
                    if (mAlertDialog != null) {
                        mAlertDialog.setMessage(getString(R.string.time_device_active_text, deviceActiveFrom));
                    }
                }

                // Closes and clears the shared dialog before retrying the login, so the next
                // inactive-device response opens a new dialog rather than updating this one.
                public void onFinish() {
                    if (mAlertDialog != null) {
                        mAlertDialog.cancel();
                        mAlertDialog = null;
                    }
                    if (mCountDownTimer != null) {
                        mCountDownTimer.cancel();
                    }
                    startSession();
                }
            }.start();
        }
    }

    /**
     * Public with a single View parameter, the signature a layout onClick attribute needs; it asks
     * for confirmation, and only the positive button sends the V2AMBFREEME request.
     */
    public void sendChat(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage(R.string.confirm_text);
        builder.setPositiveButton(R.string.ok_lbl, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mInput = "V2AMBFREEME|1|";
                AmbassadorApp.getInstance().bindService(mInput, MainActivity.this);
            }
        });
        builder.setNegativeButton(R.string.cancel_lbl, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Back only closes an open drawer; super is not called, so with the drawer closed the press
     * does nothing and the screen stays.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Reached through the listener registered in onCreate: server location updates stop, and the
     * mock-location dialog opens unless the screen is closing.
     */
    @Override
    public void onMockDetected() {
        AmbassadorApp.getInstance().stopServerLocationUpdates();
        if (!isFinishing()) {
            UtilityMethods.mockLocationsDialog(this);
        }
    }

    /**
     * Static so it can be called with any activity, but it writes the shared static dialog field,
     * cancelling any dialog still showing. The dialog has no buttons and cannot be dismissed by
     * the user, so it closes only through the activation timer, the dashboard branch of setData,
     * logout, onStop or onDestroy.
     */
    public static void showInactiveDeviceDialog(final Activity context, String deviceActiveFrom) {
        if (!context.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            //set message
            builder.setMessage(context.getString(R.string.time_device_active_text, deviceActiveFrom));
            builder.setCancelable(false);
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.cancel();
            }
            mAlertDialog = builder.create();
            // Checked again just before show, since showing a dialog for an activity that is
            // finishing raises a window token error.
            if (!context.isFinishing()) {
                mAlertDialog.show();
            }
        }
    }

    /**
     * Offers to continue or end the shift, showing the stored shift end time; continue sends
     * MARKMEBUSY with 0 and end sends it with 1, through the one-argument bindService. The dialog
     * is held locally, so onStop and onDestroy do not close it.
     */
    private void shiftDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        //set message
        builder.setMessage(activity.getString(R.string.extend_shift_text, UtilityMethods.getFormattedTime(
                SessionManager.INSTANCE.getShiftEndTime())));
        builder.setPositiveButton(activity.getText(R.string.continue_shift_lbl), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                AmbassadorApp.getInstance().bindService(String.format("MARKMEBUSY|%s|","0"));
                dialog.cancel();
            }
        });
        builder.setNegativeButton(activity.getText(R.string.end_shift_lbl), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                AmbassadorApp.getInstance().bindService(String.format("MARKMEBUSY|%s|","1"));
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        if (!activity.isFinishing()) {
            alertDialog.show();
        }
    }
}
