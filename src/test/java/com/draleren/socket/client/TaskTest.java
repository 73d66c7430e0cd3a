/*
 * Robolectric tests that drive one ambassador through a task offer and an active task, checking
 * both the screens and the requests the test backend records. Each test seeds the backend, logs
 * in, then follows the app from screen to screen with next(), which waits for the started intent
 * and rebuilds that screen from it. The controller in current is the only screen state the helpers
 * share; any test that builds a screen itself must first destroy the old one. Dialogs are answered
 * with confirm() right after the click that opens them, and waits poll the backend's request log
 * or the latest toast.
 */
package com.draleren.socket.client;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draleren.socket.client.activity.AcceptTaskActivity;
import com.draleren.socket.client.activity.ActiveTaskActivity;
import com.draleren.socket.client.activity.CapturePhotosActivity;
import com.draleren.socket.client.activity.MainActivity;
import com.draleren.socket.client.activity.PaymentActivity;
import com.draleren.socket.client.activity.TicketHistoryActivity;
import com.draleren.socket.client.controllers.AmbassadorApp;
import com.draleren.socket.client.controllers.SessionManager;
import com.draleren.socket.client.utils.UtilityMethods;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Task offer and active task (issue 8): ambassador 102 and the seed's first task, 5001 (servicing). */
public class TaskTest extends AppTest {

    /**
     * Controller of the screen in front; next(), login() and the tests that build a screen
     * directly replace it, so only one screen is alive at a time.
     */
    private ActivityController<? extends Activity> current;

    /** Logs 102 in through the login screen. */
    private void login() {
        // The controller is kept so that the first next() can tear the login screen down; the
        // position given here is the 12.97,77.59 that the later V2NEXTMOVE requests carry until
        // moveTo() gives a new fix.
        current = logIn("9876543211", "358240051111110", 12.97, 77.59);
    }

    /** Waits for the app to start that screen; the screen shown so far goes, as after its finish(). */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T next(Class<T> cls) {
        // The intent the app itself started is reused, so the new screen sees the same extras the
        // app put in.
        Intent intent = waitForActivity(cls);
        // The old screen is taken through pause, stop and destroy before the new one is set up, in
        // the order a finished screen would follow.
        current.pause().stop().destroy();
        current = Robolectric.buildActivity(cls, intent).setup();
        // Runs the work the new screen posted during setup before the test reads its views.
        idle();
        // The cast is unchecked because current holds a wildcard controller; it holds because
        // current was just built from cls.
        return (T) current.get();
    }

    /** Task 5001 is with 102 in that state; 102 logs in and gets the active task screen. */
    private ActiveTaskActivity openTask(int queueStatus) {
        // The assert fails the test at once if the backend refuses the placement, instead of
        // letting it time out later waiting for the screen.
        assertTrue(backend.placeTask("102", "5001", 1, queueStatus));
        login();
        return next(ActiveTaskActivity.class);
    }

