/*
 * Asks for the foreground-service, notification and wake-lock permissions in one system request
 * whenever at least one of them is not yet granted. The user's answer reaches the activity's
 * onRequestPermissionsResult with code 123.
 */
package com.rendara.onedollarvpn.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionManager {

    public static final int PERMISSION_REQUEST_CODE = 123;

    public static void requestPermissions(Activity activity) {

        String[] permissions = {
                Manifest.permission.FOREGROUND_SERVICE,
                Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.WAKE_LOCK
        };

        // Check if permissions are granted
        if (!checkPermissions(activity, permissions)) {
            // Permissions not granted, request them
            ActivityCompat.requestPermissions(activity, permissions, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Returns false at the first permission that is not granted, and true when all are granted or
     * the array is empty.
     */
    private static boolean checkPermissions(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
