/*
 * Signs in E1001, opens UploadPassActivity through HomeActivity's upload link, and drives the pass
 * form. A real PNG is fed back through the gallery result path. One test rotates it, picks a
 * validity range and uploads, then checks what the server stored. The other walks the checks made
 * before upload, in the order the dialogs appear. The server's employee record shows whether
 * anything was uploaded.
 */
package com.norritia.app.employeeshuttleapp.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.norritia.app.employeeshuttleapp.AppTestBase;
import com.norritia.app.employeeshuttleapp.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.ShuttleServer;

public class UploadPassActivityTest extends AppTestBase {
    private ShuttleServer.Employee employee;
    private UploadPassActivity upload;

    @Before
    public void openFromHome() throws Exception {
        // signIn returns the server's record of the employee, so later asserts read what the
        // server stored.
        employee = signIn("E1001");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.upload_pass_text_view).performClick();
        // Built from the intent HomeActivity started, as the app would open it.
        upload = Robolectric.buildActivity(UploadPassActivity.class, startedScreen(home)).setup().get();
    }

    /** Browse, then the gallery hands back a 40 x 20 picture. */
    private void pickPhoto() throws Exception {
        // Browse must start a gallery pick with ACTION_GET_CONTENT.
        upload.findViewById(R.id.button_browse_pass).performClick();
        Intent gallery = startedScreen(upload);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a real 40 x 20 PNG so the activity has actual image bytes to decode.
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // Registering the bytes under a content URI lets the activity read them through the
        // content resolver once the result arrives.
        shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        // Delivers RESULT_OK with the photo URI, as a gallery would.
        shadowOf(upload).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
    }

    private Bitmap shownPhoto() {
        // Assumes the image view shows a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) upload.findViewById(R.id.imageView_photo)).getDrawable()).getBitmap();
    }

    @Test
    public void uploadSendsTheRotatedPassWithItsValidity() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pickPhoto();
        // The width goes from 40 to 20 after rotating, so the image was turned a quarter turn and
        // its sides swapped.
        assertEquals(40, shownPhoto().getWidth());
        upload.findViewById(R.id.textView_rotatePhoto).performClick();
        assertEquals(20, shownPhoto().getWidth());
        pickDate(upload, R.id.fromDate, LocalDate.now());
        pickDate(upload, R.id.toDate, LocalDate.now().plusDays(30));
        upload.findViewById(R.id.button_upload_pass).performClick();
        // The upload succeeds only once the success dialog is accepted, and that closes the
        // screen.
        tap(dialogWith("Metro Pass Uploaded Successfully").getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(upload.isFinishing());
        assertEquals(LocalDate.now(), employee.passFrom);
        assertEquals(LocalDate.now().plusDays(30), employee.passTo);
        // The stored image starts with the PNG signature, so it was sent as PNG.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(employee.passImage, 4));
    }

    @Test
    public void checksBeforeUpload() throws Exception {
        // Without the storage permission, browse only requests WRITE_EXTERNAL_STORAGE and picks
        // nothing.
        upload.findViewById(R.id.button_browse_pass).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(upload).getLastRequestedPermission().requestedPermissions[0]);
        upload.findViewById(R.id.button_upload_pass).performClick();
        dialogWith("Please Upload Metro Pass..!");

        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pickPhoto();
        upload.findViewById(R.id.button_upload_pass).performClick();
        // With a photo but no from date, the from-date check fails first.
        dialogWith("Please Select Pass Valid From Date..!");
        TextView from = upload.findViewById(R.id.fromDate);
        TextView till = upload.findViewById(R.id.toDate);
        // Dates are typed as text in the "dd MMM, yyyy" form; equal from and till dates are
        // reported as a missing till date.
        from.setText("10 Jan, 2027");
        till.setText("10 Jan, 2027");
        upload.findViewById(R.id.button_upload_pass).performClick();
        dialogWith("Please Select Pass Valid Till Date..!");
        // A till date before the from date is reported as an invalid range.
        till.setText("09 Jan, 2027");
        upload.findViewById(R.id.button_upload_pass).performClick();
        dialogWith("Invalid Date range..!");

        // Removing the photo makes the missing-pass check fail first again, even with a valid
        // range.
        upload.findViewById(R.id.textView_removePhoto).performClick();
        till.setText("10 Feb, 2027");
        upload.findViewById(R.id.button_upload_pass).performClick();
        dialogWith("Please Upload Metro Pass..!");
        // No attempt in this test reached the server.
        assertNull(employee.passImage);
    }
}
