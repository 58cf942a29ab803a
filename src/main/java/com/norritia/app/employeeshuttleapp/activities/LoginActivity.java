/*
 * Collects an employee id and mobile number, validates them, and posts a REGISTER_EMPLOYEE request
 * on a background thread while a progress dialog covers the screen. The worker thread stores the
 * parsed reply in serverResponse and then dismisses the dialog. The dismiss listener runs on the
 * UI thread, reads that field, and either opens OTPSignUpActivity with the returned password and
 * employee name or passes the reply to handleError. The order matters: the field must be written
 * before dismiss is called, because the listener is the only place the reply is used.
 */
package com.norritia.app.employeeshuttleapp.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norritia.app.employeeshuttleapp.R;
import com.norritia.app.employeeshuttleapp.ServerConnector;
import com.norritia.app.employeeshuttleapp.utils.NorritiaCrashReporter;
import com.norritia.app.employeeshuttleapp.utils.CheckPermissions;
import com.norritia.app.employeeshuttleapp.utils.GenericAlertDialog;
import com.norritia.app.employeeshuttleapp.utils.GenericSharedPreferencesStorage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login screen that offers login via Emp id and mobile num.
 */
public class LoginActivity extends AppCompatActivity {

    // UI references.
    private AutoCompleteTextView empIdView;
    private EditText mMobileView;
    /**
     * Written by the request thread and read by the progress dialog's dismiss listener. Null means
     * no usable reply, which handleError reports as ERR_MSG_001.
     */
    private JSONObject serverResponse = null;

