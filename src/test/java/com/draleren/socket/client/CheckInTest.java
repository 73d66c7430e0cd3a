/*
 * Runs the check-in and dashboard flows end to end against StubBackend: a test logs in with a seed
 * account, opens the screen the app started with that Intent, works the kit switches, camera
 * result and check-in button, and waits for the app's reaction. Checks then compare what the app
 * launched, wrote to its directories and showed on screen against what the backend recorded
 * through requests(), ambassador() and kept(). Other paths covered are a check-in sent while the
 * backend is down, the device details reported on opening, the dashboard draining its upload
 * queue, and the refusals for missing kit, a missing photo and an early check-in.
 */
package com.draleren.socket.client;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.draleren.socket.client.activity.AmbassadorCheckInActivity;
import com.draleren.socket.client.activity.MainActivity;
import com.draleren.socket.client.controllers.SessionManager;
import com.draleren.socket.client.utils.UtilityMethods;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CheckInTest extends AppTest {

    /**
     * The tests use this number with backend id "101", and it is the only one whose login is
     * followed by the language list.
     */
    private static final String NOT_CHECKED_IN = "9876543210";
    /** Seed account 104: currency SGD, shift starting in four hours. */
    private static final String SGD_EARLY = "9876543213";
    /**
     * The device id the login reports; it is also the key under which the backend keeps device
     * details.
     */
    private static final String DEVICE = "358240051111101";
    /**
     * The exact request line counted in backend.requests(); its two numbers equal the fix logIn
     * feeds, so changing the login coordinates means changing this too.
     */
    private static final String CHECK_IN = "V3AMBATTEN|12.97|77.59|";

    private AmbassadorCheckInActivity checkIn;

    /** Logs in on the login screen, choosing English when asked. */
    private void logIn(String mobile, String deviceId) {
        logIn(mobile, deviceId, 12.97, 77.59);
        if (mobile.equals(NOT_CHECKED_IN)) {
            waitFor("language list", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            idle();
            // The neutral button confirms the chosen language and lets the login flow go on.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        }
    }

    /**
     * Returns the Intent the app started, so open() builds the screen with the same extras.
     */
    private Intent logInToCheckIn(String mobile) {
        logIn(mobile, DEVICE);
        return waitForActivity(AmbassadorCheckInActivity.class);
    }

    private void open(Intent intent) {
        checkIn = Robolectric.buildActivity(AmbassadorCheckInActivity.class, intent).setup().get();
        // Lets what the screen posted on creation run, including service starts.
        idle();
    }

    private void tick(int... switches) {
        for (int id : switches) {
            ((Switch) checkIn.findViewById(id)).setChecked(true);
        }
    }

    private void tickAll() {
        tick(R.id.activity_ambassador_check_in_uniform_sw, R.id.activity_ambassador_check_in_charger_sw,
                R.id.activity_ambassador_check_in_power_bank_sw, R.id.activity_ambassador_check_in_shower_sw,
                R.id.activity_ambassador_check_in_back_pack_sw, R.id.activity_ambassador_check_in_swiping_machine_sw,
                R.id.activity_ambassador_check_in_id_card_sw);
    }

    /** Taps "take selfie" and plays the camera: writes a JPEG into EXTRA_OUTPUT and returns RESULT_OK. */
    private void takeSelfie() throws IOException {
        checkIn.findViewById(R.id.activity_ambassador_take_selfie_btn).performClick();
        ShadowActivity.IntentForResult camera = cameraRequest();
        // The screen names the output file; the image is written to that Uri's path, so this
        // relies on a file Uri.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(120, 200, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
        // Answers with the camera's own Intent and no data, as a camera that wrote to EXTRA_OUTPUT
        // does.
        shadowOf(checkIn).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();
    }

    /** The camera request the screen started, or null (skipping its permission requests). */
    private ShadowActivity.IntentForResult cameraRequest() {
        ShadowActivity.IntentForResult next;
        do {
            next = shadowOf(checkIn).getNextStartedActivityForResult();
        } while (next != null && !MediaStore.ACTION_IMAGE_CAPTURE.equals(next.intent.getAction()));
        return next;
    }

    private void tapCheckIn() {
        checkIn.findViewById(R.id.activity_ambassador_check_in_btn).performClick();
    }

    private static String selfieName(String id) {
        // The date is today in the default time zone as two-digit day, two-digit month and
        // four-digit year, matching the name the app gives the sign-in selfie.
        return id + "-" + new SimpleDateFormat("ddMMyyyy").format(new Date()) + "-signin.jpg";
    }

    private File uploads() {
        return new File(tmp.getRoot(), "uploads");
    }

    private long count(String request) {
        // Counts exact matches of a whole request line, so a request with other fields does not
        // count.
        return backend.requests().stream().filter(request::equals).count();
    }

    @Test
    public void kitSelfieAndLocationCheckInAndOpenTheDashboard() throws IOException {
        open(logInToCheckIn(NOT_CHECKED_IN));
        tickAll();
        takeSelfie();
        // After the selfie, one copy sits in the upload queue and one in internal storage, and the
        // session points at the internal one.
        File queued = new File(UtilityMethods.getUploadDirectory(), selfieName("101"));
        File drawerPhoto = new File(UtilityMethods.getInternalDirectory(), selfieName("101"));
        assertTrue(queued.isFile() && drawerPhoto.isFile());
        assertEquals(drawerPhoto.getPath(), SessionManager.INSTANCE.getAmbImagePath());

        tapCheckIn();
        Intent main = waitForActivity(MainActivity.class);
        assertTrue(main.getBooleanExtra("show_awaiting", false));
        assertTrue(checkIn.isFinishing());
        // Exactly one request shows the check-in was sent once and not repeated.
        assertEquals(1, count(CHECK_IN));
        assertTrue(backend.ambassador("101").get("checkin").getAsBoolean());
        // The first attendance entry; LocalDate.toString gives the ISO form the backend is
        // expected to store.
        JsonObject today = backend.kept("101", "attendance").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(LocalDate.now().toString(), today.get("login_date").getAsString());
        assertTrue(today.get("on_time").getAsBoolean());
        // The check-in screen told the file service 0: the selfie stays queued.
        assertTrue(queued.isFile());
        // The backend's upload folder is still empty, confirming no file was sent.
        assertEquals(0, uploads().list().length);
    }

    @Test
    public void checkInLostWithTheConnectionIsSentAgainOnReconnect() throws IOException {
        open(logInToCheckIn(NOT_CHECKED_IN));
        tickAll();
        takeSelfie();
        // With the backend down, the tap's send fails and the screen records the error in mReload.
        backend.stop();
        tapCheckIn();
        waitFor("error reply", () -> (Boolean) field(checkIn, "mReload"));
        backend.start();
        waitForActivity(MainActivity.class);
        // One recorded request shows that the resend after restart reached the backend and was
        // sent only once.
        assertEquals(1, count(CHECK_IN));
        assertTrue(backend.ambassador("101").get("checkin").getAsBoolean());
    }

    @Test
    public void openingCheckInSendsTheDeviceInfo() {
        Intent intent = logInToCheckIn(SGD_EARLY);
        // Set after login but before the screen opens, so only the opening can have reported these
        // values.
        ShadowBuild.setManufacturer("Fairphone");
        ShadowBuild.setModel("FP4");
        open(intent);
        // The device report comes on another thread, so this waits until the stored model matches.
        waitFor("device stored", () -> {
            JsonElement device = backend.kept("104", "devices").getAsJsonObject().get(DEVICE);
            return device != null && device.getAsJsonObject().get("model").getAsString().equals("FP4");
        });
        JsonObject device = backend.kept("104", "devices").getAsJsonObject().getAsJsonObject(DEVICE);
        assertEquals("Fairphone", device.get("maker").getAsString());
        // The backend keeps the SDK level as a string.
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), device.get("sdk").getAsString());
    }

    @Test
    public void dashboardUploadsQueuedFilesAndTheBackendKeepsThem() throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        // Seed 4 makes the sizes, from 1000 to 20999 bytes, and the contents the same on each run.
        Random random = new Random(4);
        for (String name : new String[]{selfieName("102"), "12_5001_101.jpg", "5001-signature.png", "dl_front_102.jpg"}) {
            byte[] bytes = new byte[1000 + random.nextInt(20000)];
            random.nextBytes(bytes);
            files.put(name, bytes);
            // Written before login, so the dashboard finds four queued files when it first counts.
            Files.write(new File(UtilityMethods.getUploadDirectory(), name).toPath(), bytes);
        }
        logIn("9876543211", "358240051111110");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, waitForActivity(MainActivity.class)).setup().get();
        // The dashboard asks for permissions on creation; the request is answered below, after the
        // watcher is attached.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();

        TextView waiting = main.findViewById(R.id.activity_main_count_tv);
        List<String> counts = new ArrayList<>();
        waiting.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                counts.add(s.toString());
            }
        });
        // A new int array is all zeros, and PERMISSION_GRANTED is 0, so every asked permission is
        // granted, which lets the upload start.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        // Done only when the queue is empty and the count shows "0"; the first recorded text must
        // be "4", the full queue.
        waitFor("upload", () -> UtilityMethods.getUploadDirectory().list().length == 0 && "0".equals(waiting.getText().toString()));
        assertEquals("4", counts.get(0));
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            // Each file must reach the backend byte for byte, with its name as the failure
            // message.
            assertArrayEquals(file.getKey(), file.getValue(), Files.readAllBytes(new File(uploads(), file.getKey()).toPath()));
        }
    }

    @Test
    public void kitAndPhotoAreRequiredAndAnEarlyCheckInIsRefused() throws IOException {
        open(logInToCheckIn(SGD_EARLY));
        // This account's swiping machine switch is hidden, so five ticks plus the id card complete
        // its kit.
        assertEquals(View.GONE, checkIn.findViewById(R.id.activity_ambassador_check_in_swiping_machine_sw).getVisibility());

        tick(R.id.activity_ambassador_check_in_uniform_sw, R.id.activity_ambassador_check_in_charger_sw,
                R.id.activity_ambassador_check_in_power_bank_sw, R.id.activity_ambassador_check_in_shower_sw,
                R.id.activity_ambassador_check_in_back_pack_sw);
        checkIn.findViewById(R.id.activity_ambassador_take_selfie_btn).performClick();
        idle();
        // With the id card unticked, the selfie tap starts no camera and the error names the
        // missing item.
        assertNull(cameraRequest());
        assertTrue(texts(checkIn).contains(checkIn.getString(R.string.check_in_error_msg, checkIn.getString(R.string.id_lbl))));

        tick(R.id.activity_ambassador_check_in_id_card_sw);
        tapCheckIn();
        idle();
        // All kit ticked but no photo yet: the tap is refused with the photo error.
        assertTrue(texts(checkIn).contains(checkIn.getString(R.string.check_in_error_click_photo)));

        takeSelfie();
        tapCheckIn();
        waitFor("early toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Too early to check in"));
        // The early refusal keeps the screen open.
        assertFalse(checkIn.isFinishing());
        // Only the last tap sent the check-in; the backend kept no attendance for it.
        assertEquals(1, count(CHECK_IN));
        assertEquals(0, backend.kept("104", "attendance").getAsJsonArray().size());
    }
}
