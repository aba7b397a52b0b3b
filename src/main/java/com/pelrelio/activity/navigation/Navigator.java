/*
 * Maps each RequestCode to an activity class and launches that activity, either as a plain start
 * or for a result. The open* helpers turn a ParamsProvider into a Bundle and pass it, with a fixed
 * RequestCode, to startActivityForResultWithBundle. That method uses the enum ordinal as the
 * Android request code and installs a filtering result listener on the calling BaseActivity before
 * launching. openStartup takes the plain startActivity path instead, and openAgreementText skips
 * the map altogether. The static requestActivityMap is the only shared state; a RequestCode absent
 * from it gives the Intent a null class.
 */
package com.pelrelio.activity.navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelrelio.activity.addDevice.AddDeviceChoiceWayActivity;
import com.pelrelio.activity.addDevice.AddDevice_ChoiceTypeActivity;
import com.pelrelio.activity.addDevice.addbywired.AddDeviceByWiredTipActivity;
import com.pelrelio.activity.addDevice.iot_bind.BindManualActivity;
import com.pelrelio.activity.addDevice.iot_bind.BindManualDetailActivity;
import com.pelrelio.activity.addDevice.iot_bind.BindProcessActivity;
import com.pelrelio.activity.addDevice.ipc4g_bind.IPC4GBindStartActivity;
import com.pelrelio.activity.addDevice.scan_bind.ScanningQRCodeActivity2;
import com.pelrelio.activity.addDevice.station_bind.ActivityBindSelectBaseStation;
import com.pelrelio.activity.addDevice.station_bind.ActivitySearchSubDevice;
import com.pelrelio.activity.basestation.ActivitySubDeviceBind;
import com.pelrelio.activity.device.ActivitySettingOnvifChangePwd;
import com.pelrelio.activity.device.ActivitySettingRtsp;
import com.pelrelio.activity.device.CloudAlarmDeleteActivity;
import com.pelrelio.activity.device.setting_alarm.DeviceCombineAlarmSettingActivity;
import com.pelrelio.activity.device.setting_alarm.DeviceLowpowerAlarmSettingActivity;
import com.pelrelio.activity.independent.ActivityCountryChoice;
import com.pelrelio.activity.iot.IotControlActivity;
import com.pelrelio.activity.iot.IotOneSchedulerActivity;
import com.pelrelio.activity.iot.IotSchedulersActivity;
import com.pelrelio.activity.iot.IotSettingActivity;
import com.pelrelio.activity.iot.IotSmartSocketControl;
import com.pelrelio.activity.iot.IotSmartSweitchControl;
import com.pelrelio.activity.iot.IotWakeupActivity;
import com.pelrelio.activity.login.AgreementTextActivity;
import com.pelrelio.activity.login.V2SpalshActivity;
import com.pelrelio.activity.more.VoiceAccessActivity;
import com.pelrelio.activity.more.VoiceAccessIPCTypeSelectActivity;
import com.pelrelio.activity.request.RequestCode;
import com.pelrelio.activity.state.ActivityResultCode;
import com.pelrelio.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity相关的跳转统一入口
 */
public class Navigator {

