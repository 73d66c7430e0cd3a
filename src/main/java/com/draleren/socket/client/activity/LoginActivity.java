/*
 * Runs the login screen. It reads the mobile number and password, builds login requests that carry
 * the device id and the last known coordinates, and sends them through AmbassadorApp.bindService.
 * Replies arrive as JSON strings through the DataViewModel observer, and setData routes them by
 * record procedure: a user-id reply fills the session and then redirects, opens MainActivity or
 * first asks the server for a language list; a language-list reply opens a picker. Connection and
 * location statuses drive a blocking status banner, and a location update can complete a login
 * that was put off for lack of coordinates. Fields set by earlier steps (mobile, password, uuid,
 * raw reply, parsed ambassador) are read by later callbacks and dialogs.
 */
package com.draleren.socket.client.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.gson.Gson;
import com.draleren.socket.client.R;
import com.draleren.socket.client.constants.AppConstants;
import com.draleren.socket.client.controllers.AmbassadorApp;
import com.draleren.socket.client.controllers.SessionManager;
import com.draleren.socket.client.datamodels.Ambassador;
import com.draleren.socket.client.datamodels.BaseModel;
import com.draleren.socket.client.datamodels.Languages;
import com.draleren.socket.client.listeners.ServerRunningListener;
import com.draleren.socket.client.services.SocketService;
import com.draleren.socket.client.utils.UtilityMethods;
import com.draleren.socket.client.viewmodels.ConnectionStatusViewModel;
import com.draleren.socket.client.viewmodels.DataViewModel;

import java.util.ArrayList;

/**
 * Passed as the second argument to bindService for login, language and add-device requests, which
 * the one-argument call in sendDeviceInfo leaves out.
 */
public class LoginActivity extends AppCompatActivity implements ServerRunningListener {

    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Opened by openWebsite inside WebPageActivity.
     */
    private static final String LEGAL_TERMS_PATH = "https://www.legal-terms.example/legal.php";

    private EditText mUserMobileEt;
    private EditText mPasswordEt;

    private ProgressBar mProgressBar;

    /**
     * mInput holds the last request string built here; mData holds the raw JSON of the last
     * user-id reply, which is forwarded as the "data" extra to the next screen.
     */
    private String mMobile, mPassword, mInput, mUuid, mData;

    /**
     * Parsed from the last user-id reply; redirect does nothing while this is still null.
     */
    private Ambassador ambassador;

    /**
     * Filled by setSessionData; the value 1, also the default when the reply has no language id,
     * makes setData request the language list instead of redirecting.
     */
    private int mLanguageId;

    /**
     * Set when login is pressed without coordinates; the location observer then sends that login
     * once and clears the flag.
     */
    private boolean mLocationNotUpdatedAtLogin;

    private RelativeLayout mStatusLayout;
    private TextView mStatusTv;

    /**
     * Request code for ForgotPasswordActivity, matched again in onActivityResult.
     */
    public static final int ACTION_FORGOT_PASSWORD = 410;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        setViews();

        final DataViewModel dataViewModel = ViewModelProviders.of(this).get(DataViewModel.class);

