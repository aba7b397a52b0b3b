/*
 * Requests Android runtime permissions for an Activity or Fragment and reports one granted or
 * denied result to a static list of PermissionCallback listeners. requestPermissions first finds
 * the permissions that are still denied. If none are, or the device is below Marshmallow,
 * listeners hear granted at once; otherwise a rationale dialog or the system prompt follows. The
 * host must forward its onRequestPermissionsResult to the matching method here, which turns the
 * grant array into that single result.
 */
package com.pelrelio.myutil.permission.permissiongen;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.pelrelio.R;
import com.nordaren.utils.log.AppLog;
import com.pelrelio.myutil.permission.PermissionCallback;
import com.pelrelio.myutil.permission.permissiongen.check.PermissionUtil;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.MessageDialog;

import java.util.ArrayList;
import java.util.List;

public class PermissionGen {

    /**
     * Static and shared by every caller, so each registered listener receives every result
     * whatever target or request triggered it, and a listener has to compare requestCode itself.
     */
    private static List<PermissionCallback> callbacks = new ArrayList<>();
    /**
     * Holds the most recently shown rationale dialog; each new rationale replaces this reference.
     */
    private static MessageDialog dialog;

    public static void requestPermissions(Activity activity, int requestCode, String[] permissions, int messageRes) {
        checkAndRequest(activity, requestCode, permissions,messageRes);
    }

    public static void requestPermissions(Fragment fragment, int requestCode, String[] permissions, int messageRes) {
        checkAndRequest(fragment, requestCode, permissions,messageRes);
    }

    private static void checkAndRequest(final Object target, final int requestCode, String[] permissions, int messageRes) {
        // Below Marshmallow, permissions are granted at install time, so listeners hear granted
        // without any prompt.
        if (!PermissionUtil.isOverMarshmallow()) {
            notifyGranted(target, requestCode);
            return;
        }

        final List<String> deniedPermissions = PermissionUtil.getDeniedPermissions(PermissionUtil.getActivity(target), permissions);
        if (deniedPermissions.size() > 0) {
            // For an Activity the rationale dialog is shown every time, and the system request
            // only starts once the user presses OK; the rationale check here is only logged.
            if (target instanceof Activity) {
                AppLog.log("AAAAA  ===shouldShowRequestPermissionRationale:" +
                        ActivityCompat.shouldShowRequestPermissionRationale((Activity) target, deniedPermissions.get(0)));
                showRationaleDialog((Context) target, messageRes, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        ActivityCompat.requestPermissions((Activity) target, deniedPermissions.toArray(new String[deniedPermissions.size()]),
                                requestCode);
                    }
                });
            } else if (target instanceof Fragment) {
                Fragment fragment = (Fragment) target;
                // For a Fragment the dialog appears only when the system would not show a
                // rationale for the first denied permission. Example: denied [CAMERA] with
                // rationale false shows the dialog, then requests on OK; with rationale true it
                // requests directly.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(fragment.getActivity(), deniedPermissions.get(0))) {
                    showRationaleDialog(((Fragment) target).getActivity(), messageRes, new ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            ((Fragment) target).requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]),
                                    requestCode);
                        }
                    });
                }
                else {
                    fragment.requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]),
                            requestCode);
                }
            } else {
                throw new IllegalArgumentException(target.getClass().getName() + " is not supported");
            }
        } else {
            notifyGranted(target, requestCode);
        }
    }

    /**
     * The target argument is not used: listeners get only the flag and requestCode.
     */
    private static void notifyGranted(Object target, int requestCode) {
        if (callbacks != null) {
            for (PermissionCallback callback : callbacks) {
                callback.onResult(true, requestCode);
            }
        }
    }

    private static void notifyDenied(Object target, int requestCode) {
        if (callbacks != null) {
            for (PermissionCallback callback : callbacks) {
                callback.onResult(false, requestCode);
            }
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] results) {
        dispatchPermissionResult(activity, requestCode, permissions, results);
    }

    public static void onRequestPermissionsResult(Fragment fragment, int requestCode, String[] permissions, int[] results) {
        dispatchPermissionResult(fragment, requestCode, permissions, results);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        dispatchPermissionResult(null, requestCode, permissions, results);
    }

    /**
     * Collapses the per-permission results into one outcome, so any entry other than
     * PERMISSION_GRANTED makes the whole request denied. permissions and results must be
     * index-aligned. Example: [CAMERA, AUDIO] with [GRANTED, DENIED] gives deniedList [AUDIO] and
     * then notifyDenied. An empty results array yields granted.
     */
    private static void dispatchPermissionResult(Object target, int requestCode, String[] permissions, int[] results) {
        List<String> deniedList = new ArrayList<>();

        for (int i = 0; i < results.length; i++) {
            if (results[i] != PackageManager.PERMISSION_GRANTED) {
                deniedList.add(permissions[i]);
            }
        }

        if (deniedList.size() > 0) {
            notifyDenied(target, requestCode);
        } else {
            notifyGranted(target, requestCode);
        }
    }

    /**
     * The dialog has only an OK button and ignores back and outside touches, so OK, which runs the
     * callback that launches the system request, is the only way out.
     */
    private static void showRationaleDialog(Context context, int messageRes, ConfirmCallback callback) {
        dialog = new MessageDialog(context);
        dialog.setMessageRes(messageRes);
        dialog.setOkButton(R.string.confirm,callback);
        dialog.hideCancelButton();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Adding the same listener twice makes it receive each result twice; removeCallback removes
     * only one occurrence.
     */
    public static void addCallback(PermissionCallback callback) {
        if (callbacks != null) {
            callbacks.add(callback);
        }
    }

    public static void removeCallback(PermissionCallback callback) {
        if (callbacks != null) {
            callbacks.remove(callback);
        }
    }

}
