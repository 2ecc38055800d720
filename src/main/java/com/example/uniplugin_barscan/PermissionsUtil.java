/*
 * Checks Android runtime permissions for an activity and, when any permission in a group is
 * missing, asks the system for the whole group under a fixed request code. Each public method
 * returns true only if every permission it checks is already granted. Otherwise it fires the
 * request and returns false at once, because the user's answer arrives later through the
 * activity's onRequestPermissionsResult, tagged with the request code passed here. Any exception
 * during the check or the request is swallowed and also yields false.
 */
package com.example.uniplugin_barscan;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

/**
 * 权限控制类
 */
public class PermissionsUtil {
    /**
     * Request code used by getAllPermissions; the activity tells this answer apart from the public
     * codes below by its value.
     */
    private static final int PERMISSION_MEDIA_REQUEST_CODE = 0;//多媒体权限集合的请求码

    /**
     * 读写权限
     */
    public static final int REQUEST_EXTERNAL_STORAGE = 1;//读写权限
    /**
     * Each public code is paired with one request method and one permission array below, so a
     * caller can match incoming results in onRequestPermissionsResult against these constants.
     */
    public static final int CAMERA_REQUEST_CODE = 2;//相机权限请求码
    public static final int REQUEST_CALL_CODE = 3;//打电话请求码
    public static final int REQUEST_PHONENUM = 4; //获取手机号请求码

    /**
     * 多媒体权限集合
     */
    private static String[] PERMISSIONS_ALL = {
            Manifest.permission.READ_EXTERNAL_STORAGE, //读写权限1
            Manifest.permission.WRITE_EXTERNAL_STORAGE,//读写权限2
            Manifest.permission.READ_PHONE_STATE};//手机状态权限

    /**
     * Requested whole by verifyStoragePermissions, so the dialog covers both storage permissions
     * even when only one of them is missing.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,//读写权限1
            Manifest.permission.WRITE_EXTERNAL_STORAGE};//读写权限2
    private static String[] PERMISSIONS_CAMERA = {Manifest.permission.CAMERA};//相机权限
    /**
     * Calling and sending SMS are requested together, so requestCallPermission reports true only
     * when both are granted.
     */
    private static String[] PERMISSIONS_CALL = {Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS};//打电话权限
    private static String[] PERMISSIONS_PHONE_STATE = {Manifest.permission.READ_PHONE_STATE};//手机状态权限

    /**
     * 获取读写权限  动态权限申请
     *
     * @param activity
     */
    public static boolean getAllPermissions(Activity activity) {
        // Starts false so that an exception and a still-pending request both report not granted.
        boolean isPermit = false;
        try {
            //读写权限及手机状态权限 3个
            int permission1 = ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permission2 = ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_EXTERNAL_STORAGE);

            // Because of short-circuit evaluation, READ_PHONE_STATE is only checked when both
            // storage permissions are granted; if any of the three is missing, all three in
            // PERMISSIONS_ALL are requested.
            if (permission1 != PackageManager.PERMISSION_GRANTED || permission2 != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // 没有权限，申请权限。
                ActivityCompat.requestPermissions(activity, PERMISSIONS_ALL, PERMISSION_MEDIA_REQUEST_CODE);
            } else {
                isPermit = true;
            }
        } catch (Exception e) {
        }

        return isPermit;
    }

    /**
     * 读写权限 动态权限申请
     */
    public static boolean verifyStoragePermissions(Activity activity) {
        boolean isPermit = false;
        try {
            //读写权限
            int permission1 = ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permission2 = ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_EXTERNAL_STORAGE);

            // For example, read granted but write denied still requests both permissions, and the
            // method returns false.
            if (permission1 != PackageManager.PERMISSION_GRANTED || permission2 != PackageManager.PERMISSION_GRANTED) {
                // 没有读写权限，去申请，会弹出对话框
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            } else {
                isPermit = true;
            }
        } catch (Exception e) {
        }

        return isPermit;
    }

    /**
     * 相机权限控制  动态权限申请
     *
     * @param activity
     */
    public static boolean requestCameraPermission(Activity activity) {
        boolean isPermit = false;
        try {
            // A single permission is checked, so true here means the camera can be opened right
            // away.
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // 没有权限，申请权限。
                ActivityCompat.requestPermissions(activity, PERMISSIONS_CAMERA, CAMERA_REQUEST_CODE);
            } else {
                isPermit = true;
            }
        } catch (Exception e) {
        }
        return isPermit;
    }

    /**
     * 打电话权限控制  动态权限申请
     *
     * @param activity
     */
    public static boolean requestCallPermission(Activity activity) {
        boolean isPermit = false;
        try {
            int permission1 = ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.CALL_PHONE);
            int permission2 = ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.SEND_SMS);
            // Either permission missing triggers a request for both, and the method reports false
            // until a later call finds both granted.
            if (permission1 != PackageManager.PERMISSION_GRANTED || permission2 != PackageManager.PERMISSION_GRANTED) {
                // 没有权限，申请权限。
                ActivityCompat.requestPermissions(activity, PERMISSIONS_CALL, REQUEST_CALL_CODE);
            } else {
                isPermit = true;
            }
        } catch (Exception e) {
        }
        return isPermit;
    }

    /**
     * 读取手机状态权限控制  动态权限申请
     *
     * @param activity
     */
    public static boolean requestPhonePermission(Activity activity) {
        boolean isPermit = false;
        try {
            // Same pattern as the camera check, but the answer comes back under REQUEST_PHONENUM.
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // 没有权限，申请权限。
                ActivityCompat.requestPermissions(activity, PERMISSIONS_PHONE_STATE, REQUEST_PHONENUM);
            } else {
                isPermit = true;
            }
        } catch (Exception e) {
        }
        return isPermit;
    }
}