        dataViewModel.getData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String data) {
                // hideProgressBar clears FLAG_NOT_TOUCHABLE, so the error branch below must set it
                // again after this call to keep the window blocked behind the banner.
                hideProgressBar();

                if (UtilityMethods.checkNotNull(data)) {
                    if (UtilityMethods.checkErrorMessage(data)) {
                        mStatusLayout.setVisibility(View.VISIBLE);
                        // Blocks touches on the whole window while the retry or network message is
                        // shown; the flag is cleared once a non-error reply arrives.
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                        if (UtilityMethods.isNetworkAvailable(LoginActivity.this)) {
                            mStatusTv.setText(getText(R.string.trying_again_in_five_sec).toString());
                        } else {
                            mStatusTv.setText(getText(R.string.network_disabled_error_msg).toString());
                        }
                    } else {

                        mStatusLayout.setVisibility(View.GONE);

                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        setData(data);
                    }

                    // Clears the stored value after handling. LiveData redelivers its latest value
                    // to a re-attached observer, and without this the same reply would be parsed
                    // and acted on twice.
                    dataViewModel.setData("");
                }
            }
        });

        dataViewModel.getErrorMsg().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String errorMsg) {
                hideProgressBar();
                if (UtilityMethods.checkNotNull(errorMsg)) {
                    UtilityMethods.showToast(LoginActivity.this, errorMsg);
                    // Cleared for the same reason, so each error toast is shown once.
                    dataViewModel.setErrorMsg("");
                }
            }
        });

        final ConnectionStatusViewModel connectionStatusViewModel = ViewModelProviders.of(this).get(ConnectionStatusViewModel.class);

        connectionStatusViewModel.getConnectionStatus().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String status) {
                // Clears the touch block first; the error branch sets it again, while the other
                // two branches leave the window usable.
                hideProgressBar();
                if (status != null) {
                    // Order of checks: error statuses first, then the version mismatch, and
                    // anything else counts as connected and hides the banner.
                    if (UtilityMethods.checkStatusErrorMessage(status)) {
                        String errorMsg = UtilityMethods.getErrorMsg(LoginActivity.this, status);
                        mStatusTv.setText(errorMsg);
                        mStatusLayout.setVisibility(View.VISIBLE);

                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    } else if(status.equals("wrong_version")) {
                        UtilityMethods.showWrongVersionDialog(LoginActivity.this);
                    } else {
                        mStatusLayout.setVisibility(View.GONE);

                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                }

                // Reset even when status was null, so each status value is handled once.
                connectionStatusViewModel.setConnectionStatus("");

            }
        });

        connectionStatusViewModel.getLocationStatus().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String status) {

                if (status != null) {
                    if (status.equals("update")) {
                        // Acts only when a login was deferred, and only once both coordinates are
                        // present; otherwise it waits for the next update.
                        if (mLocationNotUpdatedAtLogin) {
                            if (UtilityMethods.checkNotNull(AmbassadorApp.mLatitude)
                                    && UtilityMethods.checkNotNull(AmbassadorApp.mLongitude)) {

                                UtilityMethods.showToast(LoginActivity.this, getString(R.string.sending_login_info_text));

                                // Same seven-field request as the submit button, with "0" in the
                                // fifth field; only the add-device dialog resends it with "1".
                                mInput = getString(R.string.seven_input_server_request, "V3AMBLOGIN", mMobile, mPassword,
                                        mUuid, "0", AmbassadorApp.mLatitude, AmbassadorApp.mLongitude);

                                AmbassadorApp.getInstance().bindService(mInput, LoginActivity.this);

                                showProgressBar();

                                // Cleared so that later location updates do not send the login
                                // again.
                                mLocationNotUpdatedAtLogin = false;
                            }
                        }
                    }

                    // Unlike the connection observer, the reset happens only for a non-null
                    // status.
                    connectionStatusViewModel.setLocationStatus("");
                }
            }
        });

        UtilityMethods.checkMockLocation(this);

        // The result arrives in onRequestPermissionsResult under AppConstants.REQUEST_PERMISSIONS.
        UtilityMethods.requestPermissions(this);
    }

    /**
     * Shows a non-cancelable single-choice list of the languages in a language-list reply. Picking
     * an entry applies it at once, tells the server, and then redirects after a confirmation
     * dialog; Skip opens MainActivity with the last user-id reply.
     */
    public void selectLanguage(Languages languages) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginActivity.this, R.style.AlertDialog);

        alertDialogBuilder.setTitle(getString(R.string.select_language_lbl));
        final ArrayList<Languages.LanguageList> languagesArrayList = languages.getLanguageList();

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);

        // Stays 0, the first entry, when no language id matches the session; if several match, the
        // last one wins.
        int selectedLang = 0;

        for (int i = 0; i < languagesArrayList.size(); i++) {
            arrayAdapter.add(languagesArrayList.get(i).getLanguage());

            String langId = languagesArrayList.get(i).getId();

            if (SessionManager.INSTANCE.getLanguageId().equals(langId)) {
                selectedLang = i;
            }
        }

        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setSingleChoiceItems(arrayAdapter, selectedLang, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                final String languageName = arrayAdapter.getItem(position);

                String selectedLangId = languagesArrayList.get(position).getId();

                String langLocale = languagesArrayList.get(position).getLocale();

                // The locale has its "_IN" suffix removed before it is stored and applied, for
                // example "en_IN" becomes "en".
                SessionManager.INSTANCE.setLanguage(langLocale.replace("_IN", ""));
                SessionManager.INSTANCE.setLanguageId(selectedLangId);

                AmbassadorApp.getInstance().changeLang(langLocale.replace("_IN", ""));

                // Tells the server the chosen language id, in the two-field request format.
                String input = getString(R.string.server_two_inputs, "SETLANG", selectedLangId);

                AmbassadorApp.getInstance().bindService(input, LoginActivity.this);

                dialog.dismiss();

                AlertDialog.Builder infoDialog = new AlertDialog.Builder(LoginActivity.this, R.style.AlertDialog);
                infoDialog.setMessage(languageName);
                infoDialog.setTitle(getString(R.string.language_selected_lbl));

                infoDialog.setNeutralButton(getString(R.string.ok_lbl),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();

                                // redirect relies on the ambassador parsed from the earlier
                                // user-id reply.
                                redirect();
                            }
                        });

                infoDialog.show();


            }
        });

        alertDialogBuilder.setNegativeButton(getString(R.string.skip_btn_lbl), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // This activity is not finished here, so login stays on the back stack.
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                intent.putExtra("data", mData);
                startActivity(intent);
            }
        });

        alertDialogBuilder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == AppConstants.REQUEST_PERMISSIONS) {
            // Success needs at least five results, all granted; results come in the order of the
            // permissions requested by UtilityMethods.requestPermissions. A shorter array falls
            // through to the else branch and does nothing there.
            if (grantResults.length > 4
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED
                    && grantResults[3] == PackageManager.PERMISSION_GRANTED
                    && grantResults[4] == PackageManager.PERMISSION_GRANTED
            ) {
                UtilityMethods.showToast(this, getString(R.string.permission_granted));
            } else {
                // Only a denied fifth result leads to the rationale dialog or the settings toast;
                // the rationale check itself asks about ACCESS_FINE_LOCATION.
                if (grantResults.length > 4 && grantResults[4] != PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "Some permissions are not granted ask again ");
                    // Explain the permissions if the user can still be asked, otherwise point to the settings
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        UtilityMethods.showPermissionsDialog(this);
                    }
                    else {
                        UtilityMethods.showToast(this, "Go to settings and enable permissions");
                    }
                }
            }
        }

    }

    /**
     * Returns true only when both fields pass. Only the first failing field gets an error, mobile
     * before password, and focusView only records whether any check failed.
     */
    private boolean checkValues(String mobile, String password) {

        View focusView = null;

        //Check for a valid mobile
        if (!UtilityMethods.checkNotNull(mobile) || mobile.length() < 8 || mobile.length() == 9) {
            mUserMobileEt.setError(getString(R.string.user_mobile_error_msg));
            focusView = mUserMobileEt;
        } else if (!UtilityMethods.checkNotNull(password)) { // check password
            mPasswordEt.setError(getString(R.string.password_error_msg));
            focusView = mPasswordEt;
        }

        return focusView == null;
    }

    /**
     * Binds the views and the two button listeners; it must run after setContentView or
     * findViewById returns null.
     */
    private void setViews() {
        mUserMobileEt = findViewById(R.id.activity_login_mobile_et);
        mPasswordEt = findViewById(R.id.activity_login_password_et);

        mProgressBar = findViewById(R.id.activity_login_progress_bar);

        mStatusLayout = findViewById(R.id.status_layout);
        mStatusTv = findViewById(R.id.status_tv);

        Button submitBtn = findViewById(R.id.activity_login_submit_btn);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored in fields, not locals, because the deferred login, the add-device dialog
                // and setSessionData read them later.
                mMobile = mUserMobileEt.getText().toString();
                mPassword = mPasswordEt.getText().toString();

                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

                // Without a TelephonyManager the click does nothing at all, not even validation.
                if (telephonyManager != null) {
                    // Without READ_PHONE_STATE, mUuid keeps its earlier value; on a first attempt
                    // it is still null, so the checkNotNull test below blocks the login with no
                    // message.
                    if (ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.READ_PHONE_STATE)
                            == PackageManager.PERMISSION_GRANTED) {
                        mUuid = telephonyManager.getDeviceId();

                        if (mUuid == null) {
                            // Gives mUuid a fixed non-null value when the platform returns no
                            // device id, so the login can still proceed.
                            mUuid = "000000000000000";
                        }

                        SessionManager.INSTANCE.setUuid(mUuid);
                    }

                    if (checkValues(mMobile, mPassword) && UtilityMethods.checkNotNull(mUuid)) {
                        // Both coordinates must be present to log in now; otherwise the login is
                        // deferred to the location observer in onCreate.
                        if (UtilityMethods.checkNotNull(AmbassadorApp.mLatitude)
                                && UtilityMethods.checkNotNull(AmbassadorApp.mLongitude)) {
                            mInput = getString(R.string.seven_input_server_request, "V3AMBLOGIN", mMobile, mPassword, mUuid,
                                    "0", AmbassadorApp.mLatitude, AmbassadorApp.mLongitude);

                            // Hide the soft keyboard
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(mUserMobileEt.getWindowToken(), 0);
                            }

                            // The reply comes back through DataViewModel and is handled by
                            // setData.
                            AmbassadorApp.getInstance().bindService(mInput, LoginActivity.this);

                            showProgressBar();
                        } else {
                            // Deferred path: starts a location fetch and sets the flag the
                            // location observer checks; no request is sent and the progress bar is
                            // not shown here.
                            AmbassadorApp.getInstance().getCurrentLocation();
                            mLocationNotUpdatedAtLogin = true;

                            AmbassadorApp.getInstance().initializeFusedLocation(LoginActivity.this);
                            UtilityMethods.showToast(LoginActivity.this, getString(R.string.fetching_location_text));

                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(mUserMobileEt.getWindowToken(), 0);
                            }


                        }
                    }
                }
            }
        });

        Button forgotPasswordBtn = findViewById(R.id.activity_login_forgot_password_btn);

        forgotPasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMobile = mUserMobileEt.getText().toString();

                // A blank mobile is sent as "0" so the extra is never empty.
                if(!UtilityMethods.checkNotNull(mMobile)) {
                    mMobile = "0";
                }

                startActivityForResult(new Intent(LoginActivity.this, ForgotPasswordActivity.class)
                        .putExtra("customer_mobile", mMobile), ACTION_FORGOT_PASSWORD);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so coming back from a settings screen opened by checkEssentials
        // checks everything again.
        checkEssentials();

        // A static flag consumed once: location updates restart here and the flag is then reset.
        if (AmbassadorApp.mRequestingLocationUpdates) {
            AmbassadorApp.getInstance().initializeFusedLocation(this);
            AmbassadorApp.mRequestingLocationUpdates = false;
        }
    }

    /**
     * Reports the SDK level, manufacturer, model and coordinates under the current uuid. It
     * overwrites mInput and uses the bindService overload without a listener.
     */
    private void sendDeviceInfo() {
        int androidDeviceVersion = Build.VERSION.SDK_INT;
        String deviceModel = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;

        mInput = getString(R.string.seven_input_server_request, "AMBDEVICE",
                mUuid, String.valueOf(androidDeviceVersion), manufacturer, deviceModel,
                AmbassadorApp.mLatitude, AmbassadorApp.mLongitude);

        AmbassadorApp.getInstance().bindService(mInput);
    }

    /**
     * Blocks touches while a request is pending; hideProgressBar, called from every observer,
     * lifts the block.
     */
    public void showProgressBar() {
        // stop user interaction
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // show progress bar
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        // allow user interaction
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // hide the progress bar
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Handles only the "GETLANG!" and "USERID!" procedures and ignores others. Any exception while
     * parsing or acting, such as malformed JSON or a missing procedure field, ends in the
     * invalid-data toast.
     */
    private void setData(String data) {
        try {
            Gson gson = new Gson();

            BaseModel baseModel = gson.fromJson(data, BaseModel.class);

            if (baseModel.getRecordProcedure().equals("GETLANG!")) {
                selectLanguage(gson.fromJson(data, Languages.class));
            } else if (baseModel.getRecordProcedure().equals("USERID!")) {
                mData = data;

                ambassador = gson.fromJson(data, Ambassador.class);

                Ambassador.AmbassadorDetails ambassadorDetails = ambassador.getAmbassadorDetails();

                if (ambassadorDetails != null) {

                    String userId = ambassadorDetails.getUserId();

                    // A non-empty user id other than "0" means the credentials were accepted;
                    // anything else leads to the failure branch.
                    if (UtilityMethods.checkNotNull(userId) && !userId.equals("0")) {

                        // The server's active device must equal this device's uuid; otherwise the
                        // user is asked whether to log in again from this device.
                        if (UtilityMethods.checkNotNullWithoutZero(ambassadorDetails.getActiveDevice())
                                && mUuid.equals(ambassadorDetails.getActiveDevice())) {

                            // Must run before the language check below, because it sets
                            // mLanguageId.
                            setSessionData(ambassador.getAmbassadorDetails());

                            Intent intent = null;

                            // Only this branch builds an intent here; the other sends device info
                            // and then either redirects or requests the language list.
                            if (UtilityMethods.checkNotNullWithoutZero(ambassadorDetails.getIsValidDevice())
                                    && ambassadorDetails.getIsValidDevice().equals("0")) {
                                intent = new Intent(this, MainActivity.class);
                                intent.putExtra("data", mData);
                            } else {
                                sendDeviceInfo();

                                // Any id other than 1, including 0, counts as already set and
                                // skips the picker.
                                if (mLanguageId != 1) {
                                    // Preferred language already set - don't show language selection list
                                    redirect();
                                } else {

                                    // The reply comes back with procedure "GETLANG!" and opens
                                    // selectLanguage.
                                    AmbassadorApp
                                            .getInstance()
                                            .bindService("GETLANG|1|", this);
                                }
                            }

                            // finish removes login from the back stack once MainActivity starts.
                            if (intent != null) {
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            showAddDeviceDialog();
                        }
                    } else {
                        SessionManager.INSTANCE.setUserLoggedIn(false);
                        // An isMobileValid value of "0" picks the wrong-mobile message; any other
                        // value picks the wrong-password message.
                        if (ambassador.getAmbassadorDetails().getIsMobileValid().equals("0")) {
                            UtilityMethods.showToast(this, getString(R.string.incorrect_mobile_no_text));
                        } else {
                            UtilityMethods.showToast(this, getString(R.string.incorrect_password_text));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            UtilityMethods.showToast(this, getString(R.string.incorrect_data_error));
        }
    }

    /**
     * Picks the next screen from the check-in state: the active task's screen, MainActivity in
     * awaiting mode, or the check-in screen. When no intent is built, the activity stays open.
     */
    private void redirect() {
        if (ambassador != null) {
            Intent intent = null;
            if (ambassador.getAmbassadorDetails().getIsCheckedIn()) {
                if (ambassador.getActiveTask() != null) {
                    // A missing screen id becomes 0; UtilityMethods.getIntent may return null, and
                    // then nothing is started.
                    int activeTaskScreenId = UtilityMethods.checkNotNull(ambassador.getActiveTask().getScreenId()) ? Integer.parseInt(ambassador.getActiveTask().getScreenId()) : 0;

                    intent = UtilityMethods.getIntent(this, activeTaskScreenId);

                    if (intent != null) {
                        intent.putExtra("data", mData);
                    }
                } else {
                    intent = new Intent(this, MainActivity.class);
                    intent.putExtra("show_awaiting", true);
                }
            } else {
                intent = new Intent(this, AmbassadorCheckInActivity.class);
            }

            if (intent != null) {
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Offers to resend the login with "1" in the fifth field instead of "0"; Cancel just closes
     * the dialog and sends nothing.
     */
    private void showAddDeviceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.login_again_text));
        builder.setPositiveButton(
                getText(R.string.ok_lbl),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        mInput = getString(R.string.seven_input_server_request, "V3AMBLOGIN", mMobile, mPassword, mUuid,
                                "1", AmbassadorApp.mLatitude, AmbassadorApp.mLongitude);

                        AmbassadorApp.getInstance().bindService(mInput, LoginActivity.this);

                        showProgressBar();
                    }
                });

        builder.setNegativeButton(getText(R.string.cancel_lbl), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Checks network, Wi-Fi and location providers and opens the matching system settings screen
     * for each problem found. Several settings screens can open in one pass because the checks are
     * independent.
     */
    private void checkEssentials() {
        // A fresh instance, separate from the ViewModelProviders instance observed in onCreate.
        ConnectionStatusViewModel connectionStatusViewModel = new ConnectionStatusViewModel();

        Log.w("devlog", "Client Log - Is networking available");

        // Opens the operator settings only when both the general and the mobile network checks
        // report no network.
        if (!UtilityMethods.isNetworkAvailable(this) && !UtilityMethods.isMobileNetworkAvailable(getApplicationContext())) {

            SocketService.mSendSessionData = true;

            UtilityMethods.showToast(this, getString(R.string.mobile_data_enable_error_msg));
            Intent intent = new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            connectionStatusViewModel.setConnectionStatus("inactive");
        }

        if (UtilityMethods.isWifiDisable(getApplicationContext())) {

            SocketService.mSendSessionData = true;

            UtilityMethods.showToast(this, getString(R.string.wifi_enable_error_msg));
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            connectionStatusViewModel.setConnectionStatus("inactive");
        }

        LocationManager locationManager = AmbassadorApp.getInstance().getLocationManager();

        if (locationManager != null) {
            Log.w("devlog", "Client Log - Checking Location");

            // Any of the three providers being off sets the location status text; only a disabled
            // GPS provider also opens the location settings.
            if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
                    !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                    !locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {

                connectionStatusViewModel.setStatusText(getString(R.string.gps_disabled_error_msg));
                connectionStatusViewModel.setLocationStatus("inactive");

                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    SocketService.mSendSessionData = true;

                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        } else {
            // With no location manager, asks the application for the current location instead.
            AmbassadorApp.getInstance().getCurrentLocation();
        }
    }

    /**
     * Copies the accepted user's details into SessionManager and applies the user's language. It
     * sets mLanguageId, which setData reads right after this call.
     */
    private void setSessionData(Ambassador.AmbassadorDetails ambassadorDetails) {
        final String ambassadorId = ambassadorDetails.getUserId();

        SessionManager.INSTANCE.setUserLoggedIn(true);
        SessionManager.INSTANCE.setAmbassadorId(ambassadorId);
        SessionManager.INSTANCE.setAmbImageUrl(ambassadorId);
        SessionManager.INSTANCE.setUserMobile(mMobile);
        SessionManager.INSTANCE.setUserPassword(mPassword);
        SessionManager.INSTANCE.setAmbassadorName(ambassadorDetails.getUserName());
        SessionManager.INSTANCE.setAmbRating(ambassadorDetails.getAmbRating());
        SessionManager.INSTANCE.setMSwipeId(ambassadorDetails.getMswipeId());
        SessionManager.INSTANCE.setMswipePassword(ambassadorDetails.getMswipePwd());
        SessionManager.INSTANCE.setAddress(ambassadorDetails.getAddress());
        SessionManager.INSTANCE.setNewAddress(ambassadorDetails.getNewAddress());
        SessionManager.INSTANCE.setAddressVerified(ambassadorDetails.getAddressVerified());
        SessionManager.INSTANCE.setBloodGroup(ambassadorDetails.getBloodGroup());
        SessionManager.INSTANCE.setDrivingLicensePath(ambassadorDetails.getDlImage());
        SessionManager.INSTANCE.setEmergencyNo(ambassadorDetails.getEmergencyNumber());
        SessionManager.INSTANCE.setCurrencyShortForm(ambassadorDetails.getCurrencyShortForm());

        // Worked cases: "3" gives 3 and setData redirects; an empty id gives 1 and triggers the
        // language request; "0" gives 0 and also redirects.
        mLanguageId = UtilityMethods.checkNotNull(ambassadorDetails.getUserLangId()) ?
                                            Integer.parseInt(ambassadorDetails.getUserLangId()) : 1;

        // The session language id changes only when checkNotNullWithoutZero accepts the value;
        // otherwise the earlier id is kept.
        if (UtilityMethods.checkNotNullWithoutZero(ambassadorDetails.getUserLangId())) {
            SessionManager.INSTANCE.setLanguageId(ambassadorDetails.getUserLangId());
        }

        // A missing locale is stored and applied as an empty string; otherwise "_IN" is stripped
        // as in selectLanguage.
        String userLangLocale = !UtilityMethods.checkNotNull(ambassadorDetails.getUserLangLocale()) ? "" : ambassadorDetails
                .getUserLangLocale().replace("_IN", "");

        SessionManager.INSTANCE.setLanguage(userLangLocale);

        AmbassadorApp.getInstance().changeLang(userLangLocale);

        SessionManager.INSTANCE.setMarkBusyTime(ambassadorDetails.getMarkBusyTime());
        SessionManager.INSTANCE.setShiftStartTime(ambassadorDetails.getStartTime());
        SessionManager.INSTANCE.setShiftEndTime(ambassadorDetails.getEndTime());

        SessionManager.INSTANCE.setAmbEndedShift(ambassadorDetails.getAmbEndedShift());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

            // Puts the mobile number returned by ForgotPasswordActivity back into the input field
            // and the mMobile field.
            if (resultCode == RESULT_OK && requestCode == ACTION_FORGOT_PASSWORD) {

                if (data != null) {
                    mMobile = data.getStringExtra("customer_mobile");
                    mUserMobileEt.setText(mMobile);
                }
            }
    }

    /**
     * Its public (View) signature is the form a layout onClick attribute needs; it passes the
     * legal terms address to WebPageActivity under the extra key that activity reads.
     */
    public void openWebsite(View v) {
        Intent webPageIntent = new Intent(this, WebPageActivity.class);
        webPageIntent.putExtra("PINE_LABS_URL", LEGAL_TERMS_PATH);
        startActivity(webPageIntent);

    }
}
