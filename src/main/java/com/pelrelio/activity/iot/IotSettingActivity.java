/*
 * Settings screen for one IoT device, built from IotDeviceParams in the launching intent's extras.
 * onCreate fills the name and firmware rows, hides the schedule and wakeup rows for iotType 1, and
 * finds the device in the shared DeviceList, closing the screen if the list or the device is
 * missing; a DeviceList observer then keeps the firmware row current. onIdle wires the row clicks
 * and, for iotType 3 only, loads the wakeup schedule on a background thread so the read-only
 * switch can show whether it is enabled. Renames, schedule toggles and the wakeup screen write
 * back into deviceParams or wakeupSchedule, and leaving returns either the current name or the
 * delete code to the caller.
 */
package com.pelrelio.activity.iot;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.navigation.Navigator;
import com.pelrelio.activity.request.IotTypeParams;
import com.pelrelio.activity.request.IotWakeupParams;
import com.pelrelio.activity.state.ActivityResultCode;
import com.pelrelio.activity.state.DeviceNameState;
import com.pelrelio.activity.state.WakeupScheduleState;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.DeviceItem;
import com.pelrelio.monitor.DeviceList;
import com.pelrelio.monitor.MonitorFactory;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.common.button.CommonButton;
import com.pelrelio.widget.dialog.CancelCallback;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.RenameDeviceDialog;
import com.pelrelio.widget.switchbtn.PwSwitch;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmIotWakeupSchedule;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.ToastUtils;

import java.util.Observable;
import java.util.Observer;

/**
 * 开关设置
 */
