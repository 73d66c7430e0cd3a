/*
 * Sets each test up against a StubBackend running on local ports, with Urls pointed at it, the
 * static session, flag and LiveData state cleared, permissions granted and all three location
 * providers enabled. Both services are created up front and their binders registered, so the app's
 * bindService calls connect to these instances. Tests then drive everything through idle(), which
 * runs the main looper, feeds started-service Intents to onStartCommand, records stopped services
 * and delivers each service's first bind Intent to onBind. waitFor repeats idle until a condition
 * holds, and the remaining helpers log in, feed fixes, open launched activities and read screen
 * text.
 */
package com.draleren.socket.client;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import com.draleren.socket.client.activity.LoginActivity;
import com.draleren.socket.client.constants.Urls;
import com.draleren.socket.client.controllers.AmbassadorApp;
import com.draleren.socket.client.controllers.SessionManager;
import com.draleren.socket.client.services.SocketService;
import com.draleren.socket.client.services.SocketServiceFile;
import com.draleren.socket.client.viewmodels.AmbassadorViewModel;
import com.draleren.socket.client.viewmodels.ConnectionStatusViewModel;
import com.draleren.socket.client.viewmodels.DataViewModel;
import com.draleren.socket.client.viewmodels.FileCountStatusViewModel;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.StubBackend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the stand-in backend on free local ports, the app's settings pointed at
 * it, and the host's part that Robolectric leaves out (creating the started services and handing
 * the first bind's request to onBind, as the system does).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * JUnit makes a fresh folder per test; the backend writes received uploads into its "uploads"
     * subfolder, which tests read back.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected StubBackend backend;
    protected AmbassadorApp app;
    /**
     * Every stopped-service Intent idle() drained, in order; JUnit builds a new test instance per
     * method, so the list starts empty each test.
     */
    protected final List<Intent> stoppedServices = new ArrayList<>();
    private ServiceController<SocketService> socketService;
    private ServiceController<SocketServiceFile> fileService;
    /**
     * Set once onBind has been given the app's Intent, so each service gets it only for the first
     * bind, as the system does.
     */
    private boolean socketBindDelivered, fileBindDelivered;
    /**
     * Shared by both services, so start ids rise 1, 2, 3 across them in the order idle() delivers
     * the Intents.
     */
    private int startId;

    @Before
    public void startHost() throws Exception {
        backend = new StubBackend(Paths.get("stubs/server/seed.json"), tmp.newFolder("uploads").toPath());
        backend.start();
        // Urls fields are static and are read when the services connect, so they are set before
        // the services are created below.
        Urls.SOCKET_HOST = "127.0.0.1";
        Urls.SOCKET_PORT = backend.socketPort();
        Urls.FILE_SOCKET_PORT = backend.filePort();
        Urls.PINE_LABS_URL = "http://127.0.0.1:" + backend.httpPort() + "/pinelabs";
        Urls.PAYTM_QR_URL = "http://127.0.0.1:" + backend.httpPort() + "/qr?queueid=%s&dimensions=%s";
        // Done before the app and services are touched, so no observer is left on a previous
        // test's LiveData.
        for (Class<?> c : new Class<?>[]{DataViewModel.class, ConnectionStatusViewModel.class,
                AmbassadorViewModel.class, FileCountStatusViewModel.class}) {
            resetLiveData(c);
        }
        app = (AmbassadorApp) RuntimeEnvironment.getApplication();
        // The session and this flag are static: each test starts as a fresh, logged-out app.
        SessionManager.INSTANCE.getSharePreferencesInstance().edit().clear().commit();
        SocketService.mSendSessionData = false;
        // Robolectric does not create the manifest's providers; Picasso.get() needs this one.
        Robolectric.setupContentProvider(PicassoProvider.class);
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, true);
        // As at a start with the permissions granted: no fix yet, and the start's location request.
        AmbassadorApp.mLatitude = null;
        AmbassadorApp.mLongitude = null;
        app.getCurrentLocation();
        // create() runs onCreate only; onBind is called here with an empty Intent just to obtain
        // each binder to register, and the app's own bind Intent is handed over later in idle().
        socketService = Robolectric.buildService(SocketService.class).create();
        fileService = Robolectric.buildService(SocketServiceFile.class).create();
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(new Intent(app, SocketService.class),
                new ComponentName(app, SocketService.class), socketService.get().onBind(new Intent()));
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(new Intent(app, SocketServiceFile.class),
                new ComponentName(app, SocketServiceFile.class), fileService.get().onBind(new Intent()));
    }

    @After
    public void stopHost() {
        // Tears down in reverse of startHost, services before the backend they are connected to.
        socketService.destroy();
        fileService.destroy();
        backend.stop();
    }

    /** The LiveData of the view models is static: each test starts from a fresh one. */
    private static void resetLiveData(Class<?> c) throws Exception {
        // getDeclaredFields sees only that class's own fields, which is why each view model class
        // is listed in startHost; the new MutableLiveData holds no value, so the first apply
        // compares against null.
        for (Field f : c.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && MutableLiveData.class.isAssignableFrom(f.getType())) {
                f.setAccessible(true);
                // The receiver is null because the field is static; this replaces the instance
                // every view model shares.
                f.set(null, new MutableLiveData<>());
            }
        }
    }

    /** Runs the main looper and the host's part once. */
    protected void idle() {
        // Runs posted work first, such as the tasks DataViewModel.apply posts, so any startService
        // or stopService they call is queued below.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication shadowApp = shadowOf(app);
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            // An Intent with no component yields "", which matches neither service and is dropped.
            String cls = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
            if (cls.equals(SocketService.class.getName())) {
                socketService.get().onStartCommand(intent, 0, ++startId);
            } else if (cls.equals(SocketServiceFile.class.getName())) {
                fileService.get().onStartCommand(intent, 0, ++startId);
            }
        }
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            stoppedServices.add(intent);
        }
        // The system calls onBind with the first bind's Intent; Robolectric only connects.
        if (!socketBindDelivered && field(app, "mBinder") != null) {
            socketBindDelivered = true;
            socketService.get().onBind(app.getSocketService());
        }
        if (!fileBindDelivered && field(app, "mBinderFileService") != null) {
            fileBindDelivered = true;
            fileService.get().onBind(app.getSocketFileService());
        }
        // Runs what onStartCommand and onBind posted, so one idle() call settles a full round.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles until the condition holds (the backend answers on other threads). */
    protected void waitFor(String what, BooleanSupplier condition) {
        // A fifteen-second deadline; the condition is checked after each idle and before the
        // deadline test, so a condition that holds on the last pass still passes.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which ends the loop.
                fail("timed out waiting for " + what);
            }
            try {
                // Gives the backend's threads time to answer before the next pass.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the app starts an activity of that class, and returns its Intent. */
    protected Intent waitForActivity(Class<?> cls) {
        // A lambda can capture only effectively final locals, so the found Intent is carried out
        // in a one-element array.
        final Intent[] started = new Intent[1];
        waitFor(cls.getSimpleName(), () -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            // Started activities of other classes are consumed and discarded here, so
            // nextActivity() will not return them later.
            while (i != null && (i.getComponent() == null || !i.getComponent().getClassName().equals(cls.getName()))) {
                i = shadowOf(app).getNextStartedActivity();
            }
            started[0] = i;
            return i != null;
        });
        return started[0];
    }

    /** Feeds a location fix through the platform LocationManager. */
    protected void fix(double lat, double lng, float speed) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // A GPS fix with 5 m accuracy and the current wall and elapsed times.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setSpeed(speed);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(location);
        // Delivers the fix to registered listeners on the main looper.
        idle();
    }

    /** Logs in on the login screen from that device at that fix (password "secret"); returns its controller. */
    protected ActivityController<LoginActivity> logIn(String mobile, String deviceId, double lat, double lng) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Set before the login screen is built, so the app reads this device id.
        shadowOf(tm).setDeviceId(deviceId);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        // Gives the app a fix before the form is filled and submitted.
        fix(lat, lng, 0);
        ((EditText) login.get().findViewById(R.id.activity_login_mobile_et)).setText(mobile);
        ((EditText) login.get().findViewById(R.id.activity_login_password_et)).setText("secret");
        // Returns right after the tap; the server's answers arrive on other threads, so callers
        // wait with waitFor or waitForActivity.
        login.get().findViewById(R.id.activity_login_submit_btn).performClick();
        return login;
    }

    /** The activity the app started last, created and resumed by Robolectric. */
    protected Activity nextActivity() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // null when the app started no activity since the last read; otherwise setup() takes it
        // through create, start and resume.
        return intent == null ? null : Robolectric.buildActivity(activityClass(intent), intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    protected static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Needs an explicit component; an Intent without one throws.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** All texts shown on the screen, one per line. */
    protected static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is INVISIBLE or GONE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons, switches and edit fields are TextViews too, so their texts are collected; empty
        // texts add no line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    protected static Object field(Object target, String name) {
        try {
            // Looks only at the object's runtime class, not its superclasses; a missing name ends
            // in IllegalStateException.
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
