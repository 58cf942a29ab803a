/*
 * Tests Home's bookings list, booking, cancelling and error messages against the test server as
 * employee E1001. The helpers build a fresh list row from the adapter each time and read its trips
 * at even child positions, so child 2n is the n-th trip. Because the list loads from worker
 * threads, each helper waits on the main looper for a visible change, such as a new adapter or a
 * button label. Tests steer the server's answers by changing its bookings, trips, holidays and the
 * employee's fields before opening or refreshing Home.
 */
package com.norritia.app.employeeshuttleapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norritia.app.employeeshuttleapp.AppTestBase;
import com.norritia.app.employeeshuttleapp.R;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.ShuttleServer;

public class HomeActivityTest extends AppTestBase {
    /**
     * The server reads these fields, so changing registeredOn, the pass dates or device changes
     * what the next request answers.
     */
    private ShuttleServer.Employee employee;
    private HomeActivity home;

    @Before
    public void signInAsAsha() throws Exception {
        employee = signIn("E1001");
    }

    private HomeActivity openHome() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The OTP line is filled only once the server's answer has arrived, so this marks the end
        // of the first load.
        waitUntil(() -> text(R.id.trip_otp_tv).startsWith("OTP : "));
        return home;
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** The list row of the day that is the given number of days away. */
    private View row(int days) {
        ListView listView = home.findViewById(R.id.listView);
        // Passes a null convertView, so every call builds a new row from the adapter's current
        // data. The position equals the number of days ahead only while no day is left out.
        return listView.getAdapter().getView(days, null, listView);
    }

    /** The Book/Cancel button of the n-th trip of a row's pickup or drop group. */
    private static TextView button(View row, boolean pickup, int n) {
        // The n-th trip sits at child 2n, so n = 1 reads child 2.
        return (TextView) ((ViewGroup) row.findViewById(pickup ? R.id.button_container_pick : R.id.button_container_drop)).getChildAt(2 * n);
    }

    private static RadioButton radio(View row, boolean pickup, int n) {
        return (RadioButton) ((ViewGroup) row.findViewById(pickup ? R.id.metro_pick_route_container : R.id.metro_drop_route_container)).getChildAt(2 * n);
    }

    /** Pull-to-refresh, waiting for the new list. */
    private void refresh() throws Exception {
        final ListView listView = home.findViewById(R.id.listView);
        // A finished refresh is detected by the adapter object being replaced; a refresh that
        // reused the same adapter would time out.
        final Object shown = listView.getAdapter();
        home.onRefresh();
        waitUntil(() -> listView.getAdapter() != shown);
    }

    private void waitForButton(int days, String label) throws Exception {
        // Rebuilds the row on each poll, since a row view built earlier does not change when the
        // list reloads.
        waitUntil(() -> button(row(days), true, 0).getText().toString().equals(label));
    }

    private static String shown(LocalDate date) {
        // Same as the bulk screen's date format, with the short weekday name added at the end.
        return String.format("%1$td %1$tb, %1$tY %1$ta", date);
    }

    @Test
    public void myBookingsListsEachDayWithItsTripsAndTheTripOtp() throws Exception {
        openHome();
        assertEquals("Logged in as Asha Rao", text(R.id.empnameTv));
        // The server keeps trip OTPs under keys made of the employee id, "|", and today's ISO
        // date.
        assertEquals("OTP : " + server.tripOtps.get("E1001|" + LocalDate.now()), text(R.id.trip_otp_tv));
        // Seven rows, one for today and one for each of the next six days.
        assertEquals(7, ((ListView) home.findViewById(R.id.listView)).getAdapter().getCount());
        View tomorrow = row(1);
        assertEquals(shown(LocalDate.now().plusDays(1)), ((TextView) tomorrow.findViewById(R.id.date_tv_row_date)).getText().toString());
        assertEquals("08:30 AM (Sector 18 Metro)", radio(tomorrow, true, 0).getText().toString());
        assertEquals("06:30 PM (Office Gate 2)", radio(tomorrow, false, 1).getText().toString());
        assertEquals("Book", button(tomorrow, false, 1).getText().toString());
        assertEquals(View.GONE, tomorrow.findViewById(R.id.status_pick_tv_row_date).getVisibility());
        // Lays the row out 480 pixels wide, with height unconstrained, so the width of the radio
        // and the height of the row can be checked.
        tomorrow.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        tomorrow.layout(0, 0, 480, tomorrow.getMeasuredHeight());
        assertTrue(radio(tomorrow, true, 0).getWidth() > 0);
        assertTrue(tomorrow.getHeight() < 400);

        // Adds the booking on the server side only, so the app sees it only after the refresh.
        server.bookings.add(booking(1, 0));
        refresh();
        View refreshed = row(1);
        assertEquals("Cancel", button(refreshed, true, 0).getText().toString());
        assertEquals("Confirmed", ((TextView) refreshed.findViewById(R.id.status_pick_tv_row_date)).getText().toString());
        assertTrue(radio(refreshed, true, 0).isChecked());
        // Once one pickup trip of the day is booked, the other trip's button is hidden but keeps
        // its space, and its radio is disabled.
        assertEquals(View.INVISIBLE, button(refreshed, true, 1).getVisibility());
        assertFalse(radio(refreshed, true, 1).isEnabled());
    }

