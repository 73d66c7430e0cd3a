/*
 * Drives the login and forgot-password screens through Robolectric against the backend held by
 * AppTest, checking both what the screens show and what reached the backend. openLogin must run
 * before submit, because submit fills the fields of the LoginActivity that openLogin stores in
 * login. Each test waits on the screen's asynchronous replies before it asserts.
 */
package com.draleren.socket.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.draleren.socket.client.activity.AmbassadorCheckInActivity;
import com.draleren.socket.client.activity.ForgotPasswordActivity;
import com.draleren.socket.client.activity.LoginActivity;
import com.draleren.socket.client.activity.MainActivity;
import com.draleren.socket.client.controllers.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    /**
     * Set by openLogin and read by submit and the assertions; it is null until openLogin has run.
     */
    private LoginActivity login;

    /**
     * The device id is set on the shadowed TelephonyManager before the activity is built, so it is
     * already in place whenever the screen reads it. The tests choose the id to get a known
     * device, an unknown one or a first login.
     */
    private void openLogin(String deviceId) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId(deviceId);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fix(12.97, 77.59, 0);
    }

    private void submit(String mobile, String password) {
        ((EditText) login.findViewById(R.id.activity_login_mobile_et)).setText(mobile);
        ((EditText) login.findViewById(R.id.activity_login_password_et)).setText(password);
        login.findViewById(R.id.activity_login_submit_btn).performClick();
    }

    @Test
    public void checkedInAmbassadorGoesToTheDashboard() {
        openLogin("358240051111110");
        submit("9876543211", "secret");
        Intent intent = waitForActivity(MainActivity.class);
        assertTrue(intent.getBooleanExtra("show_awaiting", false));
        assertTrue(SessionManager.INSTANCE.isUserLoggedIn());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordUnknownMobileAndShortMobileAreRefused() {
        openLogin("358240051111110");
        submit("9876543211", "wrong");
        waitFor("toast", () -> login.getString(R.string.incorrect_password_text).equals(ShadowToast.getTextOfLatestToast()));
        submit("9999999999", "secret");
        waitFor("toast", () -> login.getString(R.string.incorrect_mobile_no_text).equals(ShadowToast.getTextOfLatestToast()));
        // The request count is taken before the five-digit number is submitted, so the last
        // assertion can show the refusal happened on the device and nothing went to the backend.
        int sent = backend.requests().size();
        submit("98765", "secret");
        // idle lets queued work run first, so an equal count cannot just mean the request had not
        // gone out yet.
        idle();
        assertNotNull(((EditText) login.findViewById(R.id.activity_login_mobile_et)).getError());
        assertEquals(sent, backend.requests().size());
    }

    @Test
    public void newDeviceIsConfirmedAndKeptByTheBackend() {
        openLogin("111111111111111");
        submit("9876543211", "secret");
        waitFor("device dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Confirming the new device is what makes the backend record it: the mobile submitted here
        // belongs to ambassador "102", whose active_device then holds the id set in openLogin.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForActivity(MainActivity.class);
        assertEquals("111111111111111", backend.ambassador("102").get("active_device").getAsString());
    }

    @Test
    public void forgotPasswordSendsTheMobileAndReturnsIt() {
        Intent start = new Intent(app, ForgotPasswordActivity.class).putExtra("customer_mobile", "0");
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, start).setup().get();
        ((EditText) forgot.findViewById(R.id.activity_forgot_password_mobile_etv)).setText("9876543210");
        // The handler is called directly with a null view, so it must not depend on the clicked
        // view.
        forgot.nextButtonClicked(null);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("result", forgot::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(forgot).getResultCode());
        // The screen was started with "0", so getting the typed number back shows it returns what
        // was entered, not what it was given.
        assertEquals("9876543210", shadowOf(forgot).getResultIntent().getStringExtra("customer_mobile"));
        assertTrue(backend.requests().contains("NEWAMBFORGOT|9876543210|"));
    }

    @Test
    public void firstLoginChoosesALanguageThenGoesToCheckIn() {
        openLogin("222222222222222");
        submit("9876543210", "secret");
        waitFor("language list", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The second list item is the one expected to become language id "3" on the backend and
        // the "hi" locale on the device.
        shadowOf(dialog).clickOnItem(1);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitForActivity(AmbassadorCheckInActivity.class);
        waitFor("SETLANG stored", () -> "3".equals(backend.ambassador("101").get("user_lang_id").getAsString()));
        assertEquals("hi", SessionManager.INSTANCE.getLanguage());
        assertEquals("hi", app.getResources().getConfiguration().locale.getLanguage());
    }
}
