/*
 * Maps a PermissionType to a group of Android runtime permission names. It requests that group
 * through PermissionGen for an Activity or Fragment caller, with a reason string resource, and
 * checks whether the group is granted. request switches on the type and hands off to the per-group
 * methods. Callbacks added with register are passed to PermissionGen, which is where request
 * results are delivered. hasPermission checks only the first name in each group, so a group counts
 * as granted when that one permission is granted.
 */
package com.pelrelio.myutil.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.pelrelio.R;
import com.pelrelio.myutil.permission.permissiongen.PermissionGen;

public class PermissionHelper {

    /**
     * hasPermission reads every group at index 0, so each array must keep at least one entry, and
     * its first entry is the one checked.
     */
    private static String [] CALENDAR_PERMISSIONS = {
            "android.permission.READ_CALENDAR",
            "android.permission.WRITE_CALENDAR",
    };


    private static String [] CAMERA_PERMISSIONS = {
            "android.permission.CAMERA"
    };

    private static String [] CONTACTS_PERMISSIONS = {
            "android.permission.WRITE_CONTACTS",
            "android.permission.GET_ACCOUNTS",
            "android.permission.READ_CONTACTS",
    };

    private static String [] LOCATION_PERMISSIONS = {
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION",
    };

    private static String [] MICROPHONE_PERMISSIONS = {
            "android.permission.RECORD_AUDIO",
    };

    private static String [] PHONE_PERMISSIONS = {
            "android.permission.READ_PHONE_STATE",
    };

    private static String [] SENSORS_PERMISSIONS = {
            "android.permission.BODY_SENSORS",
    };

    private static String [] SMS_PERMISSIONS = {
            "android.permission.READ_SMS",
            "android.permission.RECEIVE_WAP_PUSH",
            "android.permission.RECEIVE_MMS",
            "android.permission.RECEIVE_SMS",
            "android.permission.SEND_SMS",
    };

