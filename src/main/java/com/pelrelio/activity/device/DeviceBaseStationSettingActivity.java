/*
 * Runs the settings screen for one base station, identified by the camera id passed in the intent.
 * onCreate resolves the DeviceItem from the shared DeviceList, registers an observer on it and a
 * broadcast receiver, then builds the view holder and click listeners. Each row either opens a
 * sub-activity or calls the SDK info manager asynchronously. Callback results come back either as
 * posted Runnables or as numbered messages (1 rename, 10 deletion finished, 13 restore download
 * icon) that postMessage sends to UiMessageHandler. The firmware area of the layout always holds
 * exactly one of three reusable views, chosen by refreshUpgradeState and startUpgrade. onDestroy
 * unregisters the receiver and the observer.
 */
package com.pelrelio.activity.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.monitor.DeviceList;
import com.pelrelio.monitor.LanDeviceMonitor;
import com.pelrelio.monitor.MonitorFactory;
import com.pelrelio.model.DeviceItem;
import com.pelrelio.myutil.path.PathUtil;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.click.SafeClickListener;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.MessageDialog;
import com.nordaren.core.model.XmBaseStationControl;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.handler.WeakHandler;
import com.nordaren.utils.net.NetTask;

import java.io.File;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class DeviceBaseStationSettingActivity extends BaseActivity {

    /**
     * Kept as a field because the confirm callback reads the typed text back through
     * renameDialog.getInputText().
     */
    private MessageDialog renameDialog = null;
    private MessageDialog rebootDialog = null;
    private MessageDialog unbindDialog;
    private TextView upgradingText;
    private TextView newestFirmwareText;
    private ImageView downloadIcon;
    /**
     * Read from the "device_camera_id" extra with a default of 0. It keys every SDK call, the
     * DeviceList lookup and the cached photo path.
     */
    private int cameraId;
    /**
     * The observer replaces this on every DeviceList change, so it can become null once the
     * station leaves the list. refreshUpgradeState and startUpgrade check for null for that
     * reason.
     */
    private DeviceItem device;
    private DeviceList deviceList;
    private IXmInfoManager infoManager;
    /**
     * Cleared right after its first use in refreshUpgradeState, so later observer-driven refreshes
     * do not start the upgrade again.
     */
    private boolean upgradeRequested = false;  //是否进入页面后马上执行升级
    /**
     * Written by both version callbacks. Only the language and timezone path reads it, and that
     * path refuses to open the screen while it is empty.
     */
    private String cameraVersion = "";
    SettingViews settingViews;
    private UiMessageHandler handler;
    private StatusReceiver statusReceiver;

    /**
     * Resolves every row view once from the decor view. Each cast must match the widget type in
     * activity_device_base_station_setting, or construction throws ClassCastException.
     */
    private static class SettingViews {

        ImageButton backButton;
        FrameLayout rightContainer;
        AutoFitTextView titleNextText;
        AutoFitTextView titleText;
        ScrollView scrollView;
        LinearLayout renameLayout;
        TextView deviceNameText;
        LinearLayout volumeLayout;
        LinearLayout languageTimezoneLayout;
        LinearLayout wifiChannelLayout;
        TextView channelIndexText;

        LinearLayout tfInfoLayout;
        LinearLayout cameraInfoLayout;
        LinearLayout updateLayout;
        FrameLayout versionContainer;
        RelativeLayout rebootLayout;
        RelativeLayout deleteLayout;
        RecyclerView recyclerView;

        public SettingViews(View rootView) {
            backButton = (ImageButton) rootView.findViewById(R.id.btn_bar_back);
            rightContainer = (FrameLayout) rootView.findViewById(R.id.tv_bar_right_container);
            titleNextText = (AutoFitTextView) rootView.findViewById(R.id.btn_common_title_next);
            titleText = (AutoFitTextView) rootView.findViewById(R.id.tv_bar_title);
            scrollView = (ScrollView) rootView.findViewById(R.id.scrollview);

            renameLayout = (LinearLayout) rootView.findViewById(R.id.vRename);
            deviceNameText = (TextView) rootView.findViewById(R.id.vDeviceName);
            volumeLayout = (LinearLayout) rootView.findViewById(R.id.vVolume);
            languageTimezoneLayout = (LinearLayout) rootView.findViewById(R.id.vLanguageTimezone);
            wifiChannelLayout = (LinearLayout) rootView.findViewById(R.id.vLayoutWifiChannel);
            channelIndexText = (TextView) rootView.findViewById(R.id.vChannelIndex);

            tfInfoLayout = (LinearLayout) rootView.findViewById(R.id.vTFInfo);
            cameraInfoLayout = (LinearLayout) rootView.findViewById(R.id.vCameraInfo);
            updateLayout = (LinearLayout) rootView.findViewById(R.id.lay_device_update);
            versionContainer = (FrameLayout) rootView.findViewById(R.id.lay_dev_version);
            rebootLayout = (RelativeLayout) rootView.findViewById(R.id.vReboot);
            deleteLayout = (RelativeLayout) rootView.findViewById(R.id.vDelete);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.vRecyclerView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The account check runs before setContentView, so a signed-out user never inflates or
        // wires up the screen.
        super.onCreate(savedInstanceState);
        //进来时账号已注销则关闭自身
        if (xmSystem.xmGetCurAccount() == null) {
            this.finish();
            return;
        }
        setContentView(R.layout.activity_device_base_station_setting);
        settingViews = new SettingViews(getWindow().getDecorView());
        cameraId = getIntent().getIntExtra("device_camera_id", 0);
        upgradeRequested = getIntent().getBooleanExtra("INTENT_FROM_UPGRADE", false);
        // The factory result can be null or of another type. The null check guards the lookup
        // here, and the rename and unbind paths later test for LanDeviceMonitor before casting.
        deviceList = (DeviceList) MonitorFactory.get("TAG_DEV_MONITOR");
        if (deviceList != null) {
            // The observer is added before the device null check. On the early finish below,
            // onDestroy still removes it, because deviceList is non-null on that path.
            deviceList.addObserver(deviceObserver);
            device = deviceList.getDeviceByCameraId(cameraId);
        }
        if (device == null) {
            this.finish();
            return;
        }
        // Fetched once and reused for version, TF card, upgrade, rename and reboot requests. The
        // language row instead asks xmSystem for a fresh manager each time.
        infoManager = xmSystem.xmGetInfoManager(cameraId);

        handler = new UiMessageHandler(this);
        statusReceiver = new StatusReceiver();
        IntentFilter upgradeIntentFilter = new IntentFilter();
        upgradeIntentFilter.addAction("com.pelrelio.camera.upgrade_result");
        upgradeIntentFilter.addAction("com.pelrelio.add.changewired.suc");
        // RECEIVER_NOT_EXPORTED keeps the receiver from taking these two actions from other apps.
        ContextCompat.registerReceiver(this, statusReceiver, upgradeIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        //视图对象
        initViews();
        //设置控件监听
        setupListeners();

    }

    /**
     * Every row except the Wi-Fi channel row uses SafeClickListener. The channel row uses a plain
     * View.OnClickListener.
     */
    private void setupListeners() {
        settingViews.backButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                exitToPrevious();
            }
        });
        //重命名
        settingViews.renameLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                showRenameDialog();
            }
        });
        //声音
        settingViews.volumeLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                Intent intent = new Intent(self, DeviceSoundControlActivity.class);
                intent.putExtra("device_camera_id", cameraId);
                startActivity(intent);
                overrideEnterAnim();
            }
        });
        //语言时区
        settingViews.languageTimezoneLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // No loading indicator is shown on this path. On error, or when the version comes
                // back empty, the user gets the same connect_timeout toast.
                xmSystem.xmGetInfoManager(cameraId).xmGetCameraVersionParall(new OnXmListener<String>() {

                    @Override
                    public void onSuc(String data) {
                        onVersionReceived(data);
                    }

                    @Override
                    public void onErr(XmErrInfo err) {
                        ToastUtils.showMessage(self, R.string.connect_timeout);
                    }

                    public void onVersionReceived(String data) {
                        cameraVersion = data;
                        Intent intent = new Intent(self, DeviceTimeZoneWithLnaguageActivity.class);
                        intent.putExtra("device_camera_id", cameraId);
                        // An empty version is treated as a timeout, and the already-built intent
                        // is dropped without starting the activity.
                        if (cameraVersion.equals("")) {
                            ToastUtils.showMessage(self, R.string.connect_timeout);
                            return;
                        }
                        intent.putExtra("device_camera_version", cameraVersion);

                        startActivity(intent);
                        overrideEnterAnim();
                    }
                });
            }
        });
        //相机信息
        settingViews.cameraInfoLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Each showLoading is balanced by a dismissLoading in both the success and error
                // callbacks.
                showLoading();
                infoManager.xmGetCameraVersion(new OnXmListener<String>() {
                    @Override
                    public void onSuc(String data) {
                        onVersionReceived(data);
                    }

                    @Override
                    public void onErr(XmErrInfo err) {
                        dismissLoading();
                        dispatchError(err.errId, err.errCode);
                    }

                    public void onVersionReceived(String data) {
                        // The version is stored, but DeviceInfoActivity receives only the camera
                        // id. The start is posted through handler rather than issued directly from
                        // the SDK callback.
                        cameraVersion = data;
                        dismissLoading();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(DeviceBaseStationSettingActivity.this, DeviceInfoActivity.class);
                                intent.putExtra("device_camera_id", cameraId);
                                startActivity(intent);
                                overrideEnterAnim();
                            }
                        });
                    }
                });
            }
        });
        //sd卡管理
        settingViews.tfInfoLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                showLoading();
                infoManager.xmGetTFCard(new OnXmListener<List<XmTFCard>>() {
                    @Override
                    public void onSuc(final List<XmTFCard> data) {
                        onTfCardsReceived(data);
                    }

                    @Override
                    public void onErr(XmErrInfo err) {
                        dismissLoading();
                        dispatchError(err.errId, err.errCode);
                    }

                    // For example, an empty list shows no_tf_card_was_detected, while a list of
                    // one card opens DeviceTfInfoActivity with request code 0.
                    public void onTfCardsReceived(final List<XmTFCard> data) {
                        dismissLoading();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (data.size() == 0) {
                                    ToastUtils.showToast(DeviceBaseStationSettingActivity.this, R.string.no_tf_card_was_detected);
                                } else if (data.size() > 0) {
                                    Intent intent = new Intent(DeviceBaseStationSettingActivity.this, DeviceTfInfoActivity.class);
                                    intent.putExtra("device_camera_id", cameraId);
                                    startActivityForResult(intent, 0);
                                    overrideEnterAnim();
                                }
                            }
                        });
                    }
                });
            }
        });
        //重启设备
        settingViews.rebootLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                showRebootDialog();
            }
        });
        //删除设备
        settingViews.deleteLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                showUnbindDialog();
            }
        });
        //wifi信道
        settingViews.wifiChannelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 100. The child reports the chosen channel back through result code
                // 5 with a "channel" extra, which onActivityResult handles.
                Intent intent = new Intent(DeviceBaseStationSettingActivity.this, DevBaseStationChannelSetActivity.class);
                intent.putExtra("device_camera_id", cameraId);
                startActivityForResult(intent, 100);
                overrideEnterAnim();
            }
        });
    }

    /**
     * Creates the three views that refreshUpgradeState swaps in and out of versionContainer. They
     * must exist before refreshUpgradeState runs at the end of this method.
     */
    private void initViews() {
        setTitleRes(R.string.device_setting);
        settingViews.deviceNameText.setText(device.getDevice().getmName());

        upgradingText = new TextView(this);
        upgradingText.setText(R.string.device_upgrading_tip1);
        newestFirmwareText = new TextView(this);
        newestFirmwareText.setText(getResources().getString(R.string.newest_firmware));
        newestFirmwareText.setLines(2);
        newestFirmwareText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        downloadIcon = new ImageView(this);
        downloadIcon.setImageResource(R.drawable.dev_update_download);
        // SRC_IN replaces the drawable's colour with color_primary while keeping its alpha shape.
        PorterDuffColorFilter mColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_primary), PorterDuff.Mode.SRC_IN);
        downloadIcon.setColorFilter(mColorFilter);
        downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpgrade();
            }
        });
        // This can start an upgrade immediately when the activity was opened with
        // INTENT_FROM_UPGRADE set to true.
        refreshUpgradeState();

        //wifi信道
        loadChannelState();
    }

    /**
     * Queries the base station state on a NetTask background thread, because the call is
     * synchronous. Only value index 0 is shown, and the text is set back on the UI thread. A null
     * state leaves the label unchanged.
     */
    private void loadChannelState() {
        NetTask.submit(new Runnable() {
            @Override
            public void run() {

                XmBaseStationControl state = XmSystemImpl.getInstance().XmGetBaseStationState(cameraId);
                if (null == state) return;
                final int value = state.getValue(0);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        settingViews.channelIndexText.setText(value + "");
                    }
                });
            }
        });
    }

    /**
     * Picks the one view for the firmware area. With a non-empty getCover() and isFavorite() true,
     * it shows upgradingText, plus a device_upgrading_tip2 toast when isLocked() is true. With a
     * non-empty getCover() and isFavorite() false, it shows the right-aligned download icon. With
     * an empty getCover(), it shows newestFirmwareText at full width.
     */
    private void refreshUpgradeState() {
        if (device == null) {
            return;
        }
        if (StringUtil.isNotEmpty(device.getCover())) {
            if (device.isFavorite()) {
                // The same view objects are reused. removeAllViews detaches them first, because
                // adding a view that still has a parent throws IllegalStateException.
                settingViews.versionContainer.removeAllViews();
                settingViews.versionContainer.addView(upgradingText);
                if (device.isLocked()) {
                    ToastUtils.showMessage(DeviceBaseStationSettingActivity.this, R.string.device_upgrading_tip2);
                }
            } else {
                settingViews.versionContainer.removeAllViews();
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.RIGHT;
                settingViews.versionContainer.addView(downloadIcon, params);
            }
        } else {
            settingViews.versionContainer.removeAllViews();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            settingViews.versionContainer.addView(newestFirmwareText, params);
        }
        if (upgradeRequested) {
            startUpgrade();
            upgradeRequested = false;
        }
    }

    /**
     * Requires isChecked(); otherwise it only shows a camera_is_not_online toast. The container
     * switches to upgradingText before the request, and the value of getCover() is what
     * xmStartUpgrade receives.
     */
    private void startUpgrade() {
        if (device == null) {
            return;
        }
        if (device.isChecked()) {
            settingViews.versionContainer.removeAllViews();
            settingViews.versionContainer.addView(upgradingText);
            if (StringUtil.isNotEmpty(device.getCover())) {
                infoManager.xmStartUpgrade(device.getCover(), new OnXmSimpleListener() {
                    @Override
                    public void onErr(XmErrInfo err) {
                        dispatchError(err.errId, err.errCode);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                settingViews.versionContainer.removeAllViews();
                                settingViews.versionContainer.addView(downloadIcon);
                            }
                        });
                    }

                    @Override
                    public void onSuc() {
                        // On success the screen stays on upgradingText and broadcasts the
                        // start-upgrading action with the camera id and a true flag. The final
                        // outcome arrives later through StatusReceiver.
                        Intent intent = new Intent();
                        intent.putExtra("device_camera_id", cameraId);
                        intent.putExtra("camera_is_upgrading", true);
                        intent.setAction("com.pelrelio.camera.start.upgrading");
                        sendBroadcast(intent);
                    }
                });
            }
        } else {
            ToastUtils.showToast(this, R.string.camera_is_not_online);
        }
    }

    /**
     * A new dialog is built on each click. Only confirming triggers rebootCamera.
     */
    private void showRebootDialog() {
        rebootDialog = new MessageDialog(this);
        rebootDialog.setTitleRes(R.string.dialog_title);
        rebootDialog.setMessageRes(R.string.reboot_camera_tip);
        rebootDialog.setOkButton(R.string.confirm, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        rebootCamera();
                    }
                });
        rebootDialog.show();
    }

    private void showRenameDialog() {

        renameDialog = new MessageDialog(this);
        renameDialog.setTitleRes(R.string.name_your_camera);
        // The dialog is prefilled with the name currently shown on screen, not the one stored in
        // DeviceItem.
        renameDialog.setInput(true, getResources().getString(R.string.do_not_support_the_special_characters), 24, null, "[~`!@#$%\\^&*\\(\\)_+=-\\?<>,.;:'\"\n\t\\|\\\\/\\[\\]\\{\\}]")
                .setInputText(settingViews.deviceNameText.getText().toString())
                .setOkButton(null, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        String newName;
                        // Empty input falls back to the uuid of the device that xmFindDevice
                        // returns, so the name is never blank.
                        if (!StringUtil.isNotEmpty(renameDialog.getInputText())) {
                            //空输入，还原
                            newName = xmSystem.xmFindDevice(cameraId).getmUuid();
                        } else {
                            newName = renameDialog.getInputText();
                        }
                        // Owner type 3 is renamed locally through LanDeviceMonitor with no network
                        // call. If deviceList is not a LanDeviceMonitor, nothing is renamed and no
                        // message is posted.
                        if (device.getDevice().getmOwnerType() == 3) {
                            //局域网设备改名
                            if (deviceList instanceof LanDeviceMonitor) {
                                ((LanDeviceMonitor) deviceList).renameDevice(device.getDevice().getmCameraId(), newName);
                                // Message 1 carries the new name as obj, which UiMessageHandler
                                // writes into deviceNameText.
                                postMessage(1, newName);
                            }
                        } else {
                            //远程设备改名
                            showLoading();
                            // Copied into a final local so the anonymous listener can capture it.
                            final String finalName = newName;
                            infoManager.xmModifyDeviceName(newName, new OnXmSimpleListener() {
                                @Override
                                public void onErr(XmErrInfo err) {

                                    dismissLoading();
                                    // dispatchError returns false when it did not handle the
                                    // error. Only then is the generic rename_dev_fail toast shown.
                                    if (!dispatchError(err.errId, err.errCode)) {
                                        ToastUtils.showToast(DeviceBaseStationSettingActivity.this, R.string.rename_dev_fail);
                                    }
                                }

                                @Override
                                public void onSuc() {
                                    dismissLoading();
                                    postMessage(1, finalName);
                                }
                            });
                        }
                    }
                }
                );
        renameDialog.show();
    }

    /**
     * Used by the back button and by the wired-change broadcast. It closes the screen with the
     * exit animation.
     */
    private void exitToPrevious() {
        this.finish();
        this.overrideExitAnim();
    }

    private void showUnbindDialog() {
        unbindDialog = createDialog(R.string.dialog_title, R.string.continue_to_unbind_the_camera, null, null, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                // Owner type 3 is removed from the local list only. Every other owner type is
                // deleted through the server.
                if (device.getDevice().getmOwnerType() == 3) {
                    unbindFromDeviceList();
                } else {
                    deleteCameraFromServer();
                }
            }
        }, null);
        unbindDialog.show();
    }

    /**
     * Registered in onCreate for exactly the two actions handled here. A missing
     * camera_upgrading_result extra counts as failure.
     */
    private class StatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.pelrelio.camera.upgrade_result")) {
                if (intent.getBooleanExtra("camera_upgrading_result", false)) {
                    //成功
                    ToastUtils.showToast(DeviceBaseStationSettingActivity.this, R.string.upgrade_success);
                } else {
                    ToastUtils.showToast(DeviceBaseStationSettingActivity.this, R.string.upgrade_failure);
                }
            } else if (intent.getAction().equals("com.pelrelio.add.changewired.suc")) {

                exitToPrevious();
            }
        }
    }

    /**
     * Holds the activity through WeakHandler. handleMessage receives it as target, so all field
     * access goes through target.
     */
    private static class UiMessageHandler extends WeakHandler<DeviceBaseStationSettingActivity> {

        UiMessageHandler(DeviceBaseStationSettingActivity target) {
            super(target);
        }

        @Override
        public void handleMessage(DeviceBaseStationSettingActivity target, Message msg) {
            super.handleMessage(target, msg);
            // The camera id, not target.device: the observer sets device to null once the station
            // is deleted, before message 10 (delete done) arrives.
            IXmInfoManager conn = XmSystemImpl.getInstance().xmGetInfoManager(target.cameraId);
            switch (msg.what) {
                case 1:
                    // msg.obj must be non-null here, since toString is called on it. Both senders
                    // of message 1 pass the new name.
                    target.settingViews.deviceNameText.setText(msg.obj.toString());
                    break;
                case 13:
                    target.settingViews.versionContainer.removeAllViews();
                    target.settingViews.versionContainer.addView(target.downloadIcon);
                    break;
                case 10:
                    // The cached photo is removed before leaving. This needs the current account
                    // to still be non-null, because deleteLocalPhoto reads its username.
                    target.deleteLocalPhoto();
                    target.onBackPressed();
                    break;
            }
        }
    }

    /**
     * Builds the path from the camera directory for the current username and id, plus the id with
     * .jpg. For example, id 42 gives the camera directory followed by /42.jpg. A missing file is
     * ignored.
     */
    private void deleteLocalPhoto() {
        String deletePhotoDir = PathUtil.getCameraDir(xmSystem.xmGetCurAccount().getmUsername(), cameraId) + File.separator + cameraId + ".jpg";
        File deletePhoto = new File(deletePhotoDir);
        if (deletePhoto.exists()) {
            deletePhoto.delete();
        }
    }

    private void deleteCameraFromServer() {
        // The uuid comes from xmFindDevice(cameraId), which must return a device at this point.
        xmSystem.xmDeleteDevice(cameraId, xmSystem.xmFindDevice(cameraId).getmUuid(), new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo err) {
                dismissLoading();
                if (!dispatchError(err.errId, err.errCode)) {
                    ToastUtils.showToast(DeviceBaseStationSettingActivity.this, R.string.delete_camera_failed);
                }
            }

            @Override
            public void onSuc() {
                dismissLoading();
                // Message 10 makes UiMessageHandler delete the cached photo and go back.
                postMessage(10, null);
            }
        });
    }

    /**
     * The removal happens synchronously, and message 10 is posted right after it. When deviceList
     * is not a LanDeviceMonitor, the dialog closes with no effect.
     */
    private void unbindFromDeviceList() {
        if (deviceList instanceof LanDeviceMonitor) {
            ((LanDeviceMonitor) deviceList).removeDevice(cameraId);
            postMessage(10, null);
        }
    }

    /**
     * Returns quietly when infoManager is null. On success the result code is 1001, and the screen
     * closes through two nested posts on the inherited uiHandler.
     */
    private void rebootCamera() {
        if (infoManager == null) {
            return;
        }
        infoManager.xmIpcReboot(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo err) {
                dispatchError(err.errId, err.errCode);
            }

            @Override
            public void onSuc() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                setResult(1001);
                                onBackPressed();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Takes a pooled Message from handler and sends it to that handler with the given what and
     * obj.
     */
    private void postMessage(int step, Object obj) {
        Message message = handler.obtainMessage();
        message.what = step;
        message.obj = obj;
        message.sendToTarget();
    }

    /* 设备监听器,更新device引用 */
    private Observer deviceObserver = new Observer() {
        @Override
        public void update(Observable o, final Object arg) {
            if (o == null) {
                return;
            }
            device = ((DeviceList) o).getDeviceByCameraId(cameraId);
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshUpgradeState();
                }
            });
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 4:
                setResult(1002);
                onBackPressed();
                break;
            case 5:
                final int channel = data.getExtras().getInt("channel");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        settingViews.channelIndexText.setText(channel + "");
                    }
                });
            default:
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The try block absorbs an unregisterReceiver failure, such as after onCreate finished
        // before the receiver was registered.
        try {
            unregisterReceiver(statusReceiver);
        } catch (Exception e) {
        }

        if (deviceList != null) {
            deviceList.deleteObserver(deviceObserver);
        }
    }
}
