/*
 * Verifies the 4-character OTP for the employee handed over by LoginActivity. It posts a
 * VALIDATE_OTP request on a worker thread behind a progress dialog. As on the login screen, the
 * worker writes the reply into serverResponse and dismisses the dialog, and the dismiss listener
 * on the UI thread reads it. On SUCCESS it saves the password, imei, employee id, name and mobile
 * to shared preferences, sets the password on ServerConnector, and lets HomeActivity replace the
 * whole task; any other reply goes to handleError.
 */
package com.norritia.app.employeeshuttleapp.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.norritia.app.employeeshuttleapp.R;
import com.norritia.app.employeeshuttleapp.ServerConnector;
import com.norritia.app.employeeshuttleapp.utils.NorritiaCrashReporter;
import com.norritia.app.employeeshuttleapp.utils.GenericAlertDialog;
import com.norritia.app.employeeshuttleapp.utils.GenericSharedPreferencesStorage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OTPSignUpActivity extends AppCompatActivity {
    /**
     * Filled from the intent extras in onCreate, and saved only once the server accepts the OTP.
     */
    private String password = null;
    private String emp_id = null;
    private String emp_name = null;
    private String imei = null;
    private String mobile = null;
    /**
     * Shared between the worker thread that writes it and the dismiss listener that reads it.
     */
    private JSONObject serverResponse = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otpsign_up);
        NorritiaCrashReporter crashReporter = new NorritiaCrashReporter(this);
        crashReporter.registerCrashHandler();
        final EditText otpEditText = findViewById(R.id.otp_edit_text);
        RelativeLayout submitButton = findViewById(R.id.submit_button_otp_sign_up);
        // getExtras() must be non-null, so this activity has to be started with extras, as
        // LoginActivity does. A missing key leaves the matching field null.
        password = getIntent().getExtras().getString("password");
        emp_id = getIntent().getExtras().getString("emp_id");
        emp_name = getIntent().getExtras().getString("emp_name");
        imei = getIntent().getExtras().getString("imei");
        mobile = getIntent().getExtras().getString("mobile");
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the length is checked, so "1234" and "ab12" both go to the server, while
                // "123" or "12345" show the prompt. Because of the trim, " 1234 " is sent as
                // "1234".
                if (otpEditText.getText().toString().trim().length() == 4){
                    verifyOTP(otpEditText.getText().toString().trim());
                } else {
                    GenericAlertDialog.getInstance(OTPSignUpActivity.this).alertDialogForMessage("Please enter 4 digit OTP sent to your registered number.", 111);
                }
            }
        });
    }

    /**
     * When offline it shows ERR_MSG_002 and sends nothing. Otherwise the progress dialog blocks
     * the screen until the worker finishes.
     */
    private void verifyOTP(final String otp){
        if (!ServerConnector.isNetworkConnected(OTPSignUpActivity.this)) {
            GenericAlertDialog.getInstance(OTPSignUpActivity.this).alertDialogForMessage(getString(R.string.ERR_MSG_002), 111);
        } else {
            final ProgressDialog progressDialog;
            progressDialog = ProgressDialog.show(OTPSignUpActivity.this, null, "Please wait!", true);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    try {
                        if (serverResponse != null && serverResponse.getString("ERROR_CODE").equals("SUCCESS")) {
                            // Credentials are written only after SUCCESS, so a rejected OTP writes
                            // nothing to the stored preferences.
                            GenericSharedPreferencesStorage.getInstance(OTPSignUpActivity.this).setPassword(password);
                            ServerConnector.setPassword(password);
                            GenericSharedPreferencesStorage.getInstance(OTPSignUpActivity.this).setIMEI(imei);
                            GenericSharedPreferencesStorage.getInstance(OTPSignUpActivity.this).setEmployeeId(emp_id);
                            GenericSharedPreferencesStorage.getInstance(OTPSignUpActivity.this).setEmployeeName(emp_name);
                            GenericSharedPreferencesStorage.getInstance(OTPSignUpActivity.this).setMobileNum(mobile);
                            Intent intent = new Intent(OTPSignUpActivity.this,HomeActivity.class);
                            // NEW_TASK together with CLEAR_TASK removes the login and OTP screens
                            // from the back stack, so pressing Back in HomeActivity does not
                            // return to them.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();

                        } else {
                            // Null replies and non-SUCCESS codes are reported through handleError
                            // under the VALIDATE_OTP action.
                            handleError(serverResponse, "VALIDATE_OTP");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        GenericAlertDialog.getInstance(OTPSignUpActivity.this).
                                alertDialogForMessage(getString(R.string.some_error), 111);
                    }
                }
            });

            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        // The device id sent is read from preferences at request time, not taken
                        // from the imei extra.
                        final String IMEI = GenericSharedPreferencesStorage.getInstance(OTPSignUpActivity.this).getDeviceId();
                        HashMap<String, String> dataMap = new HashMap<>();
                        dataMap.put("_action_code", "VALIDATE_OTP");
                        dataMap.put("emp_id", emp_id);
                        dataMap.put("device_imei", IMEI);
                        dataMap.put("emp_mobile", mobile);
                        dataMap.put("otp", otp);
                        // Cleared first so that a failed postData leaves null rather than an
                        // earlier reply, and the listener reports an error.
                        serverResponse = null;
                        serverResponse = ServerConnector.postData(dataMap, OTPSignUpActivity.this);

                    } catch (Exception e) {
                        e.printStackTrace();
                        GenericAlertDialog.getInstance(OTPSignUpActivity.this).
                                alertDialogForMessage(getString(R.string.some_error), 111);
                    } finally {
                        // The dialog is dismissed only while the activity is alive. Otherwise the
                        // dismiss listener is not triggered by this code and the reply goes
                        // unhandled.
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
     * Returns to the login screen, which LoginActivity left in the back stack when it started this
     * one.
     */
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Uses the same mapping as the login screen, with INVALID_OTP in place of OTP_FAILED. A code
     * matching neither group shows no dialog.
     */
    private void handleError(JSONObject serverResponse,String action){
        if (serverResponse == null) {
            GenericAlertDialog.getInstance(OTPSignUpActivity.this).alertDialogForMessage(getString(R.string.ERR_MSG_001), 111);
        } else {
            try {
                String error_code = serverResponse.getString("ERROR_CODE");

                if (action.equals("VALIDATE_OTP")){
                    if (error_code.equals("ERR_MSG_002")) {
                        GenericAlertDialog.getInstance(OTPSignUpActivity.this).alertDialogForMessage(getString(R.string.ERR_MSG_002), 111);
                    } else if (error_code.equals("ERR_MSG_003")) {
                        GenericAlertDialog.getInstance(OTPSignUpActivity.this).alertDialogForMessage(getString(R.string.ERR_MSG_003), 111);
                    } else if (error_code.equals("INVALID_TRAVELLER")) {
                        GenericAlertDialog.getInstance(OTPSignUpActivity.this).alertDialogForMessage(getResources().getString(R.string.ERROR_INVALID_EMP), 111);
                    } else if (error_code.equals("INVALID_OTP")) {
                        GenericAlertDialog.getInstance(OTPSignUpActivity.this).alertDialogForMessage(getResources().getString(R.string.ERROR_OTP_INVALID), 111);
                    } else if (error_code.equals("INVALID_APP_VERSION")) {
                        GenericAlertDialog.getInstance(OTPSignUpActivity.this).alertDialogForAppUpdate(getString(R.string.invalid_app_error));
                    }
                }

                if (error_code.equals("MISSING_INPUT") || error_code.equals("GENERIC_FAILURE")) {
                    GenericAlertDialog.getInstance(OTPSignUpActivity.this).alertDialogForMessage(getString(R.string.ERR_MSG_001), 111);
                }
            } catch (JSONException e) {
                // Reached when the reply has no ERROR_CODE field.
                e.printStackTrace();
                GenericAlertDialog.getInstance(OTPSignUpActivity.this).alertDialogForMessage(getString(R.string.some_error), 111);
            }
        }

    }
}
