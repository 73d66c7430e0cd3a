/*
 * Lets the user submit a new address and then confirm it with a PIN, using two panels in one
 * screen. Which panel shows first depends on SessionManager: a stored new address that is not yet
 * verified opens the PIN panel, and no stored new address opens the edit panel. The modify button
 * goes through showConfirmDialog, which sends "EDITADDRESS" with the typed address. The verify
 * button sends "AMBVERIFYADDRESS" with the PIN. The DataViewModel observer tells replies apart by
 * their record procedure: an edit reply switches to the PIN panel, and a verify reply closes the
 * activity.
 */
package com.draleren.socket.client.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.gson.Gson;
import com.draleren.socket.client.R;
import com.draleren.socket.client.controllers.AmbassadorApp;
import com.draleren.socket.client.controllers.SessionManager;
import com.draleren.socket.client.datamodels.BaseModel;
import com.draleren.socket.client.listeners.ServerRunningListener;
import com.draleren.socket.client.utils.UtilityMethods;
import com.draleren.socket.client.viewmodels.DataViewModel;

public class ChangeAddressActivity extends NavigationDrawerActivity implements ServerRunningListener {
    private static final String TAG = ChangeAddressActivity.class.getSimpleName();
    /**
     * Request and response names form pairs. Each reply repeats its request name with a trailing
     * "!", which is how the data observer tells the two replies apart.
     */
    private static final String REQUEST_EDIT_ADDRESS = "EDITADDRESS";
    private static final String RESPONSE_EDIT_ADDRESS = "EDITADDRESS!";
    private static final String REQUEST_VERIFY_ADDRESS = "AMBVERIFYADDRESS";
    private static final String RESPONSE_VERIFY_ADDRESS = "AMBVERIFYADDRESS!";

    /**
     * The most recent request text, overwritten by whichever button sent last.
     */
    private String mInput;
    private boolean mReload;

    /**
     * The edit and verify panels. The code toggles their visibility, and at most one of them is
     * made visible at a time.
     */
    private LinearLayout mChangeAddressLayout;
    private LinearLayout mVerifyAddressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_change_address, getContentView(), true);
        setActionToolbarHomeShow();

        mChangeAddressLayout = findViewById(R.id.activity_change_address_change_layout);
        mVerifyAddressLayout = findViewById(R.id.activity_change_address_verify_layout);

        final EditText addressEtv = mChangeAddressLayout.findViewById(R.id.activity_change_address_etv);
        TextView oldAddressEtv = mVerifyAddressLayout.findViewById(R.id.activity_change_address_old_address_etv);
        TextView newAddressEtv = mVerifyAddressLayout.findViewById(R.id.activity_change_address_new_address_etv);
        final EditText pinEtv = mVerifyAddressLayout.findViewById(R.id.activity_change_address_pin_etv);

        // The current address from the session is shown read-only in the verify panel, next to the
        // pending new one.
        String oldAddress = SessionManager.INSTANCE.getAddress();
        oldAddressEtv.setText(oldAddress);

        String newAddress = SessionManager.INSTANCE.getNewAddress();
        newAddressEtv.setText(newAddress);

        // Three cases: a new address that is not yet verified shows the PIN panel; no new address
        // shows the edit panel; a new address that is already verified makes neither panel visible
        // in this code.
        if (UtilityMethods.checkNotNull(newAddress) && !SessionManager.INSTANCE.getAddressVerified())
            mVerifyAddressLayout.setVisibility(View.VISIBLE);
        else if (!UtilityMethods.checkNotNull(newAddress)) {
            mChangeAddressLayout.setVisibility(View.VISIBLE);
        }

        //Change address button
        Button modifyAddressBtn = mChangeAddressLayout.findViewById(R.id.activity_change_address_modify_btn);
        modifyAddressBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the typed text at click time. The confirm dialog checks it before anything
                // is sent.
                String address = addressEtv.getText().toString();
                showConfirmDialog(address);
            }
        });

        //Verify address button
        Button verifyAddressBtn = mVerifyAddressLayout.findViewById(R.id.activity_change_address_verify_pin_btn);
        verifyAddressBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty PIN field sends nothing and shows no progress bar.
                if (UtilityMethods.checkNotNull(pinEtv.getText().toString())) {
                    // The request is the verify command plus the raw PIN text, filled into the
                    // two-input template.
                    mInput = getString(R.string.server_two_inputs, REQUEST_VERIFY_ADDRESS, pinEtv.getText().toString());
                    AmbassadorApp.getInstance().bindService(mInput, ChangeAddressActivity.this);
                    showProgressBar();
                }
            }
        });

        final DataViewModel dataViewModel = ViewModelProviders.of(this).get(DataViewModel.class);
        dataViewModel.getData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String data) {
                // Hidden on every delivery, including null, so the progress bar from either button
                // is dismissed when any reply arrives.
                hideProgressBar();
                if (UtilityMethods.checkNotNull(data)) {
                    if (UtilityMethods.checkErrorMessage(data)) {
                        mReload = true;
                    } else {
                        try {
                            Gson gson = new Gson();
                            // Only the record procedure is read from the response. Any exception,
                            // such as a null procedure from a reply without that field, is caught
                            // and printed.
                            BaseModel model = gson.fromJson(data, BaseModel.class);
                            // A verified address has nothing left to do on this screen, so the
                            // activity closes.
                            if (model.getRecordProcedure().equals(RESPONSE_VERIFY_ADDRESS)) {
                                finish();
                            } else if (model.getRecordProcedure().equals(RESPONSE_EDIT_ADDRESS)) {
                                mChangeAddressLayout.setVisibility(View.GONE);
                                mVerifyAddressLayout.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Resets the handled reply, because LiveData hands its stored value again to
                    // an observer that becomes active.
                    dataViewModel.setData("");
                }
            }
        });

    }

    /**
     * Asks for confirmation, then sends the new address to the server.
     *
     * @param address the new address
     */
    private void showConfirmDialog(final String address) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.modify_address_confirmation_text);
        builder.setPositiveButton(getText(R.string.ok_lbl), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty address closes the dialog without sending anything.
                if (UtilityMethods.checkNotNull(address)) {
                    mInput = getString(R.string.server_two_inputs, REQUEST_EDIT_ADDRESS, address);
                    AmbassadorApp.getInstance().bindService(mInput, ChangeAddressActivity.this);
                    showProgressBar();
                }
            }
        });

        builder.setNegativeButton(getText(R.string.cancel_lbl), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }
}
