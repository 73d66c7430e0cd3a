/*
 * Hosts the drawer-based shell screen. onCreate wires the toolbar, the drawer header (profile
 * image, name, rating, app version, shift button) and observers on two view models, whose string
 * values drive the status LED, a touch-blocking status overlay, logout, location prompts and a
 * speed alarm. Each status observer writes "" back after handling a value. Public helpers let
 * hosted content switch toolbar modes, show the progress bar, set the title and choose whether
 * connection errors raise the overlay. Shift timing reads session times and schedules one
 * CountDownTimer to shift start and then to shift end; onResume and onPause pair the connectivity
 * receiver registration, and onDestroy cancels a pending timer.
 */
package com.draleren.socket.client.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.navigation.NavigationView;
import com.draleren.socket.client.R;
import com.draleren.socket.client.controllers.AmbassadorApp;
import com.draleren.socket.client.controllers.SessionManager;
import com.draleren.socket.client.listeners.OnMockLocationDetected;
import com.draleren.socket.client.listeners.ServerRunningListener;
import com.draleren.socket.client.receivers.ConnectivityReceiver;
import com.draleren.socket.client.services.SocketService;
import com.draleren.socket.client.utils.UtilityMethods;
import com.draleren.socket.client.viewmodels.ConnectionStatusViewModel;
import com.draleren.socket.client.viewmodels.DataViewModel;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as the drawer menu listener, receives mock-location callbacks through
 * OnMockLocationDetected, and passes itself as the ServerRunningListener for shift-change requests
 * sent through bindService.
 */
public class NavigationDrawerActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, OnMockLocationDetected, ServerRunningListener {
    private static final String TAG = NavigationDrawerActivity.class.getSimpleName();

