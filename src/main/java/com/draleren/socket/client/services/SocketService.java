/*
 * Runs the app's single TCP link. A single-thread executor owns mSocket and mWriter, so
 * connecting, writing and failure handling never overlap, while a separate reader thread blocks on
 * readLine and passes each line to handleLine. Each request from onBind becomes a one-line write
 * queued on that executor. Every failure, whether from a write or from the reader, goes back
 * through the executor to onConnectionFailed, which clears the socket once, posts the error and
 * schedules a reconnect five seconds later. onDestroy sets mDestroyed first, so every later task,
 * retry and callback returns early.
 */
package com.draleren.socket.client.services;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.util.Pair;

import com.draleren.socket.client.constants.AppConstants;
import com.draleren.socket.client.constants.Urls;
import com.draleren.socket.client.listeners.ServerRunningListener;
import com.draleren.socket.client.viewmodels.ConnectionStatusViewModel;
import com.draleren.socket.client.viewmodels.DataViewModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Keeps one TCP connection to Urls.SOCKET_HOST:Urls.SOCKET_PORT. Each request handed to onBind is
 * written as one line; each line read is posted to DataViewModel. Connecting and writing run on
 * one background thread, reading on another; view model values are set on the main thread in the
 * order they occur.
 */
public class SocketService extends Service {

    private static final String TAG = SocketService.class.getSimpleName();

    /**
     * Both streams use UTF-8, so the app and the server agree on the bytes of non-ASCII text.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final long RETRY_DELAY_SECONDS = 5;
    /**
     * In milliseconds. Only the connect has a limit; reads wait for the next line with no time
     * limit.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    /**
     * The rproc value of a server reply that ends the session.
     */
    private static final String LOGOUT_PROCEDURE = "LOGOUT!";

    /**
     * True asks MainActivity to send the session login again on resume.
     */
    public static boolean mSendSessionData;

    private final IBinder mBinder = new SocketServiceBinder();
    private ServerRunningListener mServerRunningListener;

    private ScheduledExecutorService mExecutor;
    private ScheduledFuture<?> mRetryFuture;
    // Socket and writer are set and used only on the executor thread.
    private volatile Socket mSocket;
    private Writer mWriter;
    /**
     * The text of the last failure, reported to requests made while disconnected. Before any
     * attempt has failed, it reads as closed.
     */
    private String mLastError = AppConstants.SOCKET_ERROR_CLOSED;
    /**
     * Volatile because the main thread sets it while the executor and reader threads check it.
     */
    private volatile boolean mDestroyed;
    /**
     * Stays NaN until onCreate parses the version name. While it is NaN, handleLine skips the
     * version check.
     */
    private float mAppVersion = Float.NaN;

    /**
     * One shared instance serves the first connect, onStartCommand and every scheduled retry, and
     * it posts its failures.
     */
    private final Runnable mConnectRunnable = new Runnable() {
        @Override
        public void run() {
            connect(true);
        }
    };

