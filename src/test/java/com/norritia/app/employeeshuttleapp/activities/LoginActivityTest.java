package com.norritia.app.employeeshuttleapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.norritia.app.employeeshuttleapp.AppTestBase;
import com.norritia.app.employeeshuttleapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.ShuttleServer;

public class LoginActivityTest extends AppTestBase {

    /**
     * Builds a fresh activity each call; setup() takes it through create, start and resume so its
     * views exist. The employee id goes into R.id.email and the mobile number into R.id.password,
     * whatever the ids suggest.
     */
    private LoginActivity fillIn(String empId, String mobile) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.email)).setText(empId);
        ((TextView) login.findViewById(R.id.password)).setText(mobile);
        return login;
    }

    @Test
    public void registerAsksForPhoneStateThenOpensOtpScreenWithTheDetails() throws Exception {
        // The spaces around the id check that it is trimmed: the extra asserted below is "E1001"
        // without them.
        LoginActivity login = fillIn(" E1001 ", "9876543210");
        login.findViewById(R.id.email_sign_in_button).performClick();
        // Without the permission, the first click is expected only to request READ_PHONE_STATE,
        // and the employee's OTP must still be unset.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(server.employees.get("E1001").otp);

        // Once the permission is granted, the same click goes on to register and start the OTP
        // screen.
        grant(Manifest.permission.READ_PHONE_STATE);
        login.findViewById(R.id.email_sign_in_button).performClick();
        Intent otpScreen = startedScreen(login);
        ShuttleServer.Employee employee = server.employees.get("E1001");
        assertEquals(OTPSignUpActivity.class.getName(), otpScreen.getComponent().getClassName());
        assertEquals("E1001", otpScreen.getStringExtra("emp_id"));
        assertEquals("Asha Rao", otpScreen.getStringExtra("emp_name"));
        assertEquals("9876543210", otpScreen.getStringExtra("mobile"));
        assertEquals(DEVICE_ID, otpScreen.getStringExtra("imei"));
        // The password extra must be the one the server holds for the employee, and the server
        // must have recorded the device id sent as the IMEI.
        assertEquals(employee.password, otpScreen.getStringExtra("password"));
        assertEquals(DEVICE_ID, employee.device);
    }

    @Test
    public void fieldChecksStopRegistration() {
        grant(Manifest.permission.READ_PHONE_STATE);
        // Both fields are invalid here, an empty id and a nine-digit mobile, so both errors must
        // show at once and focus must go to the id field.
        LoginActivity login = fillIn("", "987654321");
        login.findViewById(R.id.email_sign_in_button).performClick();
        assertEquals(login.getString(R.string.error_field_required), ((EditText) login.findViewById(R.id.email)).getError().toString());
        assertEquals(login.getString(R.string.error_invalid_password), ((EditText) login.findViewById(R.id.password)).getError().toString());
        assertTrue(login.findViewById(R.id.email).hasFocus());
        // The next started intent must name no component, so no app screen was opened.
        assertNull(shadowOf(login).getNextStartedActivity().getComponent());
    }

    @Test
    public void unknownEmployeeFromTheKeyboardAction() throws Exception {
        grant(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = fillIn("E9999", "9876543210");
        ((EditText) login.findViewById(R.id.password)).onEditorAction(R.id.login);
        dialogWith(login.getString(R.string.ERROR_INVALID_EMP));
    }

    @Test
    public void offlineSendsNothing() throws Exception {
        grant(Manifest.permission.READ_PHONE_STATE);
        // A null active network makes the device look offline to the app.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        LoginActivity login = fillIn("E1001", "9876543210");
        login.findViewById(R.id.email_sign_in_button).performClick();
        dialogWith(login.getString(R.string.ERR_MSG_002));
        // The device is still unset, so no registration reached the server.
        assertNull(server.employees.get("E1001").device);
    }

    @Test
    public void outdatedAppGetsTheUpdateDialogThatOpensTheStorePage() throws Exception {
        grant(Manifest.permission.READ_PHONE_STATE);
        // Raising the server's minimum version above the app's makes the server reject the request
        // as an outdated app.
        server.minAppVersion = 2;
        LoginActivity login = fillIn("E1001", "9876543210");
        login.findViewById(R.id.email_sign_in_button).performClick();
        // The positive button of the update dialog must open the store page for the app's package.
        tap(dialogWith(login.getString(R.string.invalid_app_error)).getButton(DialogInterface.BUTTON_POSITIVE));
        Intent store = startedScreen(login);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.norritia.app.employeeshuttleapp"), store.getData());
    }
}
