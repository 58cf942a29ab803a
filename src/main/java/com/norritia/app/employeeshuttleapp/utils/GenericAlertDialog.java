package com.norritia.app.employeeshuttleapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * The app's message dialogs. The screens also call it from worker threads, so every dialog is
 * built and shown on the main thread. The code argument is the caller's message code (111 for a
 * plain message); the dialogs look the same for every code.
 */
public class GenericAlertDialog {
    private Context context;

    private GenericAlertDialog(Context context) {
        this.context = context;
    }

    public static GenericAlertDialog getInstance(Context context) {
        return new GenericAlertDialog(context);
    }

    public void alertDialogForMessage(final String message, int code) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setMessage(message)
                        .setPositiveButton("OK", null)
                        .show();
            }
        });
    }

    /**
     * OK closes the activity, for a screen that can't go on.
     */
    public void alertDialogForCloseActivity(final Activity activity, final String message, int code) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.finish();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Shows the booking results; each line may carry HTML font tags for its colour.
     */
    public void alertDialogForBookingMessage(final ArrayList<String> bookingTextList) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                String html = TextUtils.join("", bookingTextList).trim().replace("\n", "<br>");
                new AlertDialog.Builder(context)
                        .setTitle("Booking Status")
                        .setMessage(Html.fromHtml(html))
                        .setPositiveButton("OK", null)
                        .show();
            }
        });
    }

    /**
     * The app is too old for the server: the only way on is the update button, which opens the
     * app's store page.
     */
    public void alertDialogForAppUpdate(final String message) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                            }
                        })
                        .show();
            }
        });
    }

    private void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