    /**
     * Registers the crash handler and asks for the write-storage permission before wiring the
     * inputs. The IME action on the mobile field and the sign-in button both lead to the same
     * attemptLogin path.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        NorritiaCrashReporter crashReporter = new NorritiaCrashReporter(this);
        crashReporter.registerCrashHandler();
        //Get or Request Write External Storage Permission.
        new CheckPermissions(this).checkWriteExternalStoragePermission(2);
        empIdView = findViewById(R.id.email);
        mMobileView = findViewById(R.id.password);
        mMobileView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Fires on the custom login action or on IME_NULL, such as a hardware Enter key.
                // Returning true consumes the event so the editor does not handle it as well.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        Button mEmailSignInButton = findViewById(R.id.email_sign_in_button);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
    }

    /**
     * Marks errors and focuses the field at fault. It starts the server request only when no check
     * failed and the phone-state permission check returns true.
     */
    private void attemptLogin() {

        // Reset errors.
        empIdView.setError(null);
        mMobileView.setError(null);

        // Store values at the time of the login attempt.
        String empId = empIdView.getText().toString().trim();
        String mobNum = mMobileView.getText().toString().trim();

        // cancel gathers failures from both checks, so every error message is set in one pass
        // rather than stopping at the first.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid mobile number, if the user entered one.
        if (!TextUtils.isEmpty(mobNum) && !isMobNumValid(mobNum)) {
            // An empty mobile field skips this check and is sent as an empty string. A 9-character
            // entry such as 987654321 is rejected with the invalid-password message.
            mMobileView.setError(getString(R.string.error_invalid_password));
            focusView = mMobileView;
            cancel = true;
        }

        // Check for a valid employee id.
        if (TextUtils.isEmpty(empId)) {
            // The employee id is checked after the mobile number, so when both fail focusView ends
            // on the employee id field, the first one in the form.
            empIdView.setError(getString(R.string.error_field_required));
            focusView = empIdView;
            cancel = true;
        } else if (!isEmpIdValid(empId)) {
            empIdView.setError(getString(R.string.error_invalid_email));
            focusView = empIdView;
            cancel = true;
        }

        // focusView is non-null whenever cancel is true, because each branch that sets cancel also
        // sets focusView.
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // When the permission check returns false, nothing is sent and this attempt ends here.
            if (new CheckPermissions(this).checkReadPhoneStatePermission(1)){
                // The fields are re-read and trimmed, so " E123 " is sent as "E123", as validated
                // above.
                processRegistration(empIdView.getText().toString().trim(),mMobileView.getText().toString().trim());
            }
        }
    }

    /**
     * Only the length is checked, not which characters the id contains.
     */
    private boolean isEmpIdValid(String employeeId) {
        return employeeId.length() > 0;
    }

    /**
     * Accepts any string longer than nine characters: "9876543210" (10) passes and "987654321" (9)
     * fails. The characters are not checked to be digits.
     */
    private boolean isMobNumValid(String mobileNum) {
        return mobileNum.length() > 9;
    }

    /**
     * With no network it shows ERR_MSG_002 and sends nothing. Otherwise it shows an indeterminate
     * progress dialog and hands the request to a worker thread.
     */
    private void processRegistration(final String empId, final String mobile_num) {

        if (!ServerConnector.isNetworkConnected(LoginActivity.this)) {
            GenericAlertDialog.getInstance(LoginActivity.this).alertDialogForMessage(getString(R.string.ERR_MSG_002), 111);
        } else {
            final ProgressDialog progressDialog;
            progressDialog = ProgressDialog.show(LoginActivity.this, null, "Please wait!", true);
            // This listener runs on the UI thread when the worker dismisses the dialog, so all
            // result handling and navigation happen here rather than on the worker thread.
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    try {
                        // A null reply, or any code other than SUCCESS, goes to handleError. A
                        // reply without ERROR_CODE throws and lands in the catch below.
                        if (serverResponse != null && serverResponse.getString("ERROR_CODE").equals("SUCCESS")) {
                            String password = serverResponse.getJSONObject("data").getString("password");
                            String empName = serverResponse.getJSONObject("data").getString("traveller_name");
                            // A SUCCESS reply with an empty password counts as a failure and shows
                            // the generic error instead of opening the OTP screen.
                            if (password.length() > 0) {
                                // The device id is read from preferences again and passed on as
                                // the "imei" extra. OTPSignUpActivity reads all five extras set
                                // here.
                                final String IMEI = GenericSharedPreferencesStorage.getInstance(LoginActivity.this).getDeviceId();
                                Intent intent = new Intent(LoginActivity.this, OTPSignUpActivity.class);
                                intent.putExtra("imei", IMEI);
                                intent.putExtra("password", password);
                                intent.putExtra("emp_id", empId);
                                intent.putExtra("emp_name", empName);
                                intent.putExtra("mobile", mobile_num);
                                startActivity(intent);
                            } else {
                                GenericAlertDialog.getInstance(LoginActivity.this).alertDialogForMessage(getString(R.string.some_error), 111);
                            }
                        } else {
                            handleError(serverResponse, "REGISTER_EMPLOYEE");
                        }
                    } catch (Exception e) {
                        // Also catches a reply that lacks the "data" object or one of its fields,
                        // and shows the generic error message.
                        e.printStackTrace();
                        GenericAlertDialog.getInstance(LoginActivity.this).alertDialogForMessage(getString(R.string.some_error), 111);
                    }
                }
            });

            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        // The request is built and sent on this worker thread, while the UI thread
                        // only shows the progress dialog.
                        final String IMEI = GenericSharedPreferencesStorage.getInstance(LoginActivity.this).getDeviceId();
                        HashMap<String,String> dataMap=new HashMap<>();
                        dataMap.put("_action_code","REGISTER_EMPLOYEE");
                        dataMap.put("emp_id",empId);
                        dataMap.put("device_imei",IMEI);
                        dataMap.put("emp_mobile", mobile_num);
                        // Clearing the field first means a failed postData leaves null rather than
                        // the previous attempt's reply. The dismiss listener then reports an error
                        // instead of reusing stale data.
                        serverResponse = null;
                        serverResponse = ServerConnector.postData(dataMap,LoginActivity.this);

                    } catch (Exception e) {
                        e.printStackTrace();
                        GenericAlertDialog.getInstance(LoginActivity.this).
                                alertDialogForMessage(getString(R.string.some_error), 111);
                    } finally {
                        // The dialog is dismissed only while the activity is alive. If the
                        // activity is finishing or destroyed, this code does not dismiss it, so
                        // the reply is not handled.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            if (!isDestroyed() && !isFinishing())
                                progressDialog.dismiss();

                        }
                    }
                }

            };
            t.start();
        }
    }

    /**
     * Maps ERROR_CODE to a message in two steps: first the action-specific codes, then
     * MISSING_INPUT and GENERIC_FAILURE for any action. A code that matches neither group, for
     * example "TIMEOUT", shows no dialog at all.
     */
    private void handleError(JSONObject serverResponse, String action) {
        if (serverResponse == null) {
            GenericAlertDialog.getInstance(this).alertDialogForMessage(getString(R.string.ERR_MSG_001), 111);
        } else {
            try {
                String error_code = serverResponse.getString("ERROR_CODE");

                if (action.equals("REGISTER_EMPLOYEE")) {
                    if (error_code.equals("ERR_MSG_002")) {
                        GenericAlertDialog.getInstance(this).alertDialogForMessage(getString(R.string.ERR_MSG_002), 111);
                    } else if (error_code.equals("ERR_MSG_003")) {
                        GenericAlertDialog.getInstance(this).alertDialogForMessage(getString(R.string.ERR_MSG_003), 111);
                    } else if (error_code.equals("INVALID_TRAVELLER")) {
                        GenericAlertDialog.getInstance(this).alertDialogForMessage(getResources().getString(R.string.ERROR_INVALID_EMP), 111);
                    } else if (error_code.equals("OTP_FAILED")) {
                        GenericAlertDialog.getInstance(this).alertDialogForMessage(getResources().getString(R.string.ERROR_OTP_FAILED), 111);
                    } else if (error_code.equals("INVALID_APP_VERSION")) {
                        // INVALID_APP_VERSION opens the app-update dialog rather than a plain
                        // message.
                        GenericAlertDialog.getInstance(this).alertDialogForAppUpdate(getString(R.string.invalid_app_error));
                    }
                }

                if (error_code.equals("MISSING_INPUT") || error_code.equals("GENERIC_FAILURE")) {
                    GenericAlertDialog.getInstance(this).alertDialogForMessage(getString(R.string.ERR_MSG_001), 111);
                }
            } catch (JSONException e) {
                // Reached when the reply has no ERROR_CODE field.
                e.printStackTrace();
                GenericAlertDialog.getInstance(this).alertDialogForMessage(getString(R.string.some_error), 111);
            }
        }

    }
}
