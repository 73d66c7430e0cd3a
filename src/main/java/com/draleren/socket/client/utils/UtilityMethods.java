package com.draleren.socket.client.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.draleren.socket.client.R;
import com.draleren.socket.client.activity.AcceptTaskActivity;
import com.draleren.socket.client.activity.ActiveTaskActivity;
import com.draleren.socket.client.activity.AddComplaintsActivity;
import com.draleren.socket.client.activity.CapturePhotosActivity;
import com.draleren.socket.client.activity.MainActivity;
import com.draleren.socket.client.activity.PaymentActivity;
import com.draleren.socket.client.activity.ReviewActivity;
import com.draleren.socket.client.activity.SignatureActivity;
import com.draleren.socket.client.constants.AppConstants;
import com.draleren.socket.client.controllers.AmbassadorApp;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Shared helpers for text checks, times, navigation, permissions, camera, files, dialogs and the
 * alarm sound.
 */
public final class UtilityMethods {

    private static final String TAG = "UtilityMethods";

    /**
     * Texts the socket service delivers instead of a reply when the connection fails. They are
     * matched as whole texts.
     */
    private static final List<String> SOCKET_ERRORS = Arrays.asList(
            AppConstants.SOCKET_ERROR_CONNECTION_REFUSED,
            AppConstants.SOCKET_ERROR_FAILED,
            AppConstants.SOCKET_ERROR_NETWORK_UNREACHABLE,
            AppConstants.SOCKET_ERROR_CLOSED,
            AppConstants.SOCKET_ERROR_TIMEOUT,
            AppConstants.SOCKET_ERROR_BROKEN_PIPE,
            AppConstants.SOCKET_ERROR_NETWORK_FLUCTUATION,
            AppConstants.SOCKET_ERROR_SERVER_DOWN);

    /**
     * Package names of known fake-location apps.
     */
    private static final String[] MOCK_LOCATION_APPS = {
            "com.lexa.fakegps",
            "com.incorporateapps.fakegps.fre",
            "com.blogspot.newapphorizons.fakegps",
            "com.theappninjas.gpsjoystick"
    };

    /**
     * Index 4 must stay ACCESS_FINE_LOCATION: the screens read grantResults[4] for it.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Exactly three: CapturePhotosActivity requires grantResults.length == 3 for code 605.
     */
    private static final String[] CAMERA_AND_STORAGE_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String TIME_OF_DAY_FORMAT = "HH:mm:ss";
    private static final String DISPLAY_TIME_FORMAT = "hh:mm a";
    private static final String DISPLAY_DATE_FORMAT = "dd MMM yyyy";

    /**
     * Longest side, in pixels, of a photo after scaleImage.
     */
    private static final int MAX_IMAGE_SIDE = 1280;
    /**
     * Longest side, in pixels, a decoded preview is reduced to (in powers of two).
     */
    private static final int PREVIEW_SIDE = 512;

    /**
     * Output of the last camera capture, set by dispatchTakePictureIntent.
     */
    private static Uri sImageUri;
    /**
     * The alarm sound; one at a time, so repeated startAlarm calls do not stack.
     */
    private static MediaPlayer sAlarmPlayer;

    private static AlertDialog sSpeedDialog;
    private static AlertDialog sMockLocationDialog;
    private static AlertDialog sWrongVersionDialog;
    private static AlertDialog sPermissionsDialog;
    private static AlertDialog sLocationModeDialog;

    private UtilityMethods() {
    }

    /**
     * False for null, blank text and the text "null"; true otherwise, "0" included.
     */
    public static boolean checkNotNull(String value) {
        return value != null && !value.trim().isEmpty() && !value.trim().equalsIgnoreCase("null");
    }

    /**
     * Same as checkNotNull: "0" counts as a value, and callers test it with equals("0") afterwards.
     */
    public static boolean checkNotNullWithoutZero(String value) {
        return checkNotNull(value);
    }

    /**
     * True when the data is one of the socket error texts rather than a server reply.
     */
    public static boolean checkErrorMessage(String data) {
        return data != null && SOCKET_ERRORS.contains(data.trim());
    }

    /**
     * True when a connection status is one of the socket error texts.
     */
    public static boolean checkStatusErrorMessage(String status) {
        return status != null && SOCKET_ERRORS.contains(status.trim());
    }

