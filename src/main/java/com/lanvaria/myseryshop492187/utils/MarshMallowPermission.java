/*
 * Wraps ContextCompat.checkSelfPermission and ActivityCompat.requestPermissions for the activity
 * it holds, with one check method and one request method per permission group. A check reports
 * only what is granted right now. A request returns at once and shows the system prompt, and the
 * user's answer arrives later.
 */
package com.lanvaria.myseryshop492187.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permission checks and requests. Results arrive in the activity's
 * onRequestPermissionsResult with the request codes below.
 */
public class MarshMallowPermission {

    /**
     * Each request code differs from the others, so one result handler can tell which prompt was
     * answered.
     */
    private static final int RECORD_PERMISSION_REQUEST_CODE = 1;
    private static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 2;
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 3;
    private static final int GPS_PERMISSION_REQUEST_CODE = 4;
    private static final int AGPS_PERMISSION_REQUEST_CODE = 5;
    private static final int PHONE_STATE_PERMISSION_REQUEST_CODE = 7;

    private Activity activity;

    public MarshMallowPermission(Activity activity) {
        this.activity = activity;
    }

    /**
     * True only for PERMISSION_GRANTED; a denied permission and one never asked for both give
     * false.
     */
    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean checkPermissionForRecord() {
        // RECORD_AUDIO is a dangerous permission, so on Android 6 and later it must be granted at
        // run time before recording.
        return isGranted(Manifest.permission.RECORD_AUDIO);
    }

    public void requestPermissionForRecord() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_PERMISSION_REQUEST_CODE);
    }

    public boolean checkPermissionForExternalStorage() {
        return isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void requestPermissionForExternalStorage() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
    }

    public boolean checkPermissionForCamera() {
        return isGranted(Manifest.permission.CAMERA);
    }

    public void requestPermissionForCamera() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
    }

    /**
     * The location managers ask both the GPS and the network provider, so fine and coarse
     * location are checked and requested together.
     */
    public boolean checkPermissionForGPS() {
        // Both permissions must be granted; with only coarse location granted this returns false.
        return isGranted(Manifest.permission.ACCESS_FINE_LOCATION) && isGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public void requestPermissionForGPS() {
        // Both location permissions go in one prompt and share one request code.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, GPS_PERMISSION_REQUEST_CODE);
    }

    public boolean checkPermissionForAGPS() {
        // Fine location alone is enough here, unlike checkPermissionForGPS.
        return isGranted(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public void requestPermissionForAGPS() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, AGPS_PERMISSION_REQUEST_CODE);
    }

    public boolean checkPermissionForPhoneState() {
        // READ_PHONE_STATE covers reading the device identifier; without it
        // SharedMethods.getDeviceImei catches the SecurityException and returns "".
        return isGranted(Manifest.permission.READ_PHONE_STATE);
    }

    public void requestPermissionForPhoneState() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, PHONE_STATE_PERMISSION_REQUEST_CODE);
    }
}
