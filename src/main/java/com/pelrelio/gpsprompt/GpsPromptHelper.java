package com.pelrelio.gpsprompt;

import com.pelrelio.R;
import com.pelrelio.activity.navigation.ActivityLauncher;
import com.pelrelio.activity.navigation.ResultCallback;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.location.LocationChecker;
import com.pelrelio.location.LocationCallback;
import com.pelrelio.widget.dialog.CancelCallback;
import com.pelrelio.widget.dialog.ConfirmCallback;

public class GpsPromptHelper {

    /**
     * ensure that gps module is opened, show dialog prompt for opening if needed.
     *
     * @param baseActivity activity with dialog
     * @param callback event callback, will be invoked when {@link GpsPromptCallback#onProceed()}
     *                 or {@link GpsPromptCallback#onCancel()} occurs.
     */
    public static final void ensureLocation(BaseActivity baseActivity, final GpsPromptCallback callback) {
        // Skipped and enabled both continue the flow without a prompt.
        LocationChecker.checkLocation(baseActivity, new LocationCallback() {
            @Override
            public void onSkipped() {
                callback.onProceed();
            }

            @Override
            public void onGpsEnabled() {
                callback.onProceed();
            }

            @Override
            public void onGpsDisabled() {
                // Dialog offers the settings screen or cancel; cancel ends the flow through
                // onCancel.
                baseActivity.createDialog(R.string.dialog_title, R.string.open_gps_tips,
                        baseActivity.getResources().getString(R.string.go_to_settings),
                        baseActivity.getResources().getString(R.string.cancel),
                        new ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                // A return from the settings screen runs the check again: the
                                // flow goes on with GPS on, and the prompt shows again with it off.
                                ActivityLauncher.launchForResult(baseActivity, new ResultCallback() {
                                    @Override
                                    public void onSuccess() {
                                        ensureLocation(baseActivity, callback);
                                    }

                                    @Override
                                    public void onFailure() {
                                        // A failed launch still lets the flow continue.
                                        callback.onProceed();
                                    }
                                });
                            }
                        },
                        new CancelCallback() {
                            @Override
                            public void onCancel() {
                                callback.onCancel();
                            }
                        }).show();
            }

            // Empty, so a denied permission calls neither onProceed nor onCancel and the caller
            // waits forever.
            @Override
            public void onPermissionDenied() {

            }
        });
    }
}
