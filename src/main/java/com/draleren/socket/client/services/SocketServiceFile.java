package com.draleren.socket.client.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.draleren.socket.client.constants.Urls;
import com.draleren.socket.client.listeners.ServerFileReceiver;
import com.draleren.socket.client.utils.UtilityMethods;
import com.draleren.socket.client.viewmodels.FileCountStatusViewModel;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Uploads the files waiting in UtilityMethods.getUploadDirectory() to
 * Urls.SOCKET_HOST:Urls.FILE_SOCKET_PORT. For each file it writes a header line
 * "name|size in bytes" and the bytes, waits for "OK|name", then deletes the file and posts
 * "update" to FileCountStatusViewModel. On a connection error it stops; the files stay for the
 * next upload request.
 */
public class SocketServiceFile extends Service {

    private static final String TAG = SocketServiceFile.class.getSimpleName();

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 60000;
    private static final int UPLOAD_FILES = 1;

    private final IBinder mBinder = new SocketFileServiceBinder();
    private final AtomicBoolean mUploading = new AtomicBoolean(false);
    // Set when an upload is asked for while one runs; that upload then runs once more.
    private final AtomicBoolean mUploadAgain = new AtomicBoolean(false);
    private ServerFileReceiver mServerFileListener;

    public class SocketFileServiceBinder extends Binder {
        public SocketServiceFile getService() {
            return SocketServiceFile.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    /**
     * Called by the system on the first bind and directly by AmbassadorApp later. The int extra
     * "data" is 1 to upload the waiting files now, 0 for nothing.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && intent.getIntExtra("data", 0) == UPLOAD_FILES) {
            uploadFiles();
        }
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return false;
    }

    public void setServerFileListener(ServerFileReceiver serverFileListener) {
        mServerFileListener = serverFileListener;
    }

    private void uploadFiles() {
        mUploadAgain.set(true);
        if (!mUploading.compareAndSet(false, true)) {
            return;
        }
        Thread uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                do {
                    try {
                        while (mUploadAgain.getAndSet(false)) {
                            uploadWaitingFiles();
                        }
                    } finally {
                        mUploading.set(false);
                    }
                    // A request that came just as the loop ended is not lost.
                } while (mUploadAgain.get() && mUploading.compareAndSet(false, true));
            }
        }, "SocketServiceFile-upload");
        uploadThread.setDaemon(true);
        uploadThread.start();
    }

    /**
     * Runs on the upload thread: sends the files one at a time over one connection.
     */
    private void uploadWaitingFiles() {
        File directory = UtilityMethods.getUploadDirectory();
        File[] files = directory != null ? directory.listFiles() : null;
        if (files == null || files.length == 0) {
            return;
        }
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(Urls.SOCKET_HOST, Urls.FILE_SOCKET_PORT), CONNECT_TIMEOUT);
            socket.setSoTimeout(READ_TIMEOUT);
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF_8));
            for (File file : files) {
                if (!file.isFile()) {
                    continue;
                }
                String name = file.getName();
                long size = file.length();
                out.write((name + "|" + size + "\n").getBytes(UTF_8));
                writeFile(file, size, out);
                out.flush();
                String reply = in.readLine();
                if (reply == null) {
                    throw new IOException("Closed before reply for " + name);
                }
                if (!reply.trim().equals("OK|" + name)) {
                    Log.w(TAG, "Upload of " + name + " not confirmed: " + reply);
                    break;
                }
                if (!file.delete()) {
                    Log.w(TAG, "Uploaded file not deleted: " + name);
                }
                postFileCountUpdate();
            }
        } catch (IOException e) {
            // The files left stay queued for the next upload request.
            Log.w(TAG, "File upload stopped: " + e.getMessage());
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                Log.w(TAG, "Close failed: " + e.getMessage());
            }
        }
    }

    /**
     * Writes exactly size bytes of the file, as announced in the header.
     */
    private static void writeFile(File file, long size, OutputStream out) throws IOException {
        InputStream input = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            long remaining = size;
            while (remaining > 0) {
                int read = input.read(buffer, 0, (int) Math.min(buffer.length, remaining));
                if (read < 0) {
                    throw new IOException("File shorter than announced: " + file.getName());
                }
                out.write(buffer, 0, read);
                remaining -= read;
            }
        } finally {
            input.close();
        }
    }

    private void postFileCountUpdate() {
        new FileCountStatusViewModel().setFileCountData("update");
    }

}
