/*
 * Tests the bulk booking screen against the test server as employee E1001. Each test opens Home,
 * waits for its first answer, taps the bulk booking button and builds the bulk screen from the
 * Intent Home started. The tests cover the default dates and time choices, a booking over several
 * days followed by Home reloading, the date and time checks made before booking, and the server
 * refusing a second bulk booking in the same month.
 */
package com.norritia.app.employeeshuttleapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norritia.app.employeeshuttleapp.AppTestBase;
import com.norritia.app.employeeshuttleapp.R;

import java.time.LocalDate;
import java.time.YearMonth;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.ShuttleServer;

public class BulkBookingActivityTest extends AppTestBase {
    private ShuttleServer.Employee employee;
    /**
     * Kept so a test can pause and resume the same Home after the bulk screen closes.
     */
    private ActivityController<HomeActivity> homeController;

    @Before
    public void signInAsAsha() throws Exception {
        employee = signIn("E1001");
    }

    /** Opens Home and taps its bulk booking button. */
    private HomeActivity tapBulkBooking() throws Exception {
        homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeController.get();
        // Waits for the trip OTP text, which appears only after Home's first request to the server
        // has answered, before the button is tapped.
        waitUntil(() -> ((TextView) home.findViewById(R.id.trip_otp_tv)).getText().length() > 0);
        home.findViewById(R.id.button_book_bulk).performClick();
        return home;
    }

    private BulkBookingActivity openBulkBooking() throws Exception {
        // startedScreen skips permission-request intents. The Intent that Home sent is used to
        // build the bulk screen, because Robolectric records started activities without creating
        // them.
        return Robolectric.buildActivity(BulkBookingActivity.class, startedScreen(tapBulkBooking())).setup().get();
    }

    @Test
    public void bulkBookingBooksThePickupOnEachDayAndHomeReloads() throws Exception {
        BulkBookingActivity bulk = openBulkBooking();
        // The from date defaults to tomorrow, shown as a two-digit day, a short month name, a
        // comma and a four-digit year.
        assertEquals(String.format("%1$td %1$tb, %1$tY", LocalDate.now().plusDays(1)), ((TextView) bulk.findViewById(R.id.fromDate)).getText().toString());
        RadioGroup pickTimes = bulk.findViewById(R.id.pick_time_container);
        assertEquals("09:30 AM", ((TextView) pickTimes.getChildAt(1)).getText().toString());
        assertEquals(2, ((ViewGroup) bulk.findViewById(R.id.drop_time_container)).getChildCount());

        pickTimes.getChildAt(0).performClick();
        bulk.findViewById(R.id.relativeLayout_book).performClick();
        tap(dialogWith("6 trips booked").getButton(DialogInterface.BUTTON_POSITIVE));
        // Tapping OK on the result dialog closes the bulk screen.
        assertTrue(bulk.isFinishing());
        assertEquals(6, server.bookings.size());
        assertEquals("08:30:00", server.trips.get(server.bookings.get(5).trip).time);

        // Simulates coming back to Home. The flag reading false afterwards shows Home used it up
        // on resume, and the wait confirms the reloaded list shows tomorrow's pickup as booked.
        homeController.pause().resume();
        assertFalse(HomeActivity.bCanRefresh);
        ListView list = homeController.get().findViewById(R.id.listView);
        waitUntil(() -> ((TextView) ((ViewGroup) list.getAdapter().getView(1, null, list).findViewById(R.id.button_container_pick))
                .getChildAt(0)).getText().toString().equals("Cancel"));
    }

    @Test
    public void datePickersAndChecksBeforeBooking() throws Exception {
        BulkBookingActivity bulk = openBulkBooking();
        pickDate(bulk, R.id.fromDate, LocalDate.now().plusDays(6));
        // The picker accepts a To date earlier than the From date and shows it; the order is
        // checked only when Book is tapped.
        pickDate(bulk, R.id.toDate, LocalDate.now().plusDays(2));
        assertEquals(String.format("%1$td %1$tb, %1$tY", LocalDate.now().plusDays(2)), ((TextView) bulk.findViewById(R.id.toDate)).getText().toString());
        bulk.findViewById(R.id.relativeLayout_book).performClick();
        dialogWith("From date can't be greater than To date!");

        pickDate(bulk, R.id.toDate, LocalDate.now().plusDays(6));
        bulk.findViewById(R.id.relativeLayout_book).performClick();
        dialogWith("Please select time to proceed booking!");

        ((RadioGroup) bulk.findViewById(R.id.drop_time_container)).getChildAt(1).performClick();
        bulk.findViewById(R.id.relativeLayout_book).performClick();
        dialogWith("1 trips booked from " + LocalDate.now().plusDays(6));
        assertEquals(1, server.bookings.size());
    }

    @Test
    public void cancelClosesAndOneBulkBookingAMonth() throws Exception {
        BulkBookingActivity bulk = openBulkBooking();
        bulk.findViewById(R.id.relativeLayout_cancel).performClick();
        assertTrue(bulk.isFinishing());

        // Marks this month as already used on the server, so Home shows the refusal instead of
        // opening the bulk screen.
        employee.bulkMonth = YearMonth.now();
        tapBulkBooking();
        dialogWith("You have already done a bulk booking in this month.");
    }
}
