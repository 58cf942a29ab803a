/*
 * Registers employee E1002 on the login screen before each test, then builds OTPSignUpActivity
 * from the intent that screen started. The OTP screen thus gets the real extras, and the server
 * holds the OTP to compare against. Tests type a code, submit it, and check either the stored
 * session with the home screen or the error dialogs.
 */
package com.norritia.app.employeeshuttleapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.norritia.app.employeeshuttleapp.AppTestBase;
import com.norritia.app.employeeshuttleapp.R;
import com.norritia.app.employeeshuttleapp.utils.GenericSharedPreferencesStorage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.ShuttleServer;

public class OTPSignUpActivityTest extends AppTestBase {
    /**
     * Set afresh by register() before each test.
     */
    private OTPSignUpActivity otpScreen;
    private ShuttleServer.Employee employee;

    /** Registers on the login screen and opens the OTP screen it starts. */
    @Before
    public void register() throws Exception {
        grant(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.email)).setText("E1002");
        ((TextView) login.findViewById(R.id.password)).setText("9123456780");
        login.findViewById(R.id.email_sign_in_button).performClick();
        // Passing the started intent hands the login screen's extras to the OTP screen.
        otpScreen = Robolectric.buildActivity(OTPSignUpActivity.class, startedScreen(login)).setup().get();
        employee = server.employees.get("E1002");
    }

    private void submit(String otp) {
        ((TextView) otpScreen.findViewById(R.id.otp_edit_text)).setText(otp);
        otpScreen.findViewById(R.id.submit_button_otp_sign_up).performClick();
    }

    @Test
    public void rightOtpStoresTheEmployeeAndOpensHomeOnAClearedTask() throws Exception {
        // The surrounding spaces check that the entered OTP is trimmed before it is compared.
        submit(" " + employee.otp + " ");
        Intent home = startedScreen(otpScreen);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The flags must be exactly these two, so home starts a new task with the login and OTP
        // screens cleared off the back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertTrue(otpScreen.isFinishing());
        // A verified employee and a filled storage show that the server accepted the code and the
        // app then saved the session locally.
        assertTrue(employee.verified);
        GenericSharedPreferencesStorage storage = GenericSharedPreferencesStorage.getInstance(app);
        assertEquals("E1002", storage.getEmployeeId());
        assertEquals("Vikram Singh", storage.getEmployeeName());
        assertEquals("9123456780", storage.getMobileNum());
        assertEquals(DEVICE_ID, storage.getIMEI());
        assertEquals(employee.password, storage.getPassword());
    }

    @Test
    public void otpMustHaveFourCharactersAndMatch() throws Exception {
        // Three characters fail the length check, which shows its own message rather than the
        // server's.
        submit("123");
        dialogWith("Please enter 4 digit OTP");
        // Picks a four-digit code that cannot equal the real OTP.
        submit(employee.otp.equals("0000") ? "1111" : "0000");
        dialogWith(otpScreen.getString(R.string.ERROR_OTP_INVALID));
        // An empty employee id shows that nothing was saved after the failures.
        assertEquals("", GenericSharedPreferencesStorage.getInstance(app).getEmployeeId());
    }
}
