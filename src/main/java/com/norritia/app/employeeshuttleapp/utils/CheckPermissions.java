package com.norritia.app.employeeshuttleapp.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Each check returns true when the permission is granted; otherwise it asks the user for it with
 * the given request code and returns false.
 */
public class CheckPermissions {
    private Activity activity;

    public CheckPermissions(Activity activity) {
        this.activity = activity;
    }

    public boolean checkReadPhoneStatePermission(int requestCode) {
        return checkPermission(Manifest.permission.READ_PHONE_STATE, requestCode);
    }

    public boolean checkWriteExternalStoragePermission(int requestCode) {
        return checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, requestCode);
    }

    private boolean checkPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }
}
