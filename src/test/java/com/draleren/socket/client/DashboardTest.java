/*
 * Exercises the dashboard and its navigation drawer under Robolectric. Most tests log in through
 * the login screen, build MainActivity from the Intent that login starts, give it an all-granted
 * permission answer, and wait for the backend payload to replace the placeholder earnings. Tests
 * then act as the user or the system: they click views and dialog buttons, advance the main
 * looper's clock to fire timers, and fake process importance or running services through
 * ActivityManager shadows. They check both the views and what the backend recorded. Each call to
 * open replaces controller and main, so view helpers always read the most recently opened
 * dashboard.
 */
package com.draleren.socket.client;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draleren.socket.client.activity.GoalsActivity;
import com.draleren.socket.client.activity.LoginActivity;
import com.draleren.socket.client.activity.MainActivity;
import com.draleren.socket.client.activity.PaymentListActivity;
import com.draleren.socket.client.activity.PayoutActivity;
import com.draleren.socket.client.activity.ProfileActivity;
import com.draleren.socket.client.activity.ReportsActivity;
import com.draleren.socket.client.adapters.NewsAdapter;
import com.draleren.socket.client.controllers.SessionManager;
import com.draleren.socket.client.datamodels.Feed;
import com.draleren.socket.client.services.FloatingViewService;
import com.draleren.socket.client.services.SocketService;
import com.draleren.socket.client.utils.UtilityMethods;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard (MainActivity) and the drawer every screen shares (NavigationDrawerActivity). */
public class DashboardTest extends AppTest {

