package com.norritia.app.employeeshuttleapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date, time and image helpers shared by the screens. Patterns are SimpleDateFormat patterns.
 */
public class NorritiaUtils {
    private static NorritiaUtils instance = null;

    public static synchronized NorritiaUtils getInstance() {
        if (instance == null) {
            instance = new NorritiaUtils();
        }
        return instance;
    }

    /**
     * Reformats a date or time, for example "14:30:00" from "HH:mm:ss" to "hh:mm a" gives "02:30 PM".
     */
    public String changeDateFormat(String value, String fromPattern, String toPattern) throws ParseException {
        Date date = new SimpleDateFormat(fromPattern).parse(value);
        return new SimpleDateFormat(toPattern).format(date);
    }

    /**
     * Formats a time in milliseconds, given as a string, with the pattern.
     */
    public String getDateFromTimeStamp(String millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(millis)));
    }

    /**
     * Parses a date with the pattern and returns its time in milliseconds as a string.
     */
    public String getMillisecsFromDate(String date, String pattern) throws ParseException {
        return String.valueOf(new SimpleDateFormat(pattern).parse(date).getTime());
    }

    public Bitmap rotateImage(Bitmap source, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Returns the date as yyyy-MM-dd: "currentTime" stands for now, any other value is a time in
     * milliseconds.
     */
    public static String formatDateForSelectedDate(String selectedDate) {
        String millis = selectedDate.equals("currentTime") ? String.valueOf(System.currentTimeMillis()) : selectedDate;
        return getInstance().getDateFromTimeStamp(millis, "yyyy-MM-dd");
    }

    /**
     * Decodes the image behind a content Uri, such as a gallery pick. A sample size above 1 loads a
     * smaller copy (2 loads half the width and height); 0 loads it whole.
     */
    public static Bitmap loadImage(Uri uri, int inSampleSize, Context context) {
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;
            return BitmapFactory.decodeStream(inputStream, null, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
