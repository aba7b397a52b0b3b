/*
 * Static helpers for runtime permission checks: an API-level test for Marshmallow, a filter that
 * keeps the permissions an Activity has not been granted, and a resolver from a Fragment or
 * Activity to its Activity.
 */
package com.pelrelio.myutil.permission.permissiongen.check;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: PermissionUtil
 * @Description:权限工具类
 */

public final class PermissionUtil {

    /**
     * 判断当前的手机版本是不是大于6.0
     * @return true为当前手机版本＞＝６.0
     */
    public static boolean isOverMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 返回未授权的权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static List<String> getDeniedPermissions(Activity activity, String... permissions) {
        List<String> deniedPermissions = new ArrayList<>();

        // 6.0以下，返回初始没有权限的列表
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return deniedPermissions;
        }

        for (String permission : permissions) {
            // Input order is kept and duplicates are not removed; a null activity throws here
            // whenever permissions is non-empty.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions;
    }

    /**
     * Returns null for any other object, including null, and a Fragment that is not attached also
     * yields null.
     */
    public static Activity getActivity(Object source) {
        if (source instanceof Fragment) {
            return ((Fragment) source).getActivity();
        } else if (source instanceof Activity) {
            return (Activity) source;
        } else {
            return null;
        }
    }

}
