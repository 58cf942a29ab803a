package com.norritia.app.employeeshuttleapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.norritia.app.employeeshuttleapp.activities.HomeActivity;
import com.norritia.app.employeeshuttleapp.modal.AppCommon;
import com.norritia.app.employeeshuttleapp.utils.GenericSharedPreferencesStorage;

import java.net.URL;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.ShuttleServer;

/**
 * Starts the backend stand-in at the app's server_url for each test, on a phone with a device id.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String DEVICE_ID = "356938035643809";
    protected Application app;
    protected ShuttleServer server;
    protected int port;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(DEVICE_ID);
        server = new ShuttleServer("stubs/shuttle-data.txt");
        port = new URL(app.getString(R.string.server_url)).getPort();
        server.start(port);
    }

    @After
    public void stopServer() {
        server.stop();
        AppCommon.getTheInstance().resetInstance();
        HomeActivity.bCanRefresh = false;
    }

    /** The user taps Allow. */
    protected void grant(String permission) {
        shadowOf(app).grantPermissions(permission);
    }

    /**
     * Registers the employee and checks the OTP as the login screens do, then keeps the details
     * as OTPSignUpActivity does.
     */
    protected ShuttleServer.Employee signIn(String empId) throws Exception {
        grant(Manifest.permission.READ_PHONE_STATE);
        ShuttleServer.Employee employee = server.employees.get(empId);
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("_action_code", "REGISTER_EMPLOYEE");
        dataMap.put("emp_id", empId);
        dataMap.put("device_imei", DEVICE_ID);
        dataMap.put("emp_mobile", employee.mobile);
        String password = ServerConnector.postData(dataMap, app).getJSONObject("data").getString("password");
        dataMap.put("_action_code", "VALIDATE_OTP");
        dataMap.put("otp", employee.otp);
        ServerConnector.postData(dataMap, app);
        GenericSharedPreferencesStorage storage = GenericSharedPreferencesStorage.getInstance(app);
        storage.setPassword(password);
        ServerConnector.setPassword(password);
        storage.setIMEI(DEVICE_ID);
        storage.setEmployeeId(empId);
        storage.setEmployeeName(employee.name);
        storage.setMobileNum(employee.mobile);
        return employee;
    }

    /** Runs the main looper until the condition holds: the requests answer from worker threads. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Taps a dialog's button; the dialog hands the tap on through the main looper. */
    protected static void tap(View button) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the date field, sets the date on the picker it opens and taps OK. */
    protected static void pickDate(Activity activity, int id, LocalDate date) {
        activity.findViewById(id).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Waits for a showing dialog whose message holds the text. */
    protected static AlertDialog dialogWith(final String text) throws Exception {
        final AlertDialog[] found = new AlertDialog[1];
        waitUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView message = dialog.findViewById(android.R.id.message);
                if (dialog instanceof AlertDialog && dialog.isShowing() && message.getText().toString().contains(text)) {
                    found[0] = (AlertDialog) dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits for the activity to start a screen of the app; permission requests are passed over. */
    protected static Intent startedScreen(final Activity activity) throws Exception {
        final Intent[] found = new Intent[1];
        waitUntil(() -> {
            for (Intent intent; found[0] == null && (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
