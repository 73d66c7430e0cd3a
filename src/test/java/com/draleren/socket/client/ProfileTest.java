/*
 * Covers the profile screen reached from the dashboard. openProfile walks from the login screen
 * through MainActivity's drawer header to ProfileActivity and waits for the bank details. Every
 * test therefore starts from a filled-in profile with an empty queue of started activities. The
 * tests drive the screen by view ids or, for rows without ids, by the text they show, and check
 * the dialogs, intents, files and backend records each action produces. profile and
 * profileController are set only once openProfile has run.
 */
package com.draleren.socket.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.draleren.socket.client.activity.ChangeAddressActivity;
import com.draleren.socket.client.activity.LoginActivity;
import com.draleren.socket.client.activity.MainActivity;
import com.draleren.socket.client.activity.ProfileActivity;
import com.draleren.socket.client.controllers.SessionManager;
import com.draleren.socket.client.utils.UtilityMethods;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {

    private ActivityController<ProfileActivity> profileController;
    private ProfileActivity profile;

    /** Logs 102 in, opens the drawer header of the dashboard and waits for the bank details. */
    private void openProfile() {
        ActivityController<LoginActivity> login = logIn("9876543211", "358240051111110", 12.97, 77.59);
        Intent toMain = waitForActivity(MainActivity.class);
        // The login screen is taken all the way to destroyed, and the dashboard is paused and
        // stopped, before the next screen is set up. Each step builds its activity from the Intent
        // the previous screen started.
        login.pause().stop().destroy();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, toMain).setup();
        ((NavigationView) main.get().findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        Intent toProfile = waitForActivity(ProfileActivity.class);
        main.pause().stop();
        profileController = Robolectric.buildActivity(ProfileActivity.class, toProfile).setup();
        profile = profileController.get();
        // Waiting on the account number holds every test until the bank details are on screen.
        waitFor("bank details", () -> text(R.id.activity_profile_account_no_etv).equals("40098765432"));
        // getNextStartedActivity removes the Intent it returns, so the loop runs until the queue
        // is empty. Leftovers from login and the dashboard then cannot later be read as if the
        // profile had started them.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // only what the profile starts from here on is looked at
        }
    }

    private String text(int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    /** Clicks the row of the profile that shows the label (rows with an XML onClick have no id). */
    private void clickRow(int label) {
        // The search starts at the decor view, so the whole window is searched, and it matches the
        // resolved string rather than the resource id.
        clickParentOf(profile.getWindow().getDecorView(), profile.getString(label));
    }

    /**
     * Searches depth first: the first TextView whose text equals label has its parent clicked, and
     * performClick's result is returned. performClick gives false when that parent has no click
     * listener, so the search then carries on through later views.
     */
    private static boolean clickParentOf(View view, String label) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(label)) {
            return ((View) view.getParent()).performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickParentOf(((ViewGroup) view).getChildAt(i), label)) return true;
            }
        }
        return false;
    }

    @Test
    public void profileThenBankDetailsFillTheScreenAndSectionsToggle() {
        openProfile();
        assertEquals("9876543211", text(R.id.amb_phone_tv));
        assertEquals("4.8", text(R.id.amb_rating_tv));
        assertEquals("44 Jayanagar 4th Block, Bengaluru", text(R.id.amb_address_tv));
        assertEquals("Anil Sharma", text(R.id.team_leader_name_tv));
        assertEquals("9811111111", text(R.id.team_leader_phone_tv));
        assertEquals("2017-11-15", text(R.id.joining_date_tv));
        assertEquals("Monday", text(R.id.week_offs_tv));
        assertEquals("Rotational", text(R.id.shift_type_tv));
        // Shift times are read back from the backend record rather than fixed here, and the screen
        // must join them as start, " to ", end.
        String start = backend.ambassador("102").get("start_time").getAsString();
        String end = backend.ambassador("102").get("end_time").getAsString();
        assertEquals(start + " to " + end, text(R.id.shift_timings_tv));
        assertEquals("Bengaluru Central", text(R.id.home_region_tv));
        assertEquals("Canara Bank", text(R.id.activity_profile_details_bank_name_etv));
        assertEquals("CNRB0000456", text(R.id.activity_profile_ifsc_code_etv));
        assertEquals("Bank name", ((EditText) profile.findViewById(R.id.activity_profile_details_bank_name_etv)).getHint().toString());
        assertEquals("IFSC code", ((EditText) profile.findViewById(R.id.activity_profile_ifsc_code_etv)).getHint().toString());
        assertEquals("Account number", ((EditText) profile.findViewById(R.id.activity_profile_account_no_etv)).getHint().toString());
        assertTrue(backend.requests().indexOf("V1AMBPROFILE|1|") < backend.requests().indexOf("V2NEWAMBREPORT|22|"));

        // Each row holds a section's header, its body and its arrow text view, in that order,
        // which is how s[0], s[1] and s[2] are used below.
        int[][] sections = {{R.id.activity_profile_bank_details_layout, R.id.activity_profile_bank_details_info_layout, R.id.bank_details_arrow_tv},
                {R.id.professional_details_title_layout, R.id.professional_details_layout, R.id.professional_arrow_tv}};
        for (int[] s : sections) {
            TextView arrow = profile.findViewById(s[2]);
            // assertSame compares references, so the arrow must use the very Typeface object held
            // in the app's mTypeface field, not merely an equal one.
            assertSame(field(app, "mTypeface"), arrow.getTypeface());
            // The first click must open the section and the second close it, so each section has
            // to start closed, and it is left closed for the next check.
            profile.findViewById(s[0]).performClick();
            assertEquals(View.VISIBLE, profile.findViewById(s[1]).getVisibility());
            assertEquals(profile.getString(R.string.up_arrow), arrow.getText().toString());
            profile.findViewById(s[0]).performClick();
            assertEquals(View.GONE, profile.findViewById(s[1]).getVisibility());
            assertEquals(profile.getString(R.string.down_arrow), arrow.getText().toString());
        }
    }

    @Test
    public void tappingTheTeamLeaderNumberOpensTheDialerWithIt() {
        openProfile();
        profile.findViewById(R.id.team_leader_phone_tv).performClick();
        Intent dial = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9811111111", dial.getDataString());
    }

    @Test
    public void idCardShowsTheSessionDetailsAndFlips() {
        openProfile();
        clickRow(R.string.id_lbl);
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
        assertEquals("Meena Iyer", ((TextView) card.findViewById(R.id.layout_id_name_tv)).getText().toString());
        assertEquals("O+", ((TextView) card.findViewById(R.id.layout_id_blood_group_tv)).getText().toString());
        assertEquals("9876511111", ((TextView) card.findViewById(R.id.layout_id_emergency_no_tv)).getText().toString());
        assertEquals("102", ((TextView) card.findViewById(R.id.layout_id_emp_id_tv)).getText().toString());
        ViewFlipper flipper = card.findViewById(R.id.layout_id_vf);
        // Clicking the front face shows child 1 of the flipper and clicking the back face returns
        // to child 0; the back button then dismisses the card.
        card.findViewById(R.id.layout_id_front).performClick();
        assertEquals(1, flipper.getDisplayedChild());
        card.findViewById(R.id.layout_id_back).performClick();
        assertEquals(0, flipper.getDisplayedChild());
        card.findViewById(R.id.layout_id_back_btn).performClick();
        assertFalse(card.isShowing());
    }

    @Test
    public void licenceIsFetchedAndAPhotoReplacesItScaledAndQueuedForUpload() throws Exception {
        openProfile();
        clickRow(R.string.driving_license_lbl);
        Dialog licence = ShadowDialog.getLatestDialog();
        ImageView front = licence.findViewById(R.id.layout_driving_license_front_iv);
        ImageView back = licence.findViewById(R.id.layout_driving_license_back_iv);
        // Both licence sides are already loaded into the dialog at 320 pixels wide before any
        // photo is taken.
        assertEquals(320, ((BitmapDrawable) front.getDrawable()).getBitmap().getWidth());
        assertEquals(320, ((BitmapDrawable) back.getDrawable()).getBitmap().getWidth());

        // camera for the front side
        licence.findViewById(R.id.layout_driving_license_front_camera_iv).performClick();
        // Item 0 of the chooser is the camera and item 1 the gallery; each choice starts an
        // activity for a result, which the test reads from the profile's shadow.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera Intent names an EXTRA_OUTPUT Uri, so the test writes a 2560 by 1920 JPEG
        // there itself and then delivers RESULT_OK with no data Intent.
        writeJpeg(new File(output.getPath()), 2560, 1920);
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // gallery for the back side
        licence.findViewById(R.id.layout_driving_license_back_iv).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        File picked = tmp.newFile("picked.jpg");
        writeJpeg(picked, 1000, 3000);
        // A gallery pick returns the chosen image as the result's data Uri, here a 1000 by 3000
        // JPEG in the test's temporary folder.
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // Both sides are saved under names built from the side and id 102; the copy kept on the
        // device and the copy queued for upload must hold the same bytes.
        for (String name : new String[]{"dl_front_102.jpg", "dl_back_102.jpg"}) {
            File saved = new File(UtilityMethods.getInternalDirectory(), name);
            File queued = new File(UtilityMethods.getUploadDirectory(), name);
            assertArrayEquals(name, Files.readAllBytes(saved.toPath()), Files.readAllBytes(queued.toPath()));
        }
        // The dialog now shows the local copies. Robolectric's gallery bitmap is a fixed small
        // stand-in, so the scaling shows on the camera photo.
        licence.findViewById(R.id.layout_id_back_btn).performClick();
        clickRow(R.string.driving_license_lbl);
        Bitmap shown = ((BitmapDrawable) ((ImageView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.layout_driving_license_front_iv)).getDrawable()).getBitmap();
        // The 2560 by 1920 camera photo comes back as 1280 by 960: both sides are halved, so its
        // 4:3 shape is kept.
        assertEquals(1280, shown.getWidth());
        assertEquals(960, shown.getHeight());
    }

    /**
     * A blank ARGB_8888 bitmap of the given size is compressed at JPEG quality 90.
     * try-with-resources closes the stream, so the file is complete before the profile reads it.
     */
    private static void writeJpeg(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void languageChosenOnTheProfileIsSentAndTheAppRestartsInIt() {
        openProfile();
        // The latest dialog is remembered first, so the wait below ends only when a different
        // dialog object appears, not on one already open.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        clickRow(R.string.select_language_lbl);
        waitFor("language list", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
        assertTrue(backend.requests().contains("GETLANG|1|"));
        // As on first login, the second list item leads to language id "3" on the backend and "hi"
        // on the device.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Intent restart = waitForActivity(MainActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TASK, MainActivity starts in a cleared task, so no screen from
        // before the change stays on the back stack.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        waitFor("SETLANG stored", () -> "3".equals(backend.ambassador("102").get("user_lang_id").getAsString()));
        assertEquals("hi", SessionManager.INSTANCE.getLanguage());
        assertEquals("hi", app.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void tappingTheAddressChangesItAndThePinOfTheBackendVerifiesIt() {
        openProfile();
        profile.findViewById(R.id.amb_address_tv).performClick();
        Intent toChange = waitForActivity(ChangeAddressActivity.class);
        profileController.pause().stop();
        ChangeAddressActivity change = Robolectric.buildActivity(ChangeAddressActivity.class, toChange).setup().get();
        View verifyLayout = change.findViewById(R.id.activity_change_address_verify_layout);
        assertEquals(View.VISIBLE, change.findViewById(R.id.activity_change_address_change_layout).getVisibility());
        ((EditText) change.findViewById(R.id.activity_change_address_etv)).setText("9 Church Street, Bengaluru");
        change.findViewById(R.id.activity_change_address_modify_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("PIN layout", () -> verifyLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, change.findViewById(R.id.activity_change_address_change_layout).getVisibility());
        // The new address is stored separately as new_address, while address keeps the old value
        // until a PIN is verified.
        assertEquals("9 Church Street, Bengaluru", backend.ambassador("102").get("new_address").getAsString());

        EditText pin = change.findViewById(R.id.activity_change_address_pin_etv);
        View progress = change.findViewById(R.id.progress_bar);
        pin.setText("0000");
        change.findViewById(R.id.activity_change_address_verify_pin_btn).performClick();
        // A wrong PIN gives the "Incorrect PIN" toast and hides the progress bar again, and the
        // screen stays open for another try with the old address unchanged.
        waitFor("refusal", () -> "Incorrect PIN".equals(ShadowToast.getTextOfLatestToast()) && progress.getVisibility() != View.VISIBLE);
        assertFalse(change.isFinishing());
        assertEquals("44 Jayanagar 4th Block, Bengaluru", backend.ambassador("102").get("address").getAsString());

        pin.setText("8765");
        change.findViewById(R.id.activity_change_address_verify_pin_btn).performClick();
        // The PIN the backend expects closes the screen, replaces the address with the new one and
        // marks it verified with "1".
        waitFor("verified", change::isFinishing);
        assertEquals("9 Church Street, Bengaluru", backend.ambassador("102").get("address").getAsString());
        assertEquals("1", backend.ambassador("102").get("address_verified").getAsString());
    }
}