    private static void confirm(int button) {
        // Acts on the most recent alert dialog, so it must follow the click that opened that
        // dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    /** The main task button, confirmed with the dialog's positive button. */
    private void press(ActiveTaskActivity task) {
        task.findViewById(R.id.activity_active_task_stop_btn).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
    }

    private void waitForRequest(String request) {
        // The request string doubles as the wait's label, so a timeout names the missing request.
        waitFor(request, () -> backend.requests().contains(request));
    }

    private void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Button button(Activity activity) {
        return activity.findViewById(R.id.activity_active_task_stop_btn);
    }

    /** Row i of the contact list (0 = current location). */
    private View row(ActiveTaskActivity task, int i) {
        RecyclerView rv = task.findViewById(R.id.task_cust_svc_info_rv);
        // Idling lets the list lay its rows out; until then findViewHolderForAdapterPosition
        // returns null and the next line would throw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /** The next fix, 31 s later (the app asks for fixes at least 30 s apart). */
    private void moveTo(double lat, double lng) {
        // Moves the main looper forward before the fix is given, so the new position arrives after
        // the interval has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        fix(lat, lng, 0);
    }

    private static String title(ActiveTaskActivity task) {
        return task.getTitleTextView().getText().toString();
    }

    @Test
    public void offerToAFreeAmbassadorIsShownAndAcceptOpensTheActiveTask() {
        login();
        next(MainActivity.class);
        assertTrue(backend.pushOffer("102"));
        AcceptTaskActivity offer = next(AcceptTaskActivity.class);
        String shown = texts(offer);
        for (String s : new String[]{"KA03MN4567", "Hero", "General service", "ETA: 30 min", "Distance: 4.2 km", "Suresh Patil"}) {
            // The trailing newline makes each value match a whole line of the screen text, so
            // "Hero" does not pass on a line such as "Hero Service Hub HSR".
            assertTrue(s, shown.contains(s + "\n"));
        }
        int countdown = Integer.parseInt(((TextView) offer.findViewById(R.id.taskCountdownTv)).getText().toString());
        // The countdown has started but has not passed its 60 s limit; the timeout test relies on
        // that bound.
        assertTrue(countdown > 0 && countdown <= 60);
        assertEquals("8", ((TextView) offer.findViewById(R.id.taskCountTv)).getText().toString());

        offer.findViewById(R.id.acceptTaskBtn).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        ActiveTaskActivity task = next(ActiveTaskActivity.class);
        // Accepting sends status 100 from the login position, and the backend then moves the task
        // to 110.
        assertTrue(backend.requests().contains("V2NEXTMOVE|12.97,77.59|1|100|########|{}|"));
        assertEquals(task.getString(R.string.stop_task_customer_place_btn_lbl, "Customer"), button(task).getText().toString());
        assertEquals(110, backend.task("5001").get("queue_status").getAsInt());
    }

    @Test
    public void offerRunningOutReturnsToTheDashboardBanned() {
        login();
        next(MainActivity.class);
        assertTrue(backend.pushOffer("102"));
        next(AcceptTaskActivity.class);
        // 62 s is more than the largest countdown allowed above, so the offer must have run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        MainActivity main = next(MainActivity.class);
        // The dashboard is reopened with show_awaiting set, and its task button reads "Banned".
        assertTrue(main.getIntent().getBooleanExtra("show_awaiting", false));
        assertEquals("Banned", ((Button) main.findViewById(R.id.activity_main_task_btn)).getText().toString());
    }

    @Test
    public void taskButtonFollowsTheStatesWithTheDistanceGateAndCustomerPresent() {
        // Status 702 starts on the service centre's side: the button reads "Start task" and the
        // title shows the unpaid bill.
        ActiveTaskActivity task = openTask(702);
        assertEquals("Start task", button(task).getText().toString());
        assertTrue(title(task), title(task).contains("Bill not paid"));
        assertTrue(texts(task).contains("Hero Service Hub HSR\n"));

        press(task);
        waitForRequest("V2NEXTMOVE|12.97,77.59|1|702|########|{}|");
        // 722: drive back to the customer; the button opens within cust_range (0.3 km) of the drop point.
        waitFor("722", () -> "Not at customer place".equals(button(task).getText().toString()));
        assertFalse(button(task).isEnabled());
        // This fix is 0.0045 degrees of latitude north of the drop point at 12.9352,77.6245, about
        // 0.5 km at roughly 111 km per degree, so it is still outside the 0.3 km range and the
        // button shows the distance and stays off.
        moveTo(12.9397, 77.6245);
        assertTrue(button(task).getText().toString(), button(task).getText().toString().endsWith("m from customer"));
        assertFalse(button(task).isEnabled());
        // Exactly on the drop point the distance is 0, so the button turns into "Stop task" and is
        // enabled.
        moveTo(12.9352, 77.6245);
        assertEquals("Stop task", button(task).getText().toString());
        assertTrue(button(task).isEnabled());

        press(task);
        // The request now carries the last fix instead of the login position, and status 722.
        waitForRequest("V2NEXTMOVE|12.9352,77.6245|1|722|########|{}|");
        waitFor("802", () -> "Customer present / absent".equals(button(task).getText().toString()));
        assertTrue(texts(task).contains("Suresh Patil\n"));
        press(task);
        waitForRequest("V2NEXTMOVE|12.9352,77.6245|1|802|####|{}|");
        // Pressing in 802 ends on the payment screen.
        waitForActivity(PaymentActivity.class);
    }

    @Test
    public void callsToTheCustomerHisSecondNumberAndTheServiceCentre() {
        // Row 1 is the customer and row 2 the service centre; row 0 is the current location.
        ActiveTaskActivity task = openTask(110);
        row(task, 1).findViewById(R.id.customer_svc_contact_no_iv).performClick();
        assertEquals("Call the Customer?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm(DialogInterface.BUTTON_POSITIVE);
        waitForRequest("CUSTOMERCALL|1|");
        waitForToast(task.getString(R.string.call_successfully_text));
        // Without the reset the toast from the call before would satisfy the next waitForToast
        // before the new call has finished.
        ShadowToast.reset();
        // The customer's second number is a separate view in the same row and is sent as call type
        // 2; the service centre is type 3.
        row(task, 1).findViewById(R.id.customer_svc_sec_contact_no_tv).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        waitForRequest("CUSTOMERCALL|2|");
        waitForToast(task.getString(R.string.call_successfully_text));
        ShadowToast.reset();
        row(task, 2).findViewById(R.id.customer_svc_contact_no_iv).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        waitForRequest("CUSTOMERCALL|3|");
        waitForToast(task.getString(R.string.call_successfully_text));
    }

    @Test
    public void ticketIsRaisedWithTheTaskIdShownWithItsTimerAndResolved() {
        ActiveTaskActivity task = openTask(110);
        // Opens the ticket list; its first entry is "Customer absent".
        task.findViewById(R.id.activity_active_task_view_ticket_cv).performClick();
        RecyclerView grid = task.findViewById(R.id.activity_active_task_ticket_list_rv);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        TextView ticket = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ticket_item_name_btn);
        assertEquals("Customer absent", ticket.getText().toString());
        ticket.performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        // The ticket request carries the task id 5001.
        waitForRequest("NEWGENTICKET|5001|37|0|0|");
        View info = task.findViewById(R.id.activity_active_task_ticket_info_layout);
        // While a ticket is open its info panel is shown and the task button is disabled.
        waitFor("ticket shown", () -> info.getVisibility() == View.VISIBLE && !button(task).isEnabled());
        assertEquals("Ticket raised 0 min 0 sec ago",
                ((TextView) task.findViewById(R.id.activity_active_task_ticket_info_tv)).getText().toString());

        assertTrue(backend.resolveTicket("102"));
        // Resolving on the backend hides the panel and enables the button again; the next press
        // keeps status 110 and leads to photo capture.
        waitFor("ticket resolved", () -> info.getVisibility() == View.GONE && button(task).isEnabled());
        task.findViewById(R.id.activity_active_task_stop_btn).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        waitForRequest("V2NEXTMOVE|12.97,77.59|1|110|########|{}|");
        waitForActivity(CapturePhotosActivity.class);
    }

    @Test
    public void ticketHistoryIsEmptyThenListsTheCustomerAbsentTicket() {
        ActiveTaskActivity task = openTask(802);
        task.findViewById(R.id.activity_active_task_ticket_history_cv).performClick();
        // With no tickets yet the history request only brings up a "No tickets" toast and no new
        // screen.
        waitForRequest("V2NEWAMBREPORT|16|");
        waitForToast("No tickets");

        task.findViewById(R.id.activity_active_task_stop_btn).performClick();
        // In 802 the negative answer raises the customer-absent ticket rather than moving the task
        // on, as the ticket request shows.
        confirm(DialogInterface.BUTTON_NEGATIVE);
        waitForRequest("NEWGENTICKET|5001|37|0|0|");
        waitFor("ticket shown", () -> !button(task).isEnabled());
        task.findViewById(R.id.activity_active_task_ticket_history_cv).performClick();
        // Once a ticket exists the same button opens the history screen, listing the ticket id and
        // its reason.
        TicketHistoryActivity history = next(TicketHistoryActivity.class);
        String shown = texts(history);
        assertTrue(shown, shown.contains("T9001\n") && shown.contains("Customer absent\n"));
    }

    @Test
    public void rowsNavigateToTheCustomerAndServiceCentreAndDocumentsShowTheirImages() {
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        // A navigation app that takes the google.navigation scheme is registered, so the intents
        // the rows fire can resolve to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("google.navigation");
        try {
            // addIntentFilterForActivity declares a checked exception; it is rethrown unchecked so
            // the test fails on it.
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, filter);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ActiveTaskActivity task = openTask(110);
        row(task, 1).performClick();
        // Row 1 navigates to the customer's drop point, the same point the 722 distance gate
        // measures from.
        assertEquals("google.navigation:q=12.9352,77.6245", shadowOf(task).getNextStartedActivity().getDataString());
        row(task, 2).performClick();
        assertEquals("google.navigation:q=12.9116,77.6474", shadowOf(task).getNextStartedActivity().getDataString());

        // Each of the two document buttons opens a dialog that loads its image.
        for (int id : new int[]{R.id.activity_active_task_rc_btn, R.id.activity_active_task_insurance_btn}) {
            task.findViewById(id).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ImageView image = dialog.findViewById(R.id.layout_documents_iv);
            // Picasso hands finished images over in batches, 200 ms apart.
            waitFor("document image", () -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                // Waiting for a bitmap of width 320 means the loaded image is in place, not a
                // placeholder drawable.
                return image.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 320;
            });
            dialog.findViewById(R.id.layout_documents_back_btn).performClick();
            // Closing the dialog here makes getLatestDialog() in the next pass return the next
            // button's dialog.
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void waitingFilesAreHeldAtTheServiceCentreAndUploadedOnTheDrive() throws Exception {
        File photo = new File(UtilityMethods.getUploadDirectory(), "200_5001_101.jpg");
        // A file already waiting in the upload directory before the task opens.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        ActiveTaskActivity task = openTask(702);
        // In 702 the file service is started with data 0 and the file stays where it is.
        assertEquals(0, app.getSocketFileService().getIntExtra("data", -1));
        assertTrue(photo.exists());
        press(task);
        File uploaded = new File(tmp.getRoot(), "uploads/200_5001_101.jpg");
        // After the press moves the task to 722 the file leaves the upload directory and appears
        // under uploads in the temporary root.
        waitFor("upload in 722", () -> uploaded.exists() && !photo.exists());
    }

    @Test
    public void taskWithoutATicketIdShowsNoOpenTicket() {
        assertTrue(backend.placeTask("102", "5001", 1, 110));
        login();
        Intent intent = waitForActivity(ActiveTaskActivity.class);
        String data = intent.getStringExtra("data");
        assertTrue(data.contains("\"ticket_id\":\"0\","));
        // Removes the ticket_id field with its comma so the data stays valid JSON.
        intent.putExtra("data", data.replace("\"ticket_id\":\"0\",", ""));
        // The login screen is destroyed by hand because next() is bypassed to change the intent
        // first.
        current.pause().stop().destroy();
        current = Robolectric.buildActivity(ActiveTaskActivity.class, intent).setup();
        ActiveTaskActivity task = (ActiveTaskActivity) current.get();
        assertEquals(View.GONE, task.findViewById(R.id.activity_active_task_ticket_info_layout).getVisibility());
        assertTrue(button(task).isEnabled());
    }

    @Test
    public void pushRefreshWhileLoggedOutSendsNoEarlierRequestAgain() {
        ActiveTaskActivity task = openTask(110);
        NavigationView nav = task.findViewById(R.id.nav_view);
        // The shift button sends one MARKMEBUSY request before the session is marked logged out.
        nav.getHeaderView(0).findViewById(R.id.shift_btn).performClick();
        waitFor("shift request", () -> backend.requests().stream().anyMatch(r -> r.startsWith("MARKMEBUSY")));
        SessionManager.INSTANCE.setUserLoggedIn(false);
        AmbassadorApp.setAppPushRefresh(1);
        // Pausing and resuming with the refresh flag set runs the refresh while logged out; the
        // count below shows it did not send MARKMEBUSY again.
        current.pause().resume();
        press(task);
        waitForRequest("V2NEXTMOVE|12.97,77.59|1|110|########|{}|");
        assertEquals(1, backend.requests().stream().filter(r -> r.startsWith("MARKMEBUSY")).count());
    }

    @Test
    public void offerForwardedToAnotherScreenDoesNotReturnToTheDashboardLater() {
        login();
        next(MainActivity.class);
        assertTrue(backend.pushOffer("102"));
        AcceptTaskActivity offer = next(AcceptTaskActivity.class);
        String data = offer.getIntent().getStringExtra("data");
        assertTrue(data.contains("\"screen_id_v3\":\"7\""));
        // Changing screen_id_v3 from 7 to 1 makes the offer screen forward the data to the active
        // task screen.
        current.newIntent(new Intent().putExtra("data", data.replace("\"screen_id_v3\":\"7\"", "\"screen_id_v3\":\"1\"")));
        next(ActiveTaskActivity.class);
        // Waits past the offer's countdown, then drains every started intent to check that none
        // reopens the dashboard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            assertFalse(i.toString(), i.getComponent() != null && i.getComponent().getClassName().equals(MainActivity.class.getName()));
        }
    }

    @Test
    public void acceptOnAnOfferScreenWithoutATaskSendsTheRequest() {
        login();
        next(MainActivity.class);
        current.pause().stop().destroy();
        // Built without an intent, so the screen has no task data and the request carries task 0.
        current = Robolectric.buildActivity(AcceptTaskActivity.class).setup();
        current.get().findViewById(R.id.acceptTaskBtn).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        waitForRequest("V2NEXTMOVE|12.97,77.59|1|0|########|{}|");
    }

    @Test
    public void aTaskWithoutThePaymentFlagStillShowsItsAmountToPay() {
        // The task is placed in status 4, which opens the payment screen straight after login.
        assertTrue(backend.placeTask("102", "5001", 4));
        login();
        Intent start = waitForActivity(PaymentActivity.class);
        // The pattern also takes the comma after the field when there is one, keeping the JSON
        // valid.
        start.putExtra("data", start.getStringExtra("data").replaceAll("\"payment_flag\":\"1\",?", ""));
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, start).setup().get();
        idle();
        // The amount is shown even without the flag, while the pay button stays hidden.
        assertEquals("INR 1250", ((TextView) payment.findViewById(R.id.activity_payment_amount_tv)).getText().toString().trim());
        assertEquals(View.GONE, payment.findViewById(R.id.activity_payment_pay_btn).getVisibility());
    }
}
