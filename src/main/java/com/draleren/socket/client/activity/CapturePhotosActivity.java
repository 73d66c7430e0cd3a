/*
 * Shows the photo-capture step of an active task: a task payload (a JSON string) arrives from the
 * launching intent, from onNewIntent or from DataViewModel updates, and setData either sends the
 * user on to another screen or fills the photo grid, the customer details and the ticket list.
 * Tapping a photo tile asks for camera and storage permissions and then opens the camera. The
 * returned image is rotated, scaled and recompressed on a background thread, and the photos found
 * on disk are counted again. That count, together with the ticket flags, sets the submit button's
 * label and enabled state. Submitting sends a V2NEXTMOVE request, which is sent again on reconnect
 * if an error reply set mReload, and an open ticket shows a running elapsed-time counter.
 */
package com.draleren.socket.client.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.draleren.socket.client.R;
import com.draleren.socket.client.adapters.PhotosAdapter;
import com.draleren.socket.client.adapters.TicketAdapter;
import com.draleren.socket.client.constants.AppConstants;
import com.draleren.socket.client.controllers.AmbassadorApp;
import com.draleren.socket.client.controllers.SessionManager;
import com.draleren.socket.client.datamodels.ActiveTask;
import com.draleren.socket.client.datamodels.Ambassador;
import com.draleren.socket.client.datamodels.BaseModel;
import com.draleren.socket.client.datamodels.Photo;
import com.draleren.socket.client.datamodels.Ticket;
import com.draleren.socket.client.listeners.ServerFileReceiver;
import com.draleren.socket.client.listeners.ServerRunningListener;
import com.draleren.socket.client.receivers.ConnectivityReceiver;
import com.draleren.socket.client.utils.UtilityMethods;
import com.draleren.socket.client.viewmodels.AmbassadorViewModel;
import com.draleren.socket.client.viewmodels.ConnectionStatusViewModel;
import com.draleren.socket.client.viewmodels.DataViewModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import needle.Needle;

/**
 * Screen for capturing the vehicle photos of the active task
 */
public class CapturePhotosActivity extends NavigationDrawerActivity implements PhotosAdapter.PhotoItemClickListener, TicketAdapter.TicketGeneratedListener, ServerRunningListener, ServerFileReceiver {

    /**
     * Log tag for the permission-result messages in onRequestPermissionsResult.
     */
    private static final String TAG = "CapturePhotosActivity";
    /**
     * Ticket codes
     */
    private static final String TICKET_INCORRECT_REG_NO = "5";
    /**
     * Each ticket code is compared with the active task's ticket id in setData to set the matching
     * raised flag.
     */
    private static final String TICKET_NO_INSURANCE = "52";
    private static final String TICKET_NO_RC = "53";

