package com.norritia.app.employeeshuttleapp.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Records the trace of an uncaught exception in the app's crash log file, then hands the exception
 * on to the handler that was there before.
 */
public class NorritiaCrashReporter implements Thread.UncaughtExceptionHandler {
    public static final String CRASH_LOG_FILE = "crash_log.txt";

    private Context context;
    private Thread.UncaughtExceptionHandler previousHandler = null;

    public NorritiaCrashReporter(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Each screen registers on create; only the first registration takes the handler's place, so a
     * crash is recorded once.
     */
    public void registerCrashHandler() {
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof NorritiaCrashReporter)) {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(context.getFilesDir(), CRASH_LOG_FILE), true))) {
            writer.println(new Date() + " in thread " + thread.getName());
            throwable.printStackTrace(writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