public class IotSettingActivity extends BaseActivity {
    /**
     * Views of the iot_setting layout, looked up once in onCreate.
     */
    ViewHolder viewHolder;
    /**
     * Parsed from the intent extras; deviceName is overwritten after a successful rename and is
     * what finishWithResult hands back.
     */
    com.pelrelio.activity.request.IotDeviceParams deviceParams;
    /**
     * Null until the iotType 3 load in onIdle or the wakeup screen supplies one; it is assigned
     * from background tasks and read by the click handlers on the UI thread.
     */
    XmIotWakeupSchedule wakeupSchedule;
    /**
     * Shared device monitor from MonitorFactory, kept so onDestroy can remove the observer.
     */
    DeviceList deviceList;
    /**
     * Entry for this cameraId; replaced on every DeviceList notification and can become null if
     * the device is no longer listed.
     */
    DeviceItem deviceItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iot_setting);
        viewHolder = new ViewHolder(getWindow().getDecorView());
        viewHolder.moreButton.setVisibility(View.INVISIBLE);
        viewHolder.titleText.setText(R.string.app_setting);
        deviceParams = new com.pelrelio.activity.request.IotDeviceParams(getIntent().getExtras());
        viewHolder.deviceNameView.setText(deviceParams.deviceName);
        viewHolder.firmwareVersionView.setText(deviceParams.firmwareVersion);
        // The switch only reflects the schedule state; changes go through the eventSwitchView row
        // instead.
        viewHolder.switchView.setTouchEnable(false);
        // For iotType 1 the divider, wakeup and schedulers rows are hidden, so the click handlers
        // set on them in onIdle cannot be reached.
        if (deviceParams.iotType == 1) {
            viewHolder.lineView.setVisibility(View.GONE);
            viewHolder.wakeupView.setVisibility(View.GONE);
            viewHolder.schedulersView.setVisibility(View.GONE);
        }
        // Without the monitor or a matching device there is nothing to observe, so the screen
        // closes; the observer is registered only when both are found.
        deviceList = (DeviceList) MonitorFactory.get("TAG_DEV_MONITOR");
        if (deviceList == null) {
            finish();
        } else {
            deviceItem = deviceList.getDeviceByCameraId(deviceParams.cameraId);
            if (deviceItem == null) {
                finish();
            } else {
                deviceList.addObserver(deviceObserver);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (deviceList != null) {
            // deviceObserver was added in onCreate when the device was found; deleteObserver on an
            // observer never added does nothing.
            deviceList.deleteObserver(deviceObserver);
        }
    }

    /**
     * Observable.notifyObservers calls update on whichever thread did the notifying, so the view
     * change is posted through uiHandler rather than done here.
     */
    private Observer deviceObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            if (observable == null) return;
            // The entry is looked up again rather than kept, so a device that has left the list
            // yields null and updateFirmwareView then leaves the row as it was.
            deviceItem = ((DeviceList) observable).getDeviceByCameraId(deviceParams.cameraId);
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateFirmwareView();
                }
            });
        }
    };

    /**
     * Picks the firmware row text from deviceItem: a non-empty getCover shows
     * device_upgrading_tip1 when isFavorite is true, with a device_upgrading_tip2 toast when
     * isLocked is also true, and find_new_firmware otherwise; an empty getCover shows getName. A
     * null deviceItem changes nothing.
     */
    private void updateFirmwareView() {
        if (deviceItem != null) {
            if (StringUtil.isNotEmpty(deviceItem.getCover())) {
                if (deviceItem.isFavorite()) {
                    viewHolder.firmwareVersionView.setText(R.string.device_upgrading_tip1);
                    if (deviceItem.isLocked()) {
                        ToastUtils.showTip(IotSettingActivity.this, R.string.device_upgrading_tip2);
                    }
                } else {
                    viewHolder.firmwareVersionView.setText(R.string.find_new_firmware);
                }
            } else {
                viewHolder.firmwareVersionView.setText(deviceItem.getName());
            }
        }
    }

    /**
     * Returns the current, possibly renamed, deviceName in a DeviceNameState bundle with the
     * RESULT_DEFAULT code; the socket control screen reads this name to retitle itself.
     */
    public void finishWithResult() {
        DeviceNameState deviceNameState = new DeviceNameState();
        deviceNameState.deviceName = deviceParams.deviceName;
        Intent intent = new Intent();
        intent.putExtras(deviceNameState.toBundle());
        setResult(Navigator.requestCodeOf(ActivityResultCode.RESULT_DEFAULT), intent);
        finish();

    }

    /**
     * Back goes through finishWithResult so the name is returned; the superclass is not called
     * because finishWithResult already finishes the activity.
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * Wires the click handlers and starts the schedule load; both rely on deviceParams, which
     * onCreate has already set.
     */
    @Override
    protected void onIdle() {
        viewHolder.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        // Opens the schedulers screen for this camera and type; its result is not used.
        viewHolder.schedulersView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IotTypeParams iotTypeParams = new IotTypeParams(deviceParams.cameraId, deviceParams.iotType);
                Navigator.openLampSchedulers(IotSettingActivity.this, iotTypeParams, new ActivityResultListener() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                    }
                });
            }
        });
        // Sends only the RESULT_LAMP_DELETE code, with no data; the socket control screen checks
        // that code, forwards it to its own caller and closes too.
        viewHolder.deleteDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Navigator.requestCodeOf(ActivityResultCode.RESULT_LAMP_DELETE));
                finish();
            }
        });
        viewHolder.renameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRenameDialog();
            }
        });
        viewHolder.wakeupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWakeupSetting();
            }
        });
        // A loaded, valid schedule is changed in place; without one, the wakeup screen is opened
        // so a schedule can be set up first.
        viewHolder.eventSwitchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wakeupSchedule != null && wakeupSchedule.isValid()) {
                    toggleScheduleEnable();
                } else {
                    openWakeupSetting();
                }
            }
        });
        viewHolder.versionUpgradeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Only iotType 3 fetches a wakeup schedule; for other types wakeupSchedule stays null
        // until the wakeup screen returns one.
        if (deviceParams.iotType == 3) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    XmIotWakeupSchedule schedule = new XmIotWakeupSchedule();
                    schedule.cameraId = deviceParams.cameraId;
                    wakeupSchedule = xmSystem.xmIotGetWakeupSchedule(schedule);
                    // The cameraId is also set on the returned schedule, so toggleScheduleEnable
                    // later writes it back for this camera.
                    if (wakeupSchedule != null) {
                        wakeupSchedule.cameraId = deviceParams.cameraId;
                    }
                    return null;
                }

                @Override
                protected void onPreExecute() {
                    showLoading();
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // Runs on the UI thread after the load; a null or invalid result leaves the
                    // switch off.
                    updateSwitchState();
                    dismissLoading();
                }
            }.execute();
        }
    }

    /**
     * The switch is on only for a non-null, valid schedule whose scheduleEnable is 1; for example
     * scheduleEnable 0, or no schedule at all, both show off.
     */
    public void updateSwitchState() {
        if (null != wakeupSchedule && wakeupSchedule.isValid()) {
            viewHolder.switchView.setState(wakeupSchedule.scheduleEnable == 1 ? true : false);
        } else {
            viewHolder.switchView.setState(false);
        }
    }


    /**
     * Hands the current schedule, which may be null, and the cameraId to the wakeup screen; a
     * returned schedule replaces the local one and the switch is refreshed from it.
     */
    private void openWakeupSetting() {
        IotWakeupParams params = new IotWakeupParams();
        params.schedule = wakeupSchedule;
        params.cameraId = deviceParams.cameraId;
        Navigator.openLampWakeup(self, params, new ActivityResultListener() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                // No data, for instance when that screen closes without setting a result, keeps
                // the current schedule.
                if (null == data) return;
                WakeupScheduleState state = new WakeupScheduleState();
                state.fromBundle(data.getExtras());
                wakeupSchedule = state.schedule;
                updateSwitchState();
            }
        });
    }

    /**
     * Reached only from eventSwitchView once wakeupSchedule is non-null and valid. switchEnable is
     * applied before the write so the device receives the changed schedule, and a true result
     * refreshes the switch from it.
     */
    private void toggleScheduleEnable() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                wakeupSchedule.switchEnable();
                return xmSystem.xmIotSetWakeupSchedule(wakeupSchedule);
            }

            @Override
            protected void onPreExecute() {
                showLoading();
            }

            @Override
            protected void onPostExecute(Boolean b) {
                if (b) {
                    updateSwitchState();
                } else {
                    // the device rejected the change, so undo the local toggle
                    wakeupSchedule.switchEnable();
                }
                dismissLoading();
            }
        }.execute();
    }

    /**
     * The dialog opens with the current name; cancelling does nothing.
     */
    private void showRenameDialog() {
        final RenameDeviceDialog dialog = new RenameDeviceDialog(self, deviceParams.deviceName);
        dialog.setCallbacks(new CancelCallback() {
                                @Override
                                public void onCancel() {
                                }
                            },
                new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        String newName = dialog.getDeviceName();
                        // An empty entry falls back to the device's mac; if that is empty too, no
                        // rename is sent.
                        if (!StringUtil.isNotEmpty(newName)) {
                            newName = deviceParams.mac;
                        }
                        if (StringUtil.isNotEmpty(newName)) {
                            final String n = newName;
                            // The rename runs on a background thread; only a true result updates
                            // deviceParams.deviceName, the shown name, and the name held by the
                            // info manager.
                            new AsyncTask<Void, Void, Boolean>() {
                                @Override
                                protected Boolean doInBackground(Void... voids) {
                                    return xmSystem.xmRenameIotDevice(deviceParams.cameraId, n);
                                }

                                @Override
                                protected void onPostExecute(Boolean b) {
                                    if (b) {
                                        deviceParams.deviceName = n;
                                        viewHolder.deviceNameView.setText(deviceParams.deviceName);
                                        // This second rename runs only after xmRenameIotDevice
                                        // succeeded; both of its callbacks are empty.
                                        xmSystem.xmGetInfoManager(deviceParams.cameraId)
                                                .xmModifyDeviceName(n, new OnXmSimpleListener() {
                                                    @Override
                                                    public void onSuc() {
                                                    }

                                                    @Override
                                                    public void onErr(XmErrInfo err) {
                                                    }
                                                });
                                    }
                                }
                            }.execute();
                        }
                    }
                });
        dialog.show();
    }

    /**
     * Looks up each view of the iot_setting layout from the decor view once; each cast has to
     * match the element type in that layout, or construction throws ClassCastException.
     */
    private static class ViewHolder {

        private RelativeLayout titleAll;
        private ImageButton backButton;
        private ImageView titleIcon;
        private AutoFitTextView titleText;
        private ImageButton moreButton;
        private LinearLayout schedulersView;
        private FrameLayout lineView;
        private LinearLayout wakeupView;
        private LinearLayout eventSwitchView;
        private PwSwitch switchView;
        private LinearLayout renameView;
        private AutoFitTextView deviceNameView;
        private TextView firmwareVersionView;
        private CommonButton deleteDeviceButton;
        private LinearLayout versionUpgradeView;

        public ViewHolder(View rootView) {

            titleAll = (RelativeLayout) rootView.findViewById(R.id.vTitleAll);
            backButton = (ImageButton) rootView.findViewById(R.id.btn_bar_back);
            titleIcon = (ImageView) rootView.findViewById(R.id.iv_title_icon);

            titleText = (AutoFitTextView) rootView.findViewById(R.id.tv_bar_title);
            moreButton = (ImageButton) rootView.findViewById(R.id.vMore);
            schedulersView = (LinearLayout) rootView.findViewById(R.id.vSchedulers);
            lineView = (FrameLayout) rootView.findViewById(R.id.fl_line);
            wakeupView = (LinearLayout) rootView.findViewById(R.id.vWakeup);
            eventSwitchView = (LinearLayout) rootView.findViewById(R.id.vEventSwitch);
            switchView = (PwSwitch) rootView.findViewById(R.id.vSwitch);
            renameView = (LinearLayout) rootView.findViewById(R.id.vRename);
            deviceNameView = (AutoFitTextView) rootView.findViewById(R.id.vDeviceName);
            firmwareVersionView = (TextView) rootView.findViewById(R.id.vFirmwareVersion);
            deleteDeviceButton = (CommonButton) rootView.findViewById(R.id.vDeleteDevice);
            versionUpgradeView = (LinearLayout) rootView.findViewById(R.id.vVersionUpgrade);

        }
    }


}
