/*
 * Exercises the payment screen end to end. Each test has the backend place a task at its payment
 * step, logs in so the app opens PaymentActivity, and builds that activity from the captured
 * Intent. It then picks a payment option and checks the screens that open, the requests the
 * backend received and the task state the backend keeps. Card sales go through the
 * MSWisepadController SDK, whose recorded sales let the tests compare what the reader charged with
 * what the app reported and listed. openPayment sets screen and payment, so it must run before pay
 * or any click on the payment screen.
 */
package com.draleren.socket.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.draleren.socket.client.activity.EzetapActivity;
import com.draleren.socket.client.activity.MswipeActivity;
import com.draleren.socket.client.activity.PaymentActivity;
import com.draleren.socket.client.activity.ReviewActivity;
import com.draleren.socket.client.activity.TransactionHistoryActivity;
import com.draleren.socket.client.activity.TransactionHistoryDetailActivity;
import com.draleren.socket.client.datamodels.HistoryDetails;
import com.mswipetech.wisepad.sdk.MSWisepadController;
import com.mswipetech.wisepad.sdk.data.CardSaleResponseData;
import com.mswipetech.wisepad.sdk.data.LoginResponseData;
import com.mswipetech.wisepad.sdk.device.MSWisepadDeviceController;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Hashtable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PaymentTest extends AppTest {

    /**
     * Kept as a controller so a test can pause and stop the payment screen while another activity
     * is brought up.
     */
    private ActivityController<PaymentActivity> screen;
    private PaymentActivity payment;

    /**
     * Runs before every test, so any bindService call with this Intent receives the binder that
     * onBind returns from a created MSWisepadDeviceController.
     */
    @Before
    public void pairReader() {
        // The host's part: binding the card-reader service gets the stand-in reader.
        ServiceController<MSWisepadDeviceController> reader = Robolectric.buildService(MSWisepadDeviceController.class).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MSWisepadDeviceController.class),
                new ComponentName(app, MSWisepadDeviceController.class), reader.get().onBind(new Intent()));
    }

    /** The backend has the ambassador's task at its payment step; logging in opens that screen. */
    private void openPayment(String userId, String mobile, String queueId) {
        // The assertion stops the test at once if the backend refuses to place the task, rather
        // than later while it waits for the payment screen.
        assertTrue(backend.placeTask(userId, queueId, 4));
        logIn(mobile, "358240051111110", 12.97, 77.59);
        // The Intent the login flow started is reused to build the real activity, so the payment
        // screen gets the same extras the app sent it.
        screen = Robolectric.buildActivity(PaymentActivity.class, waitForActivity(PaymentActivity.class)).setup();
        payment = screen.get();
    }

    /** Pay, pick the option, Proceed. */
    private void pay(int option) {
        payment.findViewById(R.id.activity_payment_pay_btn).performClick();
        // option is the id of the option's checkbox; the clicks keep the screen's order of Pay,
        // then the option, then Proceed, and idle runs whatever Proceed queued.
        payment.findViewById(option).performClick();
        payment.findViewById(R.id.activity_payment_proceed_btn).performClick();
        idle();
    }

    /** A sale the merchant's reader took earlier, made straight on the gateway stand-in; its auth code. */
    private String earlierSale(String merchant, String password, String invoice) {
        MSWisepadController gateway = MSWisepadController.getSharedMSWisepadController(app, null, null, null);
        // One-element arrays let the callback lambdas hand their data back, since a lambda can
        // only assign to effectively final locals. The idle() after each call lets the callback
        // run before its result is read; otherwise login[0] or sale[0] would still be null and the
        // next line would throw.
        LoginResponseData[] login = new LoginResponseData[1];
        gateway.authenticateMerchant(merchant, password, d -> login[0] = (LoginResponseData) d);
        idle();
        CardSaleResponseData[] sale = new CardSaleResponseData[1];
        // The sale is for "480.00" under the given invoice, so a caller can later look for that
        // amount and invoice next to the returned auth code.
        gateway.processCardSaleOnline(login[0].getReferenceId(), login[0].getSessionTokeniser(), "480.00", "0.00",
                "+91 9900011111", invoice, "", "Wash,Suresh Patil,9900011111", false, false, "", 0, 0,
                "", "", "", "", "", "", "", "", "", "", d -> sale[0] = (CardSaleResponseData) d);
        idle();
        return sale[0].getAuthCode();
    }

    private static View row(Activity activity, int id, int position) {
        RecyclerView list = activity.findViewById(id);
        // Measuring at exactly 1080 by 1920 and laying out makes the RecyclerView bind its rows.
        // findViewHolderForAdapterPosition only finds rows that were laid out, so a position
        // outside that area gives null and the next line throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void cardSaleSendsTheAuthCodeAndTheTaskGoesOnToReview() {
        openPayment("103", "9876543212", "5001");
        assertTrue(texts(payment).contains("1250"));
        pay(R.id.activity_payment_mswipe_cb);
        Intent start = waitForActivity(MswipeActivity.class);
        screen.pause().stop();
        MswipeActivity mswipe = Robolectric.buildActivity(MswipeActivity.class, start).setup().get();
        Intent review = waitForActivity(ReviewActivity.class);

        ArrayList<Hashtable<String, String>> sales = MSWisepadController.getRecordedSales("9000000103");
        // The newest recorded sale is at the end of the list, so the last entry is the one this
        // test made.
        Hashtable<String, String> sale = sales.get(sales.size() - 1);
        assertEquals("1250.00", sale.get("TrxAmount"));
        assertEquals("5001", sale.get("MerchantInvoice"));
        String sent = backend.requests().stream().filter(r -> r.startsWith("V2NEXTMOVE|")).findFirst().get();
        // The V2NEXTMOVE request must carry the reader's auth code between the fixed fields and
        // the trailing empty JSON object, which ties the backend's move of the task to that sale.
        assertTrue(sent, sent.endsWith("|3|900|" + sale.get("AuthNo") + "|{}|"));
        assertTrue(review.getStringExtra("data").contains("\"screen_id_v3\":\"6\""));
        assertEquals("card:" + sale.get("AuthNo"), backend.task("5001").get("payment").getAsString());
        assertTrue(mswipe.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mswipe).getResultCode());
        // The card screen's result is delivered back to the payment screen by hand, and that
        // delivery produces the approval toast naming the auth code.
        shadowOf(payment).receiveResult(start, Activity.RESULT_OK, shadowOf(mswipe).getResultIntent());
        assertEquals(payment.getString(R.string.card_payment_approved, sale.get("AuthNo")), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cardHistoryListsTheReaderSalesAndARowOpensItsDetails() {
        openPayment("103", "9876543212", "5001");
        pay(R.id.activity_payment_mswipe_cb);
        Robolectric.buildActivity(MswipeActivity.class, waitForActivity(MswipeActivity.class)).setup();
        ArrayList<Hashtable<String, String>> sales = MSWisepadController.getRecordedSales("9000000103");
        String auth = sales.get(sales.size() - 1).get("AuthNo");
        payment.findViewById(R.id.activity_payment_history_btn).performClick();
        Intent intent = waitForActivity(TransactionHistoryActivity.class);
        ArrayList<HistoryDetails> list = intent.getParcelableArrayListExtra("payment_history");
        // The sale just made is taken to be the last entry of the history passed to
        // TransactionHistoryActivity, and the same index is the adapter position clicked below.
        int mine = list.size() - 1;
        assertEquals(auth, list.get(mine).AuthNo);
        TransactionHistoryActivity history = Robolectric.buildActivity(TransactionHistoryActivity.class, intent).setup().get();
        View row = row(history, R.id.activity_transaction_history_rv, mine);
        assertTrue(texts(history).contains("**** **** **** 4242"));
        row.performClick();
        Activity details = Robolectric.buildActivity(TransactionHistoryDetailActivity.class,
                waitForActivity(TransactionHistoryDetailActivity.class)).setup().get();
        String shown = texts(details);
        assertTrue(shown, shown.contains(auth) && shown.contains("5001") && shown.contains("Suresh Patil")
                && shown.contains("9900011111") && shown.contains("1250.00"));
    }

    @Test
    public void secondHistoryTapListsEachSaleOnce() {
        earlierSale("9000000103", "swipe103", "4991");
        openPayment("103", "9876543212", "5001");
        pay(R.id.activity_payment_mswipe_cb);
        payment.findViewById(R.id.activity_payment_history_btn).performClick();
        int first = waitForActivity(TransactionHistoryActivity.class).getParcelableArrayListExtra("payment_history").size();
        payment.findViewById(R.id.activity_payment_history_btn).performClick();
        // The earlier sale puts an entry in the history before this task's own. The second tap
        // must give a list of the same length as the first, so opening the history again does not
        // append the same sales twice.
        assertEquals(first, waitForActivity(TransactionHistoryActivity.class).getParcelableArrayListExtra("payment_history").size());
    }

    @Test
    public void qrPaymentShowsTheTaskQrAndBackRemovesIt() {
        openPayment("103", "9876543212", "5001");
        pay(R.id.activity_payment_paytm_cb);
        ImageView qr = payment.findViewById(R.id.fragment_paytm_qr_iv);
        waitFor("QR image", () -> qr.getDrawable() != null);
        assertEquals(300, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());
        payment.onBackPressed();
        idle();
        // Back removes the QR fragment from its container and shows the options again, instead of
        // leaving the screen.
        assertNull(payment.getFragmentManager().findFragmentById(R.id.activity_payment_paytm_layout));
        assertEquals(View.VISIBLE, payment.findViewById(R.id.activity_payment_options_layout).getVisibility());
    }

    @Test
    public void pineLabsTerminalGetsTheBillInPaiseAndThePaymentMovesTheTaskOn() {
        openPayment("103", "9876543212", "5003");
        assertEquals(View.GONE, payment.findViewById(R.id.activity_payment_mswipe_cb).getVisibility());
        pay(R.id.activity_payment_pine_labs_cb);
        assertTrue(ShadowLog.getLogsForTag("Plutus").get(0).msg.contains("\"Amount\":\"420000\""));
        waitFor("terminal reply", () -> "Please check your payment device for open transaction.".equals(ShadowToast.getTextOfLatestToast()));
        // After the terminal's reply Proceed stays disabled. The task then moves on only once the
        // backend records the payment, which the remaining assertions check in turn.
        assertFalse(payment.findViewById(R.id.activity_payment_proceed_btn).isEnabled());
        assertTrue(backend.paymentReceived("5003"));
        assertTrue(waitForActivity(ReviewActivity.class).getStringExtra("data").contains("\"id\":\"5003\""));
        assertEquals("terminal:700001", backend.task("5003").get("payment").getAsString());
    }

    @Test
    public void ezetapHistoryShowsTheDeviceSales() {
        // The history this test opens must list the earlier sale made under merchant "9000000102"
        // with invoice "4992", with the invoice and auth code joined by two spaces.
        String auth = earlierSale("9000000102", "swipe102", "4992");
        openPayment("102", "9876543211", "5001");
        pay(R.id.activity_payment_mswipe_cb);
        payment.findViewById(R.id.activity_payment_history_btn).performClick();
        Intent intent = waitForActivity(EzetapActivity.class);
        assertTrue(intent.getBooleanExtra("show_history", false));
        EzetapActivity ezetap = Robolectric.buildActivity(EzetapActivity.class, intent).setup().get();
        // The history rows arrive after the screen is up, so the test waits for the list to become
        // visible before a row is laid out and the texts are read.
        waitFor("rows", () -> ezetap.findViewById(R.id.activity_ezetap_history_rv).getVisibility() == View.VISIBLE);
        row(ezetap, R.id.activity_ezetap_history_rv, 0);
        String shown = texts(ezetap);
        assertTrue(shown, shown.contains("480.00") && shown.contains("4992  " + auth));
    }

    @Test
    public void ticketAndCustomerCallsOnThePaymentScreen() {
        openPayment("103", "9876543212", "5004");
        // Tapping the customer's second number asks for confirmation, and only the positive button
        // places the call that the backend logs as "CUSTOMERCALL|2|".
        payment.findViewById(R.id.activity_payment_customer_sec_no_tv).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("call toast", () -> payment.getString(R.string.call_successfully_text).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.requests().contains("CUSTOMERCALL|2|"));

        payment.findViewById(R.id.activity_payment_view_ticket_cv).performClick();
        row(payment, R.id.activity_payment_tickets_rv, 0).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("ticket", () -> backend.requests().contains("NEWGENTICKET|5004|37|0|0|"));
        View banner = payment.findViewById(R.id.activity_payment_ticket_info_layout);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(backend.resolveTicket("103"));
        // Once the backend resolves the ticket the banner hides without any click, so the screen
        // must learn of the resolution on its own.
        waitFor("ticket closed", () -> banner.getVisibility() == View.GONE);
    }
}
