/*
 * Shows a camera's current language and time zone, opens separate screens to change either one,
 * and offers to push the phone's nearest time zone to the camera. onCreate first asks the device
 * whether it supports a feature version, and the answer picks which language list (type codes plus
 * display names) is used. Only after that does onLoadCancel wire the clicks and fetch the device's
 * current time zone and language. Fetch results and child-screen results reach the two text views
 * as Message objects sent to MessageHandler, where what 0 sets the time-zone text and what 1 sets
 * the language text. The loaded flags keep the child screens closed until the matching value has
 * arrived.
 */
package com.pelrelio.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.errhandler.ErrHandler;
import com.pelrelio.myutil.CommonUtils;
import com.pelrelio.widget.dialog.CancelCallback;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.MessageDialog;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.ToastUtils;

import java.lang.ref.WeakReference;

public class DeviceTimeZoneWithLnaguageActivity extends BaseActivity implements ErrHandler {
    private int cameraId;
    private String cameraVersion = "";
    /**
     * languageNames and languageTypes are parallel arrays: languageTypes[a] is a code the device
     * reports and languageNames[a] is its label. Both are filled in the feature-check callback and
     * stay null until then.
     */
    private String[] languageNames;
    private int[] languageTypes;
    /**
     * Labels used when the feature check answers false, paired by index with
     * XmLanguage.SupportLangType, so their order has to line up with that array.
     */
    private int[] shortLanguageResIds = new int[] {
            R.string.english,
            R.string.chinese,
            R.string.japanese,
            R.string.portuguese
    };
    /**
     * Labels used when the feature check answers true, paired by index with
     * XmLanguage.SupportLangType2.
     */
    private int[] fullLanguageResIds = new int[] {
            R.string.english,
            R.string.chinese,
            R.string.spanish,
            R.string.japanese,
            R.string.french,
            R.string.german,
            R.string.portuguese,
            R.string.korean
    };
    /**
     * Read from the current account in onCreate; when true, the language row is drawn grey and
     * clicking it does nothing.
     */
    boolean isLocalAccount = false;
    /**
     * Set by the matching fetch's success callback; onClick opens the language or time-zone screen
     * only once its flag is true.
     */
    private boolean languageLoaded = false;
    private boolean timeZoneLoaded = false;
    private MessageHandler handler;
    private TextView languageText;
    private TextView timeZoneText;
    private String[] timeZoneNames;
    /**
     * Kept in a field so the confirm and cancel callbacks can dismiss the dialog they belong to.
     */
    private static MessageDialog timeZoneDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_time_zone_with_lnaguage);
        // Without a current account, the screen closes before any device call is made.
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }
        handler = new MessageHandler(this);
        // Falls back to 0 when the extra is absent.
        cameraId = getIntent().getIntExtra("device_camera_id",0);
        cameraVersion = getIntent().getStringExtra("device_camera_version");
        // The loading view stays up until the feature check answers; on error the screen closes
        // instead.
        showLoading();
        // This is the only caller of onLoadCancel, so the language fetch, which reads
        // languageNames, starts only after the lists exist. For example, true selects the
        // eight-entry list and false selects the four-entry one.
        xmSystem.xmGetInfoManager(cameraId).xmCheckIsValidFeatureVersion(XmVersionFeature.Version_V31270, new OnXmListener<Boolean>() {
            @Override
            public void onSuc(Boolean info) {
                dismissLoading();
                boolean check = info;
                if(check){
                    languageTypes = XmLanguage.SupportLangType2;
                    languageNames = new String[fullLanguageResIds.length];
                    for (int i = 0; i < fullLanguageResIds.length; i++) {
                        languageNames[i] = getString(fullLanguageResIds[i]);
                    }
                }else{
                    languageTypes = XmLanguage.SupportLangType;
                    languageNames = new String[shortLanguageResIds.length];
                    for (int i = 0; i < shortLanguageResIds.length; i++) {
                        languageNames[i] = getString(shortLanguageResIds[i]);
                    }
                }
                onLoadCancel();
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                dismissLoading();
                finish();
            }
        });
        try {
            // If reading the account throws, isLocalAccount stays false and the language row stays
            // enabled.
            isLocalAccount = XmSystemImpl.getInstance().xmGetCurAccount().isLocal();
        }catch (Exception e){
            e.printStackTrace();
        }
        TextView tv_language_title = (TextView) findViewById(R.id.vLanTitle);
        TextView tv_language= (TextView) findViewById(R.id.tv_dev_language);

        if(isLocalAccount){
            tv_language_title.setTextColor(getResources().getColor(R.color.color_primary_grey));
            tv_language.setTextColor(getResources().getColor(R.color.color_primary_grey));
        }else{
            tv_language_title.setTextColor(getResources().getColor(R.color.color_primary_black));
            tv_language.setTextColor(getResources().getColor(R.color.color_primary_black));
        }
    }

    /**
     * Starts two independent fetches whose callbacks may finish in either order. Each one touches
     * only its own flag and its own text view through the handler.
     */
    private void onLoadCancel() {
        setClickableById(R.id.btn_bar_back);
        setClickableById(R.id.lay_language);
        setClickableById(R.id.lay_timez_zone);
        setClickableById(R.id.lay_time_sync);
        setTitleText(getResources().getString(R.string.langage_timezone));
        // Names are indexed by the device's zone type.
        timeZoneNames = XmTimezone.TimeZoneArrays;
        languageText = (TextView) findViewById(R.id.tv_dev_language);
        timeZoneText = (TextView) findViewById(R.id.tv_dev_time_zone);
        xmSystem.xmGetInfoManager(cameraId).xmGetTimezoneType(new OnXmListener<XmTimezone>() {
            @Override
            public void onErr(XmErrInfo err) {
                handle((int) err.errId, (int) err.errCode);
            }


            public void onSuc(XmTimezone info) {
                timeZoneLoaded = true;
                // The text is set through the handler, created in onCreate on the main looper,
                // rather than directly from the callback.
                Message msg = handler.obtainMessage(0);
                int index = info.getZoneType();
                // A zone type past the end falls back to the first name; a type equal to the array
                // length, for example, shows TimeZoneArrays[0].
                if (index < timeZoneNames.length) {
                    msg.obj = timeZoneNames[index];
                } else {
                    msg.obj = XmTimezone.TimeZoneArrays[0];
                }
                handler.sendMessage(msg);
            }
        });
        xmSystem.xmGetInfoManager(cameraId).xmGetLanguage(new OnXmListener<XmLanguage>() {
            @Override
            public void onErr(XmErrInfo err) {
                handle((int) err.errId, (int) err.errCode);
            }


            public void onSuc(XmLanguage info) {

                LogUtil.Logger2.d("DeviceTimeZoneWithLnaguageActivityTAG", "info.getLangType():" + info.getLangType());
                languageLoaded = true;
                Message msg = handler.obtainMessage(1);
                // Defaults to the first label. The loop replaces it with the label of a matching
                // type, and the last match wins if a type repeats. A device type equal to
                // languageTypes[2] shows languageNames[2].
                msg.obj = languageNames[0];
                for (int a = 0; a < languageTypes.length; a++) {
                    if (languageTypes[a] == info.getLangType()) {
                        msg.obj = languageNames[a];
                    }
                }
                handler.sendMessage(msg);
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_bar_back:
                finish();
                overrideExitAnim();
                break;
            case R.id.lay_language:
                // Local accounts cannot open language settings even after loading.
                if (languageLoaded && !isLocalAccount) {
                    Intent language = new Intent(this, DeviceLanSettingActivity.class);
                    language.putExtra("device_camera_id",cameraId);
                    language.putExtra("device_camera_version",cameraVersion);
                    // Both child screens use request code 0, so onActivityResult tells them apart
                    // by result code.
                    startActivityForResult(language, 0);
                    overrideEnterAnim();
                }
                break;
            case R.id.lay_timez_zone:
                if (timeZoneLoaded) {
                    Intent zone = new Intent(this, DeviceTimeZoneSettingActivity.class);
                    zone.putExtra("device_camera_id",cameraId);
                    zone.putExtra("device_camera_version",cameraVersion);
                    startActivityForResult(zone,0);
                    overrideEnterAnim();

                }
                break;
            case R.id.lay_time_sync:
                syncTimeZone();
                break;
                default:
                    break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 101 carries an index into timeZoneNames and result 100 a position in
        // languageNames. Each is shown only if its array has already been loaded.
        switch (resultCode) {
            case 101:
                if(data != null){
                    if(timeZoneNames != null){
                        int position = data.getIntExtra("RESULTCODE_TIMEZONE_VALUE",0);
                        Message msg = handler.obtainMessage(0);
                        msg.obj = timeZoneNames[position];
                        handler.sendMessage(msg);
                    }
                }
                break;
            case 100:
                if(data != null){
                    if(languageNames != null){
                        int position = data.getIntExtra("RESULTCODE_LAN_VALUE_POSITION",0);
                        LogUtil.Logger2.d("DeviceTimeZoneWithLnaguageActivityTAG", "LanValuepOSITION:" + position);
                        Message msg = handler.obtainMessage(1);
                        msg.obj = languageNames[position];
                        handler.sendMessage(msg);
                    }
                }
                break;
            default:
                break;
        }
        // The parent still receives every result after the text has been queued.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the device's zone type again and compares it with the index
     * CommonUtils.findNearestTimeZoneIndex picks from TimeZoneArrays for the phone. A match shows
     * a toast, and a difference opens the confirm dialog through the handler.
     */
    private void syncTimeZone() {

        xmSystem.xmGetInfoManager(cameraId).xmGetTimezoneType(new OnXmListener<XmTimezone>() {
            @Override
            public void onErr(XmErrInfo err) {
                LogUtil.Logger2.d("AAAAAEEEEE", "xmGetTimezoneType onErr");
            }

            public void onSuc(XmTimezone info) {
                int timeZoneIndex = 0;
                timeZoneIndex = CommonUtils.findNearestTimeZoneIndex(XmTimezone.TimeZoneArrays);
                int localTimeZoneType = timeZoneIndex;
                int IpcTimeZoneType = info.getZoneType();

                LogUtil.Logger2.d("AAAAAEEEEE", "localTimeZoneType:" + localTimeZoneType + ", IpcTimeZoneType:" + IpcTimeZoneType);
                // Both values index the same TimeZoneArrays, so equal numbers mean the camera
                // already uses the zone nearest the phone's.
                if (localTimeZoneType != IpcTimeZoneType) {
                    // ask whether the device should take over the local time zone
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showSyncDialog();
                        }
                    });
                } else {
                    ToastUtils.showToast(DeviceTimeZoneWithLnaguageActivity.this, R.string.current_timezone_is_same_with_local_timezone);
                }
            }
        });
    }

    /**
     * Confirm works out the nearest local index again instead of reusing the one from
     * syncTimeZone, sends it to the device, and on success shows its name through message 0. The
     * dialog is dismissed as soon as the request is sent, without waiting for the answer.
     */
    private void showSyncDialog() {
        timeZoneDialog = new MessageDialog(this);
        // Not cancelable, so it closes only through one of its two buttons.
        timeZoneDialog.setCancelable(false);
        timeZoneDialog.setTitleRes(R.string.dialog_title)
                .setMessageRes(R.string.need_check_time_zone).setOkButton(R.string.confirm, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                LogUtil.Logger2.d("AAAAAEEEEE", "OnOkClickListener");
                int timeZoneIndex = 0;
                timeZoneIndex = CommonUtils.findNearestTimeZoneIndex(XmTimezone.TimeZoneArrays);
                int localTimeZoneType = timeZoneIndex;
                LogUtil.Logger2.d("AAAAAEEEEE", "set localTimeZoneType:" + localTimeZoneType);
                final XmTimezone timezonesync = new XmTimezone();
                timezonesync.setZoneType(localTimeZoneType);
                xmSystem.xmGetInfoManager(cameraId).xmSetTimezoneType(new OnXmSimpleListener() {
                    @Override
                    public void onErr(XmErrInfo err) {
                        LogUtil.Logger2.d("AAAAAEEEEE", "xmSetTimezoneType onErr");
                        ToastUtils.showToast(DeviceTimeZoneWithLnaguageActivity.this, R.string.set_fail);
                    }

                    @Override
                    public void onSuc() {
                        LogUtil.Logger2.d("AAAAAEEEEE", "xmSetTimezoneType onSuc");
                        ToastUtils.showToast(DeviceTimeZoneWithLnaguageActivity.this, R.string.set_suc);
                        // This is the zone type just written, so the name shown matches what the
                        // device was set to.
                        int index = timezonesync.getZoneType();
                        Message msg = handler.obtainMessage(0);
                        msg.obj = timeZoneNames[index];
                        handler.sendMessage(msg);
                    }
                }, timezonesync);
                timeZoneDialog.dismiss();
            }
        }).setCancelButton(R.string.upgrade_app_nomore, new CancelCallback() {
            @Override
            public void onCancel() {
                LogUtil.Logger2.d("AAAAAEEEEE", "OnCancelClickListener");
                // Dismissal is posted to the handler's thread rather than done inline.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        timeZoneDialog.dismiss();
                    }
                });
            }
        });
        timeZoneDialog.show();
    }

    @Override
    public boolean handle(int errId, int errCode) {
        return false;
    }

    /**
     * A static class with a weak reference, so queued messages do not keep the activity alive.
     * dispatchMessage drops any message that arrives after the activity has been collected.
     */
    private static class MessageHandler extends Handler {
        WeakReference<DeviceTimeZoneWithLnaguageActivity> activityRef;

        MessageHandler(DeviceTimeZoneWithLnaguageActivity activity) {
            activityRef = new WeakReference<DeviceTimeZoneWithLnaguageActivity>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            if (activityRef.get() == null) {
                return;
            }
            super.dispatchMessage(msg);
        }

        @Override
        public void handleMessage(final Message msg) {
            // msg.obj must be a non-null name string; any what other than 0 or 1 is ignored.
            switch (msg.what) {
                case 0:
                    activityRef.get().timeZoneText.setText(msg.obj.toString());
                    break;
                case 1:
                    activityRef.get().languageText.setText(msg.obj.toString());
                    break;
            }

        }
    }
}