    /**
     * This variable is used for call value
     */
    private static final int CALL_VALUE_1 = 1;
    /**
     * The secondary-number button sends this as the second field of the CUSTOMERCALL request, and
     * the primary button sends CALL_VALUE_1.
     */
    private static final int CALL_VALUE_2 = 2;
    /**
     * recycler view
     */
    private RecyclerView mPhotoRv;
    /**
     * adapter for photos
     */
    private PhotosAdapter mPhotosAdapter;
    //TextView for customer name
    private TextView mCustomerName;
    /**
     * Number of photo tiles whose file exists in mDirectory; setPhotosList and getPhotoCount
     * recount it from zero, and setData rebuilds the photo grid only while it is 0.
     */
    private int mNoOfClickedPhotos = 0;
    /**
     * Queue status parsed as an int; it keeps its previous value when the status is empty or not
     * numeric.
     */
    private int mState;
    /**
     * Upload directory; every photo file name is resolved against it, and nothing is checked or
     * captured while it is null.
     */
    private File mDirectory;
    /**
     * Tile titles by index; photo i takes entry i, so the array needs at least as many entries as
     * the photo count or setPhotosList throws and setData's catch drops the update.
     */
    private ArrayList<String> mTwoWheelerList;
    private ArrayList<String> mFourWheelerList;
    /**
     * Index of the last tapped tile; onActivityResult uses it to find the photo the camera result
     * belongs to.
     */
    private int mItemClickPosition;
    /**
     * Photo count from the active task; with mNoOfClickedPhotos it gives the remaining count shown
     * on the submit button.
     */
    private int mTotalNoOfPhotos;
    /**
     * Ticket elapsed-time counter; at most one is kept running, because showTicketInfo cancels the
     * old one first and onDestroy cancels the last one.
     */
    private CountDownTimer mCountDownTimer;
    private TextView mTicketInfoTv;
    private RelativeLayout mTicketTransparentLayout;
    /**
     * Active task id, passed to TicketAdapter.
     */
    private String mQueueId;
    private RecyclerView mTicketsRv;
    private TicketAdapter mTicketAdapter;
    private String mVehicleNo;
    /**
     * Raw queue-status string, sent unchanged as a field of the V2NEXTMOVE request.
     */
    private String mQueueStatus;
    private RelativeLayout mInfoLayout;
    /**
     * These three flags are reset on every ticket update in setData from the task's ticket id, and
     * they relax the submit rule in changeSubmitButton.
     */
    private boolean mVehicleNoIncorrectTicketRaised;
    private boolean mNoInsuranceTicketRaised;
    private boolean mNoRcTicketRaised;
    private String mFormattedRegNo;
    /**
     * submit button
     */
    private Button mSubmitBtn;
    /**
     * Set to true in setData for a fixed set of states and never set back to false here, so the
     * customer-info card can be opened from then on.
     */
    private boolean mShowCustomerInfo;
    /**
     * Seconds already elapsed on the open ticket; the counter in showTicketInfo starts from it.
     */
    private int mTicketTime;
    private ConnectivityReceiver mConnectivityReceiver;
    /**
     * Set when the data observer gets an error reply; the connection-status observer then sends
     * mInput again and clears it.
     */
    private boolean mReload;
    /**
     * Target file for the camera, set in onItemClicked and used once the permissions are granted.
     */
    private File mImageFile;
    private int mOcrTicket;
    /**
     * True when the task's ticket id is set and not "0"; while true, submitPhotos only shows a
     * snackbar.
     */
    private boolean mTicketRaised;
    private ArrayList<Photo> mPhotoList;
    private ArrayList<Ticket> mTicketList;
    /**
     * Last request string sent to the server, kept so that the reconnect path can send the same
     * request again.
     */
    private String mInput;
    /**
     * Static, so all instances of this activity share it; it holds the last payload from
     * onNewIntent and is written into the saved state.
     */
    private static String mMessage;
    /**
     * Anchor view for every Snackbar on this screen.
     */
    public CoordinatorLayout mLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates this screen's layout into the drawer activity's content container.
        getLayoutInflater().inflate(R.layout.activity_capture_photos, getContentView(), true);
        setActionToolbarMenuIcon();
        showStatusLayout(false);
        // The directory and the title lists are loaded before setData runs below, because
        // setPhotosList reads all of them.
        mDirectory = UtilityMethods.getUploadDirectory();
        AmbassadorApp.getInstance().bindFileService(0, null);
        mPhotoList = new ArrayList<>();
        mTicketList = new ArrayList<>();
        mTwoWheelerList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.two_wheeler)));
        mFourWheelerList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.four_wheeler)));
        mConnectivityReceiver = new ConnectivityReceiver();
        // Views must be looked up before the observers and setData, because setData writes into
        // them.
        setViews();

        DataViewModel dataViewModel = ViewModelProviders.of(this).get(DataViewModel.class);
        // Server replies arrive here as strings and are sorted into three kinds: error replies,
        // call confirmations, and task payloads that redraw the screen.
        dataViewModel.getData().observe(this, new Observer<String>() {

            @Override
            public void onChanged(@Nullable String data) {
                // The progress bar is hidden on every update, including the cleared value this
                // observer sets itself.
                hideProgressBar();
                if (UtilityMethods.checkNotNull(data)) {
                    if (UtilityMethods.checkErrorMessage(data)) {
                        // An error reply only sets mReload, so that the request is sent again when
                        // the connection status next reports "set_connection".
                        mReload = true;
                    } else if (data.contains("CALLCUST!")) {
                        UtilityMethods.showToast(CapturePhotosActivity.this, getString(R.string.call_successfully_text));
                    } else {
                        try {
                            BaseModel response = new Gson().fromJson(data, BaseModel.class);
                            // Only these four record procedures carry a task payload for setData;
                            // any other JSON reply is ignored.
                            if (response.getRecordProcedure().equals("USERID!") || response.getRecordProcedure().equals("PUSHREFRESH!")
                                    || response.getRecordProcedure().equals("MOVENEXT!") || response.getRecordProcedure().equals("NEXTMOVE!")) {
                                setData(data);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Clearing the value marks the update as handled, so the same payload is not
                    // processed again when observation resumes.
                    dataViewModel.setData("");
                }
            }
        });
        // The payload the activity was launched with draws the first state of the screen.
        if (getIntent() != null) {
            String data = getIntent().getStringExtra("data");
            if (UtilityMethods.checkNotNull(data)) {
                setData(data);
            }
        }
        AmbassadorViewModel ambassadorViewModel = ViewModelProviders.of(this).get(AmbassadorViewModel.class);
        // The ticket LiveData can be null, so the observer is attached only when it exists.
        if (ambassadorViewModel.getTicketList() != null) {
            ambassadorViewModel.getTicketList().observe(this, new Observer<ArrayList<Ticket>>() {
                @Override
                public void onChanged(@Nullable final ArrayList<Ticket> ticketList) {
                    // The list is swapped and the adapter told on the UI thread, because observer
                    // callbacks and adapter updates must both happen there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTicketList.clear();
                            mTicketList.addAll(ticketList);
                            mTicketAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }
        UtilityMethods.checkMockLocation(this);
        startEndShiftTimer(this);
    }

    private void setViews() {
        mPhotoRv = findViewById(R.id.activity_take_photos_recycler_view);
        mSubmitBtn = findViewById(R.id.activity_take_photos_submit_btn);
        mLayout = findViewById(R.id.activity_take_photos_layout);
        mCustomerName = findViewById(R.id.activity_take_photos_customer_name_tv);
        Button customerNoBtn = findViewById(R.id.activity_take_photos_customer_no_tv);
        Button customerSecNoBtn = findViewById(R.id.activity_take_photos_customer_sec_no_tv);
        mTicketInfoTv = findViewById(R.id.activity_take_photos_ticket_info_tv);
        mTicketTransparentLayout = findViewById(R.id.activity_take_photos_ticket_info_layout);
        mInfoLayout = findViewById(R.id.activity_take_photos_customer_info_layout);
        TextView arrowTv = findViewById(R.id.activity_take_photos_arrow_tv);
        FrameLayout ticketLayout = findViewById(R.id.activity_take_photos_ticket_layout);
        TextView ticketsArrowTv = findViewById(R.id.activity_take_photos_view_ticket_arrow_tv);
        AmbassadorApp.getInstance().setTypeface(arrowTv, ticketsArrowTv);
        mTicketsRv = findViewById(R.id.activity_take_photos_tickets_rv);
        // Ticket cards are laid out two per row.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        mTicketsRv.setLayoutManager(layoutManager);
        // Shows or hides the ticket list and flips the arrow to match.
        findViewById(R.id.activity_take_photos_view_ticket_cv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ticketLayout.getVisibility() == View.GONE) {
                    ticketLayout.setVisibility(View.VISIBLE);
                    ticketsArrowTv.setText(getString(R.string.up_arrow));
                } else {
                    ticketLayout.setVisibility(View.GONE);
                    ticketsArrowTv.setText(getString(R.string.down_arrow));
                }
            }
        });
        customerNoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the call request from a two-field format resource and keeps it in mInput
                // before asking for confirmation.
                mInput = getString(R.string.two_input_server_request, "CUSTOMERCALL",
                        String.valueOf(CALL_VALUE_1));
                confirmDialog(mInput);
            }
        });
        customerSecNoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mInput = getString(R.string.two_input_server_request, "CUSTOMERCALL",
                        String.valueOf(CALL_VALUE_2));
                confirmDialog(mInput);
            }
        });
        mInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ticket card's visibility acts as the open or closed state; the user-info
                // card opens only when mShowCustomerInfo is set, and both cards close together.
                if (findViewById(R.id.activity_take_photos_view_ticket_cv).getVisibility() == View.GONE) {
                    if (mShowCustomerInfo) findViewById(R.id.activity_take_photos_user_info_cv).setVisibility(View.VISIBLE);
                    findViewById(R.id.activity_take_photos_view_ticket_cv).setVisibility(View.VISIBLE);
                    arrowTv.setText(getString(R.string.up_arrow));
                } else {
                    findViewById(R.id.activity_take_photos_user_info_cv).setVisibility(View.GONE);
                    findViewById(R.id.activity_take_photos_view_ticket_cv).setVisibility(View.GONE);
                    arrowTv.setText(getString(R.string.down_arrow));
                }
            }
        });
    }

    /**
     * @param input — String input value
     *              Invokes an alert dialog for user call confirmation
     */
    private void confirmDialog(final String input) {
        // Shows an OK/Cancel dialog, and the call request is sent only on OK.
        String message = getString(R.string.confirm_call_text, getString(R.string.type_customer));
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(message)
                // add the buttons
                .setPositiveButton(R.string.ok_lbl, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Sends the prepared request through the app's service binding, with this
                        // activity as the listener.
                        AmbassadorApp.getInstance().bindService(input, CapturePhotosActivity.this);
                    }
                })
                .setNegativeButton(R.string.cancel_lbl, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the last payload from onNewIntent under the same "data" key that onCreate reads
        // from the intent.
        outState.putString("data", mMessage);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this new payload and not
        // the one from launch.
        setIntent(intent);
        if (intent != null) {
            String data = intent.getStringExtra("data");
            if (UtilityMethods.checkNotNull(data)) {
                // Remembered for onSaveInstanceState before the screen is redrawn from it.
                mMessage = data;
                setData(data);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.draleren.socket.client.main");
        // Registered here and unregistered in onPause, so the receiver is active only while the
        // screen is in the foreground.
        registerReceiver(mConnectivityReceiver, intentFilter);
    }

    /**
     * Parses the payload as an Ambassador. If the active task's screen id is not this screen, it
     * starts the matching activity and finishes this one. Otherwise it updates the shift times,
     * state, title, customer name, photo grid and tickets. A parse or number error anywhere is
     * caught and leaves the rest of the update undone.
     */
    private void setData(String data) {
        try {
            Ambassador response = new Gson().fromJson(data, Ambassador.class);
            if (response != null) {
                ActiveTask activeTask = response.getActiveTask();
                if (activeTask != null) {
                    // A missing screen id counts as 0, which is never this screen, so the payload
                    // is passed to whatever intent UtilityMethods.getIntent returns for 0.
                    int screenId = 0;
                    if (activeTask.getScreenId() != null) {
                        screenId = Integer.parseInt(activeTask.getScreenId());
                    }
                    // screen 2 is this screen; any other screen id moves to its own activity
                    if (screenId != AppConstants.INTENT_TAKE_PHOTO_ACTIVITY) {
                        Intent intent = UtilityMethods.getIntent(this, screenId);
                        if (intent != null) {
                            intent.putExtra("data", data);
                            startActivity(intent);
                            // Finishing removes this screen from the back stack once the next
                            // screen holds the payload.
                            finish();
                        }
                    } else {
                        if (response.getAmbassadorDetails() != null) {
                            // The shift times go into the session before setShiftButton reads
                            // them.
                            SessionManager.INSTANCE.setShiftStartTime(response.getAmbassadorDetails().getStartTime());
                            SessionManager.INSTANCE.setShiftEndTime(response.getAmbassadorDetails().getEndTime());
                            setShiftButton();
                        }
                        mQueueStatus = activeTask.getQueueStatus();
                        if (UtilityMethods.checkNotNull(mQueueStatus)) {
                            try {
                                mState = Integer.parseInt(mQueueStatus);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        mVehicleNo = activeTask.getVehicleRegNo();
                        setToolbarTitle(mVehicleNo);
                        mCustomerName.setText(activeTask.getCustName());
                        // The grid is built only while no photo has been counted. For example, a
                        // first payload with 10 photos and none on disk builds it, but a later
                        // refresh after 3 captures keeps the existing list and its paths.
                        if (mNoOfClickedPhotos == 0) {
                            final String vehicleType = activeTask.getVehicleType();
                            mTotalNoOfPhotos = activeTask.getNoOfPhotos();
                            // The per-task prefix comes from the queue status and the task id, and
                            // setPhotosList adds a sequence number to it for each photo.
                            final String fileNamePrefix = getString(R.string.photo_file_name, activeTask.getQueueStatus(), activeTask.getId());
                            setPhotosList(mTotalNoOfPhotos, fileNamePrefix);
                            // Photo tiles are laid out three per row.
                            GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
                            mPhotosAdapter = new PhotosAdapter(this, this, mPhotoList, vehicleType);
                            mPhotoRv.setLayoutManager(layoutManager);
                            mPhotoRv.setAdapter(mPhotosAdapter);
                        }
                        // The list is cleared and refilled, so tickets missing from this payload
                        // disappear; with no tickets, the block below is skipped and the ticket
                        // flags and views keep their earlier values.
                        mTicketList.clear();
                        if (response.getTicketList() != null && response.getTicketList().size() > 0) {
                            mTicketList.addAll(response.getTicketList());
                        }
                        if (mTicketList != null && mTicketList.size() > 0) {
                            mInfoLayout.setVisibility(View.VISIBLE);
                            if (mState == 200 || mState == 2210 || mState == 3300 || mState == 5400 || mState == 7400 || mState == 15400)
                                mShowCustomerInfo = true;
                            String ticketCode = activeTask.getTicketId();
                            mQueueId = activeTask.getId();
                            mVehicleNoIncorrectTicketRaised = TICKET_INCORRECT_REG_NO.equals(ticketCode);
                            mNoRcTicketRaised = TICKET_NO_RC.equals(ticketCode);
                            mNoInsuranceTicketRaised = TICKET_NO_INSURANCE.equals(ticketCode);
                            // A non-numeric ticket time throws here, and the outer catch then
                            // skips the adapter and counter setup.
                            mTicketTime = UtilityMethods.checkNotNull(activeTask.getTicketTime()) ? Integer.parseInt(activeTask.getTicketTime()) : 0;
                            mTicketAdapter = new TicketAdapter(this, mTicketList, mQueueId, this, ticketCode);
                            mTicketsRv.setAdapter(mTicketAdapter);
                            // An empty id or "0" means no open ticket. For example, "52" sets both
                            // mTicketRaised and mNoInsuranceTicketRaised.
                            mTicketRaised = UtilityMethods.checkNotNull(ticketCode) && !ticketCode.equals("0");
                            if (!mTicketRaised) mTicketTransparentLayout.setVisibility(View.GONE);
                            else showTicketInfo(ticketCode);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * @param file the file with name and path
     * @return boolean true if files exists at the specified path and false if file does not exist
     */
    private boolean checkFiles(File file) {
        return file.exists();
    }

    /**
     * Builds the photo list for the given number of photos, naming each file from the
     * given prefix and its sequence, and marks the photos already present on disk
     */
    private void setPhotosList(int noOfPhotos, String fileNamePrefix) {
        // Both the list and the count are reset, so calling this again never adds duplicate tiles.
        mPhotoList.clear();
        mNoOfClickedPhotos = 0;
        // Only these photo counts are handled. Any other count leaves the list empty with nothing
        // clicked, so the button shows all mTotalNoOfPhotos as remaining.
        switch (noOfPhotos) {
            case 7:
            case 9:
            case 10:
                for (int i = 0; i < noOfPhotos; i++) {
                    Photo photo = new Photo();
                    // Files are numbered from 100: with prefix P, photo 0 is "P100.jpg" and photo
                    // 9 is "P109.jpg".
                    String photoFileName = fileNamePrefix + String.valueOf(100 + i) + ".jpg";
                    photo.setFileName(photoFileName);
                    // A tile counts as already captured when its file is in the upload directory.
                    if (mDirectory != null && mDirectory.exists()) {
                        File imagePath = new File(mDirectory, photo.getFileName());
                        if (checkFiles(imagePath)) {
                            mNoOfClickedPhotos++;
                            photo.setIsImagePath(true);
                            photo.setImagePath(imagePath.getAbsolutePath());
                        }
                    }
                    photo.setImageTitle(mTwoWheelerList.get(i));
                    mPhotoList.add(photo);
                }
                break;
            case 18:
            case 20:
            case 21:
                for (int i = 0; i < noOfPhotos; i++) {
                    Photo photo = new Photo();
                    String photoFileName = fileNamePrefix + String.valueOf(100 + i) + ".jpg";
                    photo.setFileName(photoFileName);
                    if (mDirectory != null && mDirectory.exists()) {
                        File imagePath = new File(mDirectory, photo.getFileName());
                        if (checkFiles(imagePath)) {
                            mNoOfClickedPhotos++;
                            photo.setIsImagePath(true);
                            photo.setImagePath(imagePath.getAbsolutePath());
                        }
                    }
                    // The larger photo counts take their titles from the four-wheeler list.
                    photo.setImageTitle(mFourWheelerList.get(i));
                    mPhotoList.add(photo);
                }
                break;
            default:
                break;
        }
        changeSubmitButton();
    }

    /**
     * change submit button label
     */
    private void changeSubmitButton() {
        // For example, 10 photos with 7 captured gives 3 remaining and a label with that count.
        int remainingPhotos = mTotalNoOfPhotos - mNoOfClickedPhotos;
        if (remainingPhotos == 0)
            mSubmitBtn.setText(getString(R.string.submit_btn_lbl));
        else
            mSubmitBtn.setText(getString(R.string.submit_photo_count_btn_lbl, String.valueOf(remainingPhotos)));
        // With no open ticket, submitting is allowed only when every photo is captured.
        if (!mTicketRaised) {
            if (remainingPhotos == 0) mSubmitBtn.setEnabled(true);
            else mSubmitBtn.setEnabled(false);
        } else if (mNoInsuranceTicketRaised || mNoRcTicketRaised) {
            if ((mNoInsuranceTicketRaised && mNoRcTicketRaised && mNoOfClickedPhotos == (mTotalNoOfPhotos - 2))
                    || mNoOfClickedPhotos == (mTotalNoOfPhotos - 1)) mSubmitBtn.setEnabled(true);
            else mSubmitBtn.setEnabled(false);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        unregisterReceiver(mConnectivityReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ticket timer would otherwise keep running and updating this finished screen.
        if (mCountDownTimer != null) mCountDownTimer.cancel();
    }

    /**
     * An open ticket blocks submission with a message; otherwise the user is asked to confirm.
     */
    public void submitPhotos(View view) {
        if (mTicketRaised) Snackbar.make(mLayout, R.string.ticket_not_resolved, Snackbar.LENGTH_SHORT).show();
        else showNextMoveDialog();
    }

    private void showNextMoveDialog() {
        // A location is required. Without one, a location fetch is started and no dialog is shown,
        // so the user has to tap submit again.
        if (UtilityMethods.checkNotNull(AmbassadorApp.mLatitude) && UtilityMethods.checkNotNull(AmbassadorApp.mLongitude)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.submit_photos_msg));
            builder.setPositiveButton(getText(R.string.yes_lbl), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    String latLng = getString(R.string.latLong, AmbassadorApp.mLatitude, AmbassadorApp.mLongitude);
                    // Builds the six-field V2NEXTMOVE request with the location, the queue status
                    // and fixed values, and keeps it in mInput for a possible resend.
                    mInput = getString(R.string.six_input_server_request, "V2NEXTMOVE", latLng, "1", mQueueStatus, "0", "{}");
                    AmbassadorApp.getInstance().bindService(mInput, CapturePhotosActivity.this);
                    showProgressBar();
                    // Watches for reconnection, so that a request answered with an error is sent
                    // again.
                    final ConnectionStatusViewModel connectionStatusViewModel = ViewModelProviders.of(CapturePhotosActivity.this).get(ConnectionStatusViewModel.class);
                    connectionStatusViewModel.getConnectionStatus().observe(CapturePhotosActivity.this, new Observer<String>() {
                        @Override
                        public void onChanged(@Nullable String connectionStatus) {
                            // On "set_connection", the request is sent again only if the data
                            // observer marked the last reply as an error; the status is then
                            // cleared so that it is handled once.
                            if (connectionStatus != null && connectionStatus.equals("set_connection")) {
                                if (mReload) {
                                    AmbassadorApp.getInstance().bindService(mInput, CapturePhotosActivity.this);
                                    showProgressBar();
                                    mReload = false;
                                }
                                connectionStatusViewModel.setConnectionStatus("");
                            }
                        }
                    });
                }
            });
            builder.setNegativeButton(getText(R.string.cancel_lbl), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } else AmbassadorApp.getInstance().getCurrentLocation();
    }

    @Override
    public void onBackPressed() {
        // The back button is turned off on this screen; the user only sees a toast.
        UtilityMethods.showToast(this, getString(R.string.back_press_not_allowed));
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only this screen's camera/storage request is handled here; other request codes go to the
        // parent.
        if (requestCode == AppConstants.REQUEST_PERMISSION_CAMERA_READ_WRITE_STORAGE) {
            Log.i(TAG, "Received response for location permission request.");

            // Check if all three required permissions have been granted
            if (grantResults.length == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                Snackbar.make(mLayout, R.string.permission_read_write_storage, Snackbar.LENGTH_SHORT).show();
                Snackbar.make(mLayout, R.string.permission_available_camera, Snackbar.LENGTH_SHORT).show();
                // Opens the camera for the file chosen in onItemClicked.
                UtilityMethods.dispatchTakePictureIntent(this, mImageFile);
            } else {
                // Permission was denied or request was cancelled
                Log.i(TAG, "Read and write external storage permission was NOT granted.");
                Snackbar.make(mLayout, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == AppConstants.REQUEST_IMAGE_CAPTURE) {
                // The result is used only when an image URI exists and the stored tile position is
                // still valid.
                if (UtilityMethods.getImageUri() != null && mPhotoList != null && mItemClickPosition < mPhotoList.size()) {
                    try {
                        final Photo photo = mPhotoList.get(mItemClickPosition);
                        // The image work runs off the UI thread on Needle's background pool.
                        Needle.onBackgroundThread().withThreadPoolSize(20).execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Reads back the file the camera wrote under the tapped
                                    // photo's name.
                                    final File file = new File(mDirectory, photo.getFileName());
                                    if (mDirectory != null) {
                                        Bitmap myBitmap = BitmapFactory.decodeFile(file.getPath());
                                        if (myBitmap != null) {
                                            Bitmap rotatedBitmap = UtilityMethods.rotateImage(myBitmap, file.getPath());
                                            if (rotatedBitmap != null) {
                                                final Bitmap image = UtilityMethods.scaleImage(rotatedBitmap, file.getPath());
                                                if (image != null) {
                                                    // Overwrites the captured file in place with the
                                                    // rotated and scaled image, as JPEG at quality 90.
                                                    FileOutputStream fOut = new FileOutputStream(file);
                                                    image.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                                                    fOut.flush();
                                                    fOut.close();
                                                    // All three bitmaps are recycled once the file is
                                                    // written, to free their memory.
                                                    image.recycle();
                                                    rotatedBitmap.recycle();
                                                    myBitmap.recycle();
                                                    // The photo model and the adapter are updated on the
                                                    // UI thread.
                                                    CapturePhotosActivity.this.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // An empty file means nothing usable was saved, so
                                                            // the user is asked to capture it again.
                                                            if (file.length() > 0) {
                                                                photo.setImagePath(file.getAbsolutePath());
                                                                photo.setIsImagePath(true);
                                                                // Reset before getPhotoCount, which counts all
                                                                // captured tiles from scratch. For example, with 4
                                                                // already captured plus this one, the count becomes
                                                                // 5, not 4 + 5.
                                                                mNoOfClickedPhotos = 0;
                                                                mPhotosAdapter.notifyDataSetChanged();
                                                                getPhotoCount();
                                                            } else {
                                                                UtilityMethods.showToast(CapturePhotosActivity.this, getString(R.string.recapture_vehicle_image_text));
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    }
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Adds the no. of photos clicked to mNoOfClickedPhotos and updates the submit button
     */
    private void getPhotoCount() {
        // The caller must zero mNoOfClickedPhotos first, because this loop adds to the current
        // value.
        for (Photo photo : mPhotoList) {
            if (photo.isImagePath()) mNoOfClickedPhotos++;
        }
        changeSubmitButton();
    }


    /**
     * Requests camera and storage permissions for capturing the clicked photo
     */
    @Override
    public void onItemClicked(String fileName,int position) {
        {
            // Replaces the VM's StrictMode policy with one that has no checks enabled.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            // Stored so that onActivityResult can match the camera result to this tile.
            mItemClickPosition = position;
            new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
            File photo = new File(mDirectory, fileName);
            if (mDirectory != null) {
                // Kept for onRequestPermissionsResult, which opens the camera with this file once
                // the permissions are granted.
                mImageFile = photo;
                Log.i("image_path", photo.getPath());
                // Asks for camera and storage permissions for the tapped tile's file.
                UtilityMethods.requestCameraAndStoragePermission(CapturePhotosActivity.this, photo, true);
            }
        }
    }

    @Override
    public void onTicketAdded(final String ticketCode) {
        showTicketInfo(ticketCode);
    }

    private void showTicketInfo(final String ticketCode) {
        if (UtilityMethods.checkNotNull(ticketCode)) {
            mTicketTransparentLayout.setVisibility(View.VISIBLE);
            // The old timer is cancelled first, so that only one counter writes to the ticket
            // text.
            if (mCountDownTimer != null) mCountDownTimer.cancel();
            // Ticks once a second for 500000 ms, so the displayed time stops advancing about 500
            // seconds after it starts.
            mCountDownTimer = new CountDownTimer(500000, 1000) {

                // Splits the elapsed seconds into minutes and seconds; for example, 125 gives 2
                // minutes and 5 seconds.
                int countUpTimerSecs = mTicketTime == 0 ? 0 : mTicketTime % 60;
                int countUpTimerMins = mTicketTime != 0 ? mTicketTime / 60 : 0;

                @Override
                public void onTick(long millisUntilFinished) {
                    // Carries over to the next minute when the seconds reach 60. Starting from
                    // 125, the display runs 2:05 … 2:59, and the next tick shows 3:00.
                    if (countUpTimerSecs != 0 && countUpTimerSecs % 60 == 0) {
                        countUpTimerMins++;
                        countUpTimerSecs = 0;
                    }
                    mTicketInfoTv.setText(getString(R.string.ticket_generated_text, String.valueOf(countUpTimerMins), String.valueOf(countUpTimerSecs)));
                    countUpTimerSecs++;
                }

                @Override
                public void onFinish() {

                }
            };
            mCountDownTimer.start();
        }
    }

}