    private Toolbar mToolbar;
    private TextView mTitleTextView;
    // The Drawer Layout
    private DrawerLayout mDrawer;
    /**
     * mStatusLedIv lives in the toolbar and turns green or red from connection statuses;
     * mAmbassadorIv is in the drawer header; mVehicleAnimIv is handed out through
     * getVehicleImageView.
     */
    private ImageView mStatusLedIv, mAmbassadorIv, mVehicleAnimIv;
    private ProgressBar mProgressBar;
    private TextView mAmbassadorNameTv;
    private RatingBar mAmbassadorRatingBar;
    /**
     * Handed out through getContentView so callers can work with the navigation content area.
     */
    private ViewGroup mContentView;
    /**
     * The label this button shows decides which MARKMEBUSY value its click sends, so
     * setShiftButton and the click handler must agree on the label strings.
     */
    private Button mShiftBtn;
    /**
     * Registered only between onResume and onPause; outside that window it receives nothing.
     */
    private BroadcastReceiver mConnectivityReceiver;
    /**
     * Holds the last request string built for bindService, either a MARKMEBUSY request or the
     * login request from onResume.
     */
    private String mInput;
    /**
     * Gates only the connection-error overlay; the location "inactive" branch shows the overlay
     * whatever this is set to.
     */
    private boolean mShowStatusLayout = true;
    /**
     * At most one shift timer is pending; null means none is scheduled. startEndShiftTimer does
     * not replace a non-null timer, and onDestroy cancels it.
     */
    private CountDownTimer mCountDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_drawer);
        //Keeps the screen ON through whole app usage.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Created here but only listens while the activity is resumed.
        mConnectivityReceiver = new ConnectivityReceiver();
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        mToolbar.setNavigationIcon(R.drawable.ic_menu_24px);
        // The title is a TextView inside the toolbar layout, so setToolbarTitle changes this view,
        // not the action bar title.
        mTitleTextView = mToolbar.findViewById(R.id.title_tv);
        mTitleTextView.setText(getText(R.string.app_name));
        mStatusLedIv = mToolbar.findViewById(R.id.led_iv);
        //Navigation Drawer
        mDrawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Header views are looked up in the first header of the NavigationView.
        View headerView = navigationView.getHeaderView(0);
        mAmbassadorIv = headerView.findViewById(R.id.nav_header_ambassador_imageView);
        mAmbassadorNameTv = headerView.findViewById(R.id.nav_header_ambassador_name_tv);
        mAmbassadorRatingBar = headerView.findViewById(R.id.nav_header_ambassador_rating_bar);

        mProgressBar = findViewById(R.id.progress_bar);
        // Both views are final because the LiveData observers below capture them.
        final TextView statusTv = findViewById(R.id.status_tv);
        final RelativeLayout statusLayout = findViewById(R.id.status_layout);
        TextView versionTv = headerView.findViewById(R.id.app_version_tv);
        mShiftBtn = headerView.findViewById(R.id.shift_btn);
        mShiftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Compares the displayed text with the off-shift label: a button showing the
                // off-shift label sends "MARKMEBUSY|0|", any other text sends "MARKMEBUSY|1|".
                if (mShiftBtn.getText().equals(getString(R.string.off_shift_lbl))) {
                    mInput = String.format("MARKMEBUSY|%s|", "0");
                } else {
                    mInput = String.format("MARKMEBUSY|%s|", "1");
                }
                // Passes this activity as the listener for the server's reply.
                AmbassadorApp.getInstance().bindService(mInput, NavigationDrawerActivity.this);
            }
        });
        // If the package lookup fails, versionName stays null and the version string is formatted
        // with null.
        String versionName = null;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionTv.setText(getString(R.string.android_version, versionName));
        mVehicleAnimIv = findViewById(R.id.vehicle_iv);
        ImageView stopAlarmIv = findViewById(R.id.stop_alarm_iv);
        mContentView = findViewById(R.id.navigation_content_view);
        // Stops the alarm that the "speed_overlimit" location status starts.
        stopAlarmIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UtilityMethods.stopAlarm();
            }
        });
        // A cached image file on disk is preferred; if the path is null or the file is gone,
        // setProfileImage loads the image from the session URL instead.
        RoundedBitmapDrawable bitmap = null;
        String imagePath = SessionManager.INSTANCE.getAmbImagePath();
        if (imagePath != null) {
            File file = new File(SessionManager.INSTANCE.getAmbImagePath());
            if (file.exists()) {
                bitmap = UtilityMethods.getRoundBitmapFromPath(this, file.getPath());
            }
        }
        // Copied into a final so the drawer toggle can reuse the same drawable on every open
        // without reading the file again.
        final RoundedBitmapDrawable finalBitmap = bitmap;
        if (finalBitmap != null) {
            mAmbassadorIv.setImageDrawable(finalBitmap);
        } else {
            setProfileImage();
        }
        mAmbassadorNameTv.setText(SessionManager.INSTANCE.getAmbassadorName());
        // Falls back to "0" when the session rating fails checkNotNull; a stored non-numeric
        // rating would make parseFloat throw.
        mAmbassadorRatingBar.setRating(Float.parseFloat(UtilityMethods.checkNotNull(SessionManager.INSTANCE.getAmbRating()) ? SessionManager.INSTANCE.getAmbRating() : "0"));
        // Tapping the header opens the profile screen and closes the drawer behind it.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NavigationDrawerActivity.this, ProfileActivity.class);
                startActivity(intent);
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
            }
        });
        // Scoped to this activity through ViewModelProviders.of(this), so the same instance is
        // returned to any other caller that asks with this activity.
        final ConnectionStatusViewModel connectionStatusViewModel = ViewModelProviders.of(this).get(ConnectionStatusViewModel.class);
        connectionStatusViewModel.getConnectionStatus().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String status) {
                if (status != null) {
                    // "active" turns the LED green, hides the overlay and lets touches reach the
                    // window again.
                    if (status.equals("active")) {
                        mStatusLedIv.setImageDrawable(ContextCompat.getDrawable(NavigationDrawerActivity.this, R.drawable.green));
                        statusLayout.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    } else if (UtilityMethods.checkStatusErrorMessage(status)) {
                        String errorMsg = UtilityMethods.getErrorMsg(NavigationDrawerActivity.this, status);
                        statusTv.setText(errorMsg);
                        if (mShowStatusLayout) {
                            statusLayout.setVisibility(View.VISIBLE);
                            // FLAG_NOT_TOUCHABLE stops the whole window from receiving touches
                            // until a later status clears the flag.
                            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        }
                        mStatusLedIv.setImageDrawable(ContextCompat.getDrawable(NavigationDrawerActivity.this, R.drawable.red));
                    } else if (status.equals("logout")) {
                        connectionStatusViewModel.setConnectionStatus("");
                        SessionManager.INSTANCE.setUserLoggedIn(false);
                        UtilityMethods.showToast(NavigationDrawerActivity.this, getString(R.string.logged_out));
                        Intent logoutIntent = new Intent(NavigationDrawerActivity.this, LoginActivity.class);
                        logoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(logoutIntent);
                        finish();
                        AmbassadorApp.getInstance().stopSocketService();
                    }
                    // Each non-null status is reset to "" after handling, so a stored status is
                    // not acted on again when observers re-attach.
                    connectionStatusViewModel.setConnectionStatus("");
                }
            }
        });

        connectionStatusViewModel.getLocationStatus().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String status) {
                if (status != null) {
                    // On "inactive", the overlay blocks touches and the message depends on whether
                    // GPS access or location access is missing; if neither check fails, the
                    // overlay is removed again and the location mode is checked. A fresh location
                    // is requested in every case.
                    if (status.equals("inactive")) {
                        statusLayout.setVisibility(View.VISIBLE);
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        if (!UtilityMethods.checkForGPSLocationAccess(NavigationDrawerActivity.this)) {
                            statusTv.setText(getString(R.string.gps_disabled_error_msg));
                        } else if (UtilityMethods.noLocationAccess(NavigationDrawerActivity.this)) {
                            statusTv.setText(getString(R.string.location_not_working_restart_app));
                        } else {
                            statusLayout.setVisibility(View.GONE);
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            UtilityMethods.checkLocationMode(NavigationDrawerActivity.this);
                        }
                        AmbassadorApp.getInstance().getCurrentLocation();
                    } else if (status.equals("update")) {
                        calculateTime();
                    } else if (status.equals("speed_overlimit")) {
                        UtilityMethods.startAlarm(NavigationDrawerActivity.this);
                        if (AmbassadorApp.getInstance().applicationInForeground(NavigationDrawerActivity.this)) {
                            UtilityMethods.showSpeedDialog(NavigationDrawerActivity.this);
                        }
                    } else {
                        statusLayout.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        UtilityMethods.checkLocationMode(NavigationDrawerActivity.this);
                    }
                    // One-shot static flag: location updates start on the first location status
                    // after it is set, and the flag is cleared so later statuses do not start them
                    // again.
                    if (AmbassadorApp.mRequestingLocationUpdates) {
                        AmbassadorApp.getInstance().startLocationUpdates(NavigationDrawerActivity.this);
                        AmbassadorApp.mRequestingLocationUpdates = false;
                    }
                    connectionStatusViewModel.setLocationStatus("");
                }
            }
        });

        final DataViewModel dataViewModel = ViewModelProviders.of(this).get(DataViewModel.class);
        // The progress bar is hidden on every change, even for null or empty values; a toast is
        // shown only for messages that pass checkNotNull, and the message is then cleared.
        dataViewModel.getErrorMsg().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String errorMsg) {
                hideProgressBar();
                if (UtilityMethods.checkNotNull(errorMsg)) {
                    UtilityMethods.showToast(NavigationDrawerActivity.this, errorMsg);
                    dataViewModel.setErrorMsg("");
                }
            }
        });
        dataViewModel.getNotification().observe(this, new Observer<Pair<String, String>>() {
            @Override
            public void onChanged(@Nullable Pair<String, String> notification) {
            }
        });

        // The toggle's onDrawerOpened refreshes the header from the session each time, so name,
        // rating and shift state saved after onCreate show up on the next open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, mDrawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Reuses the drawable decoded in onCreate; otherwise the image is requested again
                // from the URL.
                if (finalBitmap != null) {
                    mAmbassadorIv.setImageDrawable(finalBitmap);
                } else {
                    setProfileImage();
                }
                mAmbassadorNameTv.setText(SessionManager.INSTANCE.getAmbassadorName());
                mAmbassadorRatingBar.setRating(Float.parseFloat(UtilityMethods.checkNotNull(SessionManager.INSTANCE.getAmbRating()) ? SessionManager.INSTANCE.getAmbRating() : "0"));
                // The shift button's visibility and label are recomputed on every open, because
                // they depend on the current time.
                setShiftButton();
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }
        };
        mDrawer.addDrawerListener(toggle);
        toggle.syncState();
        // Calling onDrawerOpened directly runs the header refresh and shift button setup once at
        // startup, while the drawer is still closed.
        toggle.onDrawerOpened(mDrawer);
        // Registers this activity for mock-location callbacks, which arrive at onMockDetected.
        AmbassadorApp.getInstance().setMockLocationListener(this);
    }

    private void calculateTime() {
        // The age of the last location update in whole minutes, and only its digits are kept.
        // For example, 7 minutes is over 5 and asks the user to update the location.
        String timeAgo = String.valueOf((Calendar.getInstance().getTimeInMillis()
                - SessionManager.INSTANCE.getLocationUpdateTime()) / DateUtils.MINUTE_IN_MILLIS);
        if (UtilityMethods.checkNotNullWithoutZero(timeAgo)) {
            timeAgo = timeAgo.replaceAll("[^0-9]", "");
            if (UtilityMethods.checkNotNullWithoutZero(timeAgo)) {
                int timeMin = Integer.parseInt(timeAgo);
                // The comparison is strictly greater, so an update exactly 5 minutes old does not
                // prompt.
                if (timeMin > 5) {
                    showUpdateLocationDialog();
                }
            }
        }
    }

    /**
     * Shows a dialog that can only be closed with its OK button, which first asks for a fresh
     * location.
     */
    private void showUpdateLocationDialog() {

        //Instantiate builder variable
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // set title
        builder.setTitle(R.string.update_location_lbl);

        //set content area
        builder.setMessage(R.string.update_location_msg);

        //set positive button
        builder.setPositiveButton(getText(R.string.ok_lbl), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                AmbassadorApp.getInstance().getCurrentLocation();
                dialogInterface.cancel();
            }
        });

        // The dialog cannot be dismissed with back or an outside touch, so the location request on
        // OK is the only way out.
        builder.setCancelable(false);

        //get the alert dialog from builder
        AlertDialog alertDialog = builder.create();

        //show the alert dialog
        alertDialog.show();

    }

    /**
     * Exposes the vehicle image view so callers can change it.
     */
    public ImageView getVehicleImageView() {
        return mVehicleAnimIv;
    }

    /**
     * Runs only when the session image URL passes checkNotNull; otherwise the header keeps its
     * current image. On success the bitmap is rounded before display, and on failure a default
     * account icon is set.
     */
    private void setProfileImage() {
        if (UtilityMethods.checkNotNull(SessionManager.INSTANCE.getAmbImageUrl())) {
            Picasso.get().load(SessionManager.INSTANCE.getAmbImageUrl()).into(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    if (bitmap != null) {
                        RoundedBitmapDrawable bitmapDrawable = UtilityMethods.getRoundBitmap(NavigationDrawerActivity.this, bitmap);
                        mAmbassadorIv.setImageDrawable(bitmapDrawable);
                    }
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    mAmbassadorIv.setImageResource(R.drawable.ic_account_circle_white_48px);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            });
        }
    }

    /**
     * If the drawer is open, back closes it first; only a second back press reaches the default
     * handling.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Maps each drawer item to a screen. ReportsActivity screens are told which report to show
     * through the string extra "report_id". Returning false tells NavigationView not to show the
     * item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Intent intent = null;
        int id = item.getItemId();
        if (id == R.id.nav_goals) {
            intent = new Intent(NavigationDrawerActivity.this, GoalsActivity.class);
        } else if (id == R.id.nav_task_history) {
            intent = new Intent(NavigationDrawerActivity.this, ReportsActivity.class);
            intent.putExtra("report_id", "1");
        } else if (id == R.id.nav_attendance) {
            intent = new Intent(NavigationDrawerActivity.this, ReportsActivity.class);
            intent.putExtra("report_id", "24");
        } else if (id == R.id.nav_conveyance) {
            intent = new Intent(NavigationDrawerActivity.this, ReportsActivity.class);
            intent.putExtra("report_id", "3");
        } else if (id == R.id.nav_customer_cash) {
            intent = new Intent(NavigationDrawerActivity.this, ReportsActivity.class);
            intent.putExtra("report_id", "2");
        } else if (id == R.id.nav_incentives) {
            intent = new Intent(NavigationDrawerActivity.this, ReportsActivity.class);
            intent.putExtra("report_id", "28");
        } else if (id == R.id.nav_payout) {
            intent = new Intent(NavigationDrawerActivity.this, PayoutActivity.class);
        } else if (id == R.id.nav_payment) {
            intent = new Intent(NavigationDrawerActivity.this, PaymentListActivity.class);
        } else if (id == R.id.nav_deductions) {
            intent = new Intent(NavigationDrawerActivity.this, ReportsActivity.class);
            intent.putExtra("report_id", "27");
        } else if (id == R.id.nav_mishaps) {
            intent = new Intent(NavigationDrawerActivity.this, ReportsActivity.class);
            intent.putExtra("report_id", "26");
        } else if (id == R.id.nav_bank_details) {
            intent = new Intent(NavigationDrawerActivity.this, ReportsActivity.class);
            intent.putExtra("report_id", "23");
        } else if (id == R.id.nav_notifications) {
            intent = new Intent(NavigationDrawerActivity.this, ReportsActivity.class);
            intent.putExtra("report_id", "29");
        }
        startActivity(intent);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer is closed after the new screen is started, so it is already closed when the
        // user comes back.
        drawer.closeDrawer(GravityCompat.START);
        return false;
    }

    /**
     * Gives callers the navigation content container.
     */
    public ViewGroup getContentView() {
        return mContentView;
    }

    public void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Back-arrow mode: the drawer is locked closed, and the arrow sends clicks through
     * onBackArrowClicked to onBackPressed, so an open drawer is closed before leaving.
     */
    public void setActionToolbarHomeShow() {
        mToolbar.setVisibility(View.VISIBLE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_24px);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackArrowClicked();
            }
        });
    }

    /**
     * Sets the toolbar again as the support action bar and turns off the up affordance. The drawer
     * stays locked, and the navigation icon and click listener are left as they were.
     */
    public void setActionToolHomeHide() {
        mToolbar.setVisibility(View.VISIBLE);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Menu mode: unlocks the drawer and replaces any back-arrow listener with one that opens the
     * drawer, undoing setActionToolbarHomeShow.
     */
    public void setActionToolbarMenuIcon() {
        mToolbar.setVisibility(View.VISIBLE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        mToolbar.setNavigationIcon(R.drawable.ic_menu_24px);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawer.openDrawer(GravityCompat.START);
            }
        });
    }

    /**
     * A title that fails checkNotNull falls back to the app name, so the toolbar never shows an
     * empty title from this method.
     */
    public void setToolbarTitle(String title) {
        if (UtilityMethods.checkNotNull(title)) {
            mTitleTextView.setText(title);
        } else {
            mTitleTextView.setText(getString(R.string.app_name));
        }
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public void setTitleTextColorAccent() {
        mTitleTextView.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
    }

    /**
     * Affects only connection-error statuses handled afterwards; an overlay already on screen
     * stays until another status clears it.
     */
    public void showStatusLayout(boolean showStatusLayout) {
        this.mShowStatusLayout = showStatusLayout;
    }

    public ImageView getStatusView() {
        return mStatusLedIv;
    }

    /**
     * Locking the drawer closed matters here, because with the toolbar gone the drawer could
     * otherwise still be opened by swiping.
     */
    public void hideToolbar() {
        setSupportActionBar(mToolbar);
        mToolbar.setVisibility(View.GONE);
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Routes the toolbar arrow through onBackPressed so the drawer-closing check there applies.
     */
    public void onBackArrowClicked() {
        onBackPressed();
    }

    /**
     * Location updates to the server stop before anything else; the warning dialog is skipped if
     * the activity is already finishing, since it would have no live window.
     */
    @Override
    public void onMockDetected() {
        AmbassadorApp.getInstance().stopServerLocationUpdates();
        if (!isFinishing()) {
            UtilityMethods.mockLocationsDialog(this);
        }
    }

    /**
     * Listens for the app's own "com.draleren.socket.client.main" broadcast action while resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.draleren.socket.client.main");
        registerReceiver(mConnectivityReceiver, filter);
        // A push refresh is handled once: the flag is reset to 0 after the login request is sent
        // or skipped.
        if (AmbassadorApp.getAppPushRefresh() == 1) {
            if (SessionManager.INSTANCE.isUserLoggedIn()) {
                String userMobile = SessionManager.INSTANCE.getUserMobile();
                String userPassword = SessionManager.INSTANCE.getUserPassword();
                String uuid = SessionManager.INSTANCE.getUuid();
                // The login request is built and sent only when the session is logged in and
                // mobile, password, uuid and both coordinates are present. Otherwise nothing is
                // sent.
                if (SessionManager.INSTANCE.isUserLoggedIn() && UtilityMethods.checkNotNull(userMobile) && UtilityMethods.checkNotNull(userPassword) && UtilityMethods.checkNotNull(uuid) && UtilityMethods.checkNotNull(AmbassadorApp.mLatitude) && UtilityMethods.checkNotNull(AmbassadorApp.mLongitude)) {
                    // The login request is filled from a string resource with seven arguments: the
                    // command "V3AMBLOGIN", mobile, password, uuid, "0", latitude and longitude.
                    mInput = getString(R.string.seven_input_server_request, "V3AMBLOGIN", userMobile, userPassword, uuid, "0", AmbassadorApp.mLatitude, AmbassadorApp.mLongitude);
                    // Uses the overload without a listener, so no callback reaches this activity
                    // for the login reply.
                    AmbassadorApp.getInstance().bindService(mInput);
                }
            }
            AmbassadorApp.setAppPushRefresh(0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; each resume registers the receiver again.
        unregisterReceiver(mConnectivityReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets the static SocketService flag on every destroy, including destroys caused by
        // configuration changes.
        SocketService.mSendSessionData = true;
        // A pending shift timer would otherwise act on this destroyed activity.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    /**
     * Builds the shift-end prompt with the formatted shift end time. "Continue" sends MARKMEBUSY 0
     * and "End" sends MARKMEBUSY 1, each with the given activity cast to ServerRunningListener, so
     * the activity passed in must implement that interface or the click throws ClassCastException.
     */
    private void shiftDialog(final Activity activity) {

        //Instantiate builder variable
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        //set content area
        builder.setMessage(activity.getString(R.string.extend_shift_text, UtilityMethods.getFormattedTime(SessionManager.INSTANCE.getShiftEndTime())));

        //set positive button
        builder.setPositiveButton(activity.getText(R.string.continue_shift_lbl), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                AmbassadorApp.getInstance().bindService(String.format("MARKMEBUSY|%s|", "0"), (ServerRunningListener) activity);
                dialogInterface.cancel();
            }
        });

        //set negative button
        builder.setNegativeButton(activity.getText(R.string.end_shift_lbl), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AmbassadorApp.getInstance().bindService(String.format("MARKMEBUSY|%s|", "1"), (ServerRunningListener) activity);
                dialog.cancel();
            }
        });

        //get the alert dialog from builder
        AlertDialog alertDialog = builder.create();

        // The dialog is built either way but shown only while the activity is not finishing, since
        // a timer can fire as the activity is closing.
        if (!activity.isFinishing()) {
            //show the alert dialog
            alertDialog.show();
        }

    }

    /**
     * Schedules the shift timer from two "HH:mm:ss" session times placed on today's date. If the
     * start is still ahead, a timer runs to the start, hides the shift button and calls this
     * method again, which then takes the end branch. If only the end is ahead, a timer runs to the
     * end and then shows the dialog in the foreground or a notification otherwise. If both times
     * have passed, or either time fails checkNotNull, nothing is scheduled. Example: now 09:00:00,
     * start 10:00:00 and end 18:00:00 give a 3,600,000 ms timer, then a 28,800,000 ms one.
     */
    protected void startEndShiftTimer(final Activity activity) {
        String shiftEndTime = SessionManager.INSTANCE.getMarkBusyTime();
        String shiftStartTime = SessionManager.INSTANCE.getShiftStartTime();
        if (UtilityMethods.checkNotNull(shiftStartTime) && UtilityMethods.checkNotNull(shiftEndTime)) {
            // Parsing yields a date in 1970; only the hour, minute and second are copied onto
            // today's calendar, and the current milliseconds are kept.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
            try {
                Date shiftStart = simpleDateFormat.parse(shiftStartTime.trim());
                Calendar shiftStartCalendar = Calendar.getInstance();
                shiftStartCalendar.set(Calendar.HOUR_OF_DAY, shiftStart.getHours());
                shiftStartCalendar.set(Calendar.MINUTE, shiftStart.getMinutes());
                shiftStartCalendar.set(Calendar.SECOND, shiftStart.getSeconds());

                Calendar nowCalendar = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                Date shiftEnd = sdf.parse(shiftEndTime.trim());
                Calendar shiftEndCalendar = Calendar.getInstance();
                shiftEndCalendar.set(Calendar.HOUR_OF_DAY, shiftEnd.getHours());
                shiftEndCalendar.set(Calendar.MINUTE, shiftEnd.getMinutes());
                shiftEndCalendar.set(Calendar.SECOND, shiftEnd.getSeconds());

                if (shiftStartCalendar.getTimeInMillis() > nowCalendar.getTimeInMillis()) {
                    long shiftTime = shiftStartCalendar.getTimeInMillis() - nowCalendar.getTimeInMillis();
                    // A pending timer is never replaced, so repeated calls do not stack timers.
                    if (mCountDownTimer == null) {
                        // The interval equals the whole duration, so ticks do nothing and only
                        // onFinish matters.
                        mCountDownTimer = new CountDownTimer(shiftTime, shiftTime) {

                            public void onTick(long millisUntilFinished) {
                            }

                            public void onFinish() {
                                mShiftBtn.setVisibility(View.GONE);
                                // Allow the shift end timer to be scheduled next
                                mCountDownTimer = null;
                                startEndShiftTimer(NavigationDrawerActivity.this);
                            }
                        }.start();
                    }
                } else if (shiftEndCalendar.getTimeInMillis() > nowCalendar.getTimeInMillis()) {
                    long shiftTime = shiftEndCalendar.getTimeInMillis() - nowCalendar.getTimeInMillis();
                    if (mCountDownTimer == null) {
                        mCountDownTimer = new CountDownTimer(shiftTime, shiftTime) {

                            public void onTick(long millisUntilFinished) {
                            }

                            public void onFinish() {
                                // Decides between the in-app dialog and a system notification when
                                // the shift end time is reached.
                                if (AmbassadorApp.getInstance().applicationInForeground()) {
                                    shiftDialog(activity);
                                } else {
                                    AmbassadorApp.getInstance().startShiftNotification();
                                }
                            }
                        }.start();
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the shift button while UtilityMethods reports the shift as ending or not yet started,
     * and hides it otherwise. The ended-shift flag picks the label and colors: 1 gives the
     * off-shift label in white on black, which the click handler turns into "MARKMEBUSY|0|"; any
     * other value gives the on-shift label in accent on white, which sends "MARKMEBUSY|1|".
     */
    protected void setShiftButton() {
        String shiftEndTime = SessionManager.INSTANCE.getMarkBusyTime();
        String shiftStartTime = SessionManager.INSTANCE.getShiftStartTime();
        if (UtilityMethods.isShiftEnding(shiftEndTime)) {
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
        } else if (UtilityMethods.hasShiftNotStarted(shiftStartTime)) {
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
    }
}
