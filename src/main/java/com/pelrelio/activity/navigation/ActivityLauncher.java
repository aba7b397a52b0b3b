package com.pelrelio.activity.navigation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import com.pelrelio.base.BaseActivity;

/**
 * Opens the system's settings screens that the app sends the user to.
 */
public class ActivityLauncher {
    /**
     * Distinct codes so results can be told apart; both fit in 16 bits, which a fragment's request
     * code must (0x5701 is 22273).
     */
    private static final int REQUEST_WIFI_SETTINGS = 0x5701;
    private static final int REQUEST_LOCATION_SETTINGS = 0x5702;

    public static void openWifiSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * For a result, so that the fragment's onActivityResult runs when the user comes back.
     */
    public static void goWifiSetting(Fragment fragment) {
        fragment.startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), REQUEST_WIFI_SETTINGS);
    }

    public static void openNotificationListenerSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
    }

    public static void openSystemNotificationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // The package extra opens the notification page of this app, not the list of all apps.
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        context.startActivity(intent);
    }

    /**
     * The location settings: onSuccess when the user comes back from them, onFailure when they
     * can't be opened.
     */
    public static void launchForResult(BaseActivity activity, final ResultCallback callback) {
        // The listener is set before starting, so the result cannot arrive before it is in place.
        // Any result code counts as success, since only the return matters.
        activity.setResultListener(new BaseActivity.ActivityResultListener() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent intent) {
                if (requestCode == REQUEST_LOCATION_SETTINGS) {
                    callback.onSuccess();
                }
            }
        });
        try {
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION_SETTINGS);
        } catch (ActivityNotFoundException e) {
            // Only when no activity handles the intent; nothing is started then.
            callback.onFailure();
        }
    }
}
