/*
 * Runs the check-in screen: the user ticks a checklist of switches and takes a selfie, and once a
 * recent location is known a check-in request is sent through AmbassadorApp. Three LiveData
 * observers set up in onCreate drive the screen. Connection status shows errors, logs out, or
 * resends the last request. Location status toggles the blocking overlay and the check-in button.
 * Data replies go to setData, which opens the next screen. mInput keeps the last request string,
 * and mReload links a failed data reply to the next "set_connection" status. The selfie path runs
 * from a click that names mImageFile, through onActivityResult, which resizes the photo, sets
 * mPhotoTaken and flips the view.
 */
package com.draleren.socket.client.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.draleren.socket.client.R;
import com.draleren.socket.client.constants.AppConstants;
import com.draleren.socket.client.controllers.AmbassadorApp;
import com.draleren.socket.client.controllers.SessionManager;
import com.draleren.socket.client.datamodels.Ambassador;
import com.draleren.socket.client.listeners.ServerFileReceiver;
import com.draleren.socket.client.listeners.ServerRunningListener;
import com.draleren.socket.client.utils.UtilityMethods;
import com.draleren.socket.client.viewmodels.ConnectionStatusViewModel;
import com.draleren.socket.client.viewmodels.DataViewModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The activity passes itself as the listener to AmbassadorApp.bindService in sendChat and in the
 * reconnect resend, so it is declared as both ServerRunningListener and ServerFileReceiver.
 */
public class AmbassadorCheckInActivity extends AppCompatActivity implements ServerRunningListener, ServerFileReceiver {

    private static final String TAG = "AmbassadorCheckInActivity";
    /**
     * Last request string handed to bindService. Both sendChat and sendDeviceInfo write it, so
     * whichever ran last decides what a reconnect resends.
     */
    private String mInput;
    private TextView mLocationUpdateTimeTv;
    private ImageView mLocationUpdateIconIv;
    private ProgressBar mProgressBar;
    private TextView mStatusTv;
    private RelativeLayout mStatusLayout;
    /**
     * True when coordinates already exist at start, or when the last calculateTime found the
     * update no more than three minutes old. checkCriteria requires it and showError reports it.
     */
    private boolean mIsLocationUpdated;
    private LinearLayout mUpdateLocationRl;
    private boolean mReload;
    private Switch mPowerBankSw;
    private Switch mUniformSw;
    private Switch mChargerSw;
    private Switch mShowerSw;
    private ImageView mSelfieIv;
    private Switch mBackPackSw;
    private Switch mSwipingMachineSw;
    private View mLayout;
    /**
     * Set only after the photo has been decoded, resized and written back in onActivityResult. The
     * check-in button refuses to send while it is false.
     */
    private boolean mPhotoTaken;
    /**
     * Camera output file chosen before the camera is launched. onActivityResult reads it back and
     * overwrites it with the resized image.
     */
    private File mImageFile;
    private ViewFlipper mViewFlipper;
    private Switch mIdCardSw;
    private Button mCheckInButton;
    /**
     * Reused by onActivityResult to name the second copy saved in the internal directory.
     */
    private String mSelfieFileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setViews must run after the layout is set and before the observers below, because they
        // all use the views it looks up.
        setContentView(R.layout.activity_ambassador_check_in);
        AmbassadorApp.getInstance().bindFileService(0, null);
        setViews();
        // With coordinates already known, the button setViews disabled is enabled at once.
        // Otherwise it stays disabled until a location "update" status arrives.
        if (UtilityMethods.checkNotNull(AmbassadorApp.mLatitude) && UtilityMethods.checkNotNull(AmbassadorApp.mLongitude)) {
            mIsLocationUpdated = true;
            mCheckInButton.setEnabled(true);
        } else {
            mLocationUpdateTimeTv.setText(getString(R.string.awaiting_location));
        }
        final ConnectionStatusViewModel connectionStatusViewModel = ViewModelProviders.of(this).get(ConnectionStatusViewModel.class);

