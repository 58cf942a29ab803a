/*
 * Splash_Screen chooses where to go by whether storage holds an employee id. Without one, a tap on
 * the layout opens LoginActivity and finishes the splash. With one, HomeActivity opens after a
 * delay on the main looper. Robolectric's main looper does not run on its own here, so the tests
 * move its clock forward with idleFor.
 */
package com.norritia.app.employeeshuttleapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.norritia.app.employeeshuttleapp.AppTestBase;
import com.norritia.app.employeeshuttleapp.R;
import com.norritia.app.employeeshuttleapp.utils.GenericSharedPreferencesStorage;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashScreenTest extends AppTestBase {

    @Test
    public void newPhoneGoesToLoginOnTapAndRegisteredOneToHomeAfterFourSeconds() throws Exception {
        Splash_Screen splash = Robolectric.buildActivity(Splash_Screen.class).setup().get();
        splash.findViewById(R.id.norritiaSplashScreenLayout).performClick();
        assertEquals(LoginActivity.class.getName(), startedScreen(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());

        GenericSharedPreferencesStorage.getInstance(app).setEmployeeId("E1001");
        Splash_Screen registered = Robolectric.buildActivity(Splash_Screen.class).setup().get();
        // At 3900 ms nothing has started, and the extra 100 ms then opens home, so the delay lies
        // between 3900 and 4000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertNull(shadowOf(registered).getNextStartedActivity().getComponent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(HomeActivity.class.getName(), startedScreen(registered).getComponent().getClassName());
    }

    @Test
    public void rotationDuringTheSplashOpensHomeOnce() {
        grant(Manifest.permission.READ_PHONE_STATE);
        GenericSharedPreferencesStorage.getInstance(app).setEmployeeId("E1001");
        // recreate() destroys and rebuilds the activity while the delay is still pending.
        Robolectric.buildActivity(Splash_Screen.class).setup().recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        // The started intents are read from the application because two activity instances
        // existed; exactly one home start is expected, so the first instance's pending delay must
        // not open home as well.
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
