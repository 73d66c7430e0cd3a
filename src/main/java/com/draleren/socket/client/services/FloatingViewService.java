/*
 * Builds a text view in onCreate and adds it to the window manager as an overlay near the top left
 * that takes no touches. Only after that does it register a receiver that rewrites the text on
 * each speed broadcast. If the overlay cannot be added, the service stops itself and never listens
 * for speed. onDestroy undoes both steps, each only if it happened.
 */
package com.draleren.socket.client.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.draleren.socket.client.constants.AppConstants;

import java.util.Locale;

/**
 * Shows the current speed in a small overlay while the app is in the background. The speed comes
 * from the AppConstants.ACTION_SPEED_CHANGED broadcast, float extra "speed" in m/s. Start it only
 * when Settings.canDrawOverlays allows it.
 */
public class FloatingViewService extends Service {

    private static final String TAG = FloatingViewService.class.getSimpleName();

    private WindowManager mWindowManager;
    private TextView mSpeedTv;
    private boolean mReceiverRegistered;

    /**
     * Runs on the main thread. The null check covers a broadcast that arrives after onDestroy has
     * cleared the view. A missing extra reads as 0.
     */
    private final BroadcastReceiver mSpeedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mSpeedTv != null) {
                float speed = intent.getFloatExtra(AppConstants.INTENT_DATA_SPEED, 0f);
                mSpeedTv.setText(getSpeedText(speed));
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Null, so the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mSpeedTv = new TextView(this);
        mSpeedTv.setTextColor(Color.WHITE);
        mSpeedTv.setBackgroundColor(0xAA000000);
        mSpeedTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Converts 8 dp to pixels for the screen density; at density 2 this gives 16 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        mSpeedTv.setPadding(padding, padding, padding, padding);
        mSpeedTv.setText(getSpeedText(0f));

        // Apps cannot use TYPE_PHONE for overlays from Android O on, so newer systems get
        // TYPE_APPLICATION_OVERLAY.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // Not focusable and not touchable, so keys and touches pass to the app underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = 0;
        params.y = 100;

        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        try {
            mWindowManager.addView(mSpeedTv, params);
        } catch (RuntimeException e) {
            // No permission to draw over other apps: nothing to show.
            Log.w(TAG, "Overlay not shown: " + e.getMessage());
            // Cleared so that onDestroy, which stopSelf triggers, does not try to remove a view
            // that was never added. The receiver is never registered on this path, so
            // mReceiverRegistered stays false.
            mSpeedTv = null;
            stopSelf();
            return;
        }

        IntentFilter filter = new IntentFilter(AppConstants.ACTION_SPEED_CHANGED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. The flag exists
            // only from Android 13.
            registerReceiver(mSpeedReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mSpeedReceiver, filter);
        }
        mReceiverRegistered = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not restart the service after it kills the process.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregistering a receiver that was never registered throws, hence the flag.
        if (mReceiverRegistered) {
            unregisterReceiver(mSpeedReceiver);
            mReceiverRegistered = false;
        }
        if (mSpeedTv != null && mWindowManager != null) {
            try {
                mWindowManager.removeView(mSpeedTv);
            } catch (RuntimeException e) {
                Log.w(TAG, "Overlay not removed: " + e.getMessage());
            }
            mSpeedTv = null;
        }
        super.onDestroy();
    }

    /**
     * Speed in m/s shown as km/h with one decimal.
     */
    private static String getSpeedText(float metresPerSecond) {
        // For example, 10 m/s times 3.6 gives 36.0 km/h. The default locale sets the decimal mark,
        // so some devices show 36,0.
        return String.format(Locale.getDefault(), "%.1f km/h", metresPerSecond * 3.6f);
    }

}
