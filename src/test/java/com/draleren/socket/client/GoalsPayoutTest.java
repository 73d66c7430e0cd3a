/*
 * Checks the goals, payout structure and salary report screens, each reached the way a user
 * reaches it from the dashboard of ambassador 102. Before each test the ambassador logs in and the
 * dashboard is built from the Intent that login starts. Each test then clicks a card or a drawer
 * item, builds the screen from the Intent the app started, and waits for the backend reply before
 * it checks the texts. Expected goal numbers are computed from today's date with the same weekly
 * stages the screen uses, so the assertions hold on any day.
 */
package com.draleren.socket.client;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.draleren.socket.client.activity.GoalsActivity;
import com.draleren.socket.client.activity.MainActivity;
import com.draleren.socket.client.activity.PaymentListActivity;
import com.draleren.socket.client.activity.PayoutActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.DayOfWeek;
import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Goals, payout structure and salary report against the stand-in backend, for ambassador 102. */
public class GoalsPayoutTest extends AppTest {

    /**
     * Set in login before each test; drawer and the goals card click act on it.
     */
    private MainActivity main;

    /** Logs 102 in through the login screen and opens the dashboard it leads to. */
    @Before
    public void login() {
        // Mobile comes before device id here; the coordinates are the login location.
        logIn("9876543211", "358240051111110", 12.97, 77.59);
        // Building from the captured Intent passes the login's extras to the dashboard.
        main = Robolectric.buildActivity(MainActivity.class, waitForActivity(MainActivity.class)).setup().get();
    }

