/*
 * Lets the user request a forgotten password by mobile number. The field can be prefilled from the
 * "customer_mobile" extra, and the next button checks the number and asks for confirmation before
 * the request is sent through the app-wide service. Connection errors and "set_connection" arrive
 * through ConnectionStatusViewModel, and the server reply arrives through DataViewModel. An error
 * blocks touch input. After an error reply, the next "set_connection" lifts the block and sends
 * the stored request again. A good reply returns the number to the caller and finishes the
 * activity.
 */
package com.draleren.socket.client.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.draleren.socket.client.R;
import com.draleren.socket.client.controllers.AmbassadorApp;
import com.draleren.socket.client.listeners.ServerRunningListener;
import com.draleren.socket.client.utils.UtilityMethods;
import com.draleren.socket.client.viewmodels.ConnectionStatusViewModel;
import com.draleren.socket.client.viewmodels.DataViewModel;

/**
 * Activity with a mobile number field used to request a forgotten password.
 * The mobile number is checked before the request is sent.
 */
public class ForgotPasswordActivity extends AppCompatActivity implements ServerRunningListener {

    private static final String TAG = "ForgotPasswordActivity";

    private EditText mMobileNoETv;
    /**
     * Text of the last request sent, reused unchanged when the request is sent again after a
     * reconnect.
     */
    private String mInput;
    /** The number the request in mInput was sent for. */
    private String mMobileNo;
    /**
     * True after an error reply, until a "set_connection" status sends mInput again and resets it.
     */
    private boolean mReload;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        mMobileNoETv = findViewById(R.id.activity_forgot_password_mobile_etv);
        mProgressBar = findViewById(R.id.activity_forgot_password_progress_bar);

        Intent intent = getIntent();
        // The extra is read only when the intent has extras. A value of "0" counts as no number
        // and leaves the field empty.
        if (getIntent() != null && getIntent().getExtras() != null) {
            String customerMobile = intent.getStringExtra("customer_mobile");

            if (UtilityMethods.checkNotNull(customerMobile) && !customerMobile.equals("0")) {
                mMobileNoETv.setText(customerMobile);
            }
        }

        final ConnectionStatusViewModel connectionStatusViewModel = ViewModelProviders.of(this).get(ConnectionStatusViewModel.class);
        connectionStatusViewModel.getConnectionStatus().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String status) {

                // Runs on every status change, including the empty value written back below.
                hideProgressBar();

                if (status != null) {
                    if (UtilityMethods.checkStatusErrorMessage(status)) {
                        String errorMessage = UtilityMethods.getErrorMsg(ForgotPasswordActivity.this, status);
                        UtilityMethods.showToast(ForgotPasswordActivity.this, errorMessage);
                        // A connection error blocks every touch on the window. Only a later
                        // "set_connection" status clears the flag again.
                        getWindow().setFlags(LayoutParams.FLAG_NOT_TOUCHABLE, LayoutParams.FLAG_NOT_TOUCHABLE);

                    } else if (status.equals("set_connection")) {
                        getWindow().clearFlags(LayoutParams.FLAG_NOT_TOUCHABLE);

                        if (mReload) {
                            AmbassadorApp.getInstance().bindService(mInput, ForgotPasswordActivity.this);
                            showProgressBar();

                            mReload = false;
                        }
                    }

                    // Cleared after handling so that the same status is not processed twice.
                    connectionStatusViewModel.setConnectionStatus("");
                }
            }
        });


        final DataViewModel dataViewModel = ViewModelProviders.of(this).get(DataViewModel.class);
        dataViewModel.getData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String data) {

                // Runs on every data change, including the empty value written back below.
                hideProgressBar();

                if (UtilityMethods.checkNotNull(data)) {
                    if (UtilityMethods.checkErrorMessage(data)) {
                        mReload = true;
                        // Blocks input until the connection is reported as set. That status then
                        // sends the request again because mReload is true.
                        getWindow().setFlags(LayoutParams.FLAG_NOT_TOUCHABLE, LayoutParams.FLAG_NOT_TOUCHABLE);
                    } else {
                        getWindow().clearFlags(LayoutParams.FLAG_NOT_TOUCHABLE);

                        // On success, returns the number the request was sent for to the caller
                        // under the same "customer_mobile" key used for the prefill.
                        Intent intent = new Intent();
                        intent.putExtra("customer_mobile", mMobileNo);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                    // Writes an empty value back so the same reply is not handled again.
                    dataViewModel.setData("");
                }
            }
        });
    }

    /**
     * Called when the next button is clicked.
     * If the mobile number is valid, asks for confirmation and then sends the request.
     * Otherwise shows an error on the mobile number field.
     */
    public void nextButtonClicked(View view) {

        String mobileNo = mMobileNoETv.getText().toString();


        // Only the length is checked beyond checkNotNull. For example, "1234567" (7 characters)
        // shows the field error, while "12345678" opens the confirmation dialog. The characters
        // themselves are not checked.
        if (UtilityMethods.checkNotNull(mobileNo) && mobileNo.length() >= 8) {

            AlertDialog.Builder builder =
                    new AlertDialog.Builder(ForgotPasswordActivity.this);
            builder.setMessage(R.string.confirm_text);
            builder.setPositiveButton(R.string.click_to_rcv_sms,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // The number is read from the field again on confirmation and stored
                            // in mMobileNo. The success branch of the data observer returns that
                            // value to the caller.
                            mMobileNo = mMobileNoETv.getText().toString();
                            mInput = getString(R.string.server_two_inputs,
                                    "NEWAMBFORGOT",
                                    mMobileNo);
                            AmbassadorApp.getInstance().bindService(mInput, ForgotPasswordActivity.this);
                            showProgressBar();
                        }
                    });
            builder.setNegativeButton(R.string.cancel_lbl,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            // Nothing is sent when the check fails. The error is shown on the field and the user
            // can correct it and press next again.
            mMobileNoETv.setError(getString(R.string.user_mobile_error_msg));
        }
    }

    public void showProgressBar() {
        // Shown when a request is sent. Either observer hides it when any status or data change
        // arrives.
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        mProgressBar.setVisibility(View.GONE);
    }
}
