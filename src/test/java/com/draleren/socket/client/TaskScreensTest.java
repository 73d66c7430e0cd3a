/*
 * Walks the task screens that follow an accepted offer through their real UI. The backend places a
 * task for ambassador 102 at a given screen, logging in makes the app start that screen, and each
 * test builds it from the Intent the app started. Taps, typed text, camera results played back,
 * touch strokes and dialog buttons drive each screen. idle(), frames() and waitFor() let queued
 * work and backend replies land before each check. Results are checked in three places: the
 * screen's views, the exact request strings the backend recorded, and the task state the backend
 * holds afterwards.
 */
package com.draleren.socket.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.draleren.socket.client.activity.ActiveTaskActivity;
import com.draleren.socket.client.activity.AddComplaintsActivity;
import com.draleren.socket.client.activity.CapturePhotosActivity;
import com.draleren.socket.client.activity.MainActivity;
import com.draleren.socket.client.activity.ReviewActivity;
import com.draleren.socket.client.activity.SignatureActivity;
import com.draleren.socket.client.datamodels.Complains;
import com.draleren.socket.client.datamodels.ComplaintsWrapper;
import com.draleren.socket.client.utils.UtilityMethods;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The task screens after the offer: vehicle photos (screen 2), complaints (5), review (6) and the
 * customer's signature (3). The backend places a task at the screen; logging in opens it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskScreensTest extends AppTest {

    /**
     * Slot titles in the order the photo grid lists them; index i pairs with file suffix 100 + i.
     */
    private static final String[] TWO_WHEELER = {"Front", "Rear", "Left side", "Right side", "Odometer",
            "Fuel gauge", "Number plate"};

    /** Logs ambassador 102 in with the task placed at the screen; returns the app's Intent for it. */
    private Intent reach(String queueId, int screenId, Class<?> cls) {
        // The task is placed before logging in because the login is what takes the app to the
        // task's screen.
        assertTrue(backend.placeTask("102", queueId, screenId));
        logIn("9876543211", "358240051111110", 12.9352, 77.6245);
        return waitForActivity(cls);
    }

    /** Logs in as reach() does and opens the screen the app starts. */
    private <T extends Activity> T open(String queueId, int screenId, Class<T> cls) {
        // reach() returns the Intent the app itself built, so the screen gets the same extras,
        // such as its data payload, as it would in the app.
        T screen = Robolectric.buildActivity(cls, reach(queueId, screenId, cls)).setup().get();
        idle();
        return screen;
    }

    /** Lets the frames run (scrolls, layout). */
    private void frames() {
        // Advances the main looper's clock by half a second so delayed work such as smooth
        // scrolling and relayout runs; idle() then drains whatever that queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        idle();
    }

    /** The shown TextView (or Button) with exactly this text. */
    private static TextView shown(View root, String text) {
        // An invisible or gone view hides its whole subtree, so the search stops here instead of
        // matching hidden text.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Exact, case-sensitive match on the text; Button extends TextView, so buttons are found
        // too.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        // Depth-first in child order, so when a text appears twice the first in layout order wins.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = shown(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TextView shown(Activity activity, String text) {
        TextView view = shown(activity.getWindow().getDecorView(), text);
        // Unlike the View overload, which returns null, this one fails the test with the missing
        // text as its message.
        assertNotNull(text, view);
        return view;
    }

    private void clickDialogButton(int which) {
        // Acts on the most recently shown AlertDialog, so chained dialogs are answered in the
        // order they appear; idle() lets the click's handler, and any dialog it opens, run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    /** Writes a camera picture: a landscape JPEG that the EXIF header says to turn by 90 degrees. */
    private static void writeCameraJpeg(File file) throws IOException {
        // 1600 wide by 1200 high; with the 90-degree orientation tag the upright picture is 1200
        // wide by 1600 high.
        Bitmap bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // Set after the JPEG is written, so the pixels stay landscape and only the header says to
        // turn them.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
    }

    private View photoSlot(CapturePhotosActivity screen, int position) {
        RecyclerView grid = screen.findViewById(R.id.activity_take_photos_recycler_view);
        // The grid only holds rows near the screen, so the slot is scrolled into view before its
        // holder is looked up; frames() lets the scroll and layout finish.
        grid.scrollToPosition(position);
        frames();
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        assertNotNull("slot " + position, holder);
        return holder.itemView;
    }

    /** Taps the slot and plays the camera: writes the picture into EXTRA_OUTPUT and returns RESULT_OK. */
    private File takePhoto(CapturePhotosActivity screen, View slot) throws IOException {
        slot.performClick();
        // The tap must have started the camera for a result; each takePhoto takes one launch from
        // the activity's queue of started activities.
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The picture is written to the file the app named in EXTRA_OUTPUT, so the app finds its
        // own file when the result comes back.
        File file = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        writeCameraJpeg(file);
        // No result data is passed, as with a camera that wrote to EXTRA_OUTPUT; the screen must
        // read the picture from the file.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        return file;
    }

    @Test
    public void vehiclePhotosAreTakenSavedAndSubmitted() throws IOException {
        CapturePhotosActivity screen = open("5001", 2, CapturePhotosActivity.class);
        TextView submit = screen.findViewById(R.id.activity_take_photos_submit_btn);
        // Before any photo, the label counts all seven TWO_WHEELER slots and submit is disabled.
        assertEquals("7 photos left", submit.getText().toString());
        assertFalse(submit.isEnabled());
        // An empty slot shows the placeholder drawable, compared pixel by pixel with the decoded
        // resource.
        ImageView placeholder = photoSlot(screen, 0).findViewById(R.id.layout_item_photo_image_view);
        assertTrue(((BitmapDrawable) placeholder.getDrawable()).getBitmap()
                .sameAs(BitmapFactory.decodeResource(screen.getResources(), R.drawable.pagetw0)));
        File directory = UtilityMethods.getUploadDirectory();
        for (int i = 0; i < TWO_WHEELER.length; i++) {
            View slot = photoSlot(screen, i);
            assertEquals(TWO_WHEELER[i], ((TextView) slot.findViewById(R.id.layout_item_photo_title_tv)).getText().toString());
            File file = takePhoto(screen, slot);
            // Names follow 200_<queue>_<100 + slot>.jpg: slot 0 is 200_5001_100.jpg and slot 6 is
            // 200_5001_106.jpg.
            assertEquals(new File(directory, "200_5001_" + (100 + i) + ".jpg"), file);
            final int left = TWO_WHEELER.length - i - 1;
            // The label counts down. After slot 0, left = 7 - 0 - 1 = 6 gives "6 photos left";
            // after slot 6, left = 0 gives "Submit". It is polled because the label only changes
            // once the result has been handled.
            waitFor("photo " + i, () -> submit.getText().toString().equals(left == 0 ? "Submit" : left + " photos left"));
            BitmapFactory.Options size = new BitmapFactory.Options();
            size.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), size);
            // Only the bounds are decoded. The 1600 by 1200 source, turned by its tag to 1200 by
            // 1600, must come out as 960 by 1280: upright and scaled by 0.8.
            assertEquals(960, size.outWidth);
            assertEquals(1280, size.outHeight);
        }
        assertTrue(submit.isEnabled());
        submit.performClick();
        // Submit asks for confirmation first; the positive button confirms it.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitForActivity(ActiveTaskActivity.class);
        // Exact request text with '|' between fields, including the location passed to logIn.
        assertTrue(backend.requests().contains("V2NEXTMOVE|12.9352,77.6245|1|200|0|{}|"));
        assertEquals(400, backend.task("5001").get("queue_status").getAsInt());
    }

    @Test
    public void photoTicketsGoOutWithTheirCodesAndSubmitWaitsUntilResolved() throws IOException {
        File directory = UtilityMethods.getUploadDirectory();
        // All seven files exist before the screen opens, so it starts as if every photo had been
        // taken.
        for (int i = 0; i < TWO_WHEELER.length; i++) {
            writeCameraJpeg(new File(directory, "200_5001_" + (100 + i) + ".jpg"));
        }
        CapturePhotosActivity screen = open("5001", 2, CapturePhotosActivity.class);
        TextView submit = screen.findViewById(R.id.activity_take_photos_submit_btn);
        // With the pictures found on disk, the label reads Submit from the start.
        assertEquals("Submit", submit.getText().toString());
        // Opens the customer info and then the ticket list; frames() lets the list lay out before
        // a ticket's text is searched for.
        screen.findViewById(R.id.activity_take_photos_customer_info_layout).performClick();
        screen.findViewById(R.id.activity_take_photos_view_ticket_cv).performClick();
        frames();

        shown(screen, "Incorrect registration number").performClick();
        // The first dialog confirms the ticket type; the second, opened by that click, asks for
        // the registration number.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.layout_add_ticket_et_1)).setText("KA03MN9999");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Reads the screen's mTicketRaised through field(); true means the ticket went out and is
        // still open.
        waitFor("ticket 5 open", () -> Boolean.TRUE.equals(field(screen, "mTicketRaised")));
        // An open ticket blocks submit: the screen shows the not-resolved message instead of the
        // confirmation dialog.
        submit.performClick();
        idle();
        assertNotNull(shown(screen, screen.getString(R.string.ticket_not_resolved)));
        // The backend closes the open ticket, and the flag is polled until it turns false.
        assertTrue(backend.resolveTicket("102"));
        waitFor("ticket 5 resolved", () -> Boolean.FALSE.equals(field(screen, "mTicketRaised")));
        // The corrected number typed into the ticket is now shown on the screen.
        assertTrue(texts(screen).contains("KA03MN9999"));

        // These two tickets have no input field, so a single confirmation sends each one.
        for (String ticket : new String[]{"No insurance", "No RC"}) {
            frames();
            shown(screen, ticket).performClick();
            clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            waitFor(ticket + " open", () -> Boolean.TRUE.equals(field(screen, "mTicketRaised")));
            assertTrue(backend.resolveTicket("102"));
            waitFor(ticket + " resolved", () -> Boolean.FALSE.equals(field(screen, "mTicketRaised")));
        }
        List<String> requests = backend.requests();
        // Ticket requests read NEWGENTICKET|queue|code|input|0|: the registration ticket is code 5
        // with the typed number, and the other two are codes 52 and 53 with 0 as input.
        assertTrue(requests.contains("NEWGENTICKET|5001|5|KA03MN9999|0|"));
        assertTrue(requests.contains("NEWGENTICKET|5001|52|0|0|"));
        assertTrue(requests.contains("NEWGENTICKET|5001|53|0|0|"));
        // The task holds each of the three tickets once.
        assertEquals(3, backend.task("5001").getAsJsonArray("tickets").size());

        submit.performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitForActivity(ActiveTaskActivity.class);
        // Only one move went out in the whole test: the earlier press with a ticket open sent
        // none.
        assertEquals(1, backend.requests().stream().filter(r -> r.startsWith("V2NEXTMOVE")).count());
        assertEquals(400, backend.task("5001").get("queue_status").getAsInt());
    }

    @Test
    public void complaintsArePickedAndSentWithTheAdditionalText() {
        AddComplaintsActivity screen = open("5001", 5, AddComplaintsActivity.class);
        // Collapsed, the list shows only its three heads, in order, as one newline-joined run of
        // texts.
        assertTrue(texts(screen).contains("Engine\nBrakes\nElectrical\n"));
        ExpandableListView heads = screen.findViewById(R.id.activity_add_complaints_elv);
        heads.expandGroup(0);
        frames();
        // Expanding Engine shows its two complaints between Engine and Brakes.
        assertTrue(texts(screen).contains("Engine\nOil change\nEngine noise\nBrakes\n"));
        shown(screen, "Oil change").performClick();
        frames();
        heads.expandGroup(1);
        frames();
        shown(screen, "Brake pads worn").performClick();
        frames();
        // Submit first opens a dialog for extra free text; its add button closes it, and a
        // confirmation follows.
        screen.findViewById(R.id.activity_add_complaints_submit_btn).performClick();
        AlertDialog extra = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) extra.findViewById(R.id.layout_additional_complaints_etv)).setText("Horn is weak");
        extra.findViewById(R.id.layout_additional_complaints_add_btn).performClick();
        assertFalse(extra.isShowing());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitForActivity(ActiveTaskActivity.class);
        // The picked complaint ids and the typed text go out as one JSON object, after the "{}"
        // field and before the closing '|'.
        String json = "{\"additional_complaint\":\"Horn is weak\",\"complaint_list\":[\"11\",\"21\"]}";
        assertTrue(backend.requests().contains("V2NEXTMOVE|12.9352,77.6245|1|500|{}|" + json + "|"));
        JsonObject task = backend.task("5001");
        // Compared as parsed JSON, so key order and spacing in the stored string don't matter.
        assertEquals(JsonParser.parseString(json), JsonParser.parseString(task.get("complaints").getAsString()));
        assertEquals(612, task.get("queue_status").getAsInt());
    }

    @Test
    public void anUnselectedComplaintReturnsToItsHead() {
        AddComplaintsActivity screen = open("5001", 5, AddComplaintsActivity.class);
        ExpandableListView heads = screen.findViewById(R.id.activity_add_complaints_elv);
        heads.expandGroup(0);
        frames();
        shown(screen, "Oil change").performClick();
        frames();
        // Expanded again after the pick; the picked complaint has left its head, so only Engine
        // noise remains under it.
        heads.expandGroup(0);
        frames();
        assertTrue(texts(screen).contains("Engine\nEngine noise\nBrakes\n"));
        RecyclerView selected = screen.findViewById(R.id.activity_add_complaints_rv);
        // Removing the only picked complaint puts it back under Engine, after Engine noise.
        selected.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.remove_icon_tv).performClick();
        frames();
        assertTrue(texts(screen).contains("Engine\nEngine noise\nOil change\nBrakes\n"));
        // With nothing picked, submit is disabled.
        assertFalse(screen.findViewById(R.id.activity_add_complaints_submit_btn).isEnabled());
        // Searched only within the head list, so the click lands on the item under Engine and not
        // on another view with that text.
        shown(heads, "Oil change").performClick();
        frames();
        // Picking it again takes it out of the head and enables submit.
        assertTrue(texts(screen).contains("Engine\nBrakes\n"));
        assertTrue(screen.findViewById(R.id.activity_add_complaints_submit_btn).isEnabled());
    }

    /** The answers given in reviewAnswersInOrderOpenTheSignature, as ReviewActivity sends them. */
    private static final String REVIEW = "[{\"question_no\":1,\"value\":\"1\"},{\"question_no\":2,\"value\":\"2\"},"
            + "{\"question_no\":3,\"value\":\"1\"},{\"question_no\":4,\"value\":\"4\"},"
            + "{\"question_no\":5,\"value\":\"2\"},{\"question_no\":6,\"value\":\"3\"},"
            + "{\"question_no\":7,\"value\":\"2\"},{\"question_no\":8,\"value\":\"Quick and polite\"},"
            + "{\"question_no\":9,\"value\":\"Anita,9900077777\"}]";

    /**
     * frames() runs first, so the row the last answer moved to is laid out before its holder is
     * looked up.
     */
    private View question(ReviewActivity screen, int position) {
        frames();
        RecyclerView.ViewHolder holder = ((RecyclerView) screen.findViewById(R.id.activity_review_rv))
                .findViewHolderForAdapterPosition(position);
        assertNotNull("question " + (position + 1), holder);
        return holder.itemView;
    }

    /** Opens the review and answers questions 1 to 6, the fourth as not applicable. */
    private ReviewActivity answerTheFirstSixQuestions() {
        ReviewActivity screen = open("5002", 6, ReviewActivity.class);
        // Questions only appear after the start button; the six answers then go to rows 0 to 5 in
        // order.
        shown(screen, screen.getString(R.string.layout_start_review_btn_lbl)).performClick();
        question(screen, 0).findViewById(R.id.decisionOneBtn).performClick();
        question(screen, 1).findViewById(R.id.decisionThreeBtn).performClick();
        question(screen, 2).findViewById(R.id.decisionOneBtn).performClick();
        question(screen, 3).findViewById(R.id.ratingNotApplicableBtn).performClick();
        question(screen, 4).findViewById(R.id.decisionTwoBtn).performClick();
        question(screen, 5).findViewById(R.id.ratingThreeBt).performClick();
        return screen;
    }

    @Test
    public void reviewAnswersInOrderOpenTheSignature() {
        ReviewActivity screen = answerTheFirstSixQuestions();
        // Questions 7 to 9 finish the review: a rating, a typed text confirmed with its ok button,
        // and a referral's name and mobile.
        question(screen, 6).findViewById(R.id.ratingTwoBt).performClick();
        View text = question(screen, 7);
        ((EditText) text.findViewById(R.id.addEtv)).setText("Quick and polite");
        text.findViewById(R.id.okBtn).performClick();
        View refer = question(screen, 8);
        assertTrue(texts(screen).contains("88" + screen.getString(R.string.review_completed_text)));
        ((EditText) refer.findViewById(R.id.nameEditTv)).setText("Anita");
        ((EditText) refer.findViewById(R.id.mobileEditTv)).setText("9900077777");
        refer.findViewById(R.id.thankYouBtn).performClick();
        Intent signature = waitForActivity(SignatureActivity.class);
        // The answers reach the signature screen as the review extra, one object per question with
        // its value as a string, matching REVIEW exactly, field order included.
        assertEquals(REVIEW, signature.getStringExtra("review"));
        // The task payload is passed on unchanged.
        assertEquals(screen.getIntent().getStringExtra("data"), signature.getStringExtra("data"));
    }

    /** A finger tap: unlike performClick, it does nothing on a disabled view. */
    private void tap(View view) {
        // A down/up pair at point (1,1) goes through the view's touch handling, so a disabled view
        // swallows it and no click happens.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /**
     * One stroke along y = 40 that dips to y = 80 at the midpoint: down at fromX, a move, then up
     * at toX.
     */
    private static void sign(View pad, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 80, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 40, 0));
    }

    @Test
    public void signatureFinishesTheTaskAndReturnsToTheDashboard() {
        // As ReviewActivity starts it after the last answer.
        Intent start = new Intent(app, SignatureActivity.class).putExtra("review", REVIEW)
                .putExtra("data", reach("5002", 6, ReviewActivity.class).getStringExtra("data"));
        SignatureActivity screen = Robolectric.buildActivity(SignatureActivity.class, start).setup().get();
        idle();
        View pad = ((ViewGroup) screen.findViewById(R.id.activity_signature_pad_layout)).getChildAt(0);
        View submit = screen.findViewById(R.id.activity_signature_submit_btn);
        // Submit is still disabled before any stroke, so this tap must send nothing.
        tap(submit);
        sign(pad, 20, 200);
        // One stroke is enough to enable submit.
        assertTrue(submit.isEnabled());
        // Clear wipes the first stroke, and the submit tap right after it must again send nothing.
        tap(screen.findViewById(R.id.activity_signature_clear_btn));
        tap(submit);
        sign(pad, 30, 180);
        tap(submit);
        Intent main = waitForActivity(MainActivity.class);

        // Only the signed submit went out.
        List<String> moves = backend.requests().stream().filter(r -> r.startsWith("V2NEXTMOVE")).collect(Collectors.toList());
        // The single move carries the review JSON as its last field before the closing '|'.
        assertEquals(Collections.singletonList("V2NEXTMOVE|12.9352,77.6245|1|2950|########|" + REVIEW + "|"), moves);
        JsonObject task = backend.task("5002");
        assertTrue(task.get("done").getAsBoolean());
        assertEquals(REVIEW, task.get("review").getAsString());
        Bitmap saved = BitmapFactory.decodeFile(new File(UtilityMethods.getUploadDirectory(), "5002-signature.png").getPath());
        assertNotNull(saved);
        // Pixels tell the strokes apart: (1,1) is background, (30,40) is where the second stroke
        // starts, and (20,40), the cleared first stroke's start, must be white again.
        assertEquals(Color.WHITE, saved.getPixel(1, 1));
        assertEquals(Color.BLACK, saved.getPixel(30, 40));
        assertEquals(Color.WHITE, saved.getPixel(20, 40));

        MainActivity dashboard = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        idle();
        // After the task, the dashboard shows the day's figures the backend now reports.
        assertEquals("INR 200", ((TextView) dashboard.findViewById(R.id.activity_main_task_today_earning_tv)).getText().toString().trim());
        assertEquals("INR 950", ((TextView) dashboard.findViewById(R.id.activity_main_cash_in_hand_tv)).getText().toString().trim());
        assertEquals("1", ((TextView) dashboard.findViewById(R.id.activity_main_on_time_tasks_tv)).getText().toString());
        // The day's goal counts the task: 1 of 8.
        ProgressBar daily = dashboard.findViewById(R.id.dailyProgressBar);
        // 12 is 1/8 = 12.5 percent cut to an int; it is polled because the goals arrive after the
        // dashboard is set up.
        waitFor("goals", () -> daily.getProgress() == 12);
    }

    @Test
    public void complaintsShownAgainKeepEachHeadOnce() {
        Intent start = reach("5001", 5, AddComplaintsActivity.class);
        // The same screen-5 payload again, as a refresh reply or a new intent brings it.
        AddComplaintsActivity screen = Robolectric.buildActivity(AddComplaintsActivity.class, start).setup()
                .newIntent(new Intent().putExtra("data", start.getStringExtra("data"))).get();
        // newIntent delivers the same payload a second time to the running screen.
        idle();
        ExpandableListView heads = screen.findViewById(R.id.activity_add_complaints_elv);
        heads.expandGroup(0);
        frames();
        shown(screen, "Oil change").performClick();
        frames();
        // Still three heads (Engine, Brakes, Electrical) after the payload came twice and a pick
        // changed the list: the second payload added no copies.
        assertEquals(3, heads.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void aNotApplicableRatingShowsNoRatingWhenItsQuestionIsShownAgain() {
        ReviewActivity screen = answerTheFirstSixQuestions();
        // Back up to question 4: its row is bound again from the one that showed question 6.
        for (int i = 0; i < 4; i++) {
            frames();
            // Each tap on the up arrow moves back one question; frames() before it lets the last
            // move settle.
            screen.findViewById(R.id.upArrowTv).performClick();
        }
        View row3 = question(screen, 3);
        // Question 4 was answered not applicable, so none of its rating buttons may be
        // highlighted: all three show black text, even though the reused row last showed question
        // 6's rating.
        for (int id : new int[]{R.id.ratingOneBt, R.id.ratingTwoBt, R.id.ratingThreeBt}) {
            assertEquals(screen.getColor(R.color.black), ((TextView) row3.findViewById(id)).getCurrentTextColor());
        }
    }

    @Test
    public void twoComplaintsOfOneHeadTappedInTurnAreBothPicked() {
        AddComplaintsActivity screen = open("5001", 5, AddComplaintsActivity.class);
        ExpandableListView heads = screen.findViewById(R.id.activity_add_complaints_elv);
        heads.expandGroup(0);
        frames();
        TextView oil = shown(screen, "Oil change");
        TextView noise = shown(screen, "Engine noise");
        // Both taps happen before frames() runs, so the second tap lands on a row bound before the
        // first pick changed the list.
        oil.performClick();
        noise.performClick();
        frames();
        heads.expandGroup(0);
        frames();
        assertTrue(texts(screen).contains("Engine\nBrakes\n"));
        // Both complaints are in the selected list and neither is left under Engine.
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.activity_add_complaints_rv)).getAdapter().getItemCount());
    }

    @Test
    public void anEmptyTicketInputKeepsItsDialogOpen() {
        CapturePhotosActivity screen = open("5001", 2, CapturePhotosActivity.class);
        screen.findViewById(R.id.activity_take_photos_customer_info_layout).performClick();
        screen.findViewById(R.id.activity_take_photos_view_ticket_cv).performClick();
        frames();
        shown(screen, "Incorrect registration number").performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming with the number field empty must not send anything.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(input.isShowing());
        EditText number = input.findViewById(R.id.layout_add_ticket_et_1);
        // The field's error is set to the error string and the dialog stays open.
        assertEquals(screen.getString(R.string.add_ticket_error_text), String.valueOf(number.getError()));
        number.setText("KA03MN9999");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(input.isShowing());
        // Once filled in, the same dialog closes and the ticket goes out with the typed number.
        waitFor("ticket 5 sent", () -> backend.requests().contains("NEWGENTICKET|5001|5|KA03MN9999|0|"));
    }

    @Test
    public void complaintsPassedOnInAParcelCanStillBeSearched() {
        ArrayList<Complains.ComplainsList> heads = new ArrayList<>();
        heads.add(new Complains.ComplainsList("1", "Engine", new ArrayList<>()));
        // Round-trips a wrapper through a Parcel, as an Intent extra would carry it.
        Parcel parcel = Parcel.obtain();
        new ComplaintsWrapper(heads).writeToParcel(parcel, 0);
        // Rewinds to the start so reading begins at the first written value.
        parcel.setDataPosition(0);
        ComplaintsWrapper passed = ComplaintsWrapper.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Search still works on the restored wrapper: lowercase "eng" finds Engine, and "horn"
        // finds nothing.
        assertEquals(1, passed.search("eng").size());
        assertEquals(0, passed.search("horn").size());
    }
}
