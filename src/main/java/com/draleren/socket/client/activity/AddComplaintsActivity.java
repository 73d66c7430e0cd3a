/*
 * Lets the user build a list of job complaints for the active vehicle task and send it to the
 * server. Payloads arrive as JSON, either as the launch or new-intent "data" extra or through the
 * DataViewModel observer, and setData either hands them to the activity for another screen or
 * fills the expandable list of complaint heads and their sub-complaints. Picking a sub-complaint
 * moves it from that list into the selected RecyclerView, and removing it moves it back.
 * Submitting runs through an optional additional-complaint dialog and a yes/cancel confirmation
 * before the request goes out through AmbassadorApp.bindService. If the server returns an error,
 * the same request is resent once ConnectionStatusViewModel reports that the connection is back.
 */
package com.draleren.socket.client.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.draleren.socket.client.R;
import com.draleren.socket.client.constants.AppConstants;
import com.draleren.socket.client.adapters.ComplaintsAdapter;
import com.draleren.socket.client.adapters.SelectedComplainsAdapter;
import com.draleren.socket.client.controllers.AmbassadorApp;
import com.draleren.socket.client.controllers.SessionManager;
import com.draleren.socket.client.datamodels.ActiveTask;
import com.draleren.socket.client.datamodels.Ambassador;
import com.draleren.socket.client.datamodels.BaseModel;
import com.draleren.socket.client.datamodels.Complains;
import com.draleren.socket.client.datamodels.ComplaintsWrapper;
import com.draleren.socket.client.listeners.OnSelectedItemListener;
import com.draleren.socket.client.listeners.ServerRunningListener;
import com.draleren.socket.client.receivers.ConnectivityReceiver;
import com.draleren.socket.client.utils.UtilityMethods;
import com.draleren.socket.client.viewmodels.ConnectionStatusViewModel;
import com.draleren.socket.client.viewmodels.DataViewModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddComplaintsActivity extends NavigationDrawerActivity implements OnSelectedItemListener, ServerRunningListener {

    private static final String TAG = AddComplaintsActivity.class.getSimpleName();

    private ExpandableListView complaintsExpandableLv;
    private RecyclerView mSelectedComplaintsRv;
    private SelectedComplainsAdapter mSelectedComplainsAdapter;
    private TextView mComplaintHintTv;
    private Button mSubmitBtn;
    private ConnectivityReceiver mConnectivityReceiver;

    /**
     * Set when the server answers with an error message, and cleared once the stored request has
     * been resent after reconnecting.
     */
    private boolean mReload;

    /**
     * Complaint heads that are still offered. Each head's sub-complaint list shrinks and grows as
     * items are selected and removed.
     */
    private ArrayList<Complains.ComplainsList> mComplainsList;
    /**
     * Sub-complaints the user has picked, in the order they were picked. Their sub-head ids become
     * the complaint_list array of the request.
     */
    private ArrayList<Complains.SubComplains> mSelectedComplainsList;
    private ComplaintsAdapter mComplaintsAdapter;
    private ComplaintsWrapper mComplaintsWrapper;
    /**
     * The last request string built in sendData. It is kept so that it can be sent again after a
     * reconnect.
     */
    private String mInput;
    private String mQueueStatus;
    /**
     * Free text from the additional-complaint dialog. Once it is non-empty, later submits go
     * straight to the confirmation dialog.
     */
    private String mAdditionalComplaints;
    private boolean mEditComplaints;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_add_complaints, getContentView(), true);

        setActionToolbarMenuIcon();
        setToolbarTitle(getString(R.string.add_jobs_required_hint));
        mComplainsList = new ArrayList<>();
        mSelectedComplainsList = new ArrayList<>();

        mConnectivityReceiver = new ConnectivityReceiver();

        setViews();

        // The view model is scoped to this activity, so the observer only gets payloads while the
        // activity is alive. The progress bar is hidden for every update, including error and
        // empty ones.
        final DataViewModel dataViewModel = ViewModelProviders.of(this).get(DataViewModel.class);
        dataViewModel.getData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String data) {
                AddComplaintsActivity.this.hideProgressBar();
                if (UtilityMethods.checkNotNull(data)) {
                    if (UtilityMethods.checkErrorMessage(data)) {
                        mReload = true;
                    } else {
                        try {
                            BaseModel baseModel = new Gson().fromJson(data, BaseModel.class);
                            // Only these four record procedures carry a screen payload. Other
                            // responses are parsed but ignored.
                            if (baseModel.getRecordProcedure().equals("USERID!") || baseModel.getRecordProcedure().equals("PUSHREFRESH!")
                                    || baseModel.getRecordProcedure().equals("MOVENEXT!") || baseModel.getRecordProcedure().equals("NEXTMOVE!"))
                                setData(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Clears the stored value after handling it, so an old payload is not
                    // delivered again to a later observer.
                    dataViewModel.setData("");
                }
            }
        });

        // The payload this activity was started with is applied right away, without waiting for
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

    /**
     * Takes the raw payload and parses it as an Ambassador. A payload without an active task
     * changes nothing. A missing screen id leaves screenId at 0, and it goes through the same
     * comparison as any other value.
     */
    private void setData(String data) {
        if (UtilityMethods.checkNotNull(data)) {

            int screenId = 0;
            Ambassador ambassador = new Gson().fromJson(data, Ambassador.class);

            if (ambassador.getActiveTask() != null) {
                ActiveTask activeTask = ambassador.getActiveTask();
                if (ambassador.getActiveTask().getScreenId() != null)
                    screenId = Integer.parseInt(ambassador.getActiveTask().getScreenId());

                // Any screen other than 5 belongs to another activity
                if (screenId != AppConstants.INTENT_COMPLAINTS_ACTIVITY) {
                    // When no intent is returned for the screen id, the activity stays open and
                    // its data is left unchanged.
                    Intent intent = UtilityMethods.getIntent(this, screenId);
                    if (intent != null) {
                        intent.putExtra("data", data);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    if (ambassador.getAmbassadorDetails() != null) {
                        // Stores the shift window in the shared session and refreshes the shift
                        // button from it.
                        SessionManager.INSTANCE.setShiftStartTime(ambassador.getAmbassadorDetails().getStartTime());
                        SessionManager.INSTANCE.setShiftEndTime(ambassador.getAmbassadorDetails().getEndTime());
                        setShiftButton();
                    }

                    if (UtilityMethods.checkNotNull(activeTask.getVehicleRegNo())) {
                        setToolbarTitle(activeTask.getVehicleRegNo());
                    }

                    // Missing queue status falls back to "0". That value is sent as the queue
                    // field of the next request.
                    mQueueStatus = activeTask.getQueueStatus() != null ?
                            activeTask.getQueueStatus()
                            :
                            "0";

                    if (ambassador.getComplainsList() != null && ambassador.getComplainsList().size() > 0) {
                        // The heads of an earlier payload are replaced, not added to.
                        mComplainsList.clear();
                        mComplainsList.addAll(ambassador.getComplainsList());

                        // The wrapper and adapter are built from the payload's head list. The same
                        // head objects sit in mComplainsList, which onSelected and onRemove later
                        // edit.
                        mComplaintsWrapper = new ComplaintsWrapper(ambassador.getComplainsList());
                        mComplaintsAdapter = new ComplaintsAdapter(mComplaintsWrapper, this);
                        complaintsExpandableLv.setAdapter(mComplaintsAdapter);
                        ArrayList<Complains.SubComplains> subComplainsList;

                        // Groups the flat sub-complaint list by head id. For example, heads H1 and
                        // H2 with subs (H1,a), (H2,b) and (H1,c) give H1 the list [a, c] and H2
                        // the list [b]. Without a sub list, heads keep whatever sub-complaints the
                        // payload gave them.
                        if (ambassador.getComplaintsSubList() != null && ambassador.getComplaintsSubList().size() > 0) {
                            for (int i = 0; i < mComplainsList.size(); i++) {
                                Complains.ComplainsList c = mComplainsList.get(i);
                                subComplainsList = new ArrayList<>();
                                for (Complains.SubComplains sc : ambassador.getComplaintsSubList()) {
                                    if (c.getHeadId().equals(sc.getHeadId())) {
                                        subComplainsList.add(sc);
                                    }
                                }
                                c.setSubComplainsList(subComplainsList);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Must run before any payload is applied, because setData and the selection callbacks use the
     * views and the selected-items adapter created here.
     */
    private void setViews() {
        complaintsExpandableLv = findViewById(R.id.activity_add_complaints_elv);
        mSelectedComplaintsRv = findViewById(R.id.activity_add_complaints_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mSelectedComplaintsRv.setLayoutManager(layoutManager);
        // The adapter is given the same list object that onSelected and onRemove change, so
        // notifyDataSetChanged is enough to redraw it.
        mSelectedComplainsAdapter = new SelectedComplainsAdapter(this, mSelectedComplainsList);
        mSelectedComplaintsRv.setAdapter(mSelectedComplainsAdapter);
        mComplaintHintTv = findViewById(R.id.activity_add_complaints_hint_tv);
        mSubmitBtn = findViewById(R.id.activity_add_complaints_submit_btn);

        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComplaints();
            }
        });
    }

    /**
     * Builds the additional-complaint dialog with a custom layout. Its own buttons close it,
     * because the builder has no positive or negative buttons.
     */
    private void showAdditionalDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View rootView = LayoutInflater.from(this).inflate(R.layout.additonal_complaint_layout, null);
        builder.setView(rootView);
        builder.setTitle(getString(R.string.add_additional_complaints_lbl));
        final EditText mAdditionalComplaintsEtv = rootView.findViewById(R.id.layout_additional_complaints_etv);
        Button mAddBtn = rootView.findViewById(R.id.layout_additional_complaints_add_btn);
        Button mSkipBtn = rootView.findViewById(R.id.layout_additional_complaints_skip_btn);

        // On a later submit with text already present, the field is pre-filled and Skip is hidden,
        // so the text can be changed but not dropped.
        if (UtilityMethods.checkNotNull(mAdditionalComplaints)) {
            mAdditionalComplaintsEtv.setText(mAdditionalComplaints);
            mSkipBtn.setVisibility(View.GONE);
        }

        final Dialog dialog = builder.create();
        dialog.show();

        mAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text keeps the dialog open with an error. Non-empty text closes the dialog
                // and goes on to the confirmation dialog unless mEditComplaints is set, in which
                // case the dialog only closes.
                mAdditionalComplaints = mAdditionalComplaintsEtv.getText().toString();
                if (UtilityMethods.checkNotNull(mAdditionalComplaints)) {
                    if (mEditComplaints) {
                        dialog.cancel();
                        mEditComplaints = false;
                    } else {
                        dialog.cancel();
                        sendData();
                    }

                } else mAdditionalComplaintsEtv.setError(getString(R.string.add_service_jobs_error));
            }
        });

        // Skip sends nothing extra. mAdditionalComplaints stays as it was and goes on to the
        // confirmation step.
        mSkipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                sendData();
            }
        });
    }

    /**
     * The additional-complaint dialog is shown only while no text has been given. After that, the
     * submit button opens the confirmation dialog directly.
     */
    private void sendComplaints() {
        if (UtilityMethods.checkNotNull(mAdditionalComplaints)) {
            sendData();
        } else {
            showAdditionalDialog();
        }
    }

    /**
     * Builds the confirmation dialog. The request is built only when the user confirms, so it
     * reflects the selection and text as they are at that moment.
     */
    private void sendData() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.send_complaints_text));
        builder.setPositiveButton(getText(R.string.yes_lbl), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                JSONObject mParamObject = new JSONObject();
                JSONArray mJsonArray = new JSONArray();
                // The parameter object is filled only when something is selected. For example,
                // sub-head ids 7 and 9 with text "noise" give
                // {"additional_complaint":"noise","complaint_list":[7,9]}. With nothing selected
                // it stays {}.
                if (mSelectedComplainsList.size() > 0) {
                    try {
                        for (int i = 0; i < mSelectedComplainsList.size(); i++) {
                            mJsonArray.put(i, mSelectedComplainsList.get(i).getSubHeadId());
                        }
                        mParamObject.put("additional_complaint", mAdditionalComplaints);
                        mParamObject.put("complaint_list", mJsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Both coordinates must be present to build the request. Otherwise a location
                // update is requested and nothing is sent on this tap, so the user has to confirm
                // again.
                if (UtilityMethods.checkNotNull(AmbassadorApp.mLatitude) && UtilityMethods.checkNotNull(AmbassadorApp.mLongitude)) {
                    String latLong = getString(R.string.latLong, AmbassadorApp.mLatitude, AmbassadorApp.mLongitude);
                    // Fills the six-field request template with the V2NEXTMOVE procedure, the
                    // formatted location, "1", the queue status, an empty JSON object and the
                    // complaint parameters.
                    mInput = getString(R.string.six_input_server_request, "V2NEXTMOVE", latLong, "1",
                            mQueueStatus, "{}", mParamObject.toString());
                    // The result comes back asynchronously through DataViewModel, where a
                    // NEXTMOVE!-style reply runs setData again and may move to the next screen.
                    AmbassadorApp.getInstance().bindService(mInput, AddComplaintsActivity.this);
                } else {
                    AmbassadorApp.getInstance().getCurrentLocation();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel_lbl, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // A reconnect resends mInput only while mReload is set, so a reconnect with no prior error
        // sends nothing.
        final ConnectionStatusViewModel connectionStatusModel = ViewModelProviders.of(this).get(ConnectionStatusViewModel.class);
        connectionStatusModel.getConnectionStatus().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String status) {
                if (status != null) {
                    if (status.equals("set_connection")) {
                        // Resend the last request once the connection is back
                        if (mReload) {
                            AmbassadorApp.getInstance().bindService(mInput, AddComplaintsActivity.this);
                            AddComplaintsActivity.this.showProgressBar();
                            mReload = false;
                        }
                        // Clears the status so the same "set_connection" value does not trigger a
                        // second resend.
                        connectionStatusModel.setConnectionStatus("");
                    }
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Registration here and unregistration in onPause must stay paired. Android throws if a
     * receiver that was never registered is unregistered.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.draleren.socket.client.main");
        registerReceiver(mConnectivityReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mConnectivityReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String data = intent.getStringExtra("data");
            if (UtilityMethods.checkNotNull(data)) {
                setData(data);
            }
        }
    }

    @Override
    public void onSelected(Complains.SubComplains subComplains) {
        mSelectedComplainsList.add(subComplains);
        if (mSelectedComplainsList.size() == 1) {
            mComplaintHintTv.setVisibility(View.GONE);
            mSelectedComplaintsRv.setVisibility(View.VISIBLE);
            mSubmitBtn.setEnabled(true);
        }
        mSelectedComplainsAdapter.notifyDataSetChanged();

        // Finds the item's head by head id and takes the item out of that head's list, so the same
        // sub-complaint cannot be picked twice. Only the first matching head and sub-head are
        // handled.
        for (int i = 0; i < mComplainsList.size(); i++) {
            Complains.ComplainsList complainsList = mComplainsList.get(i);
            if (subComplains.getHeadId().equals(complainsList.getHeadId())) {
                for (Complains.SubComplains s : complainsList.getSubComplainsList()) {
                    if (s.getSubHeadId().equals(subComplains.getSubHeadId())) {
                        mComplainsList.get(i).getSubComplainsList().remove(subComplains);
                        break;
                    }
                }
                break;
            }
        }
        mComplaintsWrapper.setData(mComplainsList);
        // A fresh adapter is set rather than notifying the old one, which also redraws the
        // expandable list with its groups reset.
        mComplaintsAdapter = new ComplaintsAdapter(mComplaintsWrapper, this);
        complaintsExpandableLv.setAdapter(mComplaintsAdapter);
        // Scrolls to the newly added item, which is always last because onSelected appends.
        mSelectedComplaintsRv.smoothScrollToPosition(mSelectedComplainsList.size() - 1);
    }

    /**
     * Removes the item from the selection and returns it to the end of its head's list. The equals
     * check stops it from being added to that list twice.
     */
    @Override
    public void onRemove(Complains.SubComplains subComplains) {
        mSelectedComplainsList.remove(subComplains);
        mSelectedComplainsAdapter.notifyDataSetChanged();
        for (int i = 0; i < mComplainsList.size(); i++) {
            Complains.ComplainsList complainsList = mComplainsList.get(i);
            if (subComplains.getHeadId().equals(complainsList.getHeadId())) {
                boolean isExists = false;
                for (Complains.SubComplains s : complainsList.getSubComplainsList()) {
                    if (subComplains.equals(s)) {
                        isExists = true;
                        break;
                    }
                }
                if (!isExists) {
                    mComplainsList.get(i).getSubComplainsList().add(subComplains);
                }
                break;
            }
        }

        // Once the selection is empty, the hint comes back and submit is disabled, which keeps an
        // empty request from being sent from the button.
        if (mSelectedComplainsList.size() == 0) {
            mComplaintHintTv.setVisibility(View.VISIBLE);
            mSelectedComplaintsRv.setVisibility(View.GONE);
            mSubmitBtn.setEnabled(false);
        }
        mComplaintsWrapper.setData(mComplainsList);
        mComplaintsAdapter.notifyDataSetChanged();
    }
}