        connectionStatusViewModel.getConnectionStatus().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String output) {
                if (output != null) {
                    if (UtilityMethods.checkStatusErrorMessage(output)) {
                        // The raw status string is turned into a user-facing message and shown on
                        // the overlay. The window is not blocked here, so the user can still touch
                        // the screen.
                        String errorMessage = UtilityMethods.getErrorMsg(AmbassadorCheckInActivity.this, output);
                        mStatusTv.setText(errorMessage);
                        mStatusLayout.setVisibility(View.VISIBLE);
                    } else if (output.equals("logout")) {
                        // The status is cleared before leaving, so the stored "logout" value is
                        // not acted on a second time.
                        connectionStatusViewModel.setConnectionStatus("");
                        SessionManager.INSTANCE.setUserLoggedIn(false);
                        Intent intent = new Intent(AmbassadorCheckInActivity.this, LoginActivity.class);
                        // NEW_TASK together with CLEAR_TASK empties the back stack, so the login
                        // screen is left as the only activity after logout.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                        AmbassadorApp.getInstance().stopSocketService();
                    } else {
                        if (output.equals("set_connection")) {
                            mStatusLayout.setVisibility(View.GONE);
                            // While the overlay is visible, FLAG_NOT_TOUCHABLE makes the window
                            // ignore touches. Every path that hides the overlay clears the flag
                            // again.
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            // mReload is set only when a data reply was an error. On reconnect the
                            // last request (mInput) is sent once, and the flag is cleared so later
                            // reconnects do not resend it.
                            if (mReload) {
                                AmbassadorApp.getInstance().bindService(mInput, AmbassadorCheckInActivity.this);
                                showProgressBar();
                                mReload = false;
                            }
                        } else {
                            mStatusLayout.setVisibility(View.GONE);
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        }
                    }
                    // Each handled status is reset to an empty string, so the observer does not
                    // handle the same value twice.
                    connectionStatusViewModel.setConnectionStatus("");
                }
            }
        });
        connectionStatusViewModel.getLocationStatus().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String output) {
                if (output != null) {
                    if (output.equals("update")) {
                        // calculateTime recolours the location bar and sets mIsLocationUpdated
                        // from how old the stored update time is.
                        calculateTime();
                        mCheckInButton.setEnabled(true);
                        UtilityMethods.checkLocationMode(AmbassadorCheckInActivity.this);
                        mStatusLayout.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    } else if (output.equals("inactive")) {
                        // On "inactive" the button is disabled and the overlay blocks the screen.
                        // The message depends on which location check fails first.
                        mCheckInButton.setEnabled(false);
                        mStatusLayout.setVisibility(View.VISIBLE);
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        if (!UtilityMethods.checkForGPSLocationAccess(AmbassadorCheckInActivity.this)) {
                            mStatusTv.setText(getString(R.string.gps_disabled_error_msg));
                        } else if (UtilityMethods.noLocationAccess(AmbassadorCheckInActivity.this)) {
                            mStatusTv.setText(getString(R.string.location_not_working_restart_app));
                        } else {
                            // When GPS access and location access both pass, the overlay is
                            // removed again and only the location mode is checked.
                            mStatusLayout.setVisibility(View.GONE);
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            UtilityMethods.checkLocationMode(AmbassadorCheckInActivity.this);
                        }
                        // In every "inactive" case a fresh location is requested, whichever
                        // message was shown.
                        AmbassadorApp.getInstance().getCurrentLocation();
                    } else if (output.equals("retrieve")) {
                        mStatusLayout.setVisibility(View.VISIBLE);
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        mStatusTv.setText(getString(R.string.fetching_location_text));
                        AmbassadorApp.getInstance().getCurrentLocation();
                        // Setting this flag makes the block below start location updates and then
                        // clear the flag. The block also runs if the flag was set anywhere else.
                        AmbassadorApp.mRequestingLocationUpdates = true;
                    } else {
                        UtilityMethods.checkLocationMode(AmbassadorCheckInActivity.this);
                        mStatusLayout.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                    if (AmbassadorApp.mRequestingLocationUpdates) {
                        AmbassadorApp.getInstance().startLocationUpdates(AmbassadorCheckInActivity.this);
                        AmbassadorApp.mRequestingLocationUpdates = false;
                    }
                    connectionStatusViewModel.setLocationStatus("");
                }
            }
        });
        final DataViewModel dataViewModel = ViewModelProviders.of(this).get(DataViewModel.class);

        dataViewModel.getData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String output) {
                // The progress bar is hidden for every data reply, including error replies.
                hideProgressBar();
                if (UtilityMethods.checkNotNull(output)) {
                    if (UtilityMethods.checkErrorMessage(output)) {
                        // Marks a pending reload. The next "set_connection" status resends the
                        // last request.
                        mReload = true;
                        if (UtilityMethods.isNetworkAvailable(AmbassadorCheckInActivity.this))
                            mStatusTv.setText(getText(R.string.trying_again_in_five_sec).toString());
                        else {
                            mStatusTv.setText(getText(R.string.network_disabled_error_msg).toString());
                        }
                        mStatusLayout.setVisibility(View.VISIBLE);
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    } else {
                        mStatusLayout.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        // Only a non-error reply reaches setData. Error replies show a retry or
                        // network message and block the window until the connection status
                        // changes.
                        setData(output);
                    }
                    // The data is reset after handling, so a reply is processed once.
                    dataViewModel.setData("");
                }
            }
        });
        UtilityMethods.checkMockLocation(this);
        // sendDeviceInfo runs before requestPermissions. If phone-state permission has not been
        // granted yet, no device info is sent on this launch.
        sendDeviceInfo();
        UtilityMethods.requestPermissions(this);
    }

    /**
     * Uses the stored location update time to mark the location as fresh or stale, and sets
     * mIsLocationUpdated to match.
     */
    private void calculateTime() {
        long updateTime = SessionManager.INSTANCE.getLocationUpdateTime();
        // The relative span is built at minute resolution, for example "5 min. ago". Only its
        // digits are used for the threshold test.
        CharSequence timeDifference = DateUtils.getRelativeTimeSpanString(updateTime, Calendar.getInstance().getTimeInMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
        if (UtilityMethods.checkNotNullWithoutZero(String.valueOf(timeDifference))) {
            // All non-digits are stripped. "5 min. ago" becomes "5", which parses to 5. That is
            // over 3, so the bar turns to the update colour and mIsLocationUpdated becomes false.
            String stringValue = String.valueOf(timeDifference).replaceAll("[^0-9]", "");
            if (UtilityMethods.checkNotNullWithoutZero(stringValue)) {
                int time = Integer.parseInt(stringValue);
                // A value of 3 or less counts as fresh. "2 min. ago" gives 2, and the label then
                // shows the age again at second resolution.
                if (time > 3) {
                    mUpdateLocationRl.setBackgroundColor(ContextCompat.getColor(this, R.color.location_update_color));
                    mLocationUpdateIconIv.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.location_update_white));
                    mLocationUpdateTimeTv.setText(getString(R.string.update_location_lbl));
                    mLocationUpdateTimeTv.setTextColor(ContextCompat.getColor(this, R.color.white));
                    mIsLocationUpdated = false;
                } else {
                    mUpdateLocationRl.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                    mLocationUpdateIconIv.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.location_update));
                    // For a fresh location the span is rebuilt at second resolution, so the label
                    // gives a finer age than the minute count used for the test.
                    CharSequence timeString = DateUtils.getRelativeTimeSpanString(updateTime, Calendar.getInstance().getTimeInMillis(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
                    mLocationUpdateTimeTv.setText(getString(R.string.location_update_text, String.valueOf(timeString)));
                    mLocationUpdateTimeTv.setTextColor(ContextCompat.getColor(this, R.color.black));
                    mIsLocationUpdated = true;
                }
            }
        }
    }

    /**
     * Looks up every view, sets the flipper slide animations, and wires four click handlers: the
     * selfie image, the take-selfie button, the location label and the check-in button.
     */
    private void setViews() {
        mLayout = findViewById(R.id.activity_ambassador_check_in_layout);
        mViewFlipper = findViewById(R.id.activity_ambassador_check_in_vf);
        // The flipper slides in from the left and out to the right when onActivityResult advances
        // it after the first photo.
        Animation in = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
        Animation out = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
        mViewFlipper.setInAnimation(in);
        mViewFlipper.setOutAnimation(out);
        mSelfieIv = mLayout.findViewById(R.id.activity_ambassador_check_in_selfie_iv);
        mUniformSw = mLayout.findViewById(R.id.activity_ambassador_check_in_uniform_sw);
        mChargerSw = mLayout.findViewById(R.id.activity_ambassador_check_in_charger_sw);
        mPowerBankSw = mLayout.findViewById(R.id.activity_ambassador_check_in_power_bank_sw);
        mShowerSw = mLayout.findViewById(R.id.activity_ambassador_check_in_shower_sw);
        mBackPackSw = mLayout.findViewById(R.id.activity_ambassador_check_in_back_pack_sw);
        mSwipingMachineSw = mLayout.findViewById(R.id.activity_ambassador_check_in_swiping_machine_sw);
        mIdCardSw = mLayout.findViewById(R.id.activity_ambassador_check_in_id_card_sw);
        mProgressBar = findViewById(R.id.activity_ambassador_check_in_progress_bar);
        mStatusTv = findViewById(R.id.activity_ambassador_status_tv);
        mStatusLayout = findViewById(R.id.activity_ambassador_status_layout);
        mCheckInButton = mLayout.findViewById(R.id.activity_ambassador_check_in_btn);
        mCheckInButton.setEnabled(false);
        mLocationUpdateTimeTv = mLayout.findViewById(R.id.activity_ambassador_check_in_loc_update_tv);
        mLocationUpdateIconIv = mLayout.findViewById(R.id.activity_ambassador_check_in_map_iv);
        mUpdateLocationRl = findViewById(R.id.activity_ambassador_check_in_loc_update_rl);
        // Tapping the selfie image opens the camera without checking the checklist. The
        // take-selfie button below checks it first.
        mSelfieIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A VmPolicy built from an empty builder has no checks enabled. It replaces the
                // current policy, so nothing is flagged when the file is handed to the camera.
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                Date date = Calendar.getInstance().getTime();
                DateFormat dateFormat = new SimpleDateFormat("ddMMyyyy");
                File internalDirectory = UtilityMethods.getUploadDirectory();
                if (internalDirectory != null) {
                    // The name has the form "<ambassadorId>-<ddMMyyyy>-signin.jpg". A second
                    // selfie on the same day reuses the same file name and overwrites the first.
                    mSelfieFileName = SessionManager.INSTANCE.getAmbassadorId() + "-" + dateFormat.format(date) + "-signin.jpg";
                    mImageFile = new File(internalDirectory, mSelfieFileName);
                    Log.i("image_path", mImageFile.getPath());
                    // The permission request is passed the target file, and the photo is written
                    // there. onActivityResult later reads that same file.
                    UtilityMethods.requestCameraAndStoragePermission(AmbassadorCheckInActivity.this, mImageFile, true);
                }
            }
        });
        findViewById(R.id.activity_ambassador_take_selfie_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera opens only when every visible switch is on and the location is fresh.
                // Otherwise showError names the first missing item.
                if (checkCriteria()) {
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                    Date date = Calendar.getInstance().getTime();
                    DateFormat dateFormat = new SimpleDateFormat("ddMMyyyy");
                    File internalDirectory = UtilityMethods.getUploadDirectory();
                    if (internalDirectory != null) {
                        mSelfieFileName = SessionManager.INSTANCE.getAmbassadorId() + "-" + dateFormat.format(date) + "-signin.jpg";
                        mImageFile = new File(internalDirectory, mSelfieFileName);
                        Log.i("image_path", mImageFile.getPath());
                        UtilityMethods.requestCameraAndStoragePermission(AmbassadorCheckInActivity.this, mImageFile, true);
                    }
                } else
                    showError();
            }
        });
        mLocationUpdateTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the location label asks for a new fix. The reply comes back through the
                // location status observer.
                AmbassadorApp.getInstance().getCurrentLocation();
            }
        });
        mCheckInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checklist state is not checked again here. Only the photo flag stands between
                // the tap and sendChat.
                if (!mPhotoTaken) {
                    String noPhotoTaken = getString(R.string.check_in_error_click_photo);
                    UtilityMethods.showSnackBar(mLayout, noPhotoTaken);
                } else
                    sendChat();
            }
        });
        // For the "SGD" currency the swiping machine switch is hidden. checkCriteria and showError
        // both treat a GONE switch as satisfied.
        if (SessionManager.INSTANCE.getCurrencyShortForm().equals("SGD"))
            mSwipingMachineSw.setVisibility(View.GONE);
    }

    /**
     * Checks the items in a fixed order and reports only the first one that fails. When every
     * check passes, errorMessage is still null when it is passed to showSnackBar.
     */
    private void showError() {
        String errorMessage = null;
        if (!mShowerSw.isChecked())
            errorMessage = getString(R.string.check_in_error_msg, getString(R.string.shower_lbl));
        else if (!mChargerSw.isChecked())
            errorMessage = getString(R.string.check_in_error_msg, getString(R.string.charger_lbl));
        else if (!mPowerBankSw.isChecked())
            errorMessage = getString(R.string.check_in_error_msg, getString(R.string.power_bank_lbl));
        else if (!mUniformSw.isChecked())
            errorMessage = getString(R.string.check_in_error_msg, getString(R.string.uniform_lbl));
        else if (!mBackPackSw.isChecked())
            errorMessage = getString(R.string.check_in_error_msg, getString(R.string.back_pack_lbl));
        else if (mSwipingMachineSw.getVisibility() == View.VISIBLE && !mSwipingMachineSw.isChecked())
            errorMessage = getString(R.string.check_in_error_msg, getString(R.string.swiping_machine_lbl));
        else if (!mIdCardSw.isChecked())
            errorMessage = getString(R.string.check_in_error_msg, getString(R.string.id_lbl));
        else if (!mIsLocationUpdated)
            errorMessage = getString(R.string.location_not_updated_error_msg);
        UtilityMethods.showSnackBar(mLayout, errorMessage);
    }

    /**
     * Sends the check-in only when fine location permission is granted and both coordinates are
     * present. Otherwise it asks for the missing piece, and the user has to tap again.
     */
    private void sendChat() {
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (UtilityMethods.checkNotNull(AmbassadorApp.mLatitude) && UtilityMethods.checkNotNull(AmbassadorApp.mLongitude)) {
                // The three-value request is built from "V3AMBATTEN" and the current coordinates.
                // It is kept in mInput so a reconnect can resend it.
                mInput = getString(R.string.three_input_server_request, "V3AMBATTEN",
                        AmbassadorApp.mLatitude, AmbassadorApp.mLongitude);
                AmbassadorApp.getInstance().bindService(mInput, this);
                // The progress bar stays visible until the data observer receives the next reply.
                showProgressBar();
            } else
                AmbassadorApp.getInstance().getCurrentLocation();
        } else {
            UtilityMethods.requestLocationPermission(this);
        }
    }

    private boolean checkCriteria() {
        // The swiping machine clause passes when the switch is visible and checked, or when it is
        // GONE. An INVISIBLE switch would fail it.
        return mShowerSw.isChecked() && mPowerBankSw.isChecked() && mChargerSw.isChecked()
                && mUniformSw.isChecked() && mBackPackSw.isChecked() && ((mSwipingMachineSw.getVisibility() == View.VISIBLE
                && mSwipingMachineSw.isChecked()) || mSwipingMachineSw.getVisibility() == View.GONE) && mIdCardSw.isChecked() && mIsLocationUpdated;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Only the app's own permission request code is handled here. Every other code goes to the
        // superclass.
        if (requestCode == AppConstants.REQUEST_PERMISSIONS) {
            // At least five results are needed, and the first five must all be granted. Fewer
            // results, or any denial among the first five, shows the not-granted message.
            if (grantResults.length > 4 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[2] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[3] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[4] == PackageManager.PERMISSION_GRANTED)
                Snackbar.make(mLayout, R.string.permission_granted, Snackbar.LENGTH_SHORT)
                        .show();

            else {
                Log.i(TAG, "Permission was NOT granted.");
                Snackbar.make(mLayout, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT)
                        .show();
            }
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The back key is consumed without calling super, so this screen cannot be left with back.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // Only a successful camera result is handled. Cancelled captures and other request codes
        // leave the current photo state unchanged.
        if (requestCode == AppConstants.REQUEST_IMAGE_CAPTURE) {
            if (resultCode == Activity.RESULT_OK) {
                // getImageUri only has to be non-null. The bitmap itself is read from mImageFile.
                Uri imageUri = UtilityMethods.getImageUri();
                if (imageUri != null) {
                    try {
                        if (mImageFile != null) {
                            Bitmap bitmap = BitmapFactory.decodeFile(mImageFile.getPath());
                            if (bitmap != null) {
                                // The decoded image is rotated by UtilityMethods using the file
                                // path. A null result skips the rest without changing mPhotoTaken.
                                bitmap = UtilityMethods.rotateImage(bitmap, mImageFile.getPath());
                                if (bitmap != null) {
                                    // The image is scaled to a fixed 480 by 800 pixels whatever
                                    // its aspect ratio, then re-encoded as JPEG at quality 90 over
                                    // the camera file.
                                    Bitmap reSizedBitmap = Bitmap.createScaledBitmap(bitmap, 480, 800, true);
                                    FileOutputStream fOutputStream = null;
                                    if (reSizedBitmap != null) {
                                        fOutputStream = new FileOutputStream(mImageFile);
                                        reSizedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOutputStream);
                                        fOutputStream.close();
                                        mSelfieIv.setImageBitmap(reSizedBitmap);
                                        // The flipper advances only on the first successful photo.
                                        // A retake replaces the bitmap but keeps the current
                                        // child.
                                        if (!mPhotoTaken) {
                                            mViewFlipper.setFlipInterval(200);
                                            mViewFlipper.showNext();
                                        }
                                        mPhotoTaken = true;
                                        // A second copy with the same name is written to the
                                        // internal directory, and its path is stored in the
                                        // session. mPhotoTaken is already true when this write
                                        // starts.
                                        File internalDirectory = UtilityMethods.getInternalDirectory();
                                        if (internalDirectory != null) {
                                            File imgFile = new File(internalDirectory, mSelfieFileName);
                                            FileOutputStream fos = new FileOutputStream(imgFile);
                                            reSizedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                                            fos.close();
                                            SessionManager.INSTANCE.setAmbImagePath(imgFile.getPath());
                                        }
                                    }
                                }
                            } else {
                                // If the file cannot be decoded, the photo does not count and the
                                // check-in button will refuse to send.
                                mPhotoTaken = false;
                            }
                        } else {
                            mPhotoTaken = false;
                        }
                    } catch (IOException e) {
                        // If either output file cannot be opened or closed, the photo does not
                        // count.
                        mPhotoTaken = false;
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Parses a server reply into Ambassador and acts only when its record procedure is one of the
     * three accepted values. The raw JSON is passed on as the "data" extra to whichever screen
     * opens next.
     */
    private void setData(String data) {
        try {
            Ambassador ambassador = new Gson().fromJson(data, Ambassador.class);
            System.out.println(ambassador.getRecordProcedure());
            if (ambassador.getRecordProcedure().equals("MOVENEXT!") || ambassador.getRecordProcedure().equals("NEXTMOVE!")
                    || ambassador.getRecordProcedure().equals("V3AMBATTEN!")) {
                if (ambassador.getAmbassadorDetails() != null) {
                    if (ambassador.getActiveTask() != null && ambassador.getActiveTask().getScreenId() != null) {
                        // The screen id is parsed as an int and mapped to an intent by
                        // UtilityMethods. A non-numeric id throws, which the catch below absorbs.
                        Intent intent = UtilityMethods.getIntent(this, Integer.parseInt(ambassador.getActiveTask().getScreenId()));
                        if (intent != null) {
                            intent.putExtra("data", data);
                            startActivity(intent);
                            finish();
                        }
                    } else if (ambassador.getActiveTask() != null && ambassador.getActiveTask().getScreenId() == null) {
                        // An active task without a screen id is routed through screen 0. This
                        // screen finishes only if an intent comes back.
                        Intent intent = UtilityMethods.getIntent(this, 0);
                        if (intent != null) {
                            intent.putExtra("data", data);
                            startActivity(intent);
                            finish();
                        }
                    } else if (ambassador.getAmbassadorDetails().getEarlyLate() != null) {
                        // When the details have an early/late value, their description is shown as
                        // a toast and the user stays on this screen.
                        UtilityMethods.showToast(getApplicationContext(), ambassador.getAmbassadorDetails().getDescription());
                    } else {
                        // With no active task and no early/late value, MainActivity opens with
                        // "show_awaiting" set.
                        Intent intent = new Intent(this, MainActivity.class);
                        intent.putExtra("show_awaiting", true);
                        intent.putExtra("data", data);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // Missing ambassador details show an indefinite snackbar. Its OK action only
                    // dismisses it.
                    Snackbar.make(mLayout, R.string.server_internal_error, Snackbar.LENGTH_INDEFINITE).setAction(getText(R.string.ok_lbl), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
                }
            }
        } catch (Exception exception) {
            // Any failure in parsing or routing, including a null record procedure, is printed,
            // and the screen stays as it is.
            exception.printStackTrace();
        }


    }

    /**
     * Sends a seven-value "AMBDEVICE" request with device id, API level, manufacturer, model and
     * the current coordinates. It sends only when phone-state permission is already granted.
     */
    private void sendDeviceInfo() {
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                String deviceId = telephonyManager.getDeviceId();
                deviceId = deviceId == null ? "000000000000000" : deviceId;
                int androidApi = Build.VERSION.SDK_INT;
                String deviceModel = Build.MODEL;
                String manufacturer = Build.MANUFACTURER;
                // The coordinates are read as they are when this runs and may not be known yet.
                // The request also replaces mInput.
                mInput = getString(R.string.seven_input_server_request, "AMBDEVICE", deviceId, String.valueOf(androidApi), manufacturer, deviceModel, AmbassadorApp.mLatitude, AmbassadorApp.mLongitude);
                // This one-argument bindService call passes no listener, unlike the check-in
                // request.
                AmbassadorApp.getInstance().bindService(mInput);
            }
        }
    }

    /**
     * Called when a request is sent. It stays visible until the data observer hides it.
     */
    public void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        mProgressBar.setVisibility(View.GONE);
    }

}
