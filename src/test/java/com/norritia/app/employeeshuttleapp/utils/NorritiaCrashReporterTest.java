/*
 * Checks that the crash reporter, installed as the default uncaught-exception handler once
 * LoginActivity is set up, writes the crash to a log file in the app's files dir and then passes
 * the same throwable to the handler that was default before it. The test puts a recording handler
 * in place first and restores the original in finally, so the JVM-wide setting does not leak into
 * other tests.
 */
package com.norritia.app.employeeshuttleapp.utils;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.norritia.app.employeeshuttleapp.AppTestBase;
import com.norritia.app.employeeshuttleapp.activities.LoginActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NorritiaCrashReporterTest extends AppTestBase {

    @Test
    public void crashIsRecordedThenHandedOn() throws Exception {
        // A one-element array lets the lambda record the throwable it receives.
        final Throwable[] handedOn = new Throwable[1];
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn[0] = throwable);
        try {
            // Setting up the activity is what installs the reporter over the recording handler.
            Robolectric.buildActivity(LoginActivity.class).setup();
            IllegalStateException crash = new IllegalStateException("shuttle crash");
            // Calling the handler directly, rather than throwing, keeps the test thread running so
            // the asserts can follow.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, handedOn[0]);
            String log = new String(Files.readAllBytes(new File(app.getFilesDir(), NorritiaCrashReporter.CRASH_LOG_FILE).toPath()));
            assertTrue(log.contains("java.lang.IllegalStateException: shuttle crash"));
            // The exception was created in this test, so its logged stack trace must include
            // frames from this class.
            assertTrue(log.contains("at " + getClass().getName()));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