    /**
     * Text shown to the user for a socket error status.
     */
    public static String getErrorMsg(Context context, String status) {
        if (!isNetworkAvailable(context)) {
            return context.getString(R.string.network_disabled_error_msg);
        }
        return context.getString(R.string.server_connection_problem_msg, status);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" to "hh:mm a"; any other text is returned as it is.
     */
    public static String getTime(String timestamp) {
        Date date = parse(timestamp, TIMESTAMP_FORMAT);
        return date != null ? new SimpleDateFormat(DISPLAY_TIME_FORMAT, Locale.getDefault()).format(date) : timestamp;
    }

    /**
     * "HH:mm:ss" to "hh:mm a"; any other text is returned as it is (null as "").
     */
    public static String getFormattedTime(String time) {
        Date date = parse(time, TIME_OF_DAY_FORMAT);
        if (date != null) {
            return new SimpleDateFormat(DISPLAY_TIME_FORMAT, Locale.getDefault()).format(date);
        }
        return time != null ? time : "";
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" to "dd MMM yyyy"; any other text is returned as it is.
     */
    public static String getFormattedDate(String dateText) {
        Date date = parse(dateText, TIMESTAMP_FORMAT);
        if (date == null) {
            date = parse(dateText, "yyyy-MM-dd");
        }
        return date != null ? new SimpleDateFormat(DISPLAY_DATE_FORMAT, Locale.getDefault()).format(date) : dateText;
    }

    /**
     * Epoch milliseconds of a "yyyy-MM-dd HH:mm:ss" time in the device's zone, or 0 when the text
     * cannot be parsed.
     */
    public static long getTimeInMilliSeconds(String timestamp) {
        Date date = parse(timestamp, TIMESTAMP_FORMAT);
        return date != null ? date.getTime() : 0;
    }

    /**
     * True when now is at or after the given "HH:mm:ss" time of today.
     */
    public static boolean isShiftEnding(String markBusyTime) {
        Calendar time = todayAt(markBusyTime);
        return time != null && !Calendar.getInstance().before(time);
    }

    /**
     * True when now is before the given "HH:mm:ss" time of today.
     */
    public static boolean hasShiftNotStarted(String shiftStartTime) {
        Calendar time = todayAt(shiftStartTime);
        return time != null && Calendar.getInstance().before(time);
    }

    private static Date parse(String text, String pattern) {
        if (!checkNotNull(text)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setLenient(false);
        try {
            return format.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    private static Calendar todayAt(String timeOfDay) {
        Date date = parse(timeOfDay, TIME_OF_DAY_FORMAT);
        if (date == null) {
            return null;
        }
        Calendar parsed = Calendar.getInstance();
        parsed.setTime(date);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, parsed.get(Calendar.HOUR_OF_DAY));
        today.set(Calendar.MINUTE, parsed.get(Calendar.MINUTE));
        today.set(Calendar.SECOND, parsed.get(Calendar.SECOND));
        today.set(Calendar.MILLISECOND, 0);
        return today;
    }

    /**
     * The screen for a task's screen id, or null when the id has no screen or when the caller is
     * already that screen. Callers add "data", start it and finish themselves; an open instance of
     * the target is brought to the front and gets the data in onNewIntent.
     */
    public static Intent getIntent(Context context, int screenId) {
        Class<?> target;
        switch (screenId) {
            case AppConstants.INTENT_ACTIVE_ACTIVITY:
                target = ActiveTaskActivity.class;
                break;
            case AppConstants.INTENT_TAKE_PHOTO_ACTIVITY:
                target = CapturePhotosActivity.class;
                break;
            case AppConstants.INTENT_TAKE_SIGNATURE_ACTIVITY:
                target = SignatureActivity.class;
                break;
            case AppConstants.INTENT_PAYMENT_ACTIVITY:
                target = PaymentActivity.class;
                break;
            case AppConstants.INTENT_COMPLAINTS_ACTIVITY:
                target = AddComplaintsActivity.class;
                break;
            case AppConstants.INTENT_REVIEW_ACTIVITY:
                target = ReviewActivity.class;
                break;
            case AppConstants.INTENT_NEW_TASK_ACTIVITY:
                target = AcceptTaskActivity.class;
                break;
            case AppConstants.INTENT_MAIN_ACTIVITY:
                target = MainActivity.class;
                break;
            default:
                return null;
        }
        // A screen that would start and then finish itself stays instead.
        if (target.isInstance(context)) {
            return null;
        }
        Intent intent = new Intent(context, target);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * True when a network connection is up.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when a mobile data connection is up.
     */
    public static boolean isMobileNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return info != null && info.isConnected();
    }

    /**
     * True when Wi-Fi is switched off and no other connection is up, so turning Wi-Fi on is the
     * way to get online. A phone online over mobile data with Wi-Fi off gives false.
     */
    public static boolean isWifiDisable(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return manager != null && !manager.isWifiEnabled() && !isNetworkAvailable(context);
    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo service : services) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean checkForGPSLocationAccess(Context context) {
        return isProviderEnabled(context, LocationManager.GPS_PROVIDER);
    }

    public static boolean checkForNetworkLocationAccess(Context context) {
        return isProviderEnabled(context, LocationManager.NETWORK_PROVIDER);
    }

    public static boolean checkForPassiveLocationAccess(Context context) {
        return isProviderEnabled(context, LocationManager.PASSIVE_PROVIDER);
    }

    private static boolean isProviderEnabled(Context context, String provider) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        try {
            return manager.isProviderEnabled(provider);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True when the app holds neither location permission, so no fix can arrive.
     */
    public static boolean noLocationAccess(Context context) {
        return !hasPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && !hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * The app needs GPS fixes: while the location mode leaves GPS off, asks the user to change it
     * in the location settings. The prompt is shown once at a time.
     */
    public static void checkLocationMode(final Activity activity) {
        if (checkForGPSLocationAccess(activity) || activity.isFinishing() || isShownFor(sLocationModeDialog, activity)) {
            return;
        }
        sLocationModeDialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.gps_disabled_error_msg)
                .setPositiveButton(R.string.ok_lbl, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        } catch (ActivityNotFoundException e) {
                            Log.w(TAG, "No location settings screen", e);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel_lbl, null)
                .show();
    }

    /**
     * Looks for a mock location setting (before Android 6) or a known fake-location app; when one
     * is found, server location updates are stopped and the user is told.
     */
    public static void checkMockLocation(Activity activity) {
        boolean mockSettingOn = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            String allowMock = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
            mockSettingOn = allowMock != null && !allowMock.equals("0");
        }
        if (mockSettingOn || detectSpecificMockLocationsApp(activity)) {
            AmbassadorApp app = AmbassadorApp.getInstance();
            if (app != null) {
                app.stopServerLocationUpdates();
            }
            mockLocationsDialog(activity);
        }
    }

    /**
     * True when a known fake-location app is installed and enabled.
     */
    public static boolean detectSpecificMockLocationsApp(Context context) {
        PackageManager packageManager = context.getPackageManager();
        for (String packageName : MOCK_LOCATION_APPS) {
            try {
                ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
                if (info.enabled) {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return false;
    }

    public static void mockLocationsDialog(Activity activity) {
        if (activity.isFinishing() || isShownFor(sMockLocationDialog, activity)) {
            return;
        }
        sMockLocationDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.mock_location_title)
                .setMessage(R.string.mock_location_msg)
                .setPositiveButton(R.string.ok_lbl, null)
                .show();
    }

    /**
     * Asks for the app's permissions with code 606. It always asks, so the screen's
     * onRequestPermissionsResult runs even when everything is already granted.
     */
    public static void requestPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, PERMISSIONS, AppConstants.REQUEST_PERMISSIONS);
    }

    public static void showPermissionsDialog(final Activity activity) {
        if (activity.isFinishing() || isShownFor(sPermissionsDialog, activity)) {
            return;
        }
        sPermissionsDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.permissions_required_title)
                .setMessage(R.string.permissions_required_msg)
                .setPositiveButton(R.string.ok_lbl, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestPermissions(activity);
                    }
                })
                .setNegativeButton(R.string.cancel_lbl, null)
                .show();
    }

    public static void requestLocationPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                AppConstants.REQUEST_PERMISSION_ACCESS_FINE_LOCATION);
    }

    /**
     * With the camera and storage permissions held and launchCamera set, starts the camera for the
     * target file; without them, asks for the three permissions with code 605.
     */
    public static void requestCameraAndStoragePermission(Activity activity, File target, boolean launchCamera) {
        if (hasPermissions(activity, CAMERA_AND_STORAGE_PERMISSIONS)) {
            if (launchCamera && target != null) {
                dispatchTakePictureIntent(activity, target);
            }
        } else {
            ActivityCompat.requestPermissions(activity, CAMERA_AND_STORAGE_PERMISSIONS,
                    AppConstants.REQUEST_PERMISSION_CAMERA_READ_WRITE_STORAGE);
        }
    }

    /**
     * With the storage permissions held and openGallery set, opens the image picker (result code
     * 702); without them, asks for them with code 602.
     */
    public static void requestReadWriteExternalStorage(Activity activity, boolean openGallery) {
        if (hasPermissions(activity, STORAGE_PERMISSIONS)) {
            if (openGallery) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                try {
                    activity.startActivityForResult(intent, AppConstants.REQUEST_IMAGE_GALLERY);
                } catch (ActivityNotFoundException e) {
                    showToast(activity, activity.getString(R.string.no_gallery_app_msg));
                }
            }
        } else {
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS,
                    AppConstants.REQUEST_PERMISSION_READ_WRITE_STORAGE);
        }
    }

    /**
     * Starts the camera with code 701, writing the photo into the file. Callers relax StrictMode
     * first, as a file:// URI is passed.
     */
    public static void dispatchTakePictureIntent(Activity activity, File file) {
        if (file == null) {
            return;
        }
        File directory = file.getParentFile();
        if (directory != null && !directory.exists() && !directory.mkdirs()) {
            Log.w(TAG, "Cannot create " + directory);
        }
        sImageUri = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, sImageUri);
        // Given here as the platform would add it; with it present the platform leaves the file
        // URI as it is instead of looking it up in MediaStore.
        intent.setClipData(ClipData.newRawUri("", sImageUri));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, AppConstants.REQUEST_IMAGE_CAPTURE);
        } catch (ActivityNotFoundException e) {
            showToast(activity, activity.getString(R.string.no_camera_app_msg));
        }
    }

    /**
     * Output of the last camera capture started here, or null.
     */
    public static Uri getImageUri() {
        return sImageUri;
    }

    private static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Turns the bitmap upright as recorded in the EXIF orientation of the file it came from. Returns
     * the same bitmap when no turn is needed, and null when memory runs out.
     */
    public static Bitmap rotateImage(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return null;
        }
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        if (path != null) {
            try {
                orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
            } catch (IOException e) {
                Log.w(TAG, "No EXIF data in " + path, e);
            }
        }
        int degrees;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        try {
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Shrinks the bitmap so that its longest side is at most 1280 pixels, keeping its proportions.
     * Returns the same bitmap when it is small enough, and null when memory runs out. The path is
     * the file the bitmap came from; the size is taken from the bitmap itself.
     */
    public static Bitmap scaleImage(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longest = Math.max(width, height);
        if (longest <= MAX_IMAGE_SIDE) {
            return bitmap;
        }
        float scale = (float) MAX_IMAGE_SIDE / longest;
        try {
            return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                    Math.max(1, Math.round(height * scale)), true);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * A reduced copy of the image file for previews, or null when it cannot be decoded.
     */
    public static Bitmap getBitmapFromPath(Context context, String path) {
        return decodePreview(path);
    }

    public static RoundedBitmapDrawable getRoundBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        drawable.setCircular(true);
        return drawable;
    }

    /**
     * A round picture from the image file, or null when it cannot be decoded.
     */
    public static RoundedBitmapDrawable getRoundBitmapFromPath(Context context, String path) {
        return getRoundBitmap(context, decodePreview(path));
    }

    private static Bitmap decodePreview(String path) {
        if (!checkNotNull(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= PREVIEW_SIDE
                || options.outHeight / (sampleSize * 2) >= PREVIEW_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The queue of files waiting for upload (".FleetAppAmb" in the app's external files
     * directory), created when missing; null when no storage is available.
     */
    public static File getUploadDirectory() {
        return getAppDirectory(AppConstants.NORTH_UPLOAD_DIRECTORY);
    }

    /**
     * Local copies that are not uploaded (".FleetAppInternal" in the app's external files
     * directory), created when missing; null when no storage is available.
     */
    public static File getInternalDirectory() {
        return getAppDirectory(AppConstants.NORTH_INTERNAL_DIRECTORY);
    }

    private static File getAppDirectory(String name) {
        File base = null;
        AmbassadorApp app = AmbassadorApp.getInstance();
        if (app != null) {
            base = app.getExternalFilesDir(null);
        }
        if (base == null) {
            base = Environment.getExternalStorageDirectory();
        }
        if (base == null) {
            return null;
        }
        File directory = new File(base, name);
        if (!directory.exists() && !directory.mkdirs()) {
            Log.w(TAG, "Cannot create " + directory);
        }
        return directory;
    }

    /**
     * The stored driving licence image: the file named fileName when dlPath is a local directory,
     * dlPath itself when it is a local file, or the image fetched from dlPath when it is a web
     * address (kept as fileName in the cache directory). Null when none of these can be had.
     */
    public static File getImageFile(Context context, String fileName, String dlPath) {
        if (!checkNotNull(dlPath)) {
            return null;
        }
        if (dlPath.startsWith("http://") || dlPath.startsWith("https://")) {
            return fetchFile(new File(context.getCacheDir(), fileName), dlPath);
        }
        File file = new File(dlPath);
        if (file.isDirectory() && checkNotNull(fileName)) {
            file = new File(file, fileName);
        }
        return file.isFile() ? file : null;
    }

    /**
     * Downloads url into file and returns it, or null on failure. The download runs on a thread of
     * its own, as the caller may be the main thread, and is waited for (timeouts of 5 s).
     */
    private static File fetchFile(final File file, final String url) {
        final File[] result = new File[1];
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        try (InputStream in = connection.getInputStream();
                             OutputStream out = new FileOutputStream(file)) {
                            byte[] buffer = new byte[8192];
                            int n;
                            while ((n = in.read(buffer)) > 0) {
                                out.write(buffer, 0, n);
                            }
                        }
                        result[0] = file;
                    }
                } catch (IOException e) {
                    Log.w(TAG, "Cannot fetch " + url, e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result[0];
    }

    /**
     * The logo of a brand, read from the asset "brands/&lt;brandId&gt;.png".
     */
    public static Drawable getAssetImage(Context context, String brandId) throws IOException {
        InputStream stream = context.getAssets().open("brands/" + brandId + ".png");
        try {
            return Drawable.createFromStream(stream, brandId);
        } finally {
            stream.close();
        }
    }

    /**
     * Shows a short toast; may be called from any thread.
     */
    public static void showToast(final Context context, final String message) {
        if (context == null || message == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Shows a snackbar on the view; nothing when the message is null.
     */
    public static void showSnackBar(View view, String message) {
        if (view == null || message == null) {
            return;
        }
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Tells the user that the server expects a newer version of the app.
     */
    public static void showWrongVersionDialog(Activity activity) {
        if (activity.isFinishing() || isShownFor(sWrongVersionDialog, activity)) {
            return;
        }
        sWrongVersionDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.update_required_title)
                .setMessage(R.string.update_required_msg)
                .setPositiveButton(R.string.ok_lbl, null)
                .show();
    }

    /**
     * Warns about driving over the speed limit; OK also silences the alarm.
     */
    public static void showSpeedDialog(Activity activity) {
        if (activity.isFinishing() || isShownFor(sSpeedDialog, activity)) {
            return;
        }
        sSpeedDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.speed_limit_title)
                .setMessage(R.string.speed_limit_msg)
                .setPositiveButton(R.string.ok_lbl, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopAlarm();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Plays the default alarm sound in a loop until stopAlarm. A call while it plays does nothing.
     * Where no sound can be played, nothing happens.
     */
    public static synchronized void startAlarm(Context context) {
        if (sAlarmPlayer != null || context == null) {
            return;
        }
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        if (uri == null) {
            uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build());
            player.setDataSource(context.getApplicationContext(), uri);
            player.setLooping(true);
            player.prepare();
            player.start();
            sAlarmPlayer = player;
        } catch (Exception e) {
            Log.w(TAG, "Alarm sound not available", e);
            player.release();
        }
    }

    public static synchronized void stopAlarm() {
        if (sAlarmPlayer == null) {
            return;
        }
        try {
            sAlarmPlayer.stop();
        } catch (IllegalStateException e) {
            Log.w(TAG, "Alarm was not playing", e);
        }
        sAlarmPlayer.release();
        sAlarmPlayer = null;
    }

    /**
     * True when the dialog is showing on this activity, so a second one is not stacked on it.
     */
    private static boolean isShownFor(Dialog dialog, Activity activity) {
        if (dialog == null || !dialog.isShowing()) {
            return false;
        }
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper) {
            if (context == activity) {
                return true;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return false;
    }
}
