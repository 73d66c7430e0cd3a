/*
 * Shows a payment QR image for a task. onCreateView reads queue_id from the arguments, fills
 * Urls.PAYTM_QR_URL with that id and QR_SIZE, and passes the address to loadQr. loadQr downloads
 * and decodes the image on a Needle background thread and hands the bitmap, or null on any
 * failure, to showQr. showQr posts back to the UI thread and touches the views only while the
 * fragment is still added.
 */
package com.draleren.socket.client.activity;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.draleren.socket.client.R;
import com.draleren.socket.client.constants.Urls;

import java.io.InputStream;

import needle.Needle;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * QR payment: shows the payment QR code of the task whose id comes in the "queue_id" argument.
 * The image is fetched off the main thread; the progress bar stays until it arrives.
 */
public class PayTmFragment extends Fragment {

    /**
     * Side of the requested QR image, in pixels.
     */
    private static final String QR_SIZE = "300";

    private ImageView mQrIv;
    private ProgressBar mProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paytm, container, false);
        mQrIv = view.findViewById(R.id.fragment_paytm_qr_iv);
        mProgressBar = view.findViewById(R.id.fragment_paytm_progress_bar);
        // With no arguments, the id passed on is null.
        String queueId = getArguments() != null ? getArguments().getString("queue_id") : null;
        loadQr(String.format(Urls.PAYTM_QR_URL, queueId, QR_SIZE));
        return view;
    }

    private void loadQr(final String url) {
        Needle.onBackgroundThread().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    Request request = new Request.Builder().url(url).build();
                    // A new OkHttpClient for each load; execute blocks this background thread
                    // until the reply arrives.
                    Response response = new OkHttpClient().newCall(request).execute();
                    if (response.isSuccessful() && response.body() != null) {
                        InputStream stream = response.body().byteStream();
                        // decodeStream returns null for data it cannot decode, which showQr
                        // handles like a failed download.
                        bitmap = BitmapFactory.decodeStream(stream);
                    }
                    response.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after success and after any caught exception, so the progress bar is
                // removed on failure too.
                showQr(bitmap);
            }
        });
    }

    /**
     * Back on the main thread; nothing happens once the fragment has been removed.
     */
    private void showQr(final Bitmap bitmap) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity can outlive the fragment, so a runnable posted before removal
                // checks again here.
                if (!isAdded()) {
                    return;
                }
                mProgressBar.setVisibility(View.GONE);
                // With a null bitmap the image view stays empty once the spinner is gone.
                if (bitmap != null) {
                    mQrIv.setImageBitmap(bitmap);
                }
            }
        });
    }
}
