/*
 * Keeps the signed-up employee's id, name, mobile number, IMEI and password under fixed keys in
 * one private preferences file. Each getInstance builds a new wrapper, but every wrapper reads and
 * writes the same file, so values saved through one are seen through any other. The device id is
 * the exception: it comes straight from the phone and is never stored.
 */
package com.norritia.app.employeeshuttleapp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

/**
 * The registered employee's details, kept in the app's shared preferences. A missing value reads
 * as "".
 */
public class GenericSharedPreferencesStorage {
    private static final String PREFERENCES_NAME = "employee_shuttle_preferences";
    private static final String KEY_EMPLOYEE_ID = "employee_id";
    private static final String KEY_EMPLOYEE_NAME = "employee_name";
    private static final String KEY_MOBILE_NUM = "mobile_num";
    private static final String KEY_IMEI = "imei";
    private static final String KEY_PASSWORD = "password";

    private Context context;
    private SharedPreferences preferences;

    private GenericSharedPreferencesStorage(Context context) {
        // Uses the application context, so a wrapper made from an activity does not hold on to
        // that activity.
        this.context = context.getApplicationContext();
        this.preferences = this.context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static GenericSharedPreferencesStorage getInstance(Context context) {
        return new GenericSharedPreferencesStorage(context);
    }

    /**
     * The phone's own device id (IMEI), read from the TelephonyManager; it needs READ_PHONE_STATE.
     */
    public String getDeviceId() {
        // Asks the TelephonyManager on every call and never reads or writes the preferences;
        // getIMEI returns only the value saved with setIMEI.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    public String getEmployeeId() {
        return preferences.getString(KEY_EMPLOYEE_ID, "");
    }

    public void setEmployeeId(String employeeId) {
        // apply writes to disk in the background, but later reads in this process already see the
        // new value.
        preferences.edit().putString(KEY_EMPLOYEE_ID, employeeId).apply();
    }

    public String getEmployeeName() {
        return preferences.getString(KEY_EMPLOYEE_NAME, "");
    }

    public void setEmployeeName(String employeeName) {
        preferences.edit().putString(KEY_EMPLOYEE_NAME, employeeName).apply();
    }

    public String getMobileNum() {
        return preferences.getString(KEY_MOBILE_NUM, "");
    }

    public void setMobileNum(String mobileNum) {
        preferences.edit().putString(KEY_MOBILE_NUM, mobileNum).apply();
    }

    public String getIMEI() {
        return preferences.getString(KEY_IMEI, "");
    }

    public void setIMEI(String imei) {
        preferences.edit().putString(KEY_IMEI, imei).apply();
    }

    public String getPassword() {
        // ServerConnector reads this when no password was set in memory; it returns "" until
        // setPassword stores one.
        return preferences.getString(KEY_PASSWORD, "");
    }

    public void setPassword(String password) {
        preferences.edit().putString(KEY_PASSWORD, password).apply();
    }
}
