/*
 * Lets an employee book shuttle trips in bulk over a date range passed in the starting intent,
 * choosing a pickup time, a drop time or both from shared time lists. The start and end dates
 * arrive as yyyy-MM-dd extras, are shown as dd MMM, yyyy, and bound both date pickers, while the
 * radio rows are built from the AppCommon pick and drop lists. Tapping Book first runs a
 * GET_PASS_STATUS request on a worker thread. Then, from the progress dialog's dismiss listener,
 * it validates the form and sends a DO_BULK_BOOKING request the same way. Each worker stores its
 * reply in a field and dismisses the dialog last, so the listener reads the reply only after it is
 * set, and handleError turns server error codes into user messages.
 */
package com.norritia.app.employeeshuttleapp.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norritia.app.employeeshuttleapp.R;
import com.norritia.app.employeeshuttleapp.ServerConnector;
import com.norritia.app.employeeshuttleapp.modal.AppCommon;
import com.norritia.app.employeeshuttleapp.utils.NorritiaCrashReporter;
import com.norritia.app.employeeshuttleapp.utils.NorritiaUtils;
import com.norritia.app.employeeshuttleapp.utils.GenericAlertDialog;
import com.norritia.app.employeeshuttleapp.utils.GenericSharedPreferencesStorage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BulkBookingActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView fromDateTv, toDateTv;
    /**
     * Range bounds in yyyy-MM-dd form, read from the intent in onCreate and not reassigned
     * afterwards; they seed and limit both date pickers, while the user's picks live only in the
     * two text views.
     */
    private String startDate = "", endDate = "";
    private RadioGroup pickupRouteContainer, dropRouteContainer;
    private ArrayList<String> pickUpTimeList = new ArrayList<>();
    private ArrayList<String> dropTimeList = new ArrayList<>();
    /**
     * Guards processBulkBooking against a second submit while a request is in flight; every path
     * through its dismiss listener clears it again.
     */
    private boolean bBookingInProgress = false;
    /**
     * Replies from the pass-status and bulk-booking requests. Each is written on a worker thread
     * and read by the matching progress dialog's dismiss listener; null means the request threw or
     * returned nothing.
     */
    private JSONObject serRespBookAllowed = null, serverResponse = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bulk_booking);
        NorritiaCrashReporter crashReporter = new NorritiaCrashReporter(BulkBookingActivity.this);
        crashReporter.registerCrashHandler();
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar's own title is blanked; the screen heading is shown in the separate header
        // text view instead.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView tv_header_text_view = findViewById(R.id.header_text_view_toolbar);
        tv_header_text_view.setText("Bulk Bookings");
        // Both extras must be non-empty; otherwise the only thing shown is an error dialog that
        // closes the screen, and no views or listeners are wired.
        startDate = getIntent().getExtras().getString("from_date");
        endDate = getIntent().getExtras().getString("to_date");
        if (!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)) {
            initViews();
        } else
            GenericAlertDialog.getInstance(BulkBookingActivity.this).alertDialogForCloseActivity(BulkBookingActivity.this, getString(R.string.some_error),
                    111);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back key; the call still falls through to the
        // superclass afterwards.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void initViews() {
        try {
            fromDateTv = findViewById(R.id.fromDate);
            toDateTv = findViewById(R.id.toDate);
            // Converts the intent dates to the display pattern; validateData later parses these
            // same text views back with dd MMM, yyyy, so this pattern, the picker listener's
            // pattern and that parse must stay in step.
            fromDateTv.setText(NorritiaUtils.getInstance().changeDateFormat(startDate, "yyyy-MM-dd",
                    "dd MMM, yyyy"));
            toDateTv.setText(NorritiaUtils.getInstance().changeDateFormat(endDate, "yyyy-MM-dd",
                    "dd MMM, yyyy"));
            pickupRouteContainer = findViewById(R.id.pick_time_container);
            dropRouteContainer = findViewById(R.id.drop_time_container);
            RelativeLayout cancelButton = findViewById(R.id.relativeLayout_cancel);
            RelativeLayout bookButton = findViewById(R.id.relativeLayout_book);
            fromDateTv.setOnClickListener(BulkBookingActivity.this);
            toDateTv.setOnClickListener(BulkBookingActivity.this);
            cancelButton.setOnClickListener(BulkBookingActivity.this);
            bookButton.setOnClickListener(BulkBookingActivity.this);
            // Any failure while building the time rows, such as an unparseable time or a row
            // layout whose root is not a RadioButton, lands in the catch below and closes the
            // screen.
            setRadioButtons();
        } catch (Exception ex) {
            ex.printStackTrace();
            GenericAlertDialog.getInstance(BulkBookingActivity.this).alertDialogForCloseActivity(BulkBookingActivity.this, getString(R.string.some_error),
                    111);
        }
    }

    // Each radio button's id is its index in the corresponding time list
    private void setRadioButtons() throws Exception {
        // Pickup and drop rows are built the same way. Ids restart at 0 in each group, which works
        // because each RadioGroup reports only its own checked id and validateData uses it to
        // index the matching list.
        if (AppCommon.getTheInstance().getPickTimeList().size() > 0) {
            for (int index = 0; index < AppCommon.getTheInstance().getPickTimeList().size(); index++) {
                View pickRadioView = LayoutInflater.from(BulkBookingActivity.this).inflate(R.layout.radio_row_trip, null);
                String time = AppCommon.getTheInstance().getPickTimeList().get(index);
                // Server times in HH:mm:ss become 12-hour labels, e.g. 18:30:00 shows as 06:30 PM;
                // only the label changes, and the raw list string is what gets sent on booking.
                String formattedTime = NorritiaUtils.getInstance().changeDateFormat(time, "HH:mm:ss", "hh:mm a");
                // The inflated row's root view is itself the radio button, so it is cast and added
                // to the group directly, with no wrapper.
                RadioButton radioButton = (RadioButton) pickRadioView;
                radioButton.setId(index);
                radioButton.setText(formattedTime);
                pickupRouteContainer.addView(radioButton);
            }
        }
        if (AppCommon.getTheInstance().getDropTimeList().size() > 0) {
            for (int index = 0; index < AppCommon.getTheInstance().getDropTimeList().size(); index++) {
                View dropRadioView = LayoutInflater.from(BulkBookingActivity.this).inflate(R.layout.radio_row_trip, null);
                String time = AppCommon.getTheInstance().getDropTimeList().get(index);
                String formattedTime = NorritiaUtils.getInstance().changeDateFormat(time, "HH:mm:ss", "hh:mm a");
                RadioButton radioButton = (RadioButton) dropRadioView;
                radioButton.setId(index);
                radioButton.setText(formattedTime);
                dropRouteContainer.addView(radioButton);
            }
        }
    }

    private void showDatePicker(final String startDate, String endDate, final int dateType) {
        try {
            String[] temp;
            // dateType 0 opens the picker at the range start for the From field, and 1 opens it at
            // the range end for the To field; the dialog always opens at that bound rather than at
            // the date currently shown.
            if (dateType == 0)
                temp = startDate.split("-");
            else
                temp = endDate.split("-");
            int year = Integer.parseInt(temp[0]);
            int month = Integer.parseInt(temp[1]);
            // Calendar months are zero-based, so a month part of 03 becomes 2 before the calendar
            // is built.
            month = month - 1;
            int date = Integer.parseInt(temp[2]);
            final Calendar myCalendar = new GregorianCalendar(year, month, date);
            DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    // The chosen day overwrites the calendar captured above, and its millisecond
                    // value is then formatted in the same dd MMM, yyyy display pattern that
                    // initViews uses.
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    String selectedDate;
                    if (dateType == 0) {
                        selectedDate = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(myCalendar.getTimeInMillis()), "dd MMM, yyyy");
                        fromDateTv.setText(selectedDate);
                    } else if (dateType == 1) {
                        selectedDate = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(myCalendar.getTimeInMillis()), "dd MMM, yyyy");
                        toDateTv.setText(selectedDate);
                    }

                }
            };
            DatePickerDialog datePickerDialog;
            // On API levels 21 and 22 the dialog uses the Holo light theme; every other level gets
            // the default dialog theme.
            if (Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22) {
                datePickerDialog = new DatePickerDialog(BulkBookingActivity.this, android.R.style.Theme_Holo_Light_Dialog, dateSetListener,
                        myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
            } else {
                datePickerDialog = new DatePickerDialog(BulkBookingActivity.this, dateSetListener,
                        myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
            }
            // Min and max come from the intent's start and end dates, so neither picker can leave
            // the original range; the order between the From and To picks is checked later, in
            // validateData.
            long minDateMillis = Long.parseLong(NorritiaUtils.getInstance().getMillisecsFromDate(startDate, "yyyy-MM-dd"));
            long maxDateMillis = Long.parseLong(NorritiaUtils.getInstance().getMillisecsFromDate(endDate, "yyyy-MM-dd"));
            datePickerDialog.getDatePicker().setMinDate(minDateMillis);
            datePickerDialog.getDatePicker().setMaxDate(maxDateMillis);
            datePickerDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
            GenericAlertDialog.getInstance(BulkBookingActivity.this).alertDialogForMessage(getString(R.string.some_error), 111);
        }
    }

    @Override
    public void onClick(View view) {
        // Both date fields pass the fixed intent bounds; the third argument only selects which
        // text view the picked date is written to.
        switch (view.getId()) {
            case R.id.fromDate:
                showDatePicker(startDate, endDate, 0);
                break;
            case R.id.toDate:
                showDatePicker(startDate, endDate, 1);
                break;
            // Book does not submit directly: it first checks pass status, and only a positive
            // check leads on to validation and the booking request.
            case R.id.relativeLayout_book:
                checkBookingAllowed();
                break;
            case R.id.relativeLayout_cancel:
                BulkBookingActivity.this.finish();
                break;
            default:
                break;
        }
    }

    private void checkBookingAllowed() {
        // Without a network the user just gets an error message, and no dialog or thread is
        // started.
        if (!ServerConnector.isNetworkConnected(BulkBookingActivity.this))
            GenericAlertDialog.getInstance(BulkBookingActivity.this).alertDialogForMessage(getString(R.string.ERR_MSG_002),
                    111);
        else {
            // The progress dialog doubles as the hand-off point: its dismiss listener runs the
            // follow-up on the main thread once the worker below dismisses it.
            final ProgressDialog progressDialog = ProgressDialog.show(BulkBookingActivity.this, null, "Please wait!", true);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    try {
                        // Proceeds only when the server answered SUCCESS. A data.days value of
                        // "-1" ends the flow with no message, and any other value goes on to
                        // validation. A missing key throws JSONException and falls to the generic
                        // error below.
                        if ((serRespBookAllowed != null) && (serRespBookAllowed.getString("ERROR_CODE").equals("SUCCESS"))) {
                            if (!serRespBookAllowed.getJSONObject("data").getString("days").equals("-1")) {
                                validateData();
                            }
                        } else {
                            GenericAlertDialog.getInstance(BulkBookingActivity.this).alertDialogForMessage("Some error occurred while booking trip\nTry again",
                                    111);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        GenericAlertDialog.getInstance(BulkBookingActivity.this).alertDialogForMessage(getString(R.string.some_error),
                                111);
                    }
                }
            });
            // Network work runs off the main thread, and the finally block dismisses the dialog
            // whether postData returned or threw, as long as the activity is still alive.
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        HashMap<String, String> dataMap = new HashMap<String, String>();
                        dataMap.put("_action_code", "GET_PASS_STATUS");
                        dataMap.put("emp_id", GenericSharedPreferencesStorage.getInstance(BulkBookingActivity.this).getEmployeeId());
                        dataMap.put("device_imei", GenericSharedPreferencesStorage.getInstance(BulkBookingActivity.this).getIMEI());
                        dataMap.put("emp_mobile", GenericSharedPreferencesStorage.getInstance(BulkBookingActivity.this).getMobileNum());
                        // Cleared before the call, so a reply from an earlier tap is never reused
                        // if postData throws.
                        serRespBookAllowed = null;
                        serRespBookAllowed = ServerConnector.postData(dataMap, BulkBookingActivity.this);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        GenericAlertDialog.getInstance(BulkBookingActivity.this).alertDialogForMessage("Some error occurred while booking trip\nTry again",
                                111);
                    } finally {
                        // Dismissing is what triggers the listener, so the follow-up is skipped
                        // entirely when the dialog is no longer showing or the activity is
                        // finishing or destroyed.
                        if (progressDialog != null && progressDialog.isShowing() && !isDestroyed() && !isFinishing()) {
                            progressDialog.dismiss();
                        }
                    }
                }
            };
            t.start();
        }
    }

    private void validateData() {
        try {
            // The displayed text is parsed back into milliseconds, so the check below works on
            // whatever the pickers last wrote; a From later than To is rejected before any time
            // selection is checked.
            String fromDateMillis = NorritiaUtils.getInstance().getMillisecsFromDate(fromDateTv.getText().toString().trim(), "dd MMM, yyyy");
            String toDateMillis = NorritiaUtils.getInstance().getMillisecsFromDate(toDateTv.getText().toString().trim(), "dd MMM, yyyy");
            if (Long.parseLong(fromDateMillis) > Long.parseLong(toDateMillis))
                GenericAlertDialog.getInstance(BulkBookingActivity.this).alertDialogForMessage("From date can't be greater than To date!\nPlease select valid date range.", 111);
            else if (!isPickTimeChecked() && !isDropTimeChecked())
                GenericAlertDialog.getInstance(BulkBookingActivity.this).alertDialogForMessage("Please select time to proceed booking!", 111);
            else {
                // The milliseconds are turned back into yyyy-MM-dd, the same form the intent
                // supplied, for the request.
                String fromDate = NorritiaUtils.getInstance().getDateFromTimeStamp(fromDateMillis, "yyyy-MM-dd");
                String toDate = NorritiaUtils.getInstance().getDateFromTimeStamp(toDateMillis, "yyyy-MM-dd");
                if (isPickTimeChecked() && isDropTimeChecked()) {
                    // The checked radio id is the list index assigned in setRadioButtons, so it
                    // selects the raw HH:mm:ss string rather than the 12-hour label.
                    String pickTimeSelected = AppCommon.getTheInstance().getPickTimeList().get(pickupRouteContainer.getCheckedRadioButtonId());
                    String dropTimeSelected = AppCommon.getTheInstance().getDropTimeList().get(dropRouteContainer.getCheckedRadioButtonId());
                    processBulkBooking(fromDate, toDate, pickTimeSelected, dropTimeSelected);
                } else if (isPickTimeChecked()) {
                    String pickTimeSelected = AppCommon.getTheInstance().getPickTimeList().get(pickupRouteContainer.getCheckedRadioButtonId());
                    // A dash stands for the leg that was not selected, here the drop time.
                    processBulkBooking(fromDate, toDate, pickTimeSelected, "-");
                } else if (isDropTimeChecked()) {
                    String dropTimeSelected = AppCommon.getTheInstance().getDropTimeList().get(dropRouteContainer.getCheckedRadioButtonId());
                    processBulkBooking(fromDate, toDate, "-", dropTimeSelected);
                }
            }
        } catch (Exception ex) {
            // Any parse or lookup failure here closes the screen rather than leaving the form
            // open.
            GenericAlertDialog.getInstance(BulkBookingActivity.this).alertDialogForCloseActivity(BulkBookingActivity.this, getString(R.string.some_error),
                    111);
        }
    }

    private void processBulkBooking(final String startDate, final String endDate, final String pickTime, final String dropTime) {
        if (!ServerConnector.isNetworkConnected(BulkBookingActivity.this)) {
            GenericAlertDialog.getInstance(BulkBookingActivity.this).alertDialogForMessage(getString(R.string.ERR_MSG_002), 111);
        } else if (!bBookingInProgress) {
            bBookingInProgress = true;
            final ProgressDialog progressDialog = ProgressDialog.show(BulkBookingActivity.this, null, "Please wait!", true);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    try {
                        // A SUCCESS envelope still carries its own data.status. SUCCESS marks the
                        // home screen for refresh and closes this screen after the message, while
                        // FAILED shows the server's msg and keeps the form open. Any other status
                        // only clears the flag, with no message.
                        if ((serverResponse != null) && (serverResponse.getString("ERROR_CODE").equals("SUCCESS"))) {
                            JSONObject jsonObject = serverResponse.getJSONObject("data");
                            String message_string = jsonObject.getString("msg");
                            if (jsonObject.getString("status").equals("SUCCESS")) {
                                HomeActivity.bCanRefresh = true;
                                GenericAlertDialog.getInstance(BulkBookingActivity.this).alertDialogForCloseActivity(BulkBookingActivity.this, message_string, 111);
                            } else if (jsonObject.getString("status").equals("FAILED")) {
                                HomeActivity.bCanRefresh = false;
                                GenericAlertDialog.getInstance(BulkBookingActivity.this).alertDialogForMessage(message_string, 111);
                            }
                            bBookingInProgress = false;
                        } else {
                            // A null reply or a non-SUCCESS ERROR_CODE is passed to handleError to
                            // be mapped to a message.
                            bBookingInProgress = false;
                            handleError(serverResponse, "DO_BULK_BOOKING");
                        }
                    } catch (Exception ex) {
                        bBookingInProgress = false;
                        ex.printStackTrace();
                        GenericAlertDialog.getInstance(BulkBookingActivity.this).alertDialogForMessage(getString(R.string.some_error), 111);
                    }
                }
            });
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        HashMap<String, String> dataMap = new HashMap<String, String>();
                        dataMap.put("_action_code", "DO_BULK_BOOKING");
                        dataMap.put("emp_id", GenericSharedPreferencesStorage.getInstance(
                                BulkBookingActivity.this).getEmployeeId());
                        dataMap.put("device_imei", GenericSharedPreferencesStorage.getInstance(
                                BulkBookingActivity.this).getIMEI());
                        dataMap.put("emp_mobile", GenericSharedPreferencesStorage.getInstance(
                                BulkBookingActivity.this).getMobileNum());
                        dataMap.put("from_date", startDate);
                        dataMap.put("to_date", endDate);
                        dataMap.put("pick_time", pickTime);
                        dataMap.put("drop_time", dropTime);
                        // Cleared first, so that when postData throws the listener sees null and
                        // handleError takes its ERR_MSG_001 path.
                        serverResponse = null;
                        serverResponse = ServerConnector.postData(dataMap, BulkBookingActivity.this);
                    } catch (Exception ex) {
                        bBookingInProgress = false;
                        ex.printStackTrace();
                        GenericAlertDialog.getInstance(BulkBookingActivity.this).alertDialogForMessage(getString(R.string.some_error), 111);
                    } finally {
                        if (progressDialog != null && progressDialog.isShowing() && !isDestroyed() && !isFinishing()) {
                            progressDialog.dismiss();
                        }
                    }
                }
            };
            t.start();
        }
    }

    /**
     * Only the DO_BULK_BOOKING action has mappings; for any other action string nothing is shown
     * unless the reply is null or lacks ERROR_CODE.
     */
    private void handleError(JSONObject serverResponse, String action) {
        // A null reply means the request failed or returned nothing, and it is reported with the
        // ERR_MSG_001 text.
        if (serverResponse == null) {
            GenericAlertDialog.getInstance(BulkBookingActivity.this).alertDialogForMessage(getString(R.string.ERR_MSG_001), 111);
        } else {
            try {
                String error_code = serverResponse.getString("ERROR_CODE");
                if (action.equals("DO_BULK_BOOKING")) {
                    // Error codes that share a name with a string resource show that resource; for
                    // example, an ERR_MSG_003 code displays R.string.ERR_MSG_003.
                    if (error_code.equals("ERR_MSG_002")) {
                        GenericAlertDialog.getInstance(BulkBookingActivity.this).alertDialogForMessage(getString(R.string.ERR_MSG_002),
                                111);
                    } else if (error_code.equals("ERR_MSG_003")) {
                        GenericAlertDialog.getInstance(BulkBookingActivity.this).alertDialogForMessage(getString(R.string.ERR_MSG_003),
                                111);
                    } else if (error_code.equals("ERR_MSG_001")) {
                        GenericAlertDialog.getInstance(BulkBookingActivity.this).alertDialogForMessage(getString(R.string.ERR_MSG_001),
                                111);
                    } else if (error_code.equals("INVALID_TRAVELLER")) {
                        GenericAlertDialog.getInstance(BulkBookingActivity.this).alertDialogForMessage(getResources().getString(
                                R.string.ERROR_INVALID_EMP), 111);
                    } else if (error_code.equals("NO_VALID_PASS")) {
                        GenericAlertDialog.getInstance(BulkBookingActivity.this).alertDialogForMessage(
                                "Please upload valid Pass for booking", 111);
                    } else if (error_code.equals("INVALID_APP_VERSION")) {
                        // An outdated client gets the app-update dialog instead of a plain
                        // message.
                        GenericAlertDialog.getInstance(BulkBookingActivity.this).alertDialogForAppUpdate(
                                getString(R.string.invalid_app_error));
                    } else if (error_code.equals("MISSING_INPUT")
                            || error_code.equals("GENERIC_FAILURE")) {
                        // MISSING_INPUT and GENERIC_FAILURE both reuse the ERR_MSG_001 text.
                        GenericAlertDialog.getInstance(BulkBookingActivity.this).alertDialogForMessage(getString(
                                R.string.ERR_MSG_001), 111);
                    } else {
                        // Any unrecognised code falls back to a fixed bulk-booking failure
                        // message.
                        GenericAlertDialog.getInstance(BulkBookingActivity.this).alertDialogForMessage(
                                "Some error occurred while making bulk booking request! Please try later",
                                111);
                    }
                }
            } catch (JSONException e) {
                // Reached when the reply has no ERROR_CODE string.
                e.printStackTrace();
                GenericAlertDialog.getInstance(BulkBookingActivity.this).alertDialogForMessage(getString(R.string.some_error), 111);
            }
        }
    }

    /**
     * A RadioGroup reports -1 when nothing is checked, so any checked row counts as a selection,
     * including the one with id 0.
     */
    private boolean isPickTimeChecked() {
        return pickupRouteContainer.getCheckedRadioButtonId() != -1;
    }

    private boolean isDropTimeChecked() {
        return dropRouteContainer.getCheckedRadioButtonId() != -1;
    }

}