    /**
     * Waits for the app to start cls and builds that screen from the very Intent, extras included.
     */
    private <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls, waitForActivity(cls)).setup().get();
    }

    /**
     * Acts as a tap on the drawer menu item without opening the drawer.
     */
    private void drawer(int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    /**
     * Trims, since some labels carry leading or trailing spaces.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    /**
     * Splits a month into four stages of seven days, with days from the 29th on folded into stage
     * 4: the 15th gives (14)/7+1 = 3, the 30th gives 5, capped at 4.
     */
    private static int stage(LocalDate day) {
        return Math.min(4, (day.getDayOfMonth() - 1) / 7 + 1);
    }

    @Test
    public void goalsFromTheDashboardCard() {
        main.findViewById(R.id.goalsCardLayout).performClick();
        GoalsActivity goals = open(GoalsActivity.class);
        waitFor("goals", () -> text(goals, R.id.greetingsTv).endsWith("Meena"));
        // The seed: 102 finished tasks one and two days ago and checked in on time today and on
        // the two days before; no missed offers.
        LocalDate today = LocalDate.now();
        // week counts the seeded finished tasks inside this week; logins counts on-time days in
        // the current stage.
        int week = 0, logins = 0;
        for (int d = 0; d <= 2; d++) {
            LocalDate day = today.minusDays(d);
            // Only days one and two back had finished tasks; they count if they fall on or after
            // this Monday. On a Monday both fall in the week before, giving 0.
            week += d > 0 && !day.isBefore(today.with(DayOfWeek.MONDAY)) ? 1 : 0;
            // Today counts too. A day counts only when it lies in the same month and stage: on the
            // 8th, the 7th and 6th fall in stage 1, so logins is 1.
            logins += day.getMonth() == today.getMonth() && stage(day) == stage(today) ? 1 : 0;
        }
        assertEquals("0", text(goals, R.id.dailyTasksProgressTv));
        assertEquals("8", text(goals, R.id.dailyTasksCountTv));
        assertEquals("4 more tasks today to reach 4", text(goals, R.id.dailyTasksMsgTv));
        assertEquals("INR 100", text(goals, R.id.fourthTaskIncentiveTv));
        assertEquals("INR 450", text(goals, R.id.eighthTaskIncentiveTv));
        assertEquals(String.valueOf(week), text(goals, R.id.weeklyTasksProgressTv));
        // The count shown is what remains to 48, while the message counts to 36.
        assertEquals(String.valueOf(48 - week), text(goals, R.id.weeklyTasksCountTv));
        assertEquals((36 - week) + " more tasks this week to reach 36", text(goals, R.id.weeklyTasksMsgTv));
        assertEquals("INR 1500", text(goals, R.id.fortyEighthTaskIncentiveTv));
        String[] ordinal = {"first", "second", "third", "fourth"};
        // The stage number picks the ordinal word, so stage 3 reads third.
        assertEquals("All the best for your " + ordinal[stage(today) - 1] + " week!", text(goals, R.id.stageGreetingsTv));
        // The 5 days and the 2 allowed misses below are fixed targets in the expected texts.
        assertEquals("On-time logins: " + logins + " of 5 days", text(goals, R.id.loginDaysTv));
        assertEquals("Missed tasks: 0 of 2 allowed", text(goals, R.id.missedTasksTv));
        assertAmountsOverTheirWeeks(goals);
    }

    /** Each amount shown stands over its own week's label, in as many columns as the row is laid out for. */
    private static void assertAmountsOverTheirWeeks(GoalsActivity goals) {
        // The four arrays line up by index: amount view, week label and amount text for each
        // stage.
        int[] amounts = {R.id.weekOneAmountTv, R.id.weekTwoAmountTv, R.id.weekThreeAmountTv, R.id.weekFourAmountTv};
        int[] weeks = {R.id.weekOneTv, R.id.weekTwoTv, R.id.weekThreeTv, R.id.weekFourTv};
        String[] stageAmounts = {"INR 500", "INR 750", "INR 1000", "INR 1500"};
        int columns = 0;
        // An amount's visibility must match its week label's, and every amount keeps its text even
        // when hidden.
        for (int i = 0; i < 4; i++) {
            int shown = goals.findViewById(weeks[i]).getVisibility();
            assertEquals("week " + (i + 1), shown, goals.findViewById(amounts[i]).getVisibility());
            assertEquals(stageAmounts[i], text(goals, amounts[i]));
            columns += shown == View.VISIBLE ? 1 : 0;
        }
        // Weight sum equals the number of visible columns, so the shown columns share the row
        // evenly.
        assertEquals(columns, ((LinearLayout) goals.findViewById(R.id.consistencyWeekLl)).getWeightSum(), 0);
    }

    @Test
    public void consistencyCountsOnlyTheEarnedStages() {
        // The seed: 102 checked in on time on March 8-12 and 15-19, 2026; none in March 1-7.
        backend.setGoalsDay(LocalDate.of(2026, 3, 20));
        // The 20th lies in stage (20-1)/7+1 = 3, so stages one to three are judged.
        main.findViewById(R.id.goalsCardLayout).performClick();
        GoalsActivity goals = open(GoalsActivity.class);
        waitFor("goals", () -> text(goals, R.id.greetingsTv).endsWith("Meena"));
        // No on-time days in the first seven, so stage one's amount is hidden.
        assertEquals(View.GONE, goals.findViewById(R.id.weekOneAmountTv).getVisibility());
        assertAmountsOverTheirWeeks(goals);
        // Stages two and three are earned: 750 + 1000 = 1750.
        assertEquals("Congratulations! You earned INR 1750 for consistency.", text(goals, R.id.consistencyCongratulationsTv));
    }

    @Test
    public void payoutStructureFromTheDrawer() {
        drawer(R.id.nav_payout);
        PayoutActivity payout = open(PayoutActivity.class);
        ExpandableListView list = payout.findViewById(R.id.activity_payout_elv);
        waitFor("payout", () -> list.getExpandableListAdapter() != null);
        // Five groups are expected in the payout list.
        assertEquals(5, list.getExpandableListAdapter().getGroupCount());
        list.expandGroup(0);
        idle();
        String shown = texts(payout);
        assertTrue(shown, shown.contains("Minimum guarantee: 12000"));
        assertTrue(shown, shown.contains("Eight tasks a day: 450"));
        // Collapsing group 0 first keeps only one group expanded while group 1's rows are read.
        list.collapseGroup(0);
        list.expandGroup(1);
        idle();
        shown = texts(payout);
        assertTrue(shown, shown.contains("Base payout"));
        assertTrue(shown, shown.contains("On-time task"));
        assertTrue(shown, shown.contains("150"));
    }

    @Test
    public void salaryReportForTheChosenMonth() {
        drawer(R.id.nav_payment);
        PaymentListActivity payments = open(PaymentListActivity.class);
        View noData = payments.findViewById(R.id.activity_payment_list_no_data_tv);
        // 102 has no row for May 2019, the month asked for first; the spinners work after that reply.
        waitFor("May 2019", () -> noData.getVisibility() == View.VISIBLE);
        ((Spinner) payments.findViewById(R.id.activity_payment_list_year_sp)).setSelection(1);
        // Index 1 of the year spinner asks for January of the next year, as the request shows.
        waitFor("January 2020", () -> backend.requests().contains("SALARYREPORT|1|2020|1|"));
        // December of a past year can be chosen.
        Spinner month = payments.findViewById(R.id.activity_payment_list_month_sp);
        // Month indices start at 0, so 11 is December.
        month.setSelection(11);
        waitFor("December 2020", () -> "INR 14009".equals(text(payments, R.id.activity_payment_list_amount_tv)));
        assertTrue(texts(payments).contains("12500"));
        assertEquals(View.GONE, noData.getVisibility());
        // A month without rows after one with rows: no rows and no total.
        month.setSelection(10);
        // Index 10 is November, which has no rows.
        waitFor("November 2020", () -> noData.getVisibility() == View.VISIBLE);
        assertFalse(texts(payments).contains("12500"));
        // The total falls back to "-" and the old rows go, so nothing from the month before stays
        // on screen.
        assertEquals("-", text(payments, R.id.activity_payment_list_amount_tv));
    }
}
