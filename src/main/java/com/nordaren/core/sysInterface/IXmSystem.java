/*
 * Declares the SDK's main entry point as one interface. It covers setup, country and server codes,
 * login, device lists, binding, sharing, cloud and TF-card index files, IoT control, manager
 * connections, and accessors for the playback, talk and info controllers. Most asynchronous calls
 * take an OnXmListener or OnXmSimpleListener for their outcome and also return a boolean.
 * Synchronous queries return model objects directly. Some calls identify a device by an int camera
 * id and others by a uuid string.
 */
package com.nordaren.core.sysInterface;

import android.content.Context;
import android.text.format.Time;
import android.view.Surface;

import com.nordaren.core.exception.XmErrorException;
import com.nordaren.core.exception.XmStatusException;
import com.nordaren.core.exception.XmMessageException;
import com.nordaren.core.log2.LoggerConfiger;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAlarmFile;
import com.nordaren.core.model.XmAllNetTfIndexFile;
import com.nordaren.core.model.XmApSearchWifiRecvInfo;
import com.nordaren.core.model.XmApSearchWifiReqInfo;
import com.nordaren.core.model.XmBaseStation;
import com.nordaren.core.model.XmBaseStationBindInfo;
import com.nordaren.core.model.XmBaseStationBindResult;
import com.nordaren.core.model.XmBaseStationControl;
import com.nordaren.core.model.XmBaseStationLowPowerState;
import com.nordaren.core.model.XmBaseStationReleaseChannelReq;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmCloudInfo;
import com.nordaren.core.model.XmDevParamsFromAp;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmDeviceBriefInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmIotBindState;
import com.nordaren.core.model.XmIotControlModel;
import com.nordaren.core.model.XmIotDevice;
import com.nordaren.core.model.XmIotTimerSchedule;
import com.nordaren.core.model.XmIotTimerScheduleList;
import com.nordaren.core.model.XmIotUpgrade;
import com.nordaren.core.model.XmIotWakeupSchedule;
import com.nordaren.core.model.XmIpcIpParamRQ;
import com.nordaren.core.model.XmIpcIpParamRT;
import com.nordaren.core.model.XmMgrBaseConnect;
import com.nordaren.core.model.XmNetTypeInfo;
import com.nordaren.core.model.XmParamPushToken;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmRtspSetting;
import com.nordaren.core.model.XmSharedUserInfo;
import com.nordaren.core.model.XmShmTime;
import com.nordaren.core.model.XmUserRightABS;
import com.nordaren.core.model.xmAddUserREQ;
import com.nordaren.core.model.xmCode;
import com.nordaren.core.model.xmDeleteAccount;
import com.nordaren.core.model.xmDeviceSocketState;
import com.nordaren.core.model.xmIotTimeSchedule;
import com.nordaren.core.model.xmVerifyAccountREQ;
import com.nordaren.core.model.xmVerifycodeREQ;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface IXmSystem {
    /**
     * Takes an Android Context plus a server code and reports completion through the listener;
     * xmInitWithServerCodeAndCountryCode takes a country code as well.
     */
    boolean xmInit(Context context, String serverCode, OnXmSimpleListener listener);

    boolean xmInitWithServerCodeAndCountryCode(Context context, String serverCode, String country_code, OnXmSimpleListener listener);

    /**
     * The resolved server code is handed to the listener as a String instead of being returned.
     */
    boolean xmParseCountryCodeToServerCode(Context context, String countryCode, OnXmListener<String> listener);

    boolean xmReLocateCountry(String countryCode, OnXmListener<String> listener);

    String xmGetServerCode();

    int xmGetServercodeConfigType();

    String xmGetUserLoginCountry();

    void setSurface(Surface surface);

    int getNetTypeByIp(String remoteip);

    Date XmGetPingIpEndTime();

    Map<String, String> XmGetPingIpList();

    boolean XmCheckConnectIPCServer(int protocol, int failtime);

    int getOSType();

    int XmGeTSanWangTongServerIp();

    String getPurchaseDevType(String dev_type_ral);

    String XmAnalysis4GUuid(String uuid);

    String XmGetSolftDecoderModels();

    boolean isNeedPlayBySanWangTong();

    void setIsNeedPlayBySanWangTong(boolean sanWangInfo);

    String XmGet4gCameraScretKey(String uuid);

    String XmGetQRCodeStr(XmBindInfo xmBindInfo);

    boolean XmSetPushToken(XmParamPushToken tokenInfo);

    String XmGetIPV4DNSWithHostName(String hostName);

    XmDevParamsFromAp XmGetIpcMacAndDevType(int bindType);

    /**
     * The demo login declares only XmErrorException and XmStatusException, while xmLoginThird,
     * xmLocalLogin, xmLogin and xmAmazonLogin also declare XmMessageException.
     */
    boolean xmLoginDemo(OnXmListener<XmAccount> listener) throws XmErrorException, XmStatusException;

    boolean xmLoginThird(int thridType, String token, String thridAccount, OnXmListener<XmAccount> listener) throws XmErrorException, XmStatusException, XmMessageException;

    boolean xmLocalLogin(OnXmListener<XmAccount> listener) throws XmErrorException, XmStatusException, XmMessageException;

    boolean xmGetLocalNetType(OnXmListener<XmNetTypeInfo> listener);

    boolean xmLogin(String name, String pwd, OnXmListener<XmAccount> listener) throws XmErrorException, XmStatusException, XmMessageException;

    boolean xmLogout();

    XmAccount xmGetCurAccount();

    String xmGetPlatformUIDForCurUsername();

    boolean xmGetDeviceList(OnXmListener<List<XmDevice>> listener);

    /**
     * Same signature as xmGetDeviceList; the device list in both cases reaches the caller only
     * through the listener.
     */
    boolean xmGetDeviceListParall(OnXmListener<List<XmDevice>> listener);

    /**
     * Synchronous lookup by camera id that returns the XmDevice directly rather than through a
     * listener.
     */
    XmDevice xmFindDevice(int cameraId);

    boolean xmRefreshDeviceList(OnXmListener<List<XmDevice>> listener);

    /**
     * Takes a country code and yields XmDeviceBriefInfo items rather than full XmDevice objects.
     */
    boolean xmRefreshDeviceListBrief(String country_code, OnXmListener<List<XmDeviceBriefInfo>> listener);

    boolean xmGetDeviceByType(int type, int freq, OnXmListener<XmDevice> listener);

    boolean xmDeleteDevice(int cameraId, String country_code, OnXmSimpleListener listener);

    boolean xmConnectToDevServer(String uuid, int cameraId, OnXmSimpleListener listener);

    boolean sendIpcApBindInfo(XmBindInfo bindinfo);

    /**
     * Returns the scanned Wi-Fi entries as a List, so the result is complete when the call
     * returns.
     */
    List<XmApSearchWifiRecvInfo> sendIpcAp2SearchWifi(XmApSearchWifiReqInfo xmApScanWifiReq);

    xmCode getVerificationCode(xmVerifycodeREQ verifycodeMap);

    boolean addUser(xmAddUserREQ request);

    xmCode VerifyAccount(xmVerifyAccountREQ xmVerifyAccountREQ);

    boolean sendApBindInfo(XmBindInfo bindinfo);

    XmBaseStationBindResult XmStartBindBaseStationDevice(XmBaseStationBindInfo xmBaseStationBindInfo);

    boolean XmReleaseBaseStationChannal(XmBaseStationReleaseChannelReq xmBaseStationReleaseChannelReq);

    XmBaseStation XmGetBaseStationDevices(int cameraid);

    XmBaseStationControl XmGetBaseStationState(int cameraid);

    XmBaseStationLowPowerState XmGetLowpowerReadonlyState(int cameraid);

    boolean XmSetBaseStationState(int cameid, XmBaseStationControl xmBaseStationControl);

    boolean xmCheckDevIsCommonServer(int cameraId);

    boolean xmDeleteAccount(xmDeleteAccount obj);

    boolean xmGetOnlineState(int cameraId, OnXmSimpleListener listener);

    boolean xmGetDeviceSharedUsers(int cameraId, OnXmListener<List<XmSharedUserInfo>> listener);

    boolean xmDeleteShareDevice(int cameraId, int shareId, OnXmSimpleListener listener);

    /**
     * On success the listener receives an Integer result rather than the bare completion that
     * OnXmSimpleListener gives.
     */
    boolean xmShareDevice(int cameraId, String share_countrycode, String sharename, OnXmListener<Integer> listener);

    /**
     * Takes no argument, so the returned XmErrInfo comes from state held by the implementation
     * rather than from any parameter.
     */
    XmErrInfo xmGetErrInfo();

    boolean xmCheckFeature(XmFeatureAction feature, int camera_id);

    boolean xmCheckPermisson(XmPermissonAction permission, int camera_id);

    boolean xmCheckAccountPermisstion(XmPermissonAction permission);

    boolean xmUploadCloudIndexFile(int cid, XmCloudCredentialInfo oo, String index_file, String upload_path, String encryptionKey, OnXmSimpleListener listener);

    void reMoveInfoManager(int cameId);

    @Deprecated
    boolean xmMgrSignin(OnXmSimpleListener listener);

    @Deprecated
    boolean xmMgrDisconnect();

    boolean xmSetMgrConnect(XmMgrBaseConnect xmMgrBaseConnect, OnXmSimpleListener listener);

    String xmGetMgrIp();

    boolean xmSendUDPMsgToIotDevice(String ip, long port, long port2, String string);

    boolean xmSendAirkissUDPMsgToIotDevice(String ssid, String uuid, long port, String string);

    /**
     * Builds AirKiss data from the raw SSID and password bytes and returns it as an int array.
     */
    int[] xmGenAirKissData(byte[] ssid, byte[] password);

    boolean xmIotInit(Context xmCode, String serverCode, OnXmSimpleListener listener);

    boolean xmIotIsEnable();

    /**
     * The listener is declared as a raw OnXmListener, so its result type is not checked at compile
     * time.
     */
    boolean xmIotLogin(String userName, String userPwd, String countryCode, int expires, OnXmListener listenerLogin);

    XmAccount xmIotGetAccount();

    void xmIotLogout();

    boolean xmIotGetDeviceList(OnXmListener<List<XmDevice>> listenerDeviceList);

    boolean xmIotSetWakeupSchedule(XmIotWakeupSchedule schdl);

    /**
     * Takes and returns an XmIotWakeupSchedule; the IoT getters below that take and return an
     * XmIotControlModel follow the same pattern.
     */
    XmIotWakeupSchedule xmIotGetWakeupSchedule(XmIotWakeupSchedule schdl);

    boolean xmIotSetOpenState(XmIotControlModel ctrlModel);

    XmIotControlModel xmIotGetOpenState(XmIotControlModel ctrlModel);

    boolean xmIotSetTimeSchedule(XmIotTimerSchedule timerSdl);

    /**
     * Returns an XmIotTimerScheduleList rather than a single XmIotTimerSchedule.
     */
    XmIotTimerScheduleList xmIotGetTimeSchedule(XmIotTimerSchedule timerSdl);

    boolean xmIotDeleteTimeSchedule(XmIotTimerSchedule timerSdl);

    boolean xmIotResetNetMgrIp(String ip);

    void xmIotMgrSignIn(OnXmSimpleListener listener);

    boolean xmIotMgrSignOut();

    boolean isInited();

    List<XmCloudInfo> parseCloudFileByIndex(String cloudFile, long from, long to);

    int xmSetIsFullDayIndex(String fullIndex);

    boolean xmIsFullDayIndex(String fullIndex);

    boolean xmModifyCloudIndexFile(long startTime, long endTime, String indexFiles, long cloudDay);

    /**
     * Pairs with unregisterOnMgrConnectChangeListener. The IoT register pair uses the same
     * OnXmMgrConnectStateChangeListener type, so one listener object fits both.
     */
    void registerOnMgrConnectChangeListener(OnXmMgrConnectStateChangeListener listener);

    void unregisterOnMgrConnectChangeListener(OnXmMgrConnectStateChangeListener listener);

    void registerOnIotMgrConnectChangeListener(OnXmMgrConnectStateChangeListener listener);

    void unregisterOnIotMgrConnectChangeListener(OnXmMgrConnectStateChangeListener listener);

    boolean isXmMgrConnected();

    boolean isXmIotMgrConnected();

    boolean xmAmazonLogin(String id_token, String code, String session_state, int time, OnXmListener<XmAccount> listener) throws XmErrorException, XmStatusException, XmMessageException;

    boolean xmSearchRemoteIndexFile(int cid, XmShmTime xmShmTime, String srcpath, OnXmSimpleListener listener);

    boolean xmSearchTfIndexFile(int cid, XmShmTime xmShmTime, String srcpath, OnXmSimpleListener listener);

    boolean xmParseAllNetTfIndexFile(XmAllNetTfIndexFile xmAllNetTfIndexFile, OnXmListener<List<XmAlarmFile>> alarmFileOnXmListener);

    boolean xmParseAllNetTfIndexFileParall(XmAllNetTfIndexFile xmAllNetTfIndexFile, OnXmListener<List<XmAlarmFile>> alarmFileOnXmListener);

    /**
     * The range uses android.text.format.Time, unlike the XmShmTime taken by the index-file
     * searches above.
     */
    boolean xmGetRemoteDeviceListFromNet(int cid, Time starttime, Time endtime, OnXmListener<List<XmRemoteFile>> remote_file_list_listener);

    boolean xmParseTFIndexFile(XmAllNetTfIndexFile xmAllNetTfIndexFile, String savePath, OnXmListener<List<XmAlarmFile>> alarmFileOnXmListener);

    boolean xmDownloadCloudVideo(int cid, XmCloudCredentialInfo credentialInfo, String indexfile, String savePath, boolean isThumbnail, String thumnailname, OnXmSimpleListener listener);

    boolean xmDowncloudFile(int cid, XmCloudCredentialInfo tmpkey, String index_file, String path, String progName, OnXmSimpleListener listener);

    boolean xmDowncloudFileParall(int cid, XmCloudCredentialInfo tmpkey, String index_file, String path, String progName, OnXmSimpleListener listener);

    XmUserRightABS XmGetUserRightABS();

    XmIotDevice xmBindIotDevice(String uuid, String key);

    int xmGetIotDeviceCameraId(String uuid);

    String xmGetIotUuidBykey(String key);

    boolean xmGetIotOnLineState(int camerid);

    boolean xmRenameIotDevice(int camerid, String name);

    boolean xmDeleteIotDevice(String uuid);

    XmIotBindState xmGetIotBindState(String uuid);

    /**
     * The realplay, PTZ, playback and file-play controllers are obtained without a camera id,
     * whereas the talk and info managers are requested per camera id.
     */
    IXmRealplayCameraCtrl xmGetRealplayController();

    IXmPTZPlayCtrl xmGetPTZPlayController();

    IXmPlaybackCameraCtrl xmGetPlaybackController();

    IXmFilePlayCtrl xmGetFilePlayController();

    IXmTalkManager xmGetTalkManager(int cameraId);

    IXmInfoManager xmGetInfoManager(int cameraId);

    IXmBinderManager xmGetBinderManager();

    IXmExtraBinderManager xmGetExtraBinderManager();

    IXmAccountManager xmGetAccountManager();

    IXmSysEventDistributor xmGetSysEventDistributor();

    LoggerConfiger xmGetLoggerConfiger();

    /**
     * The version is exposed both as a String and, through xmGetSDKVersionCode, as an int.
     */
    String xmGetSDKVersion();

    int xmGetSDKVersionCode();

    boolean xmIotSetSocketState(XmIotControlModel ctrlModel);

    XmIotControlModel xmIotGetSocketState(XmIotControlModel ctrlModel);

    boolean xmIotSetColorRun(XmIotControlModel ctrlModel);

    XmIotControlModel xmIotGetColorRun(XmIotControlModel ctrlModel);

    boolean xmIotSetDeviceColor(XmIotControlModel ctrlModel);

    XmIotControlModel xmIotGetDeviceColor(XmIotControlModel ctrlModel);

    boolean xmIotSetColorTemperatureBrightness(XmIotControlModel ctrlModel);

    boolean xmIotSetColorTemperatureInKelvin(XmIotControlModel ctrlModel);

    XmIotControlModel xmIotGetColorTemperatureInKelvin(XmIotControlModel ctrlModel);
    
    /**
     * Socket schedule calls use an int camera id and the lower-case xmIotTimeSchedule model, a
     * different type from the XmIotTimerSchedule taken by xmIotSetTimeSchedule.
     */
    boolean xmDeleteIOTSocketTimerSchedule(int cameraId, int scheduleId);

    List<xmIotTimeSchedule> xmGetIOTSocketTimerSchedules(int cameraId);

    xmDeviceSocketState xmGetIOTSocketAllState(int cameraId);

    boolean xmSetIOTSocketTimeSchedule(int cameraId, xmIotTimeSchedule schedule);

    boolean xmSetIOTSocketOpenState(int cameraId, int openState);

    XmIotControlModel xmIotGetAllConfig(XmIotControlModel ctrlModel);

    boolean xmStartIOTUpgrade(XmIotUpgrade upgrade);

    XmRtspSetting XmGetDeviceOnvifState(int cameraId);

    boolean XmSetDeviceOnvifState(int cameraId, XmRtspSetting rtspSetting);

    /**
     * Returns an XmIpcIpParamRT result object instead of a boolean.
     */
    XmIpcIpParamRT XmSetDeviceIPParam(int cameraId, XmIpcIpParamRQ ipParam);
}