    /** What the dashboard asks for (request 606) and the system's answer: all granted. */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * One result per entry of PERMISSIONS, in the same order; the two arrays must stay the same
     * length or the result no longer matches the request.
     */
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
            PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
            PackageManager.PERMISSION_GRANTED};

    /**
     * Drives the lifecycle of the dashboard that open built last; tests pause, resume, stop or
     * recreate it through this.
     */
    private ActivityController<MainActivity> controller;
    /**
     * The activity instance that text, progress and shiftButton read from; it is only set by open.
     */
    private MainActivity main;

    @Before
    public void freshSession() {
        // Overlay permission is off unless a test turns it on, so a value left by the
        // speed-overlay test cannot carry over to the next test.
        ShadowSettings.setCanDrawOverlays(false);
    }

    /** Logs in through the login screen; returns the Intent it starts the dashboard with. */
    private Intent login(String deviceId, String mobile) {
        // Note the helper takes mobile before device id, the reverse of this method's parameters;
        // the coordinates are the login screen's location.
        ActivityController<LoginActivity> loginController = logIn(mobile, deviceId, 12.97, 77.59);
        // Blocks until the login screen starts the dashboard and captures that Intent, so its
        // extras reach the dashboard built from it.
        Intent intent = waitForActivity(MainActivity.class);
        // The finished login screen is destroyed, as the system does.
        loginController.pause().stop().destroy();
        return intent;
    }

    /** Opens the dashboard; the system answers its permission request (all granted) at once. */
    private void open(Intent intent) {
        // setup() runs create, start, resume and visible, so the views exist when the permission
        // answer arrives.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        // Answering right away lets the dashboard go on as if the user had granted every
        // permission in the dialog.
        main.onRequestPermissionsResult(606, PERMISSIONS, GRANTED);
    }

    /**
     * The usual start of a test: login, open, and wait until real figures are shown.
     */
    private void dashboard(String deviceId, String mobile) {
        open(login(deviceId, mobile));
        waitForDashboard();
    }

    /** The earnings show "-" until the first Ambassador payload fills the dashboard. */
    private void waitForDashboard() {
        // Any text other than the placeholder counts, so the check holds whatever amount the
        // backend sends.
        waitFor("dashboard", () -> !"-".equals(text(R.id.activity_main_task_today_earning_tv)));
    }

    /** The app asks for fixes at most every 30 seconds: the next one comes that much later. */
    private void nextFix(double lat, double lng, float speed) {
        // Idling 31 seconds moves the clock past the 30-second gap, so the fix is not held back as
        // too soon after the last one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        fix(lat, lng, speed);
    }

    /**
     * Returns the shown text of a TextView on the current dashboard; the cast fails if the id
     * names another kind of view.
     */
    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * The shift button sits in the drawer's first header view, not in the activity layout, so it
     * is looked up there.
     */
    private Button shiftButton() {
        NavigationView nav = main.findViewById(R.id.nav_view);
        return nav.getHeaderView(0).findViewById(R.id.shift_btn);
    }

    /**
     * Reads a ProgressBar's current value, an integer from 0 up to the bar's maximum.
     */
    private int progress(int id) {
        return ((ProgressBar) main.findViewById(id)).getProgress();
    }

    /**
     * Reads a private static field by reflection; null is passed to get because a static field has
     * no instance.
     */
    private static Object staticField(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private void inBackground(boolean background) {
        // Builds one process entry for this app's own package and pid, which is the entry a
        // foreground check on the running processes would find.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        // CACHED counts as background and FOREGROUND as foreground; no other importance values are
        // used.
        info.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Replaces the whole process list with this single entry, so the app never sees an older
        // entry.
        shadowOf(am).setProcesses(Collections.singletonList(info));
    }

    @Test
    public void dashboardShowsEarningsTasksShiftAndGoalBars() {
        // Each test picks a device id and mobile pair that the backend seeds as a given
        // ambassador; the assertions below rely on that seed.
        dashboard("358240051111150", "9876543214");
        assertEquals("INR 900", text(R.id.activity_main_task_today_earning_tv));
        assertEquals("INR 5400", text(R.id.activity_main_task_month_earning_tv));
        assertEquals("INR 1200", text(R.id.activity_main_cash_in_hand_tv));
        assertEquals("1", text(R.id.activity_main_task_daily_tasks_tv));
        assertEquals("1", text(R.id.activity_main_task_month_tasks_tv));
        assertEquals("6", text(R.id.activity_main_on_time_tasks_tv));
        assertEquals(main.getString(R.string.free_awaiting_task_btn_lbl), text(R.id.activity_main_task_btn));
        // The shift starts in half an hour: the header offers to end it.
        assertEquals(View.VISIBLE, shiftButton().getVisibility());
        assertEquals(main.getString(R.string.on_shift_lbl), shiftButton().getText().toString());
        ImageView led = main.findViewById(R.id.activity_main_task_led_iv);
        assertEquals(R.drawable.green, shadowOf(led.getDrawable()).getCreatedFromResId());
        // Six tasks today of eight; six this week on the 36-task half of the bar.
        waitFor("goal bars", () -> progress(R.id.dailyProgressBar) == 75);
        // Six of 36 tasks on a 50-point half of the bar gives 6 × 50 / 36 ≈ 8.3, shown as 8.
        assertEquals(8, progress(R.id.weeklyProgressBar));
        // Only checks that the consistency bar moved off zero, not its exact value.
        assertTrue(progress(R.id.consistencyProgressBar) > 0);
    }

    @Test
    public void shiftButtonEndsAndResumesTheShift() {
        dashboard("358240051111150", "9876543214");
        // The first click ends the shift; the wait is needed because the reply comes back from the
        // backend after the click.
        shiftButton().performClick();
        waitFor("off shift", () -> shiftButton().getText().toString().equals(main.getString(R.string.off_shift_lbl)));
        // Checks the backend's own record, not only the label, so a label that changed without a
        // request would fail here.
        assertEquals("1", backend.ambassador("105").get("amb_ended_shift").getAsString());
        shiftButton().performClick();
        waitFor("on shift", () -> shiftButton().getText().toString().equals(main.getString(R.string.on_shift_lbl)));
        assertEquals("0", backend.ambassador("105").get("amb_ended_shift").getAsString());
        // Both busy flags must reach the backend as requests, in either order.
        assertTrue(backend.requests().containsAll(List.of("MARKMEBUSY|1|", "MARKMEBUSY|0|")));
    }

    @Test
    public void shiftTimerAsksAtMarkBusyTimeOrNotifiesInTheBackground() throws InterruptedException {
        // The shift must end today: just before midnight, wait for the new day.
        while (LocalTime.now().isAfter(LocalTime.of(23, 57))) {
            // Waiting one second at a time moves past midnight, so now plus one minute below
            // cannot wrap to the early hours of the next day.
            Thread.sleep(1000);
        }
        LocalTime now = LocalTime.now();
        // The middle time, one minute ahead, is the one the timer should act on within the two
        // minutes idled below; the shift runs from midnight to the end of the day.
        backend.setShift("102", "00:00:00", now.plusMinutes(1).format(DateTimeFormatter.ofPattern("HH:mm:ss")), "23:59:59");
        dashboard("358240051111110", "9876543211");
        // The app must see itself in the background so the timer posts a notification instead of a
        // dialog.
        inBackground(true);
        // Two minutes of looper time pass the one-minute mark set above, firing the shift timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by its id; a missing one fails the test here.
        Notification notification = shadowOf(nm).getNotification(201);
        assertNotNull(notification);
        ShadowPendingIntent pending = shadowOf(notification.contentIntent);
        Intent[] intents = pending.getSavedIntents();
        // The last saved Intent is taken, the one that opens the screen the user lands on when
        // there are several.
        Intent tap = intents[intents.length - 1];
        assertTrue(tap.getBooleanExtra("show_shift_dialog", false));
        // Tapping the notification opens the dashboard with the dialog.
        inBackground(false);
        // Back in the foreground, the dashboard is built from the tapped Intent, whose extra asks
        // it to show the shift dialog on start.
        controller = Robolectric.buildActivity(MainActivity.class, tap).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The negative button ends the shift; the wait checks that the backend recorded it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("shift ended", () -> "1".equals(backend.ambassador("102").get("amb_ended_shift").getAsString()));
        // In the foreground the timer opens the dialog itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // After two more minutes the timer fires again, now in the foreground.
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        // Must be a new dialog, not the first one still showing, so the timer really opened it
        // itself.
        assertTrue(second != dialog && second.isShowing());
        // The positive button resumes the shift, clearing the ended flag on the backend.
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("shift resumed", () -> "0".equals(backend.ambassador("102").get("amb_ended_shift").getAsString()));
    }

    @Test
    public void freeMeAfterConfirmation() {
        dashboard("358240051111130", "9876543212");
        Button task = main.findViewById(R.id.activity_main_task_btn);
        // This seed starts busy, so the task button shows the busy label.
        assertEquals(main.getString(R.string.busy_btn_lbl), task.getText().toString());
        task.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.confirm_text), shadowOf(confirm).getMessage().toString());
        // Only a confirmed click frees the ambassador; the request is sent after the positive
        // button.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("free", () -> task.getText().toString().equals(main.getString(R.string.free_awaiting_task_btn_lbl)));
        assertEquals("0", backend.ambassador("103").get("busy").getAsString());
        // The free-me request must appear in the backend's request log.
        assertTrue(backend.requests().contains("V2AMBFREEME|1|"));
    }

    @Test
    public void logoutPushedByTheBackendReturnsToLogin() {
        dashboard("358240051111110", "9876543211");
        // The system lists the socket service as running.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        // The component must name SocketService so the app finds it among running services and
        // stops it.
        running.service = new android.content.ComponentName(app, SocketService.class);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Without this list the app would see no running socket service to stop.
        shadowOf(am).setServices(Collections.singletonList(running));
        // Returns true only when the backend pushed the logout to this ambassador.
        assertTrue(backend.logout("102"));
        Intent intent = waitForActivity(LoginActivity.class);
        // Exactly these two flags and no others, so the login screen replaces the whole task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        assertFalse(SessionManager.INSTANCE.isUserLoggedIn());
        assertTrue(main.isFinishing());
        // The stop is waited for, since it can come after the login screen starts.
        waitFor("socket service stopped", () -> stoppedServices.stream().anyMatch(
                i -> SocketService.class.getName().equals(i.getComponent().getClassName())));
    }

    @Test
    public void drawerHeaderAndMenuOpenTheirScreens() throws Exception {
        Intent intent = login("358240051111110", "9876543211");
        // The selfie is named after the ambassador and written where the app keeps its internal
        // files.
        File selfie = new File(UtilityMethods.getInternalDirectory(), "102-selfie.jpg");
        // A small 48 × 80 bitmap is enough to decode; it is saved as JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(48, 80, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(selfie)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The session must point at the file before the dashboard opens, since the header reads it
        // while being built.
        SessionManager.INSTANCE.setAmbImagePath(selfie.getPath());
        open(intent);
        waitForDashboard();
        NavigationView nav = main.findViewById(R.id.nav_view);
        View header = nav.getHeaderView(0);
        assertEquals("Meena Iyer", ((TextView) header.findViewById(R.id.nav_header_ambassador_name_tv)).getText().toString());
        assertEquals(4.8f, ((RatingBar) header.findViewById(R.id.nav_header_ambassador_rating_bar)).getRating(), 0.01f);
        assertEquals("Version 1.0", ((TextView) header.findViewById(R.id.app_version_tv)).getText().toString());
        // A rounded drawable shows that the file was read and decoded, not a default image.
        assertTrue(((ImageView) header.findViewById(R.id.nav_header_ambassador_imageView)).getDrawable() instanceof RoundedBitmapDrawable);
        // Clicking anywhere on the header opens the profile screen.
        header.performClick();
        waitForActivity(ProfileActivity.class);
        // Each row holds a menu item id, the screen it must open, and the report_id extra that
        // screen must get, or null where none is passed.
        Object[][] items = {
                {R.id.nav_goals, GoalsActivity.class, null}, {R.id.nav_task_history, ReportsActivity.class, "1"},
                {R.id.nav_attendance, ReportsActivity.class, "24"}, {R.id.nav_conveyance, ReportsActivity.class, "3"},
                {R.id.nav_customer_cash, ReportsActivity.class, "2"}, {R.id.nav_incentives, ReportsActivity.class, "28"},
                {R.id.nav_payout, PayoutActivity.class, null}, {R.id.nav_payment, PaymentListActivity.class, null},
                {R.id.nav_deductions, ReportsActivity.class, "27"}, {R.id.nav_mishaps, ReportsActivity.class, "26"},
                {R.id.nav_bank_details, ReportsActivity.class, "23"}, {R.id.nav_notifications, ReportsActivity.class, "29"}};
        // Matching the menu size ensures every menu item has a row here; a new item without a row
        // fails.
        assertEquals(items.length, nav.getMenu().size());
        for (Object[] item : items) {
            nav.getMenu().performIdentifierAction((Integer) item[0], 0);
            Intent opened = waitForActivity((Class<?>) item[1]);
            // assertEquals with null checks that screens without a report get no report_id extra
            // at all.
            assertEquals(item[2], opened.getStringExtra("report_id"));
        }
    }

    @Test
    public void locationAgeFollowsTheLastFixAndSpeedRingsTheAlarm() throws Exception {
        Intent intent = login("358240051111110", "9876543211");
        // A last update ten minutes old is stored before the dashboard opens, so it shows the
        // location as out of date.
        SessionManager.INSTANCE.setLocationUpdateTime(System.currentTimeMillis() - 10 * 60000);
        open(intent);
        waitForDashboard();
        TextView age = main.findViewById(R.id.activity_main_location_update_tv);
        Button update = main.findViewById(R.id.activity_main_location_update_btn);
        // Red text and a visible button mark the stale fix.
        assertEquals(ContextCompat.getColor(main, R.color.red), age.getCurrentTextColor());
        assertEquals(View.VISIBLE, update.getVisibility());
        update.performClick();
        // After the update click, a fresh fix turns the text back to the accent colour and hides
        // the button.
        nextFix(12.98, 77.60, 10);
        assertEquals(ContextCompat.getColor(main, R.color.colorAccent), age.getCurrentTextColor());
        assertEquals(View.GONE, update.getVisibility());
        // Faster than 60 m/s: the alarm rings and the dialog asks to slow down.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // 61 m/s is above the 60 m/s limit; the alarm needs the media info registered above to
        // play in Robolectric.
        nextFix(12.99, 77.61, 61);
        // A non-null player shows the alarm is playing.
        assertNotNull(staticField(UtilityMethods.class, "sAlarmPlayer"));
        AlertDialog speedDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(speedDialog.isShowing());
        assertEquals("Speed limit exceeded", shadowOf(speedDialog).getTitle().toString());
        // The stop icon on the dashboard stops the alarm and clears the player.
        main.findViewById(R.id.stop_alarm_iv).performClick();
        assertNull(staticField(UtilityMethods.class, "sAlarmPlayer"));
    }

    @Test
    public void speedOverlayShowsInTheBackgroundWithTheOverlayPermission() {
        dashboard("358240051111110", "9876543211");
        // Clears earlier starts so only starts caused by the pauses below are counted.
        shadowOf(app).clearStartedServices();
        controller.pause();
        // Without overlay permission, going to the background starts no overlay service.
        assertTrue(shadowOf(app).getAllStartedServices().stream().noneMatch(this::isOverlay));
        controller.resume();
        // With permission granted, the next pause starts the overlay service.
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause();
        assertTrue(shadowOf(app).getAllStartedServices().stream().anyMatch(this::isOverlay));
        // The overlay service is built by hand, since Robolectric records the start but does not
        // run it.
        ServiceController<FloatingViewService> overlay = Robolectric.buildService(FloatingViewService.class).create();
        // 20 m/s × 3.6 = 72 km/h, shown with one decimal.
        nextFix(12.98, 77.60, 20);
        TextView speed = (TextView) field(overlay.get(), "mSpeedTv");
        assertEquals("72.0 km/h", speed.getText().toString());
        // Emptied so only the stop caused by the resume is counted.
        stoppedServices.clear();
        controller.resume();
        idle();
        // Coming back to the foreground stops the overlay service.
        assertTrue(stoppedServices.stream().anyMatch(this::isOverlay));
        overlay.destroy();
    }

    private boolean isOverlay(Intent intent) {
        // Intents without a component are not counted as the overlay.
        return intent.getComponent() != null && FloatingViewService.class.getName().equals(intent.getComponent().getClassName());
    }

    @Test
    public void backendDownShowsTheErrorAndTheWaitingDashboardLogsInAgain() throws Exception {
        login("358240051111110", "9876543211");
        // The session from login stays, but every request now fails, so the dashboard opened next
        // sees an error.
        backend.stop();
        // The app is started again from the launcher while the backend is down.
        open(new Intent(app, MainActivity.class));
        View overlay = main.findViewById(R.id.status_layout);
        TextView status = main.findViewById(R.id.status_tv);
        // The error text must carry the connection error, not just the overlay being shown.
        waitFor("error overlay", () -> overlay.getVisibility() == View.VISIBLE
                && status.getText().toString().contains("Connection refused"));
        assertEquals(View.GONE, main.findViewById(R.id.activity_main_parent_layout).getVisibility());
        // Dashboard content stays hidden while the status line promises a retry.
        assertEquals(main.getString(R.string.trying_again_in_five_sec), text(R.id.activity_main_status_tv));
        backend.start();
        waitFor("reconnected", () -> overlay.getVisibility() == View.GONE);
        // Logins are counted after reconnecting, so only the one sent by the timer adds to the
        // total.
        int logins = (int) backend.requests().stream().filter(r -> r.startsWith("V3AMBLOGIN")).count();
        // The dashboard timer retries the login every 30 seconds while nothing is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        waitFor("dashboard", () -> main.findViewById(R.id.activity_main_parent_layout).getVisibility() == View.VISIBLE);
        // Exactly one more login within 31 seconds, so the timer sent a single retry.
        assertEquals(logins + 1, backend.requests().stream().filter(r -> r.startsWith("V3AMBLOGIN")).count());
    }

    @Test
    public void locationLastUpdatedHoursAgoAsksForAnUpdate() {
        dashboard("358240051111110", "9876543211");
        // Stopped, as when the user leaves the app.
        controller.pause().stop();
        // The fix arrives while the dashboard is stopped.
        nextFix(12.98, 77.60, 10);
        // The dashboard comes back two hours after that fix.
        SessionManager.INSTANCE.setLocationUpdateTime(System.currentTimeMillis() - 2 * 3600000);
        // Coming back runs onRestart and onResume, where the age of the last update is checked.
        controller.restart().resume();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(main.getString(R.string.update_location_lbl), shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void shiftTimerOfARotatedDashboardAsksOnce() throws InterruptedException {
        // Same wait as above, so now plus one minute stays on today.
        while (LocalTime.now().isAfter(LocalTime.of(23, 57))) {
            Thread.sleep(1000);
        }
        // The shift's middle time is one minute away, so the timer fires during the idle below.
        backend.setShift("102", "00:00:00", LocalTime.now().plusMinutes(1).format(DateTimeFormatter.ofPattern("HH:mm:ss")), "23:59:59");
        dashboard("358240051111110", "9876543211");
        inBackground(false);
        // Recreating builds a second activity in place of the first, as a rotation does.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        String ask = main.getString(R.string.extend_shift_text, UtilityMethods.getFormattedTime(SessionManager.INSTANCE.getShiftEndTime()));
        // Exactly one matching dialog, so the destroyed activity's timer does not ask as well.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && ask.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).count());
    }

    @Test
    public void aNewsRowBoundAgainShowsOnlyTheNewItemsDateAndLink() {
        // A bare Activity is enough to host the adapter; it also records any activity the click
        // starts.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both news URLs point at the backend's local HTTP server.
        String doc = "http://127.0.0.1:" + backend.httpPort() + "/doc/";
        // The second item has an empty release date and an image URL; the first has a date and a
        // PDF.
        ArrayList<Feed.FeedItem> news = new Gson().fromJson("[{\"title\":\"Policy\",\"release_date\":\"2020-01-05\",\"url\":\""
                + doc + "policy.pdf\"},{\"title\":\"Camp\",\"release_date\":\"\",\"url\":\"" + doc + "rc-5001.png\"}]",
                new TypeToken<ArrayList<Feed.FeedItem>>() { }.getType());
        NewsAdapter adapter = new NewsAdapter(activity, news);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // A single row holder is bound twice, as happens when RecyclerView reuses a row for
        // another item.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);
        // Binding item 1 must overwrite everything item 0 set.
        adapter.bindViewHolder(row, 1);
        // An empty date must clear the text rather than keep item 0's date.
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.layout_news_item_date_tv)).getText().toString());
        row.itemView.findViewById(R.id.layout_news_item_iv).performClick();
        // Clicking the reused row must not open item 0's PDF.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
