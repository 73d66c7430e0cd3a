/*
 * Collects a customer signature on a drawing pad and submits it with the review answers. A
 * finished stroke on the pad enables Submit and Clear disables it. On Submit, if a location is
 * known, the pad is saved as a PNG named after the queue id, and a V2NEXTMOVE request with
 * location, queue status and review text goes out through AmbassadorApp.bindService. Replies
 * arrive through DataViewModel; the four recognised record procedures go to setData, which opens
 * the next screen or stays and refreshes the task. An error reply sets mReload, and the next
 * "set_connection" status from ConnectionStatusViewModel resends the request kept in mInput.
 */
package com.draleren.socket.client.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Screen 3: the customer signs after the review. Submit saves the signature in the upload
 * directory and sends the review answers ("review", JSON array text) with V2NEXTMOVE; the reply
 * names the next screen. "data" is the last task payload, read for the queue id and status.
 */
public class SignatureActivity extends NavigationDrawerActivity implements ServerRunningListener {

    private static final String TAG = SignatureActivity.class.getSimpleName();

    private SignaturePadView mSignaturePad;
    private Button mSubmitBtn;
    /**
     * Registered in onResume and unregistered in onPause, so it listens only while the screen is
     * in front.
     */
    private ConnectivityReceiver mConnectivityReceiver;
    /**
     * Set by an error reply and cleared once the request has been resent.
     */
    private boolean mReload;
    /**
     * The last request sent, kept so that a reload can resend it unchanged; null until the first
     * submit.
     */
    private String mInput;
    /**
     * Review answers as JSON array text; stays "[]" when no review extra is passed.
     */
    private String mReview = "[]";
    /**
     * Used in the signature file name; an empty id gives "-signature.png".
     */
    private String mQueueId = "";
    /**
     * Sent as the queue status; set to "0" whenever a task has none.
     */
    private String mQueueStatus = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_signature, getContentView(), true);
        setActionToolbarMenuIcon();
        setToolbarTitle(getString(R.string.feedback_lbl));
        AmbassadorApp.getInstance().bindFileService(0, null);
        mConnectivityReceiver = new ConnectivityReceiver();

        mSubmitBtn = findViewById(R.id.activity_signature_submit_btn);
        // Submit waits for the first stroke and Clear takes it back.
        mSubmitBtn.setEnabled(false);
        // The runnable runs on every ACTION_UP of the pad; enabling a button that is already
        // enabled changes nothing.
        mSignaturePad = new SignaturePadView(this, new Runnable() {
            @Override
            public void run() {
                mSubmitBtn.setEnabled(true);
            }
        });
        ((ViewGroup) findViewById(R.id.activity_signature_pad_layout)).addView(mSignaturePad,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        findViewById(R.id.activity_signature_clear_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSignaturePad.clear();
                mSubmitBtn.setEnabled(false);
            }
        });
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitSignature();
            }
        });

        // Takes the review text, queue id, status and toolbar title from the launching intent.
        readIntent(getIntent());

        final DataViewModel dataViewModel = ViewModelProviders.of(this).get(DataViewModel.class);
        dataViewModel.getData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String data) {
                // Any change, even the empty value set below, hides the progress bar.
                hideProgressBar();
                if (UtilityMethods.checkNotNull(data)) {
                    if (UtilityMethods.checkErrorMessage(data)) {
                        // Resent by the connection status observer on "set_connection".
                        mReload = true;
                    } else {
                        try {
                            BaseModel baseModel = new Gson().fromJson(data, BaseModel.class);
                            // A null procedure throws here and is caught below, so that reply is
                            // dropped; other procedures are ignored but still cleared below.
                            if (baseModel.getRecordProcedure().equals("USERID!")
                                    || baseModel.getRecordProcedure().equals("PUSHREFRESH!")
                                    || baseModel.getRecordProcedure().equals("MOVENEXT!")
                                    || baseModel.getRecordProcedure().equals("NEXTMOVE!")) {
                                setData(data);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Clearing the value marks the reply as handled, so a re-attached observer
                    // sees only an empty string and does nothing.
                    dataViewModel.setData("");
                }
            }
        });
        final ConnectionStatusViewModel connectionStatusViewModel = ViewModelProviders.of(this).get(ConnectionStatusViewModel.class);
        connectionStatusViewModel.getConnectionStatus().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String status) {
                // Only "set_connection" causes a resend, and only after an error reply has set
                // mReload.
                if (status != null && status.equals("set_connection")) {
                    if (mReload) {
                        AmbassadorApp.getInstance().bindService(mInput, SignatureActivity.this);
                        showProgressBar();
                        mReload = false;
                    }
                    // Reset so that a redelivered status does not trigger a second resend.
                    connectionStatusViewModel.setConnectionStatus("");
                }
            }
        });
        UtilityMethods.checkMockLocation(this);
        startEndShiftTimer(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused activity reads the new intent; a missing review keeps the earlier text, while
        // the task fields are replaced when a task is present.
        readIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.draleren.socket.client.main");
        // Only broadcasts with this action reach the receiver.
        registerReceiver(mConnectivityReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mConnectivityReceiver);
    }

    @Override
    public void onBackPressed() {
        // Back is blocked; the screen is left when setData follows a server reply.
        UtilityMethods.showToast(this, getString(R.string.back_press_not_allowed));
    }

    /**
     * The payload handed in is the one ReviewActivity showed (screen 6), so it is only read for
     * the task, never followed.
     */
    private void readIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (UtilityMethods.checkNotNull(intent.getStringExtra("review"))) {
            mReview = intent.getStringExtra("review");
        }
        String data = intent.getStringExtra("data");
        if (UtilityMethods.checkNotNull(data)) {
            try {
                // A payload that Gson cannot parse throws and is caught, leaving the earlier task
                // fields in place.
                Ambassador ambassador = new Gson().fromJson(data, Ambassador.class);
                if (ambassador != null && ambassador.getActiveTask() != null) {
                    readTask(ambassador.getActiveTask());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void readTask(ActiveTask activeTask) {
        // A missing id keeps the previous one, while a missing status resets to "0".
        if (activeTask.getId() != null) {
            mQueueId = activeTask.getId();
        }
        mQueueStatus = activeTask.getQueueStatus() != null ? activeTask.getQueueStatus() : "0";
        if (UtilityMethods.checkNotNull(activeTask.getVehicleRegNo())) {
            setToolbarTitle(activeTask.getVehicleRegNo());
        }
    }

    /**
     * Needs a location fix like the other task screens; without one only a fix is requested and
     * the user submits again.
     */
    private void submitSignature() {
        // Both coordinates must be present; otherwise a fix is requested and nothing is saved or
        // sent.
        if (UtilityMethods.checkNotNull(AmbassadorApp.mLatitude) && UtilityMethods.checkNotNull(AmbassadorApp.mLongitude)) {
            // The file is written before the request goes out, and a failed save does not stop the
            // request.
            saveSignature();
            String latLong = getString(R.string.latLong, AmbassadorApp.mLatitude, AmbassadorApp.mLongitude);
            // Six inputs in order: the command, the location, "1", the queue status, the literal
            // "########" and the review text.
            mInput = getString(R.string.six_input_server_request, "V2NEXTMOVE", latLong, "1",
                    mQueueStatus, "########", mReview);
            // mInput stays set so the connection observer can resend it after an error reply.
            AmbassadorApp.getInstance().bindService(mInput, SignatureActivity.this);
            showProgressBar();
        } else {
            AmbassadorApp.getInstance().getCurrentLocation();
            UtilityMethods.showToast(this, getString(R.string.fetching_location_text));
        }
    }

    /**
     * Writes "<queue id>-signature.png" into the upload directory, where the file service picks it
     * up with the task photos.
     */
    private void saveSignature() {
        File directory = UtilityMethods.getUploadDirectory();
        // Without an upload directory no file is written, but submitSignature still sends the
        // request.
        if (directory == null) {
            return;
        }
        File file = new File(directory, mQueueId + "-signature.png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality of 100 has no effect; an empty pad still yields a
            // white image at the pad's size.
            mSignaturePad.getSignatureBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closed in finally, so the stream is released whether or not the write succeeded.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Follows a reply: screen 3 stays here, any other screen opens with the payload, and a payload
     * without a task goes back to MainActivity.
     */
    private void setData(String data) {
        try {
            Ambassador ambassador = new Gson().fromJson(data, Ambassador.class);
            if (ambassador == null) {
                return;
            }
            Intent intent;
            ActiveTask activeTask = ambassador.getActiveTask();
            if (activeTask != null) {
                // A missing screen id becomes 0; a non-numeric one makes parseInt throw, and the
                // outer catch leaves the screen unchanged.
                int screenId = activeTask.getScreenId() != null ? Integer.parseInt(activeTask.getScreenId()) : 0;
                // Any screen other than the signature screen opens as a new activity.
                if (screenId != AppConstants.INTENT_TAKE_SIGNATURE_ACTIVITY) {
                    intent = UtilityMethods.getIntent(this, screenId);
                } else {
                    if (ambassador.getAmbassadorDetails() != null) {
                        // Shift times are refreshed from the reply before the shift button is
                        // redrawn.
                        SessionManager.INSTANCE.setShiftStartTime(ambassador.getAmbassadorDetails().getStartTime());
                        SessionManager.INSTANCE.setShiftEndTime(ambassador.getAmbassadorDetails().getEndTime());
                        setShiftButton();
                    }
                    readTask(activeTask);
                    // With no intent, this screen stays and only its task fields and title change.
                    intent = null;
                }
            } else {
                // A reply without an active task leads to MainActivity.
                intent = new Intent(this, MainActivity.class);
            }
            if (intent != null) {
                // The next screen receives the whole reply text.
                intent.putExtra("data", data);
                // ReviewActivity stays open beneath this screen; the finished task's screens are
                // cleared so a later review starts afresh.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pad that draws the finger's path in black; the first finished stroke calls onSigned.
     */
    private static class SignaturePadView extends View {

        /**
         * Holds every stroke since the last clear; onDraw and getSignatureBitmap both draw it.
         */
        private final Path mPath = new Path();
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Runnable mOnSigned;

        SignaturePadView(Context context, Runnable onSigned) {
            super(context);
            mOnSigned = onSigned;
            mPaint.setColor(Color.BLACK);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            // 3 dp in pixels: at a density of 2.0 the stroke is 6 px wide.
            mPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(mPath, mPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Each touch starts a new subpath, so separate strokes are not joined by a
                    // line.
                    mPath.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Points batched between events are added first, so fast strokes keep their
                    // shape.
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        mPath.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    mPath.lineTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    mPath.lineTo(event.getX(), event.getY());
                    // Runs on every lift of the finger.
                    mOnSigned.run();
                    // Reports the finished touch as a click for accessibility; the override below
                    // only forwards to View.
                    performClick();
                    break;
                default:
                    // Other actions, such as cancel or a second pointer, are not consumed and
                    // cause no redraw.
                    return false;
            }
            invalidate();
            // Returning true on DOWN is what makes the view receive the following MOVE and UP
            // events.
            return true;
        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }

        void clear() {
            // Only erases and redraws; the caller disables Submit separately.
            mPath.reset();
            invalidate();
        }

        /**
         * The strokes on white, at the pad's size (1 x 1 before it is laid out).
         */
        Bitmap getSignatureBitmap() {
            // createBitmap rejects a width or height of zero, so each side is at least 1.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // A white fill so the PNG is not transparent behind the strokes.
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(mPath, mPaint);
            return bitmap;
        }
    }
}