    @Test
    public void aDayWithoutTripsLeavesTheLaterDaysListed() throws Exception {
        // With tomorrow a holiday the list has six rows, so row(1) is now the day after tomorrow
        // and row positions no longer equal days ahead.
        server.holidays.add(LocalDate.now().plusDays(1));
        openHome();
        assertEquals(6, ((ListView) home.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals(shown(LocalDate.now().plusDays(2)), ((TextView) row(1).findViewById(R.id.date_tv_row_date)).getText().toString());
    }

    private ShuttleServer.Booking booking(int days, int trip) {
        ShuttleServer.Booking booking = new ShuttleServer.Booking();
        booking.seq = 99;
        booking.empId = "E1001";
        booking.date = LocalDate.now().plusDays(days);
        booking.trip = trip;
        return booking;
    }

    @Test
    public void bookOneTripShowsTheColouredSummaryAndReloads() throws Exception {
        openHome();
        button(row(6), true, 0).performClick();
        TextView summary = dialogWith("Booking for " + shown(LocalDate.now().plusDays(6)) + ", at 08:30 AM is Confirmed").findViewById(android.R.id.message);
        Spanned message = (Spanned) summary.getText();
        // The summary is built with Html.fromHtml from font-tagged lines, and its one confirmed
        // line gives exactly one colour span.
        assertEquals(1, message.getSpans(0, message.length(), ForegroundColorSpan.class).length);
        assertEquals("Please upload a vaid metro pass. Booking will be disabled in 7 days.", text(R.id.booking_disabled_text));
        assertEquals(1, server.bookings.size());
        assertEquals(LocalDate.now().plusDays(6), server.bookings.get(0).date);
        waitForButton(6, "Cancel");
    }

    @Test
    public void bookTheSelectedTripsSendsOnlyNewChoices() throws Exception {
        // Server trip 3 is left with no seats; the summary below expects the 06:30 PM drop to come
        // back as Waitlist.
        server.trips.get(3).seats = 0;
        openHome();
        radio(row(4), true, 0).performClick();
        button(row(4), true, 0).performClick();
        waitForButton(4, "Cancel");
        // Row 4's choice is already booked and nothing else is selected, so Book All has nothing
        // new to send.
        home.findViewById(R.id.button_book_all).performClick();
        dialogWith("No Route selected for booking");

        radio(row(5), true, 1).performClick();
        radio(row(5), false, 1).performClick();
        home.findViewById(R.id.button_book_all).performClick();
        TextView summary = dialogWith("at 09:30 AM is Confirmed").findViewById(android.R.id.message);
        assertTrue(summary.getText().toString().contains("at 06:30 PM is Waitlist"));
        // One booking from row 4 plus the pickup and drop chosen on row 5.
        assertEquals(3, server.bookings.size());
    }

    /** Books the first pickup of the last day through its Book button and waits for the reload. */
    private void bookLastDay() throws Exception {
        openHome();
        button(row(6), true, 0).performClick();
        waitForButton(6, "Cancel");
    }

    @Test
    public void cancelAsksThenCancelsAndReloads() throws Exception {
        bookLastDay();
        button(row(6), true, 0).performClick();
        // Cancelling asks for confirmation first; only the positive button sends the request.
        tap(dialogWith("Are you sure you want to cancel this booking.").getButton(DialogInterface.BUTTON_POSITIVE));
        dialogWith("Booking Cancelled");
        assertEquals(0, server.bookings.size());
        waitForButton(6, "Book");
    }

    @Test
    public void cancelRefusedByTheServer() throws Exception {
        bookLastDay();
        // Removes the booking on the server while the app still shows Cancel, so the server
        // refuses the cancel request.
        server.bookings.clear();
        button(row(6), true, 0).performClick();
        tap(dialogWith("Are you sure").getButton(DialogInterface.BUTTON_POSITIVE));
        dialogWith("Cancellation not allowed at this time for this trip!");
    }

    @Test
    public void passStatusBannerDecidesBooking() throws Exception {
        // Registered 30 days ago with no pass dates, the employee is blocked. The dialog and the
        // banner carry the same words with different capitalisation.
        employee.registeredOn = LocalDate.now().minusDays(30);
        openHome();
        button(row(6), true, 0).performClick();
        dialogWith("Please upload a valid metro pass, booking disabled.");
        assertEquals("Please upload a valid metro pass, Booking disabled.", text(R.id.booking_disabled_text));
        assertEquals(0, server.bookings.size());

        employee.passFrom = LocalDate.now();
        // With a pass valid from today, a refresh makes booking work again and hides the banner.
        employee.passTo = LocalDate.now().plusDays(30);
        refresh();
        button(row(6), true, 0).performClick();
        waitForButton(6, "Cancel");
        assertEquals(View.GONE, home.findViewById(R.id.booking_disabled_text).getVisibility());
    }

    @Test
    public void errorAnswersMapToMessages() throws Exception {
        // A device that does not match the one the app sends makes the server answer with the
        // invalid-employee error.
        employee.device = "another phone";
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        dialogWith(home.getString(R.string.ERROR_INVALID_EMP));

        // With the server stopped no answer comes back, and Home shows ERR_MSG_001. The server is
        // restarted before the test ends, so it is running when stopServer runs.
        server.stop();
        Robolectric.buildActivity(HomeActivity.class).setup();
        dialogWith(home.getString(R.string.ERR_MSG_001));
        server.start(port);
    }
}