    /**
     * Lookup from RequestCode to target activity, filled once by the instance initializer of an
     * anonymous HashMap subclass when Navigator loads. In the shown code it is only read after
     * that, and each key is put once; a second put for the same key would silently replace the
     * class.
     */
    static Map<RequestCode, Class> requestActivityMap = new HashMap<RequestCode, Class>() {
        {
            // Only openStartup uses this entry, through the NEW_TASK path, so no result ever comes
            // back from it.
            put(RequestCode.REQUEST_BASE_STARTUP, V2SpalshActivity.class);

            //设备
            put(RequestCode.REQUEST_IOT_CONTROL, IotControlActivity.class);
            put(RequestCode.REQUEST_LAMP_SETTING, IotSettingActivity.class);
            put(RequestCode.REQUEST_LAMP_SCHEDULERS, IotSchedulersActivity.class);
            put(RequestCode.REQUEST_LAMP_ONE_SCHEDULER, IotOneSchedulerActivity.class);
            put(RequestCode.REQUEST_LAMP_WAKEUP, IotWakeupActivity.class);
            put(RequestCode.REQUEST_BIND_MANUAL, BindManualActivity.class);
            put(RequestCode.REQUEST_BIND_PROCESS, BindProcessActivity.class);
            put(RequestCode.REQUEST_BIND_MANUAL_DETAIL, BindManualDetailActivity.class);
            put(RequestCode.REQUEST_DELETE_CLOUD_ALARM, CloudAlarmDeleteActivity.class);
            //设备控制类
            put(RequestCode.REQUEST_SMART_SOCKET, IotSmartSocketControl.class);
            put(RequestCode.REQUEST_VOICE_ACCESS_IPC_TYPE_SELECT, VoiceAccessIPCTypeSelectActivity.class);
            put(RequestCode.REQUEST_VOICE_ACCESS_TYPE, VoiceAccessActivity.class);
            put(RequestCode.REQUEST_SMART_SWITCH, IotSmartSweitchControl.class);
            //国家渠道选择
            put(RequestCode.REQUEST_COUNTRY_CHOICE, ActivityCountryChoice.class);
            //基站
            put(RequestCode.REQUEST_BASE_STATION_SEARCH_SUB, ActivitySearchSubDevice.class);
            put(RequestCode.REQUEST_BASE_STATION_BIND, ActivitySubDeviceBind.class);
            //设置
            put(RequestCode.REQUEST_SETTING_RTSP, ActivitySettingRtsp.class);
            //绑定设备
            put(RequestCode.REQUEST_BIND_SELECT_BASE_STATION, ActivityBindSelectBaseStation.class);
            put(RequestCode.REQUEST_SETTING_ONVIF_CHANGE_PWD, ActivitySettingOnvifChangePwd.class);
            put(RequestCode.REQUEST_BIND_CHOOSE_DEVICE_TYPE, AddDevice_ChoiceTypeActivity.class);
            put(RequestCode.REQUEST_BIND_CHOOSE_WAY, AddDeviceChoiceWayActivity.class);
            // Both openBindScanChooseWay and openBindScanChooseWayWithParams reach this one
            // activity, with and without extras.
            put(RequestCode.REQUEST_BIND_SCAN_CHOOSE_WAY, ScanningQRCodeActivity2.class);
            put(RequestCode.REQUEST_BIND_WIRE_SEARCH_DEVICE, AddDeviceByWiredTipActivity.class);
            // 设置复合报警
            put(RequestCode.REQUEST_SETTING_COMBINE_ALARM, DeviceCombineAlarmSettingActivity.class);
            put(RequestCode.REQUEST_SETTING_LOWPOWER_ALARM, DeviceLowpowerAlarmSettingActivity.class);
            // 4g 设备绑定
            put(RequestCode.REQUEST_4G_BIND_ACTIVITY, IPC4GBindStartActivity.class);
        }
    };

    /**
     * The number is the constant's position in the ActivityResultCode enum, e.g. the third
     * constant gives 2, so reordering or inserting constants changes every later value.
     */
    public static int requestCodeOf(ActivityResultCode rc) {
        return rc.ordinal();
    }

    /**
     * Sets FLAG_ACTIVITY_NEW_TASK so the launch also works from a non-Activity Context; no request
     * code or listener is involved, so nothing is delivered back to the caller.
     */
    public static void startActivity(Context ctx, Bundle bd, RequestCode rc) {
        Class clazz = requestActivityMap.get(rc);
        Intent it = new Intent(ctx, clazz);
        if (bd != null) it.putExtras(bd);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(it);
    }

    /**
     * Same as the Bundle variant with null extras, so the target starts without any Bundle.
     */
    public static void startActivityForResult(BaseActivity activity,
                                              RequestCode requestCode, BaseActivity.ActivityResultListener listener) {
        startActivityForResultWithBundle(activity, requestCode, null, listener);
    }

