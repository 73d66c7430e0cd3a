/*
 * Drives the drawer's report screens end to end. Each test logs an ambassador in through the login
 * screen, builds the dashboard from the Intent the login starts, taps one drawer item and builds
 * the report screen from the Intent that tap starts. The backend's reply reaches the report later,
 * so open() polls until the list has an adapter or the no-data text shows, then checks the title.
 * shows() asserts that every expected string is among the screen's texts. Two more tests cover an
 * ambassador with an empty report and a notification pushed while the report is open.
 */
package com.draleren.socket.client;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draleren.socket.client.activity.MainActivity;
import com.draleren.socket.client.activity.ReportsActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The reports of the drawer (ReportsActivity, V2NEWAMBREPORT) against the stand-in backend. */
public class ReportsTest extends AppTest {

    /**
     * Dashboard of the logged-in ambassador; dashboard() sets it and open() reads it, so
     * dashboard() must run first in each test.
     */
    private MainActivity main;

    /** Logs the ambassador in through the login screen and opens the dashboard it leads to. */
    private void dashboard(String mobile, String deviceId) {
        logIn(mobile, deviceId, 12.97, 77.59);
        Intent intent = waitForActivity(MainActivity.class);
        // setup() takes the activity through create, start and resume, so its drawer is ready to
        // be tapped.
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Taps the drawer item, opens the report it starts and waits for the backend's reply. */
    private ReportsActivity open(int item, int title) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        Intent intent = waitForActivity(ReportsActivity.class);
        ReportsActivity report = Robolectric.buildActivity(ReportsActivity.class, intent).setup().get();
        RecyclerView list = report.findViewById(R.id.activity_reports_list_rv);
        // Either condition ends the wait: an adapter means rows came back, and the visible no-data
        // text means the reply was empty; checking only the adapter would make the empty-report
        // test wait in vain.
        waitFor("report", () -> list.getAdapter() != null || noData(report));
        assertEquals(report.getString(title), ((TextView) report.findViewById(R.id.title_tv)).getText().toString());
        return report;
    }

    /**
     * True only when the no-data text is VISIBLE; GONE and INVISIBLE both count as having data.
     */
    private static boolean noData(ReportsActivity report) {
        return report.findViewById(R.id.activity_reports_no_data_tv).getVisibility() == View.VISIBLE;
    }

    /** Asserts that the report lists the rows and shows the titles. */
    private void shows(int item, int title, String... texts) {
        // This mobile and device pair has rows in each report these tests open through shows();
        // emptyReportShowsTheNoDataText logs in with another pair.
        dashboard("9876543211", "358240051111110");
        ReportsActivity report = open(item, title);
        String shown = texts(report);
        for (String text : texts) {
            // The failure message carries the whole screen text, so a missing row shows what was
            // on screen instead.
            assertTrue(text + " in\n" + shown, shown.contains(text));
        }
        // Rows and the no-data text must not both appear.
        assertFalse(noData(report));
    }

    @Test
    public void taskHistory() {
        shows(R.id.nav_task_history, R.string.tasks_history_lbl, "Vehicle", "KA01AB1234", "4801", "KA05CD5678", "Chauffeur");
    }

    @Test
    public void customerCash() {
        shows(R.id.nav_customer_cash, R.string.customer_cash_menu_lbl, "Paid on", "4802", "450");
    }

    @Test
    public void conveyance() {
        shows(R.id.nav_conveyance, R.string.conveyance_lbl, "Reason", "Auto fare back to hub", "80");
    }

    @Test
    public void companyBankDetails() {
        shows(R.id.nav_bank_details, R.string.bank_details_lbl, "Account name", "Fleet Services Pvt Ltd",
                "50200012345678", "ICICI Bank", "ICIC0000011");
    }

    @Test
    public void attendance() {
        shows(R.id.nav_attendance, R.string.attendance_menu_lbl, "Login time", "08:50:00", "08:58:00");
    }

    @Test
    public void mishaps() {
        shows(R.id.nav_mishaps, R.string.mishaps_lbl, "Mishap", "Rear bumper scratch", "4777");
    }

    @Test
    public void deductions() {
        shows(R.id.nav_deductions, R.string.deductions_lbl, "Deduction", "Mishap recovery", "500");
    }

    @Test
    public void notifications() {
        shows(R.id.nav_notifications, R.string.notifications_lbl, "Message", "Shift starts at your hub today");
    }

    @Test
    public void emptyReportShowsTheNoDataText() {
        // A second ambassador whose mishaps report comes back empty.
        dashboard("9876543212", "358240051111111");
        ReportsActivity report = open(R.id.nav_mishaps, R.string.mishaps_lbl);
        assertTrue(noData(report));
        // Zero children: the list shows no rows next to the no-data text.
        assertEquals(0, ((RecyclerView) report.findViewById(R.id.activity_reports_list_rv)).getChildCount());
    }

    @Test
    public void pushedNotificationRefreshesTheOpenReport() {
        dashboard("9876543211", "358240051111110");
        ReportsActivity report = open(R.id.nav_notifications, R.string.notifications_lbl);
        // The backend must accept the push; nothing here reopens the report, so the new row can
        // only come from the open screen refreshing itself.
        assertTrue(backend.pushNotification("102", "Hub moved to Jayanagar 9th Block"));
        waitFor("new row", () -> texts(report).contains("Hub moved to Jayanagar 9th Block"));
        // The refreshed list still holds the earlier row.
        assertTrue(texts(report).contains("Shift starts at your hub today"));
    }
}