    public class SocketServiceBinder extends Binder {
        public SocketService getService() {
            return SocketService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // For example, "1.2" parses to 1.2f, but a name like "1.2.3" throws
            // NumberFormatException, so mAppVersion stays NaN.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            if (versionName != null) {
                mAppVersion = Float.parseFloat(versionName.trim());
            }
        } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
            Log.w(TAG, "App version not readable: " + e.getMessage());
        }
        // A single thread runs tasks in the order they are submitted, so requests are written in
        // the order onBind received them.
        mExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "SocketService-writer");
                thread.setDaemon(true);
                return thread;
            }
        });
        execute(mConnectRunnable);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Connects if not connected yet; does nothing while a connection is up.
        execute(mConnectRunnable);
        return START_STICKY;
    }

    /**
     * Called by the system on the first bind and directly by AmbassadorApp for every later
     * request. Sends the String extra "data" once per call.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Once onDestroy has run, no request is queued.
        if (intent != null && !mDestroyed) {
            String data = intent.getStringExtra("data");
            if (data != null && !data.isEmpty()) {
                sendRequest(data);
            }
        }
        return mBinder;
    }

    /**
     * False: later binds get the same binder without onBind/onRebind, so a request is sent only
     * by the onBind calls above.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return false;
    }

    @Override
    public void onDestroy() {
        // Set first so that queued tasks, the pending retry and the reader's failure callback all
        // stop early.
        mDestroyed = true;
        if (mExecutor != null) {
            // Drops queued requests and the pending retry. A task that is already running may
            // still finish, which is why connect checks mDestroyed again.
            mExecutor.shutdownNow();
        }
        final Socket socket = mSocket;
        mSocket = null;
        if (socket != null) {
            // Closing stops the reader thread; done off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    closeQuietly(socket);
                }
            }).start();
        }
        super.onDestroy();
    }

    public void setServerRunningListener(ServerRunningListener serverRunningListener) {
        mServerRunningListener = serverRunningListener;
    }

    private void sendRequest(String request) {
        // One request is one line: line breaks inside it become spaces.
        final String line = request.replace("\r\n", " ").replace('\r', ' ').replace('\n', ' ');
        execute(new Runnable() {
            @Override
            public void run() {
                if (mSocket == null || mWriter == null) {
                    // Not connected: the error makes the screen resend on "set_connection".
                    postError(mLastError);
                    // False because the error was just posted above, so a failing reconnect here
                    // only schedules a retry.
                    connect(false);
                    return;
                }
                try {
                    mWriter.write(line);
                    mWriter.write("\n");
                    mWriter.flush();
                } catch (IOException e) {
                    Log.w(TAG, "Write failed: " + e.getMessage());
                    // Passes the socket in use, so a later failure from the reader for the same
                    // socket is ignored.
                    onConnectionFailed(mSocket, getErrorText(e));
                }
            }
        });
    }

    /**
     * Runs on the executor thread. Opens the connection unless one is up; on failure posts the
     * error (if postFailure) and tries again in five seconds.
     */
    private void connect(boolean postFailure) {
        // This check also makes extra calls harmless: onStartCommand and retries can call connect
        // freely once a connection is up.
        if (mDestroyed || mSocket != null) {
            return;
        }
        // Cancels any waiting retry, so a connect from onStartCommand or from a request does not
        // leave a second attempt queued.
        cancelRetry();
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(Urls.SOCKET_HOST, Urls.SOCKET_PORT), CONNECT_TIMEOUT);
            // mWriter is set before mSocket, so any task that sees mSocket set also finds the
            // writer.
            mWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), UTF_8));
            final BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF_8));
            // onDestroy may have run while connect was blocked. In that case the new socket is
            // closed instead of being kept.
            if (mDestroyed) {
                closeQuietly(socket);
                return;
            }
            mSocket = socket;
            Log.i(TAG, "Connected to " + Urls.SOCKET_HOST + ":" + Urls.SOCKET_PORT);
            // Both statuses are posted on every successful connect, in this order.
            postConnectionStatus(AppConstants.SET_CONNECTION);
            postConnectionStatus(AppConstants.ACTIVE);
            // The reader starts only after mSocket is set, so its failure callback matches the
            // current socket.
            startReader(socket, reader);
        } catch (IOException e) {
            Log.w(TAG, "Connect failed: " + e.getMessage());
            closeQuietly(socket);
            mWriter = null;
            mLastError = getErrorText(e);
            if (postFailure) {
                postError(mLastError);
            }
            scheduleRetry();
        }
    }

    private void startReader(final Socket socket, final BufferedReader reader) {
        Thread readerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String error;
                try {
                    String line;
                    // readLine blocks until a full line arrives. handleLine runs here, not on the
                    // executor, so a slow reply never delays writes.
                    while ((line = reader.readLine()) != null) {
                        handleLine(line);
                    }
                    // End of stream: the server closed the connection.
                    error = AppConstants.SOCKET_ERROR_SERVER_DOWN;
                } catch (IOException e) {
                    error = getErrorText(e);
                }
                final String errorText = error;
                // Hands the failure to the executor, which owns mSocket and mWriter. After
                // onDestroy, execute drops it.
                execute(new Runnable() {
                    @Override
                    public void run() {
                        onConnectionFailed(socket, errorText);
                    }
                });
            }
        }, "SocketService-reader");
        readerThread.setDaemon(true);
        readerThread.start();
    }

    /**
     * Runs on the executor thread. Ignored for a socket that is no longer the current one.
     */
    private void onConnectionFailed(Socket socket, String errorText) {
        // A write error and the end of the reader can both report the same socket. Only the first
        // report passes this check, so each connection posts one error and schedules one retry.
        // Closing the socket here also ends the reader's readLine.
        if (socket == null || socket != mSocket) {
            return;
        }
        mSocket = null;
        mWriter = null;
        closeQuietly(socket);
        if (mDestroyed) {
            return;
        }
        mLastError = errorText;
        postError(errorText);
        scheduleRetry();
    }

    /**
     * Runs on the reader thread for every line received.
     */
    private void handleLine(String line) {
        // Blank lines are neither posted nor parsed.
        if (line.trim().isEmpty()) {
            return;
        }
        JSONObject reply = null;
        try {
            reply = new JSONObject(line);
        } catch (JSONException e) {
            Log.w(TAG, "Reply is not a JSON object: " + e.getMessage());
        }
        // A logout reply only changes the connection status; it is not posted as data.
        if (reply != null && LOGOUT_PROCEDURE.equals(reply.optString("rproc"))) {
            postConnectionStatus(AppConstants.LOGOUT);
            return;
        }
        // Every non-blank line except a logout reply is posted, including lines that are not JSON.
        postData(line);
        if (reply == null) {
            return;
        }
        JSONArray record0 = reply.optJSONArray(AppConstants.RECORD0);
        // Only the first element of record0 is checked for notification and error fields.
        JSONObject details = record0 != null ? record0.optJSONObject(0) : null;
        if (details != null) {
            String notification = getText(details, "notification");
            if (notification != null) {
                String notificationType = getText(details, "notification_type");
                // A missing type becomes empty text, so the pair never holds null.
                postNotification(new Pair<>(notification, notificationType != null ? notificationType : ""));
            }
            String error = getText(details, "error");
            if (error != null) {
                postErrorMsg(error);
            }
        }
        // Only a newer server version triggers this. A server version of "1.3" against app version
        // 1.2 posts WRONG_VERSION; an equal or older version posts nothing. Going through
        // get(...).toString() accepts the version as either a JSON number or text.
        if (reply.has("version") && !Float.isNaN(mAppVersion)) {
            try {
                float version = Float.parseFloat(reply.get("version").toString().trim());
                if (version > mAppVersion) {
                    postConnectionStatus(AppConstants.WRONG_VERSION);
                }
            } catch (JSONException | NumberFormatException e) {
                Log.w(TAG, "Reply version not readable: " + e.getMessage());
            }
        }
    }

    /**
     * The text of key, or null when it is absent, JSON null or empty.
     */
    private static String getText(JSONObject object, String key) {
        // isNull is true both for a missing key and for JSON null, so neither case reaches
        // optString.
        if (object.isNull(key)) {
            return null;
        }
        String text = object.optString(key);
        return text.isEmpty() ? null : text;
    }

    private void scheduleRetry() {
        cancelRetry();
        if (mDestroyed) {
            return;
        }
        try {
            // Rejected once shutdownNow has run.
            mRetryFuture = mExecutor.schedule(mConnectRunnable, RETRY_DELAY_SECONDS, TimeUnit.SECONDS);
        } catch (RejectedExecutionException e) {
            Log.w(TAG, "Service stopped, no retry.");
        }
    }

    private void cancelRetry() {
        if (mRetryFuture != null) {
            mRetryFuture.cancel(false);
            mRetryFuture = null;
        }
    }

    private void execute(Runnable runnable) {
        // After onDestroy every task is dropped without notice, so a request sent then gets
        // neither a reply nor an error.
        if (mExecutor == null || mDestroyed) {
            return;
        }
        try {
            mExecutor.execute(runnable);
        } catch (RejectedExecutionException e) {
            Log.w(TAG, "Service stopped, task dropped.");
        }
    }

    /**
     * Maps a socket exception to one of the AppConstants.SOCKET_ERROR_* texts.
     */
    private static String getErrorText(IOException e) {
        // Lower-cased with Locale.US so the keyword checks do not depend on the device language.
        String message = e.getMessage() != null ? e.getMessage().toLowerCase(Locale.US) : "";
        // The first match wins, so the order of the checks matters. A ConnectException with the
        // message "Network is unreachable" maps to the unreachable text, because that branch comes
        // before the ConnectException check. An exception with no message and none of the listed
        // types maps to SOCKET_ERROR_FAILED.
        if (e instanceof SocketTimeoutException || message.contains("timed out")) {
            return AppConstants.SOCKET_ERROR_TIMEOUT;
        } else if (e instanceof NoRouteToHostException || e instanceof UnknownHostException
                || message.contains("unreachable")) {
            return AppConstants.SOCKET_ERROR_NETWORK_UNREACHABLE;
        } else if (message.contains("refused") || e instanceof ConnectException) {
            return AppConstants.SOCKET_ERROR_CONNECTION_REFUSED;
        } else if (message.contains("broken pipe")) {
            return AppConstants.SOCKET_ERROR_BROKEN_PIPE;
        } else if (message.contains("reset") || message.contains("abort")) {
            return AppConstants.SOCKET_ERROR_NETWORK_FLUCTUATION;
        } else if (message.contains("closed")) {
            return AppConstants.SOCKET_ERROR_CLOSED;
        }
        return AppConstants.SOCKET_ERROR_FAILED;
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            Log.w(TAG, "Close failed: " + e.getMessage());
        }
    }

    /**
     * A failure goes both to the data (screens set mReload) and to the connection status.
     */
    private void postError(String errorText) {
        postData(errorText);
        postConnectionStatus(errorText);
    }

    private void postData(String data) {
        new DataViewModel().setData(data);
    }

    private void postErrorMsg(String errorMsg) {
        new DataViewModel().setErrorMsg(errorMsg);
    }

    private void postNotification(Pair<String, String> notification) {
        new DataViewModel().setNotification(notification);
    }

    private void postConnectionStatus(String status) {
        new ConnectionStatusViewModel().setConnectionStatus(status);
    }

}