    /**
     * The listener wrapper is installed before the launch so that the later onActivityResult
     * already finds it. A null listener leaves any wrapper set earlier in place; because such a
     * wrapper filters on its own code, it ignores this launch's result.
     */
    public static void startActivityForResultWithBundle(BaseActivity activity, RequestCode requestCode,
                                                        Bundle bd, final BaseActivity.ActivityResultListener listener) {

        // The enum position doubles as the Android request code, e.g. a constant declared fifth in
        // RequestCode gives 4, and the result comes back with that same int.
        final int code = requestCode.ordinal();
        if (listener != null) {
            // forward only results for this request code
            BaseActivity.ActivityResultListener l = new BaseActivity.ActivityResultListener() {

                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    // Here requestCode is the int from the result callback, shadowing the
                    // RequestCode parameter, and it is compared with the captured ordinal.
                    if (requestCode == code) {
                        listener.onResult(requestCode, resultCode, data);
                    }
                }
            };
            // The activity keeps one result listener: each open replaces the one before.
            activity.setResultListener(l);
        }
        // Looked up after the listener is set; the Intent gets whatever class the map holds for
        // this key.
        Class clazz = requestActivityMap.get(requestCode);
        Intent it = new Intent(activity, clazz);
        if (bd != null) it.putExtras(bd);
        // The ordinal is passed as the request code, which is what lets the wrapper above match
        // the returning result.
        activity.startActivityForResult(it, code);
        // The enter animation is applied right after the launch, the point at which a transition
        // override for that launch takes effect.
        activity.overrideEnterAnim();
    }

    /**
     * params.toBundle() is called directly, so params must not be null; the NEW_TASK path makes
     * this callable from any Context.
     */
    public static void openStartup(Context ctx, ParamsProvider params) {
        startActivity(ctx, params.toBundle(), RequestCode.REQUEST_BASE_STARTUP);
    }

    /**
     * Like every open* helper that takes params, this calls toBundle() at call time, so a null
     * ParamsProvider fails before anything launches, and a null Bundle just means no extras.
     */
    public static void openCloudAlarmDelete(BaseActivity activity, ParamsProvider params, BaseActivity.ActivityResultListener listener) {
        startActivityForResultWithBundle(activity,
                RequestCode.REQUEST_DELETE_CLOUD_ALARM,
                params.toBundle(),
                listener);
    }

    /**
     * The listener only sees results whose request code equals REQUEST_LAMP_SETTING's ordinal.
     */
    public static void openLampSetting(BaseActivity activity, ParamsProvider params, BaseActivity.ActivityResultListener listener) {
        startActivityForResultWithBundle(activity,
                RequestCode.REQUEST_LAMP_SETTING,
                params.toBundle(),
                listener);
    }

    /**
     * Replaces the activity's current result listener when listener is non-null, as every helper
     * here does.
     */
    public static void openLampSchedulers(BaseActivity activity, ParamsProvider params, BaseActivity.ActivityResultListener listener) {
        startActivityForResultWithBundle(activity,
                RequestCode.REQUEST_LAMP_SCHEDULERS,
                params.toBundle(),
                listener);
    }

    /**
     * Results come back under REQUEST_LAMP_ONE_SCHEDULER's ordinal.
     */
    public static void openLampOneScheduler(BaseActivity activity, ParamsProvider params, BaseActivity.ActivityResultListener listener) {
        startActivityForResultWithBundle(activity,
                RequestCode.REQUEST_LAMP_ONE_SCHEDULER,
                params.toBundle(),
                listener);
    }


    /**
     * The extras come from params and the listener filters on REQUEST_BIND_MANUAL's ordinal.
     */
    public static void openBindManual(BaseActivity activity, ParamsProvider params, BaseActivity.ActivityResultListener listener) {
        startActivityForResultWithBundle(activity,
                RequestCode.REQUEST_BIND_MANUAL,
                params.toBundle(),
                listener);
    }

    /**
     * Same pattern as the other helpers, using the REQUEST_BIND_PROCESS entry of the map.
     */
    public static void openBindProcess(BaseActivity activity, ParamsProvider params, BaseActivity.ActivityResultListener listener) {
        startActivityForResultWithBundle(activity,
                RequestCode.REQUEST_BIND_PROCESS,
                params.toBundle(),
                listener);
    }

    /**
     * Launches the class mapped to REQUEST_IOT_CONTROL.
     */
    public static void openIotControl(BaseActivity activity, ParamsProvider params, BaseActivity.ActivityResultListener listener) {
        startActivityForResultWithBundle(activity,
                RequestCode.REQUEST_IOT_CONTROL,
                params.toBundle(),
                listener);
    }


    /**
     * Results come back under REQUEST_LAMP_WAKEUP's ordinal.
     */
    public static void openLampWakeup(BaseActivity activity, ParamsProvider params, BaseActivity.ActivityResultListener listener) {
        startActivityForResultWithBundle(activity,
                RequestCode.REQUEST_LAMP_WAKEUP,
                params.toBundle(),
                listener);
    }

    /**
     * Same pattern as the other helpers, using the REQUEST_BIND_MANUAL_DETAIL entry of the map.
     */
    public static void openBindManualDetail(BaseActivity activity, ParamsProvider params, BaseActivity.ActivityResultListener listener) {
        startActivityForResultWithBundle(activity,
                RequestCode.REQUEST_BIND_MANUAL_DETAIL,
                params.toBundle(),
                listener);
    }

    /**
     * Only the socket class is opened here; the switch class in the map has no open* helper in
     * this class.
     */
    public static void openSmartSocket(BaseActivity activity, ParamsProvider params, BaseActivity.ActivityResultListener listener) {
        startActivityForResultWithBundle(activity,
                RequestCode.REQUEST_SMART_SOCKET,
                params.toBundle(),
                listener);
    }

    /**
     * Takes no params and passes null extras, so the target starts with an empty Intent apart from
     * its class.
     */
    public static void openVoiceAccessIpcTypeSelect(BaseActivity activity, BaseActivity.ActivityResultListener listener) {
        startActivityForResultWithBundle(activity,
                RequestCode.REQUEST_VOICE_ACCESS_IPC_TYPE_SELECT,
                null,
                listener);
    }

    /**
     * Results come back under REQUEST_VOICE_ACCESS_TYPE's ordinal.
     */
    public static void openVoiceAccessType(BaseActivity activity, ParamsProvider params, BaseActivity.ActivityResultListener listener) {
        startActivityForResultWithBundle(activity,
                RequestCode.REQUEST_VOICE_ACCESS_TYPE,
                params.toBundle(),
                listener);
    }

    /**
     * Bypasses the map and the result path: the string goes under the "from_key" extra and no
     * request code is set, so no result is delivered.
     */
    public static void openAgreementText(BaseActivity activity, String fromAgreement) {
        Intent intent = new Intent(activity, AgreementTextActivity.class);
        intent.putExtra("from_key", fromAgreement);
        activity.startActivity(intent);
        activity.overrideEnterAnim();
    }

    /**
     * The listener filters on REQUEST_COUNTRY_CHOICE's ordinal.
     */
    public static void openCountryChoice(BaseActivity activity, ParamsProvider params, BaseActivity.ActivityResultListener listener) {
        startActivityForResultWithBundle(activity,
                RequestCode.REQUEST_COUNTRY_CHOICE,
                params.toBundle(),
                listener);
    }
    /**
     * Same pattern as the other helpers, using the REQUEST_BASE_STATION_SEARCH_SUB entry of the
     * map.
     */
    public static void openBaseStationSearchSub(BaseActivity activity, ParamsProvider params, BaseActivity.ActivityResultListener listener) {
        startActivityForResultWithBundle(activity, RequestCode.REQUEST_BASE_STATION_SEARCH_SUB, params.toBundle(), listener);
    }
    /**
     * Launches the class mapped to REQUEST_BASE_STATION_BIND.
     */
    public static void openBaseStationBind(BaseActivity activity, ParamsProvider params, BaseActivity.ActivityResultListener listener){
        startActivityForResultWithBundle(activity,RequestCode.REQUEST_BASE_STATION_BIND,params.toBundle(),listener);
    }

    /**
     * Passes a null listener, so the caller's existing listener is left unchanged and nothing here
     * receives the result.
     */
    public static void openSettingRtsp(BaseActivity activity, ParamsProvider params) {
        startActivityForResultWithBundle(activity, RequestCode.REQUEST_SETTING_RTSP, params.toBundle(),null);
    }

    /**
     * The listener filters on REQUEST_BIND_SELECT_BASE_STATION's ordinal.
     */
    public static void openBindSelectBaseStation(BaseActivity activity,ParamsProvider params, BaseActivity.ActivityResultListener listener){
        startActivityForResultWithBundle(activity,RequestCode.REQUEST_BIND_SELECT_BASE_STATION,params.toBundle(),listener);
    }

    /**
     * Like openSettingRtsp, this launches for a result but installs no listener.
     */
    public static void openSettingOnvifChangePwd(BaseActivity activity, ParamsProvider params) {
        startActivityForResultWithBundle(activity, RequestCode.REQUEST_SETTING_ONVIF_CHANGE_PWD, params.toBundle(),null);
    }

    /**
     * Goes through the no-Bundle variant, so the target gets no extras.
     */
    public static void openBindChooseDeviceType(BaseActivity activity, BaseActivity.ActivityResultListener listener) {
        startActivityForResult(activity, RequestCode.REQUEST_BIND_CHOOSE_DEVICE_TYPE, listener);
    }

    /**
     * Same pattern as the other helpers, with the parameter named paramsProvider.
     */
    public static void openBindChooseWay(BaseActivity activity, ParamsProvider paramsProvider, BaseActivity.ActivityResultListener listener) {
        startActivityForResultWithBundle(activity, RequestCode.REQUEST_BIND_CHOOSE_WAY, paramsProvider.toBundle(), listener);
    }

    /**
     * Opens the scanning activity without extras; compare openBindScanChooseWayWithParams.
     */
    public static void openBindScanChooseWay(BaseActivity activity, BaseActivity.ActivityResultListener listener) {
        startActivityForResult(activity, RequestCode.REQUEST_BIND_SCAN_CHOOSE_WAY, listener);
    }
    /**
     * Same target and request code as openBindScanChooseWay, so one listener can't tell which of
     * the two launched it.
     */
    public static void openBindScanChooseWayWithParams(BaseActivity activity, ParamsProvider params, BaseActivity.ActivityResultListener listener) {
        startActivityForResultWithBundle(activity, RequestCode.REQUEST_BIND_SCAN_CHOOSE_WAY, params.toBundle(),listener);
    }

    /**
     * Goes through the no-Bundle variant, so the target gets no extras.
     */
    public static void openBindWireSearchDevice(BaseActivity activity,BaseActivity.ActivityResultListener listener) {
        startActivityForResult(activity, RequestCode.REQUEST_BIND_WIRE_SEARCH_DEVICE, listener);
    }
    /**
     * The listener filters on REQUEST_SETTING_COMBINE_ALARM's ordinal.
     */
    public static void openSettingCombineAlarm(BaseActivity activity, ParamsProvider params, BaseActivity.ActivityResultListener listener) {
        startActivityForResultWithBundle(activity, RequestCode.REQUEST_SETTING_COMBINE_ALARM, params.toBundle(),listener);
    }

    /**
     * The listener filters on REQUEST_SETTING_LOWPOWER_ALARM's ordinal.
     */
    public static void openSettingLowpowerAlarm(BaseActivity activity, ParamsProvider params, BaseActivity.ActivityResultListener listener) {
        startActivityForResultWithBundle(activity, RequestCode.REQUEST_SETTING_LOWPOWER_ALARM, params.toBundle(),listener);
    }

    /**
     * The listener filters on REQUEST_4G_BIND_ACTIVITY's ordinal.
     */
    public static void openBind4gActivity(BaseActivity activity, ParamsProvider params, BaseActivity.ActivityResultListener listener) {
        startActivityForResultWithBundle(activity, RequestCode.REQUEST_4G_BIND_ACTIVITY, params.toBundle(),listener);
    }
}
