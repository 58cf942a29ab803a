/*
 * Lets an employee pick an image of a metro pass, choose the dates it is valid from and till, and
 * upload it with those dates as a multipart request. onClick routes each tap. The browse tap opens
 * an image picker, and onActivityResult stores the chosen picture in mBitmapPhoto, which the
 * rotate and remove taps then change. The two date views open pickers, and the text they show is
 * the only record of the chosen dates. The upload tap runs validateInputs, which checks the photo
 * and the dates and then calls processUploadPhoto. A worker thread sends the request and stores
 * serverResponse, and the progress dialog's dismiss listener reads that field to report the
 * result.
 */
package com.norritia.app.employeeshuttleapp.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.norritia.app.employeeshuttleapp.R;
import com.norritia.app.employeeshuttleapp.ServerConnector;
import com.norritia.app.employeeshuttleapp.utils.NorritiaCrashReporter;
import com.norritia.app.employeeshuttleapp.utils.NorritiaUtils;
import com.norritia.app.employeeshuttleapp.utils.CheckPermissions;
import com.norritia.app.employeeshuttleapp.utils.GenericAlertDialog;
import com.norritia.app.employeeshuttleapp.utils.GenericSharedPreferencesStorage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONObject;

public class UploadPassActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Ties the picker launched in onClick to the result checked in onActivityResult, so other
     * results are ignored.
     */
    private static final int OPEN_GALLERY_PHOTO_REQ_CODE = 1;

    private ImageView mImageViewPhoto;
    /**
     * Null means no photo is chosen yet; validateInputs refuses to upload while it is null, and
     * rotate and remove do nothing then.
     */
    private Bitmap mBitmapPhoto = null;
    private TextView fromDateTv, toDateTv;
    /**
     * Written by the upload thread and read by the progress dialog's dismiss listener, so the
     * worker must set it before it dismisses the dialog.
     */
    private JSONObject serverResponse = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_upload_pass);
        /*
         * setting custom Exception handler for crashes
         */
        NorritiaCrashReporter crashReporter = new NorritiaCrashReporter(this);
        // The crash handler is registered before any view is looked up, so failures during the
        // rest of setup are also covered.
        crashReporter.registerCrashHandler();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView headerTv = findViewById(R.id.header_text_view_toolbar);
        headerTv.setText("Upload Metro Pass");
        // The toolbar title is blanked and the custom header view shows the screen name instead.
        findViewById(R.id.menu_toolbar).setVisibility(View.GONE);


        mImageViewPhoto = findViewById(R.id.imageView_photo);

        fromDateTv = findViewById(R.id.fromDate);
        toDateTv = findViewById(R.id.toDate);

        // Only the two date views get this listener here.
        fromDateTv.setOnClickListener(this);
        toDateTv.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.button_upload_pass:
                validateInputs();
                break;

            case R.id.button_browse_pass:

                // The picker is launched only when the permission check returns true; otherwise
                // the tap does nothing here.
                if (new CheckPermissions(this).checkWriteExternalStoragePermission(2)) {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    photoPickerIntent.setType("image/*");
                    startActivityForResult(photoPickerIntent, OPEN_GALLERY_PHOTO_REQ_CODE);
                }
                break;


            case R.id.textView_rotatePhoto:
                if (mBitmapPhoto != null) {
                    // Each tap turns the picture a further 90 degrees, so four taps bring it back
                    // to where it started, and the preview is refreshed from the new bitmap.
                    mBitmapPhoto = NorritiaUtils.getInstance().rotateImage(mBitmapPhoto, 90);
                    mImageViewPhoto.setImageBitmap(mBitmapPhoto);
                }
                break;

            case R.id.textView_removePhoto:
                if (mBitmapPhoto != null) {
                    mBitmapPhoto = null;
                    // Clearing the field puts validateInputs back to its "no photo" message, while
                    // the view shows the default image.
                    mImageViewPhoto.setImageResource(R.drawable.default_image);
                }
                break;


            case R.id.fromDate:
                showDatePicker(VALID_FROM_DATE);
                break;

            case R.id.toDate:
                showDatePicker(VALID_TO_DATE);
                break;


        }

    }

    /**
     * Tell showDatePicker which date view the picked date should be written to.
     */
    private static final int VALID_FROM_DATE = 0;
    private static final int VALID_TO_DATE = 1;

    /**
     * shows date picker
     */
    private void showDatePicker(final int dateType) {
        DatePickerDialog datePickerDialog = null;

        try {
            // The string is split on "-" as year, month and day. The month has 1 taken off because
            // Calendar months start at zero, so a month field of "03" becomes 2. Any failure to
            // parse falls to the catch block, which shows a generic error.
            String currentDate_yyyyMMdd = NorritiaUtils.formatDateForSelectedDate("currentTime");
            String[] temp = currentDate_yyyyMMdd.split("-");
            int currentDateYear = Integer.parseInt(temp[0]);
            int currentDateMonth = Integer.parseInt(temp[1]) - 1;
            int currentDateDate = Integer.parseInt(temp[2]);
            final Calendar myCalendar = new GregorianCalendar(currentDateYear, currentDateMonth, currentDateDate);
            DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                    myCalendar.set(Calendar.YEAR, selectedYear);
                    myCalendar.set(Calendar.MONTH, selectedMonth);
                    myCalendar.set(Calendar.DAY_OF_MONTH, selectedDay);
                    if (dateType == VALID_FROM_DATE) {
                        // Written as "dd MMM, yyyy", the same pattern validateInputs uses to parse
                        // the text back into milliseconds.
                        String selectedDate = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(myCalendar.getTimeInMillis()), "dd MMM, yyyy");
                        fromDateTv.setText(selectedDate);
                    } else if (dateType == VALID_TO_DATE) {
                        String selectedDate = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(myCalendar.getTimeInMillis()), "dd MMM, yyyy");
                        toDateTv.setText(selectedDate);
                    }

                }

            };

            // On API levels 21 and 22 the dialog is built with the Holo light dialog theme; every
            // other level uses the default theme.
            if (Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22) {
                datePickerDialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog, dateSetListener, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
            } else {
                datePickerDialog = new DatePickerDialog(this, dateSetListener, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
            }
            datePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            GenericAlertDialog.getInstance(this).alertDialogForMessage(getString(R.string.some_error), 111);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**
         * result of the gallery pick is handled here
         */
        if (requestCode == OPEN_GALLERY_PHOTO_REQ_CODE && resultCode == RESULT_OK) {
            // A null Uri leaves the current photo and preview unchanged.
            Uri selectedImage = data.getData();
            if (selectedImage != null) {
                mBitmapPhoto = NorritiaUtils.loadImage(selectedImage, 0, this);
                mImageViewPhoto.setImageBitmap(mBitmapPhoto);
            }
        }

    }

    private void validateInputs() {
        try {
            if (mBitmapPhoto == null) {
                GenericAlertDialog.getInstance(this).alertDialogForMessage("Please Upload Metro Pass..!", 111);
            } else if (fromDateTv.getText().toString().trim().equals("")) {
                GenericAlertDialog.getInstance(this).alertDialogForMessage("Please Select Pass Valid From Date..!", 111);
            } else if (toDateTv.getText().toString().trim().equals("")) {
                GenericAlertDialog.getInstance(this).alertDialogForMessage("Please Select Pass Valid Till Date..!", 111);
            } else {
                String fromDate = fromDateTv.getText().toString().trim();
                String toDate = toDateTv.getText().toString().trim();

                // Both texts are parsed only to compare the two dates; the strings sent to the
                // server are produced separately below.
                long startMilliSeconds = Long.parseLong(NorritiaUtils.getInstance().getMillisecsFromDate(fromDate, "dd MMM, yyyy"));
                long endMilliSeconds = Long.parseLong(NorritiaUtils.getInstance().getMillisecsFromDate(toDate, "dd MMM, yyyy"));

                // The same day for both ends is rejected and reuses the "select till date"
                // message, so a pass must span at least two different days.
                if (fromDate.equals(toDate)) {
                    GenericAlertDialog.getInstance(this).alertDialogForMessage("Please Select Pass Valid Till Date..!", 111);
                } else if (endMilliSeconds < startMilliSeconds) {
                    GenericAlertDialog.getInstance(this).alertDialogForMessage("Invalid Date range..!", 111);
                } else {
                    // The server gets the dates as yyyy-MM-dd, converted from the display text.
                    fromDate = NorritiaUtils.getInstance().changeDateFormat(fromDate, "dd MMM, yyyy", "yyyy-MM-dd");
                    toDate = NorritiaUtils.getInstance().changeDateFormat(toDate, "dd MMM, yyyy", "yyyy-MM-dd");
                    processUploadPhoto(fromDate, toDate);
                }


            }
        } catch (Exception e) {
            // Any exception during parsing or conversion ends in one generic error message, and no
            // upload starts.
            GenericAlertDialog.getInstance(this).alertDialogForMessage(getString(R.string.some_error), 111);
        }
    }

    private void processUploadPhoto(final String fromDate, final String toDate) {
        if (ServerConnector.isNetworkConnected(this)) {
            // The dialog cannot be cancelled, so it stays up until the worker thread dismisses it.
            final ProgressDialog progressDialog = ProgressDialog.show(this, "Saving...", "Please wait", true);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    try {
                        // A response whose "ERROR_CODE" is "SUCCESS" shows a message that closes
                        // this screen. A null response or any other code shows a retry message,
                        // and a missing key is caught and shown as the generic error.
                        if (serverResponse != null && serverResponse.getString("ERROR_CODE").equals("SUCCESS")) {
                            GenericAlertDialog.getInstance(UploadPassActivity.this).alertDialogForCloseActivity(UploadPassActivity.this, "Metro Pass Uploaded Successfully", 111);
                        } else {
                            GenericAlertDialog.getInstance(UploadPassActivity.this).alertDialogForMessage("Some error occurred while uploading metro pass.\nPlease try again.", 111);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        GenericAlertDialog.getInstance(UploadPassActivity.this).alertDialogForMessage(getString(R.string.some_error), 111);
                    }
                }
            });
            Thread t = new Thread() {
                public void run() {
                    try {
                        // The fields identify the action, the employee and the device from stored
                        // preferences, plus the two validity dates.
                        HashMap<String, String> dataMap = new HashMap<>();

                        dataMap.put("_action_code", "UPLOAD_METRO_PASS");
                        dataMap.put("emp_id", GenericSharedPreferencesStorage.getInstance(UploadPassActivity.this).getEmployeeId());
                        dataMap.put("device_imei", GenericSharedPreferencesStorage.getInstance(UploadPassActivity.this).getIMEI());
                        dataMap.put("emp_mobile", GenericSharedPreferencesStorage.getInstance(UploadPassActivity.this).getMobileNum());
                        dataMap.put("valid_from", fromDate);
                        dataMap.put("valid_to", toDate);

                        // The bitmap is encoded to PNG on this worker thread and sent under the
                        // part name "INPUT_FILE" with a PNG file name and content type.
                        serverResponse = ServerConnector.sendMultipartRequest(UploadPassActivity.this, dataMap, "INPUT_FILE", getByteArrayFromBitmap(mBitmapPhoto), "metro_pass.png", "image/png");
                    } catch (Exception e) {
                        // On failure serverResponse keeps its earlier value; the finally block
                        // still dismisses the dialog, so the listener reports whatever that value
                        // holds.
                        return;
                    } finally {
                        // The dialog is dismissed only while it is showing and the activity is
                        // neither finishing nor destroyed.
                        if (progressDialog != null && progressDialog.isShowing() && !(isDestroyed() || isFinishing())) {
                            progressDialog.dismiss();
                        }
                    }
                }
            };
            t.start();
        } else {
            GenericAlertDialog.getInstance(this).alertDialogForMessage("Please connect to internet and try again.", 111);
        }
    }


    /**
     * converts the bitmap into byte array
     */
    private byte[] getByteArrayFromBitmap(Bitmap bitmapPic) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmapPic.compress(Bitmap.CompressFormat.PNG, 100, bos);
        byte[] bitmapdata = bos.toByteArray();
        try {
            // Closing a ByteArrayOutputStream frees nothing, so a failure here is only logged and
            // the bytes are still returned.
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmapdata;
    }


    /**
     * actions to be performed at clicking menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // The toolbar's up arrow acts like the back button, and the item is still passed
                // on to the superclass.
                onBackPressed();
                break;


        }
        return super.onOptionsItemSelected(item);
    }
}
