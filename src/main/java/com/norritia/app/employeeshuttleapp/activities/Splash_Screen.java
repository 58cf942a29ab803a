/*
 * Chooses the first screen: an employee id saved in shared preferences leads to HomeActivity,
 * otherwise to LoginActivity. The switch happens after a 4000 ms delay or on a tap on the layout,
 * whichever comes first. The shouldLaunch flag lets only one of these start a screen, and Back
 * clears the flag so a pending timer opens nothing.
 */
package com.norritia.app.employeeshuttleapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.norritia.app.employeeshuttleapp.R;
import com.norritia.app.employeeshuttleapp.utils.CheckPermissions;
import com.norritia.app.employeeshuttleapp.utils.GenericSharedPreferencesStorage;

public class Splash_Screen extends AppCompatActivity {

    /**
     * Static, so it outlives the instance, but onCreate recomputes it before the timer or the tap
     * can read it.
     */
    private static boolean bEmployeeRegistered;
    private static String employeeId = null;
    /**
     * Set to false by the first launch or by Back. The timer and the tap both check it, so this
     * instance starts at most one next screen.
     */
    boolean shouldLaunch = true;
    private GenericSharedPreferencesStorage sharedPreferencesStorage = null;
    private Handler handler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        try {
            // Only requests the permission; the routing below goes ahead without waiting for the
            // result.
            new CheckPermissions(this).checkReadPhoneStatePermission(1);
            LinearLayout activity_splash_screen_layout = findViewById(R.id.norritiaSplashScreenLayout);
            sharedPreferencesStorage = GenericSharedPreferencesStorage.getInstance(this);
            employeeId = sharedPreferencesStorage.getEmployeeId();
            bEmployeeRegistered = true;
            if (isEmployeeRegistered()) {
                bEmployeeRegistered = true;
            } else {
                bEmployeeRegistered = false;
            }
            handler = new Handler();
            // After 4000 ms this opens the chosen screen, unless a tap or Back has already cleared
            // shouldLaunch.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (shouldLaunch) {
                        if (bEmployeeRegistered) {
                            shouldLaunch = false;
                            intentLogicHome();
                        } else {
                            shouldLaunch = false;
                            intentLogicRegistration();
                        }

                    }

                }
            }, 4000);

            activity_splash_screen_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (shouldLaunch) {
                        if (bEmployeeRegistered) {
                            shouldLaunch = false;
                            intentLogicHome();
                        } else {
                            shouldLaunch = false;
                            intentLogicRegistration();
                        }

                    }
                }
            });
        } catch (Exception e) {
            // An exception raised before the timer is posted leaves neither the timer nor the tap
            // handler set, so the splash does not move on by itself.
            e.printStackTrace();
        }
    }

    private void intentLogicHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        this.finish();

    }

    private void intentLogicRegistration() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        this.finish();
    }

    /**
     * An id that is null or "" counts as not registered.
     */
    private boolean isEmployeeRegistered() {
        return !TextUtils.isEmpty(employeeId);
    }

    @Override
    public void onBackPressed() {
        shouldLaunch = false;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending timer, so a splash recreated on rotation opens the next screen once.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

}
