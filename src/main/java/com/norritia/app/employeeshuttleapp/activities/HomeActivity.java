/*
 * Shows the logged-in employee's shuttle bookings and trip OTP, and lets them book one route, book
 * several selected routes, cancel a booking or start a bulk booking. Every server call follows one
 * pattern: check the network, show a blocking progress dialog, post a map with an action code and
 * the stored employee id, IMEI and mobile number from a worker thread into that call's own
 * response field, then dismiss the dialog in a finally block. The dialog's dismiss listener reads
 * that field and updates the UI. Loading bookings chains into fetching the OTP. Each booking
 * request first passes a pass-status check, and a successful booking or cancellation reloads the
 * list. The parsed dates, radio selections and pick/drop times live in the AppCommon singleton,
 * which is reset when the activity is destroyed.
 */
package com.norritia.app.employeeshuttleapp.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norritia.app.employeeshuttleapp.BookingListViewAdapter;
import com.norritia.app.employeeshuttleapp.ListViewActionListener;
import com.norritia.app.employeeshuttleapp.R;
import com.norritia.app.employeeshuttleapp.ServerConnector;
import com.norritia.app.employeeshuttleapp.entities.DateObject;
import com.norritia.app.employeeshuttleapp.entities.RouteDetailObject;
import com.norritia.app.employeeshuttleapp.modal.AppCommon;
import com.norritia.app.employeeshuttleapp.utils.NorritiaCrashReporter;
import com.norritia.app.employeeshuttleapp.utils.NorritiaUtils;
import com.norritia.app.employeeshuttleapp.utils.GenericAlertDialog;
import com.norritia.app.employeeshuttleapp.utils.GenericSharedPreferencesStorage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static, so one value is shared by all instances of this activity; any code that sets it to
     * true asks for one booking reload on the next onResume.
     */
    public static boolean bCanRefresh = false;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Callbacks handed to BookingListViewAdapter: a cancel request from a row goes through a
     * confirmation dialog first, and a single-route booking goes through the pass-status check
     * with action 'S' before anything is saved.
     */
    ListViewActionListener listener = new ListViewActionListener() {
        @Override
        public void onCancel(String bookingSeq) {
            alertDialogForCancel(bookingSeq);
        }

        @Override
        public void onBookSingle(String route_seq) {
            // The route list argument is null because only the 'M' action reads it in
            // checkBookingAllowed.
            checkBookingAllowed('S', route_seq, null);
        }
    };

    /**
     * Sets up the toolbar, the two booking buttons and the swipe-to-refresh handler, then starts
     * the first bookings load, which in turn fetches the OTP.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // register crash reporter
        NorritiaCrashReporter crashReporter = new NorritiaCrashReporter(this);
        // Registered before any view setup, so a crash later in onCreate is still reported through
        // this handler.
        crashReporter.registerCrashHandler();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // getSupportActionBar is only non-null here because setSupportActionBar was called on the
        // line before.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        TextView bookAllButton = findViewById(R.id.button_book_all);
        bookAllButton.setOnClickListener(this);

        TextView bulkBookingButton = findViewById(R.id.button_book_bulk);
        bulkBookingButton.setOnClickListener(this);

        TextView headerTv = findViewById(R.id.header_text_view_toolbar);
        headerTv.setText("My Bookings");

        // setting up the emp_name to UI
        String empName = GenericSharedPreferencesStorage.getInstance(this).getEmployeeName();
        TextView empnameTv = findViewById(R.id.empnameTv);
        empnameTv.setText("Logged in as " + empName);

        swipeRefreshLayout=findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Bookings are loaded once at creation; later reloads come from swipe refresh, the
        // bCanRefresh flag, or a successful booking or cancellation.
        processGetBookings();

    }

    /**
     * The flag is cleared before the reload starts, so each time it is raised it causes exactly
     * one reload rather than one on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(bCanRefresh) {
            bCanRefresh = false;
            processGetBookings();
        }
    }

    /**
     * The swipe spinner is switched on and straight off, so the gesture leaves no indicator
     * running; the progress dialog shown by processGetBookings is the only sign of loading.
     */
    @Override
    public void onRefresh() {
        // Showing the "loading" spinner of the srl
        swipeRefreshLayout.setRefreshing(true);

        //Then set refreshing to false
        swipeRefreshLayout.setRefreshing(false);

        processGetBookings();

    }


    /**
     * Builds a fresh adapter for the bookings list. The adapter receives no data directly, and
     * this method is only called from parseBookingData, right after the parsed dates are stored in
     * AppCommon.
     */
    private void setupListView() {
        // The shared radio-button list is emptied before the new adapter is attached, so entries
        // from an earlier list are not kept alongside the new ones.
        AppCommon.getTheInstance().getRadioButtonsList().clear();
        ListView listView = findViewById(R.id.listView);
        BookingListViewAdapter adapter = new BookingListViewAdapter(HomeActivity.this, listener);
        listView.setAdapter(adapter);
    }


    /**
     * Written by the worker thread in processGetBookings and read by that call's dismiss listener;
     * it is set to null before each post so a failed request is never judged by an earlier
     * response.
     */
    private JSONObject serverResponse = null;
    /**
     * Turns the "data" array of a GET_BOOKINGS_TRAVELLER response into DateObjects, each holding
     * its RouteDetailObjects, stores them in AppCommon and rebuilds the list. All eight route
     * fields are read with getString, so a route missing any of them throws, and the catch shows
     * the same "No Booking details found" message as an empty array.
     */
    private void parseBookingData(JSONObject serverResponse) {
        try {
            JSONArray bookingArr = serverResponse.getJSONArray("data");

            ArrayList<DateObject> dateObjects = new ArrayList<>();
            // An empty "data" array skips parsing and shows the message instead, so the list keeps
            // whatever it showed before.
            if(bookingArr.length() > 0) {
                for(int index=0; index<bookingArr.length(); index++) {
                    JSONObject jsonObject = bookingArr.getJSONObject(index);
                    DateObject object = new DateObject();
                    object.setDate(jsonObject.getString("date"));

                    JSONArray routesArr = jsonObject.getJSONArray("routes");
                    ArrayList<RouteDetailObject> routesList = new ArrayList<>();
                    if(routesArr.length() > 0) {
                        for(int i=0; i<routesArr.length(); i++) {
                            JSONObject routeJObject = routesArr.getJSONObject(i);
                            // Every route field, including "booked", "booking_seq" and "status",
                            // is kept as a string; onClick later compares booking_seq with "-1" as
                            // a string.
                            RouteDetailObject routeObject = new RouteDetailObject(
                                    routeJObject.getString("route_seq"),
                                    routeJObject.getString("route_time"),
                                    routeJObject.getString("route_name"),
                                    routeJObject.getString("route_from"),
                                    routeJObject.getString("booked"),
                                    routeJObject.getString("booking_seq"),
                                    routeJObject.getString("status"),
                                    routeJObject.getString("action")
                            );
                            routesList.add(routeObject);
                        }
                    } else {
                        // A date with an empty routes array is left out; the dates after it are
                        // still parsed.
                        continue;
                    }
                    object.setRouteList(routesList);
                    dateObjects.add(object);
                }

                // Even when every date had an empty routes array, the now empty list is stored and
                // the adapter rebuilt. For example, three dates whose second has no routes give
                // two DateObjects.
                AppCommon.getTheInstance().setDateObjectList(dateObjects);
                setupListView();
            } else {
                GenericAlertDialog.getInstance(this).alertDialogForMessage(
                        "No Booking details found!\nPlease try later.", 111);
            }
        } catch (Exception e) {
            // Any parsing failure, including a missing "date" or "routes" key, ends here, so part
            // of the data is never shown on its own; the stored list and adapter are left as they
            // were before the call.
            e.printStackTrace();
            GenericAlertDialog.getInstance(this).alertDialogForMessage(
                    "No Booking details found!\nPlease try later.", 111);
        }
    }


    /**
     * Loads the bookings. On success the response is parsed into the list and processGetOtp is
     * started, so the OTP request always follows a successful bookings load and never runs after a
     * failed one.
     */
    private void processGetBookings() {
        // With no network the method returns before any dialog or thread is created, so no dismiss
        // listener runs and the OTP is not fetched either.
        if (!ServerConnector.isNetworkConnected(HomeActivity.this)) {
            GenericAlertDialog.getInstance(this).alertDialogForMessage(getString(R.string.ERR_MSG_002), 111);
            return;
        }

        // The dialog is indeterminate and blocks the screen until the worker thread dismisses it;
        // the response is then handled in its dismiss listener.
        final ProgressDialog progressDialog = ProgressDialog.show(HomeActivity.this, null, "Please wait!", true);
        // Runs when the worker dismisses the dialog. Dialog.dismiss may be called from a
        // background thread, and this listener is where the response field is read and the UI
        // changed.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    // A null response or an ERROR_CODE other than "SUCCESS" goes to handleError,
                    // which maps the code to a message; a response without an ERROR_CODE key
                    // throws here and shows the generic error.
                    if(serverResponse != null && serverResponse.getString("ERROR_CODE").equals("SUCCESS")) {
                        parseBookingData(serverResponse);
                        // The OTP request opens its own progress dialog after this one has closed,
                        // so the two loads run one after the other.
                        processGetOtp();
                    } else {
                        // The action name picks the GET_BOOKINGS_TRAVELLER branch in handleError,
                        // which also handles "INVALID_TRAVELLER".
                        handleError(serverResponse, "GET_BOOKINGS_TRAVELLER");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    GenericAlertDialog.getInstance(HomeActivity.this).alertDialogForMessage(getString(R.string.some_error), 111);
                }
            }
        });

        // The network post runs off the main thread; the only results it passes back are the
        // serverResponse field and the dismiss call in finally.
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> dataMap = new HashMap<>();
                    dataMap.put("_action_code", "GET_BOOKINGS_TRAVELLER");
                    dataMap.put("emp_id", GenericSharedPreferencesStorage.getInstance(HomeActivity.this).getEmployeeId());
                    dataMap.put("device_imei", GenericSharedPreferencesStorage.getInstance(HomeActivity.this).getIMEI());
                    dataMap.put("emp_mobile", GenericSharedPreferencesStorage.getInstance(HomeActivity.this).getMobileNum());

                    // Cleared first so that if postData throws, the field stays null and the
                    // dismiss listener reports an error instead of parsing an older response.
                    serverResponse = null;
                    serverResponse = ServerConnector.postData(dataMap, HomeActivity.this);

                } catch (Exception e) {
                    e.printStackTrace();
                    GenericAlertDialog.getInstance(HomeActivity.this).alertDialogForMessage(getString(R.string.some_error), 111);
                } finally {
                    // Dismissal is skipped while the activity is finishing or destroyed, and then
                    // the dismiss listener and everything it chains, such as the OTP fetch, do not
                    // run.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        if(!isDestroyed() && !isFinishing()) {
                            progressDialog.dismiss();
                        }
                    }
                }
            }
        };
        t.start();
    }


    /**
     * Shows the OTP as "OTP : " followed by the value exactly as the server sent it.
     */
    private void setOtpToView(String otp) {
        TextView tripOtpTv = findViewById(R.id.trip_otp_tv);
        tripOtpTv.setText("OTP : "+ otp);
    }


    /**
     * Holds the GET_PASS_STATUS response for checkBookingAllowed; cleared before each post like
     * the other response fields.
     */
    private JSONObject serRespBookAllowed = null;
    /**
     * Checks the pass status before any booking. action 'S' books route_seq, 'M' books every entry
     * of route_seq_list and 'B' opens bulk booking, so callers fill only the argument their action
     * uses. The server's "days" value decides both whether the booking goes ahead and what the
     * booking_disabled_text banner shows.
     */
    private void checkBookingAllowed(final char action, final String route_seq, final ArrayList<String> route_seq_list) {
        if (!ServerConnector.isNetworkConnected(HomeActivity.this)) {
            GenericAlertDialog.getInstance(this).alertDialogForMessage(getString(R.string.ERR_MSG_002), 111);
            return;
        }

        final ProgressDialog progressDialog = ProgressDialog.show(HomeActivity.this, null, "Please wait!", true);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    // Any response that is not "SUCCESS", including a null one, shows the booking
                    // error and starts no booking.
                    if(serRespBookAllowed != null && serRespBookAllowed.getString("ERROR_CODE").equals("SUCCESS")) {

                        JSONObject dataJsonObj = serRespBookAllowed.getJSONObject("data");
                        // "days" is compared as a string, so only the exact texts "-1" and "0" are
                        // special; any other text, numeric or not, falls into the warning branch.
                        String days = dataJsonObj.getString("days");
                        // "-1" blocks booking: the banner and an alert both ask for a valid pass,
                        // and none of the booking methods is called.
                        if(days.equals("-1")) {
                            TextView textView = findViewById(R.id.booking_disabled_text);
                            textView.setText("Please upload a valid metro pass, Booking disabled.");
                            textView.setVisibility(View.VISIBLE);

                            GenericAlertDialog.getInstance(HomeActivity.this).alertDialogForMessage(
                                    "Please upload a valid metro pass, booking disabled.", 111);
                        } else if(days.equals("0")) {
                            // "0" lets the booking go ahead and hides the banner. An action
                            // character other than 'S', 'M' or 'B' matches no case and books
                            // nothing, but the banner is still updated.
                            switch (action) {
                                case 'S' :
                                    processBookSingle(route_seq);
                                    break;
                                case 'M' :
                                    processBookAll(route_seq_list);
                                    break;
                                case 'B' :
                                    getDataForBulkBooking();
                                    break;
                            }

                            // Hidden after the booking has started; the booking runs on its own
                            // thread and dialog, so this happens while that request is still
                            // pending.
                            TextView textView = findViewById(R.id.booking_disabled_text);
                            textView.setVisibility(View.GONE);
                        } else {
                            // Any other "days" value books as in the "0" case but also shows the
                            // countdown banner.
                            switch (action) {
                                case 'S' :
                                    processBookSingle(route_seq);
                                    break;
                                case 'M' :
                                    processBookAll(route_seq_list);
                                    break;
                                case 'B' :
                                    getDataForBulkBooking();
                                    break;
                            }
                            TextView textView = findViewById(R.id.booking_disabled_text);
                            // The raw "days" text is placed in the sentence; for example "5" gives
                            // "...Booking will be disabled in 5 days."
                            textView.setText("Please upload a vaid metro pass. Booking will be disabled in " + days + " days.");
                            textView.setVisibility(View.VISIBLE);
                        }

                    } else {
                        GenericAlertDialog.getInstance(HomeActivity.this).alertDialogForMessage(
                                "Some error occurred while booking trip\nTry again", 111
                        );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    GenericAlertDialog.getInstance(HomeActivity.this).alertDialogForMessage(getString(R.string.some_error), 111);
                }
            }
        });

        // Same worker pattern as processGetBookings, posting GET_PASS_STATUS with only the
        // employee identifiers, so the check does not depend on which route is being booked.
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> dataMap = new HashMap<>();
                    dataMap.put("_action_code", "GET_PASS_STATUS");
                    dataMap.put("emp_id", GenericSharedPreferencesStorage.getInstance(HomeActivity.this).getEmployeeId());
                    dataMap.put("device_imei", GenericSharedPreferencesStorage.getInstance(HomeActivity.this).getIMEI());
                    dataMap.put("emp_mobile", GenericSharedPreferencesStorage.getInstance(HomeActivity.this).getMobileNum());

                    serRespBookAllowed = null;
                    serRespBookAllowed = ServerConnector.postData(dataMap, HomeActivity.this);

                } catch (Exception e) {
                    e.printStackTrace();
                    GenericAlertDialog.getInstance(HomeActivity.this).alertDialogForMessage(
                            "Some error occurred while booking trip\nTry again", 111
                    );
                } finally {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        if(!isDestroyed() && !isFinishing()) {
                            progressDialog.dismiss();
                        }
                    }
                }
            }
        };
        t.start();

    }



    /**
     * Holds the GET_TRIP_OTP response; processGetOtp is only started from the bookings dismiss
     * listener after a successful load.
     */
    private JSONObject serverResponseOtp = null;
    /**
     * Fetches the trip OTP and writes it to trip_otp_tv. On failure an alert is shown and the text
     * view keeps its previous value.
     */
    private void processGetOtp() {

        if (!ServerConnector.isNetworkConnected(HomeActivity.this)) {
            GenericAlertDialog.getInstance(this).alertDialogForMessage(getString(R.string.ERR_MSG_002), 111);
            return;
        }

        final ProgressDialog progressDialog = ProgressDialog.show(HomeActivity.this, null, "Please wait!", true);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    if(serverResponseOtp != null && serverResponseOtp.getString("ERROR_CODE").equals("SUCCESS")) {
                        JSONObject dataJsonObj = serverResponseOtp.getJSONObject("data");
                        // A "SUCCESS" response without a "data" object or an "otp" key throws here
                        // and shows the generic error rather than the OTP error.
                        String otp = dataJsonObj.getString("otp");

                        setOtpToView(otp);

                    } else {
                        GenericAlertDialog.getInstance(HomeActivity.this).alertDialogForMessage(
                                "Some error occurred while fetching OTP\nTry again", 111
                        );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    GenericAlertDialog.getInstance(HomeActivity.this).alertDialogForMessage(getString(R.string.some_error), 111);
                }
            }
        });

        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> dataMap = new HashMap<>();
                    // Same identifiers as the other requests; the request carries no booking or
                    // route id.
                    dataMap.put("_action_code", "GET_TRIP_OTP");
                    dataMap.put("emp_id", GenericSharedPreferencesStorage.getInstance(HomeActivity.this).getEmployeeId());
                    dataMap.put("device_imei", GenericSharedPreferencesStorage.getInstance(HomeActivity.this).getIMEI());
                    dataMap.put("emp_mobile", GenericSharedPreferencesStorage.getInstance(HomeActivity.this).getMobileNum());

                    serverResponseOtp = null;
                    serverResponseOtp = ServerConnector.postData(dataMap, HomeActivity.this);

                } catch (Exception e) {
                    e.printStackTrace();
                    GenericAlertDialog.getInstance(HomeActivity.this).alertDialogForMessage(
                            "Some error occurred while fetching OTP\nTry again", 111
                    );
                } finally {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        if(!isDestroyed() && !isFinishing()) {
                            progressDialog.dismiss();
                        }
                    }
                }
            }
        };
        t.start();
    }

    /**
     * Maps a failed response to an alert. A null object always shows ERR_MSG_001. Otherwise the
     * ERROR_CODE picks a message, with the same code mapped in two branches chosen by action. An
     * action other than the two handled ones shows nothing at all.
     */
    private void handleError(JSONObject jsonObject, String action) {
        if (jsonObject == null) {
            GenericAlertDialog.getInstance(HomeActivity.this).alertDialogForMessage(getString(R.string.ERR_MSG_001), 111);
        } else {
            try {
                String error_code = jsonObject.getString("ERROR_CODE");
                // Server codes "ERR_MSG_001" to "ERR_MSG_003" are shown with the string resources
                // of the same name; "MISSING_INPUT" and "GENERIC_FAILURE" share ERR_MSG_001, and
                // unknown codes get some_error.
                if(action.equals("GET_BOOKINGS_TRAVELLER")) {
                    if (error_code.equals("ERR_MSG_002")) {
                        GenericAlertDialog.getInstance(HomeActivity.this).alertDialogForMessage(getString(R.string.ERR_MSG_002), 111);
                    } else if (error_code.equals("ERR_MSG_003")) {
                        GenericAlertDialog.getInstance(HomeActivity.this).alertDialogForMessage(getString(R.string.ERR_MSG_003), 111);
                    } else if (error_code.equals("ERR_MSG_001")) {
                        GenericAlertDialog.getInstance(HomeActivity.this).alertDialogForMessage(getString(R.string.ERR_MSG_001), 111);
                    } else if (error_code.equals("INVALID_TRAVELLER")) {
                        GenericAlertDialog.getInstance(HomeActivity.this)
                                .alertDialogForMessage(getResources().getString(R.string.ERROR_INVALID_EMP), 111);
                    } else if (error_code.equals("INVALID_APP_VERSION")) {
                        // "INVALID_APP_VERSION" opens the app-update dialog rather than a plain
                        // message, in both action branches.
                        GenericAlertDialog.getInstance(HomeActivity.this)
                                .alertDialogForAppUpdate(getString(R.string.invalid_app_error));
                    } else if (error_code.equals("MISSING_INPUT") || error_code.equals("GENERIC_FAILURE")) {
                        GenericAlertDialog.getInstance(HomeActivity.this).alertDialogForMessage(getString(R.string.ERR_MSG_001), 111);
                    } else {
                        GenericAlertDialog.getInstance(HomeActivity.this).alertDialogForMessage(getString(R.string.some_error), 111);
                    }
                } else if(action.equals("GET_BULK_BOOKING_DETAILS")) {
                    // The bulk-details branch has the same mappings as the bookings branch, except
                    // that "INVALID_TRAVELLER" is not listed and so falls through to some_error.
                    if (error_code.equals("ERR_MSG_002")) {
                        GenericAlertDialog.getInstance(HomeActivity.this).alertDialogForMessage(getString(R.string.ERR_MSG_002), 111);
                    } else if (error_code.equals("ERR_MSG_003")) {
                        GenericAlertDialog.getInstance(HomeActivity.this).alertDialogForMessage(getString(R.string.ERR_MSG_003), 111);
                    } else if (error_code.equals("ERR_MSG_001")) {
                        GenericAlertDialog.getInstance(HomeActivity.this).alertDialogForMessage(getString(R.string.ERR_MSG_001), 111);
                    } else if (error_code.equals("MISSING_INPUT") || error_code.equals("GENERIC_FAILURE")) {
                        GenericAlertDialog.getInstance(HomeActivity.this).alertDialogForMessage(getString(R.string.ERR_MSG_001), 111);
                    } else if (error_code.equals("INVALID_APP_VERSION")) {
                        GenericAlertDialog.getInstance(HomeActivity.this)
                                .alertDialogForAppUpdate(getString(R.string.invalid_app_error));
                    } else {
                        GenericAlertDialog.getInstance(HomeActivity.this).alertDialogForMessage(getString(R.string.some_error), 111);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                GenericAlertDialog.getInstance(HomeActivity.this).alertDialogForMessage(getString(R.string.some_error), 111);
            }
        }
    }

    /**
     * Handles the two booking buttons and the upload-pass view; a click from any other view does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        // "Book all" books the routes picked in the radio selections, leaving out routes that
        // already have a booking.
        if(v.getId() == R.id.button_book_all) {

            try {
                ArrayList<DateObject> list = AppCommon.getTheInstance().getDateObjectList();

                ArrayList<String> bookedRouteList = new ArrayList<>();
                // A route counts as booked when its booking_seq is anything other than the string
                // "-1"; those route_seq values are collected so they can be removed from the
                // selection below.
                for(int i=0; i<list.size(); i++) {
                    ArrayList<RouteDetailObject> routeDetailObjects = list.get(i).getRouteList();
                    for(int index=0; index<routeDetailObjects.size(); index++) {
                        if(!routeDetailObjects.get(index).getBooking_seq().equals("-1")) {
                            bookedRouteList.add(routeDetailObjects.get(index).getRoute_seq());
                        }
                    }
                }

                AppCommon.getTheInstance().getRadioButtonsList();
                ArrayList<String> routeSeqSelectedList = new ArrayList<>();

                // The checked values are copied into a list so they can be read by index; the loop
                // below uses the map's size, which equals this list's size.
                ArrayList<String> selectedRoute = new ArrayList<>();
                for(String s : AppCommon.getTheInstance().getRadioCheckedMap().values()) {
                    selectedRoute.add(s);
                }
                // For example, if the selected values are "10", "11" and "12" and route "11" is
                // already booked, routeSeqSelectedList becomes "10" and "12". A selected route_seq
                // that appears twice in the map is kept twice.
                for(int index=0; index<AppCommon.getTheInstance().getRadioCheckedMap().size(); index++) {
                    if(!bookedRouteList.contains(selectedRoute.get(index))) {
                        routeSeqSelectedList.add(selectedRoute.get(index));
                    }
                }

                // Only a non-empty selection reaches the pass-status check; the empty route_seq
                // argument is not read for action 'M'.
                if(routeSeqSelectedList.size() > 0) {
                    checkBookingAllowed('M', "", routeSeqSelectedList);
                } else {
                    GenericAlertDialog.getInstance(HomeActivity.this).alertDialogForMessage("No Route selected for booking", 111);
                }

            } catch (Exception e) {
                e.printStackTrace();
                GenericAlertDialog.getInstance(HomeActivity.this).alertDialogForMessage(getString(R.string.some_error), 111);
            }

        } else if(v.getId() == R.id.button_book_bulk) {
            // Bulk booking also goes through the pass-status check first; with action 'B' neither
            // route argument is read.
            checkBookingAllowed('B', "", null);
        } else if(v.getId() == R.id.upload_pass_text_view) {
            // Opens the pass upload screen without starting any request from here.
            Intent intent = new Intent(HomeActivity.this, UploadPassActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Collects one response per route posted by processBookAll, in the order the routes were
     * posted; a new list is created on each call.
     */
    private ArrayList<JSONObject> bookingResponseList = null;
    private JSONObject serverResponseBookAll = null;
    /**
     * Posts SAVE_BOOKING for each route one after another on a single worker thread, then on
     * dismiss either asks for an app update or reloads the bookings and shows one summary of all
     * the results.
     */
    private void processBookAll(final ArrayList<String> route_seq_list) {
        if (!ServerConnector.isNetworkConnected(HomeActivity.this)) {
            GenericAlertDialog.getInstance(this).alertDialogForMessage(getString(R.string.ERR_MSG_002), 111);
            return;
        }
        // Created on the main thread before the worker starts, so the worker only appends to it
        // and the dismiss listener reads it after the worker has finished.
        bookingResponseList = new ArrayList<>();
        final ProgressDialog progressDialog = ProgressDialog.show(HomeActivity.this, null, "Please wait!", true);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    // The radio selections are cleared as soon as the batch ends, whatever the
                    // results, so a later "Book all" starts from an empty selection.
                    AppCommon.getTheInstance().getRadioCheckedMap().clear();

                    boolean error = false;
                    // One "INVALID_APP_VERSION" among the responses is enough to show the update
                    // dialog and return, so neither the reload nor the summary happens in that
                    // case.
                    for (int i = 0; i < bookingResponseList.size(); i++) {
                        if (bookingResponseList.get(i).getString("ERROR_CODE").equals("INVALID_APP_VERSION")) {
                            error = true;
                            break;
                        }
                    }
                    if (error) {
                        GenericAlertDialog.getInstance(HomeActivity.this)
                                .alertDialogForAppUpdate(getString(R.string.invalid_app_error));
                        return;
                    }

                    // The reload and the summary each open their own dialog; the summary is built
                    // from the responses collected here, not from the reloaded list.
                    processGetBookings();
                    handleResponseBooking(bookingResponseList);
                } catch (Exception e) {
                    e.printStackTrace();
                    GenericAlertDialog.getInstance(HomeActivity.this).alertDialogForMessage(getString(R.string.some_error), 111);
                }
            }
        });

        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    // If one post throws, the loop stops there; the responses gathered so far stay
                    // in the list and are still handled when the dialog is dismissed.
                    for(int index=0; index<route_seq_list.size(); index++) {
                        HashMap<String, String> dataMap = new HashMap<>();
                        dataMap.put("_action_code", "SAVE_BOOKING");
                        dataMap.put("route_seq", route_seq_list.get(index));
                        dataMap.put("emp_id", GenericSharedPreferencesStorage.getInstance(HomeActivity.this).getEmployeeId());
                        dataMap.put("device_imei", GenericSharedPreferencesStorage.getInstance(HomeActivity.this).getIMEI());
                        dataMap.put("emp_mobile", GenericSharedPreferencesStorage.getInstance(HomeActivity.this).getMobileNum());

                        serverResponseBookAll = null;
                        serverResponseBookAll = ServerConnector.postData(dataMap, HomeActivity.this);
                        // Each response is appended right after its post, so the list order
                        // matches route_seq_list.
                        bookingResponseList.add(serverResponseBookAll);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    GenericAlertDialog.getInstance(HomeActivity.this).alertDialogForMessage(getString(R.string.some_error), 111);
                } finally {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        if(!isDestroyed() && !isFinishing()) {
                            progressDialog.dismiss();
                        }
                    }
                }
            }
        };
        t.start();
    }


    /**
     * Builds one line of text per successful booking response and shows them all in a single
     * booking-message dialog. A response whose ERROR_CODE is not "SUCCESS" adds no line, so if
     * none succeed the dialog is shown with an empty list.
     */
    private void handleResponseBooking(ArrayList<JSONObject> bookingResponseList) {
        if(bookingResponseList.size() > 0) {
            ArrayList<String> bookingTextList = new ArrayList<>();
            try {
                for (int index = 0; index < bookingResponseList.size(); index++) {
                    // Only "SUCCESS" responses are described; a failed save in a batch leaves no
                    // trace in the summary.
                    if (bookingResponseList.get(index).getString("ERROR_CODE").equals("SUCCESS")) {
                        StringBuilder stringBuilder = new StringBuilder("");
                        JSONObject bookingObject = bookingResponseList.get(index).getJSONObject("data");

                        String status = "";
                        // A "booking_type" key takes precedence over "status". Its value picks
                        // coloured markup for "CONFIRMED" or "WAITLIST", plain "failed" for "-",
                        // and an empty status for any other value, while the line is still added.
                        if(bookingObject.has("booking_type")) {
                            if (bookingObject.getString("booking_type").equals("CONFIRMED")) {
                                status = "<font color='#239b56'>Confirmed</font>";
                            } else if (bookingObject.getString("booking_type").equals("WAITLIST")) {
                                status = "<font color='blue'>Waitlist</font>";
                            } else if (bookingObject.getString("booking_type").equals("-")) {
                                status = "failed";
                            }

                            // The date is reformatted from yyyy-MM-dd to a day-month-year form
                            // with a weekday, and the time from 24-hour to 12-hour form; for
                            // example "18:30:00" becomes "06:30 PM".
                            stringBuilder.append("Booking for " +
                                    NorritiaUtils.getInstance().changeDateFormat(
                                            bookingObject.getString("date"), "yyyy-MM-dd", "dd MMM, yyyy EE") +
                                    ", at " + NorritiaUtils.getInstance().changeDateFormat(
                                            bookingObject.getString("time"), "HH:mm:ss", "hh:mm a"
                                        ) + " is " + status + "\n\n");

                            bookingTextList.add(stringBuilder.toString());
                        } else if(bookingObject.has("status")) {
                            // Without a booking_type, only the "CAPACITY_FILLED" status adds a
                            // line, marked as not booked for lack of seats; any other status adds
                            // nothing.
                            if(bookingObject.getString("status").equals("CAPACITY_FILLED")) {
                                status = " is <font color='red'>not booked</font> as there are no available seat on this route!";

                                stringBuilder.append("Booking for " +
                                        NorritiaUtils.getInstance().changeDateFormat(
                                                bookingObject.getString("date"), "yyyy-MM-dd", "dd MMM, yyyy EE") +
                                        ", at " + NorritiaUtils.getInstance().changeDateFormat(
                                        bookingObject.getString("time"), "HH:mm:ss", "hh:mm a"
                                ) + status + "\n\n");

                                bookingTextList.add(stringBuilder.toString());
                            }
                        }


                    }
                }
                // The collected lines contain font markup, which the booking-message dialog
                // receives exactly as built.
                GenericAlertDialog.getInstance(HomeActivity.this).alertDialogForBookingMessage(bookingTextList);
            } catch (Exception e) {
                // A parse failure here is only printed; no dialog is shown and any lines already
                // built are dropped.
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the SAVE_BOOKING response for a single route; cleared before each post.
     */
    private JSONObject serverResponseBookSingle = null;
    /**
     * Books one route. The response is checked on dismiss, and a success reuses
     * handleResponseBooking with a one-element list so single and batch bookings show the same
     * summary.
     */
    private void processBookSingle(final String route_seq) {
        if (!ServerConnector.isNetworkConnected(HomeActivity.this)) {
            GenericAlertDialog.getInstance(this).alertDialogForMessage(getString(R.string.ERR_MSG_002), 111);
            return;
        }

        final ProgressDialog progressDialog = ProgressDialog.show(HomeActivity.this, null, "Please wait!", true);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    // Failure covers both a null response and any code other than "SUCCESS"; only
                    // "INVALID_APP_VERSION" gets its own dialog, and the rest share the generic
                    // error.
                    if (serverResponseBookSingle == null || !serverResponseBookSingle.getString("ERROR_CODE").equals("SUCCESS")) {
                        if(serverResponseBookSingle != null && serverResponseBookSingle.getString("ERROR_CODE").equals("INVALID_APP_VERSION")) {
                            GenericAlertDialog.getInstance(HomeActivity.this)
                                    .alertDialogForAppUpdate(getString(R.string.invalid_app_error));
                        } else {
                            GenericAlertDialog.getInstance(HomeActivity.this).alertDialogForMessage(getString(R.string.some_error), 111);
                        }
                    } else {
                        // A successful booking reloads the list, so the booked route shows its new
                        // booking_seq and is then left out by "Book all".
                        processGetBookings();
                        ArrayList<JSONObject> jsonObjects = new ArrayList<>();
                        jsonObjects.add(serverResponseBookSingle);
                        handleResponseBooking(jsonObjects);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    GenericAlertDialog.getInstance(HomeActivity.this).alertDialogForMessage(getString(R.string.some_error), 111);
                }
            }
        });

        // Same worker pattern, with route_seq added to the identifiers sent for the booking.
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> dataMap = new HashMap<>();
                    dataMap.put("_action_code", "SAVE_BOOKING");
                    dataMap.put("route_seq", route_seq);
                    dataMap.put("emp_id", GenericSharedPreferencesStorage.getInstance(HomeActivity.this).getEmployeeId());
                    dataMap.put("device_imei", GenericSharedPreferencesStorage.getInstance(HomeActivity.this).getIMEI());
                    dataMap.put("emp_mobile", GenericSharedPreferencesStorage.getInstance(HomeActivity.this).getMobileNum());

                    serverResponseBookSingle = null;
                    serverResponseBookSingle = ServerConnector.postData(dataMap, HomeActivity.this);

                } catch (Exception e) {
                    e.printStackTrace();
                    GenericAlertDialog.getInstance(HomeActivity.this).alertDialogForMessage(getString(R.string.some_error), 111);
                } finally {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        if(!isDestroyed() && !isFinishing()) {
                            progressDialog.dismiss();
                        }
                    }
                }
            }
        };
        t.start();
    }

    
    /**
     * Holds the CANCEL_BOOKING response; cleared before each post.
     */
    private JSONObject serverResponseCancel = null;
    /**
     * Cancels the booking identified by bookingSeq. It is reached only after the user confirms in
     * alertDialogForCancel.
     */
    private void processCancelBookings(final String bookingSeq) {
        if (!ServerConnector.isNetworkConnected(HomeActivity.this)) {
            GenericAlertDialog.getInstance(this).alertDialogForMessage(getString(R.string.ERR_MSG_002), 111);
            return;
        }

        final ProgressDialog progressDialog = ProgressDialog.show(HomeActivity.this, null, "Please wait!", true);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    // Every failure except "INVALID_APP_VERSION", including a null response after
                    // a network error, is reported as "Cancellation not allowed", not as a
                    // connection error.
                    if (serverResponseCancel == null || !serverResponseCancel.getString("ERROR_CODE").equals("SUCCESS")) {
                        if(serverResponseCancel != null && serverResponseCancel.getString("ERROR_CODE").equals("INVALID_APP_VERSION")) {
                            GenericAlertDialog.getInstance(HomeActivity.this)
                                    .alertDialogForAppUpdate(getString(R.string.invalid_app_error));
                        } else {
                            GenericAlertDialog.getInstance(HomeActivity.this).alertDialogForMessage(
                                    "Cancellation not allowed at this time for this trip!", 111);
                        }

                    } else {
                        // After a cancellation the radio selections are cleared and the bookings
                        // reloaded, so stale selections do not carry into the next "Book all".
                        AppCommon.getTheInstance().getRadioCheckedMap().clear();
                        processGetBookings();
                        GenericAlertDialog.getInstance(HomeActivity.this).alertDialogForMessage(
                                "Booking Cancelled", 111
                        );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    GenericAlertDialog.getInstance(HomeActivity.this).alertDialogForMessage(getString(R.string.some_error), 111);
                }
            }
        });

        // Same worker pattern, sending booking_seq rather than route_seq.
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> dataMap = new HashMap<>();
                    dataMap.put("_action_code", "CANCEL_BOOKING");
                    dataMap.put("booking_seq", bookingSeq);
                    dataMap.put("emp_id", GenericSharedPreferencesStorage.getInstance(HomeActivity.this).getEmployeeId());
                    dataMap.put("device_imei", GenericSharedPreferencesStorage.getInstance(HomeActivity.this).getIMEI());
                    dataMap.put("emp_mobile", GenericSharedPreferencesStorage.getInstance(HomeActivity.this).getMobileNum());

                    serverResponseCancel = null;
                    serverResponseCancel = ServerConnector.postData(dataMap, HomeActivity.this);

                } catch (Exception e) {
                    e.printStackTrace();
                    GenericAlertDialog.getInstance(HomeActivity.this).alertDialogForMessage(getString(R.string.some_error), 111);
                } finally {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        if(!isDestroyed() && !isFinishing()) {
                            progressDialog.dismiss();
                        }
                    }
                }
            }
        };
        t.start();
    }



    /**
     * Asks for confirmation before cancelling; only "Yes" calls processCancelBookings.
     */
    public void alertDialogForCancel(final String bookingSeq) {
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
        builder.setMessage("Are you sure you want to cancel this booking.");
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                processCancelBookings(bookingSeq);
            }
        });
        // A null listener on "No" just closes the dialog and starts no request.
        builder.setNegativeButton("No", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Holds the GET_BULK_BOOKING_DETAILS response; cleared before each post.
     */
    private JSONObject serverResponseBulk = null;
    /**
     * Fetches whether bulk booking is allowed and, if so, the date range and the pick and drop
     * times, then opens BulkBookingActivity.
     */
    private void getDataForBulkBooking() {
        if (!ServerConnector.isNetworkConnected(HomeActivity.this)) {
            GenericAlertDialog.getInstance(this).alertDialogForMessage(getString(R.string.ERR_MSG_002), 111);
            return;
        }

        final ProgressDialog progressDialog = ProgressDialog.show(HomeActivity.this, null, "Please wait!", true);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    // Failed responses go to handleError with the bulk action name, which selects
                    // its own set of code mappings.
                    if (serverResponseBulk == null || !serverResponseBulk.getString("ERROR_CODE").equals("SUCCESS")) {
                        handleError(serverResponseBulk, "GET_BULK_BOOKING_DETAILS");
                    } else {
                        JSONObject dataJsonObj = serverResponseBulk.getJSONObject("data");

                        // The status is trimmed before it is compared with "ALLOWED"; any other
                        // status shows the already-booked message and opens nothing.
                        if(dataJsonObj.getString("status").trim().equals("ALLOWED")) {
                            String from_date = dataJsonObj.getString("from_date");
                            String to_date = dataJsonObj.getString("to_date");

                            JSONArray pickTimeJArray = dataJsonObj.getJSONArray("pick_times");
                            JSONArray dropTimeJArray = dataJsonObj.getJSONArray("drop_times");

                            // Only each entry's "route_time" is kept, in server order; any other
                            // fields of the entries are dropped.
                            ArrayList<String> pickTimeList = new ArrayList<>();
                            for(int index=0; index<pickTimeJArray.length(); index++) {
                                JSONObject object = pickTimeJArray.getJSONObject(index);
                                pickTimeList.add(object.getString("route_time"));
                            }

                            ArrayList<String> dropTimeList = new ArrayList<String>();
                            for(int index=0; index<dropTimeJArray.length(); index++) {
                                JSONObject object = dropTimeJArray.getJSONObject(index);
                                dropTimeList.add(object.getString("route_time"));
                            }

                            // The time lists are stored in the AppCommon singleton before the new
                            // activity starts, so they are in place for BulkBookingActivity; only
                            // the two dates travel as intent extras.
                            AppCommon.getTheInstance().setPickTimeList(pickTimeList);
                            AppCommon.getTheInstance().setDropTimeList(dropTimeList);

                            Intent intent = new Intent(HomeActivity.this, BulkBookingActivity.class);
                            intent.putExtra("from_date", from_date);
                            intent.putExtra("to_date", to_date);
                            startActivity(intent);
                        } else {
                            GenericAlertDialog.getInstance(HomeActivity.this).alertDialogForMessage(
                                    "You have already done a bulk booking in this month.", 111);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    GenericAlertDialog.getInstance(HomeActivity.this).alertDialogForMessage(getString(R.string.some_error), 111);
                }
            }
        });

        // Same worker pattern, sending only the employee identifiers.
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> dataMap = new HashMap<>();
                    dataMap.put("_action_code", "GET_BULK_BOOKING_DETAILS");
                    dataMap.put("emp_id", GenericSharedPreferencesStorage.getInstance(HomeActivity.this).getEmployeeId());
                    dataMap.put("device_imei", GenericSharedPreferencesStorage.getInstance(HomeActivity.this).getIMEI());
                    dataMap.put("emp_mobile", GenericSharedPreferencesStorage.getInstance(HomeActivity.this).getMobileNum());

                    serverResponseBulk = null;
                    serverResponseBulk = ServerConnector.postData(dataMap, HomeActivity.this);

                } catch (Exception e) {
                    e.printStackTrace();
                    GenericAlertDialog.getInstance(HomeActivity.this).alertDialogForMessage(getString(R.string.some_error), 111);
                } finally {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        if(!isDestroyed() && !isFinishing()) {
                            progressDialog.dismiss();
                        }
                    }
                }
            }
        };
        t.start();
    }


    /**
     * The shared AppCommon state is reset when this activity is destroyed, which clears the date
     * list, selections and time lists for any screen still reading them.
     */
    @Override
    protected void onDestroy() {
        AppCommon.getTheInstance().resetInstance();
        super.onDestroy();
    }

}