    private static String [] STORAGE_PERMISSIONS = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
    };

    public void requestCalendar(Object caller, int reqCode) {
    }

    public void requestCamera(Object caller, int reqCode) {

    }

    public void requestContacts(Object caller, int reqCode) {

    }

    /**
     * Requests fine and coarse location together under one reqCode, with the permission_location
     * reason.
     */
    public void requestLocation(Object caller, int reqCode) {
        requestPermissions(caller, LOCATION_PERMISSIONS, reqCode, R.string.permission_location);
    }


    public void requestMicrophone(Object caller, int reqCode) {
        requestPermissions(caller, MICROPHONE_PERMISSIONS, reqCode, R.string.permission_microphone);
    }

    public void requestPhone(Object caller, int reqCode) {
        requestPermissions(caller, PHONE_PERMISSIONS, reqCode, R.string.permission_phone);
    }

    public void requestSensors(Object caller, int reqCode) {
    }

    public void requestSms(Object caller, int reqCode) {

    }

    /**
     * Requests read and write external storage together under one reqCode, with the
     * permission_storage reason.
     */
    public void requestStorage(Object caller, int reqCode) {
        requestPermissions(caller, STORAGE_PERMISSIONS, reqCode, R.string.permission_storage);
    }

    /**
     * Only an Activity or an androidx Fragment caller is handled; any other object, including
     * null, makes this do nothing. reasonRes is a string resource id passed through unchanged.
     */
    private void requestPermissions(Object caller, String[] permissions, int reqCode, int reasonRes) {
        if(caller instanceof Activity) {
            PermissionGen.requestPermissions((Activity)caller, reqCode, permissions, reasonRes);
        }
        if(caller instanceof Fragment) {
            PermissionGen.requestPermissions((Fragment)caller, reqCode, permissions, reasonRes);
        }
    }

    /**
     * Dispatches by type to the matching request method and passes reqCode through unchanged so
     * the caller can match the answer to its request. A null permissionType throws
     * NullPointerException at the switch.
     */
    public void request(Object caller, PermissionType permissionType, int reqCode) {
        switch (permissionType) {
            case Calendar:
                requestCalendar(caller, reqCode);
                break;

            case Camera:
                requestCamera(caller, reqCode);
                break;

            case Contacts:
                requestContacts(caller, reqCode);
                break;

            case Location:
                requestLocation(caller, reqCode);
                break;

            // Uses the same permission names as Location but passes the permission_location_wifi
            // reason string instead.
            case Location_wifi:
                requestPermissions(caller, LOCATION_PERMISSIONS, reqCode, R.string.permission_location_wifi);
                break;

            case Micro:
                requestMicrophone(caller, reqCode);
                break;

            case Phone:
                requestPhone(caller, reqCode);
                break;

            case Sensors:
                requestSensors(caller, reqCode);
                break;

            case Sms:
                requestSms(caller, reqCode);
                break;

            case Storage:
                requestStorage(caller, reqCode);
                break;
        }
    }


    /**
     * Compares ActivityCompat.checkSelfPermission on the group's first name with
     * PERMISSION_GRANTED. Location and Location_wifi share the same check, for
     * ACCESS_FINE_LOCATION.
     */
    public static boolean hasPermission(Activity activity, PermissionType permissionType) {
        boolean result = false;

        switch (permissionType) {
            case Calendar:
                result = ActivityCompat.checkSelfPermission(activity, CALENDAR_PERMISSIONS[0]) ==
                        PackageManager.PERMISSION_GRANTED;
                break;

            case Camera:
                result = ActivityCompat.checkSelfPermission(activity, CAMERA_PERMISSIONS[0]) ==
                        PackageManager.PERMISSION_GRANTED;
                break;

            case Contacts:
                result = ActivityCompat.checkSelfPermission(activity, CONTACTS_PERMISSIONS[0]) ==
                        PackageManager.PERMISSION_GRANTED;
                break;

            case Location:
            case Location_wifi:
                result = ActivityCompat.checkSelfPermission(activity, LOCATION_PERMISSIONS[0]) ==
                        PackageManager.PERMISSION_GRANTED;
                break;

            case Micro:
                result = ActivityCompat.checkSelfPermission(activity, MICROPHONE_PERMISSIONS[0]) ==
                        PackageManager.PERMISSION_GRANTED;
                break;

            case Phone:
                result = ActivityCompat.checkSelfPermission(activity, PHONE_PERMISSIONS[0]) ==
                        PackageManager.PERMISSION_GRANTED;
                break;

            case Sensors:
                result = ActivityCompat.checkSelfPermission(activity, SENSORS_PERMISSIONS[0]) ==
                        PackageManager.PERMISSION_GRANTED;
                break;

            case Sms:
                result = ActivityCompat.checkSelfPermission(activity, SMS_PERMISSIONS[0]) ==
                        PackageManager.PERMISSION_GRANTED;
                break;

            case Storage:
                result = ActivityCompat.checkSelfPermission(activity, STORAGE_PERMISSIONS[0]) ==
                        PackageManager.PERMISSION_GRANTED;
                break;
        }

        return result;
    }


    /**
     * Gives the same answer as the Activity overload but accepts any Context. It first picks the
     * group's first name and then checks it once.
     */
    public static boolean hasPermission(Context Context, PermissionType permissionType) {
        boolean result = false;

        String permission = "";

        switch (permissionType) {
            case Calendar:
                permission = CALENDAR_PERMISSIONS[0];
                break;

            case Camera:
                permission = CAMERA_PERMISSIONS[0];
                break;

            case Contacts:
                permission = CONTACTS_PERMISSIONS[0];
                break;

            case Location:
            case Location_wifi:
                permission = LOCATION_PERMISSIONS[0];
                break;

            case Micro:
                permission = MICROPHONE_PERMISSIONS[0];
                break;

            case Phone:
                permission = PHONE_PERMISSIONS[0];
                break;

            case Sensors:
                permission = SENSORS_PERMISSIONS[0];
                break;

            case Sms:
                permission = SMS_PERMISSIONS[0];
                break;

            case Storage:
                permission = STORAGE_PERMISSIONS[0];
                break;
        }

        // A type with no case here leaves permission unset, so false is returned without calling
        // checkSelfPermission.
        if((permission != null) && !(permission.isEmpty())) {
            result = (ActivityCompat.checkSelfPermission(Context, permission) == PackageManager.PERMISSION_GRANTED);
        }

        return result;
    }


    /**
     * Hands the callback to PermissionGen.addCallback; pair it with unregister so the same
     * callback is removed again.
     */
    public static void register(PermissionCallback callback) {
        PermissionGen.addCallback(callback);
    }

    public static void unregister(PermissionCallback callback) {
        PermissionGen.removeCallback(callback);
    }


    /**
     * Location_wifi asks for the same location permissions as Location; only the reason string
     * shown differs.
     */
    public enum PermissionType {

        Calendar,       //日历
        Camera,         //相机
        Contacts,       //联系人
        Location,       //位置
        Micro,          //麦克风
        Phone,          //电话
        Sensors,        //感应器
        Sms,            //短信
        Storage,        //存储空间
        Location_wifi   //请求wifi信号权限
    }
}
