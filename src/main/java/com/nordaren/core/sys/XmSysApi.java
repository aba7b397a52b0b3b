/*
 * Declares the Java side of a JNI bridge: a shared instance reached through getInstance, plus
 * native methods that take and return the model types imported above. No method has a Java body.
 * Each call crosses into native code, which must be loaded before the first call, or the JVM
 * throws UnsatisfiedLinkError. Most declarations are package-private, so only code in this package
 * reaches them. The exceptions are native_cacheErrData, native_xmGetFwParams and the two test
 * methods, which are public. Results come back as model objects, lists, arrays, primitives or
 * boxed values created on the native side.
 */
package com.nordaren.core.sys;

import android.text.format.Time;
import android.view.Surface;

import com.nordaren.core.event.XmSysEventDistributor;
import com.nordaren.core.model.Xm4GDeviceParam;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmAlarmFile;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmAllConfigInfo;
import com.nordaren.core.model.XmAllNetTfIndexFile;
import com.nordaren.core.model.XmApPwdInfo;
import com.nordaren.core.model.XmApSearchWifiRecvInfo;
import com.nordaren.core.model.XmApSearchWifiReqInfo;
import com.nordaren.core.model.XmAppVersion;
import com.nordaren.core.model.XmBaseStation;
import com.nordaren.core.model.XmBaseStationBindInfo;
import com.nordaren.core.model.XmBaseStationBindResult;
import com.nordaren.core.model.XmBaseStationControl;
import com.nordaren.core.model.XmBaseStationLowPowerState;
import com.nordaren.core.model.XmBaseStationReleaseChannelReq;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.NordaRenInfo;
import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmCloudInfo;
import com.nordaren.core.model.XmCloudResultCode;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmDevParamsFromAp;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmDeviceBriefInfo;
import com.nordaren.core.model.XmDeviceNetworkConfig;
import com.nordaren.core.model.XmDeviceVersion;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFwParams;
import com.nordaren.core.model.XmIotBindState;
import com.nordaren.core.model.XmIotControlModel;
import com.nordaren.core.model.XmIotDevice;
import com.nordaren.core.model.XmIotTimerSchedule;
import com.nordaren.core.model.XmIotTimerScheduleList;
import com.nordaren.core.model.XmIotUpgrade;
import com.nordaren.core.model.XmIotWakeupSchedule;
import com.nordaren.core.model.XmIpcGuardInfo;
import com.nordaren.core.model.XmIpcIpParamRQ;
import com.nordaren.core.model.XmIpcIpParamRT;
import com.nordaren.core.model.XmLampControl;
import com.nordaren.core.model.XmLanBindInfo;
import com.nordaren.core.model.XmLanSearchInfo;
import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmMgrBaseConnect;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.model.XmPanoEx;
import com.nordaren.core.model.XmParamPushToken;
import com.nordaren.core.model.XmRecordStorageLocation;
import com.nordaren.core.model.XmRecordTime;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmRtspSetting;
import com.nordaren.core.model.XmSetIpcGurad;
import com.nordaren.core.model.XmSharedUserInfo;
import com.nordaren.core.model.XmShmTime;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.model.XmTrackState;
import com.nordaren.core.model.XmUserRightABS;
import com.nordaren.core.model.XmVolume;
import com.nordaren.core.model.XmWifi;
import com.nordaren.core.model.xmAddUserREQ;
import com.nordaren.core.model.xmCode;
import com.nordaren.core.model.xmDeleteAccount;
import com.nordaren.core.model.xmDeviceSocketState;
import com.nordaren.core.model.xmIotTimeSchedule;
import com.nordaren.core.model.xmVerifyAccountREQ;
import com.nordaren.core.model.xmVerifycodeREQ;
import com.nordaren.core.play.XmFilePlayController;
import com.nordaren.core.play.XmPTZPlayController;
import com.nordaren.core.play.XmPlaybackController;
import com.nordaren.core.play.XmRealplayController;

import java.util.List;

public class XmSysApi {
    /**
     * Created eagerly when the class is initialised and not reassigned in this class, so
     * getInstance needs no locking and returns the same object on every call.
     */
    private static XmSysApi instance = new XmSysApi();

    public static XmSysApi getInstance() {
        return instance;
    }
    /**
     * The long magic value crosses JNI as a 64-bit jlong; the three strings cross as Java String
     * references.
     */
    native boolean native_sendAirkissUDPMsgToIotDevice(String ssid, String key, long magic, String msg);

    native void native_xmSetStreamCb(XmSysDataDef.XmPlayStreamCallback callback);

    native boolean native_xmInit(XmSysDataDef.XmInitInfo initInfo);

    native XmAccount native_xmLogin(XmSysDataDef.XmLoginInfo loginInfo);

    native XmAccount native_xmLoginThird(XmSysDataDef.XmLoginInfo loginInfo);

    /**
     * Takes a plain int, unlike the two login declarations above it, which take an XmLoginInfo.
     */
    native XmAccount native_xmLoginDemoAccount(int loginInfo);

    /**
     * Boxed Integer return: native code may hand back null, and unboxing that into an int throws
     * NullPointerException, so callers must check first.
     */
    native Integer native_xmGetDevBindState(String uuid);

    native XmDevice native_xmBindDevice(String uuid, String payload);

    native boolean native_xmSendApBindInfo(XmBindInfo bindInfo);

    native boolean native_xmSendIpcApBindInfo(XmBindInfo bindInfo);

    /**
     * Returns an int while its companion native_xmIsFullDayIndex returns boolean, though both take
     * the same index string.
     */
    native int native_xmSetIsFullDayIndex(String index);

    native boolean native_xmIsFullDayIndex(String index);

    /**
     * Boxed like native_xmGetDevBindState, so the same null check is needed before unboxing.
     */
    native Integer native_xmGetInstallState(int deviceId);

    native String native_xmAnalysis4GUuid(String iccid);

    native boolean native_xmSetInstallState(int deviceId, int state);

    native boolean native_xmSetPushToken(XmParamPushToken pushBean);

    native boolean native_xmLogout();

    native boolean native_xmRegisterAccount(String account, String password, String verifyCode, int areaNo);

    native boolean native_xmMgrSignin();

    native boolean native_xmDisconnectMgr();

    native boolean native_xmReConfigMgrIp(String ip);

    /**
     * List results are built by native code; generics are erased at runtime, so the element type
     * is not checked when the list crosses back.
     */
    native List<XmDevice> native_xmGetDeviceListFromNet();

    native List<XmDeviceBriefInfo> native_xmGetDeviceListFromNetBrief(String account);
    native List<XmDeviceBriefInfo> native_xmIotGetBriefCameraList(String uuid);

    native List<XmDevice> native_xmIotGetCameraList();
    native int native_xmIotGetCameraId(String uuid);

    native boolean native_xmStartCycleBroadcast(XmSysDataDef.XmBroadcastInfo broadcastInfo);

    native boolean native_xmStopCycleBroadcast();

    native boolean native_xmPauseCycleBroadcast(boolean val);

    native boolean native_xmModifyDevName(int deviceId, String devName);

    native boolean native_xmIotModifyDeviceName(int deviceId, String devName);

    native boolean native_xmGetVerifyCode(String phone, int type, int areaNo);

    native Integer native_xmCheckVerifyCode(String phone, String verifyCode);

    native boolean native_xmResetPswByVerifyCode(String phone, String verifyCode, String newPassword);

    native boolean native_xmGetOnlineState(int deviceId);
    native boolean native_xmIotGetOnlineState(int deviceId);

    /**
     * Time bounds are android.text.format.Time objects, a class the platform has deprecated; the
     * alarmOnly flag is a plain boolean.
     */
    native List<XmRemoteFile> native_xmGetRemoteFiles(int deviceId, Time timeStart, Time timeEnd, boolean alarmOnly);

    native XmAllConfigInfo native_xmGetAllConfigInfo(int recvData);

    native XmUserRightABS native_xmGetUserRightABS();

    native XmTimezone native_xmGetZonetype(int deviceId);

    native XmLanguage native_xmGetLangType(int deviceId);

    /**
     * Takes a channel as well as the device id, unlike the other per-device getters around it.
     */
    native NordaRenInfo native_xmGetCameraInfo(int deviceId, int channel);

    native XmBaseStationControl native_xmGetBaseStationState(int deviceId);

    native boolean native_xmSetBaseStationState(int deviceId, XmBaseStationControl xmBaseStationControl);

    native XmBaseStationLowPowerState native_xmGetLowpowerReadonlyState(int deviceId);

    native XmVolume native_xmGetVolume(int deviceId);

    native XmVolume native_ipc_getVolumeWithExtra(int deviceId);

    native XmWifi native_xmGetWifi(int deviceId);

    native List<XmTFCard> native_xmGetTFCardInfo(int deviceId);

    native XmRecordTime native_xmGetRecrrdTime(int deviceId);

    native XmRecordStorageLocation native_xmGetRecordStorageLocation(int deviceId);

    native List<XmSharedUserInfo> native_xmGetDeviceSharedInfo(int deviceId);

    native XmAlarmInfo native_xmGetAlarmSwitch(int deviceId);

    native boolean native_xmSetAlarmSwitch(int deviceId, XmAlarmInfo alarmInfo);

    native boolean native_xmSetZonetype(int deviceId, int newTimezone, long nexttime);

    native boolean native_xmSetLangType(int deviceId, int newLanguage);

    native XmAlarmInfo native_xmGetSwitchAlarm(int deviceId);
    native boolean native_xmSetSwitchAlarm(int deviceId, XmAlarmInfo alarmInfo);

    native XmDeviceNetworkConfig native_xmGetDeviceNetConfig(int deviceId);
    native boolean native_xmSetLensRotate(int deviceId, int lensmode);

    native boolean native_xmDeleteShareDevice(int deviceId, int reId);

    native boolean native_xmDeleteDevice(int deviceId, String phone);

    native boolean native_xmIotDeleteDevice(String uuid);

    native boolean native_xmSetVolume(int deviceId, XmVolume xmVolume);

    /**
     * Ten String arguments follow the int id and JNI binds them by position, so swapping two of
     * them still compiles and silently passes wrong values.
     */
    native XmCloudResultCode native_xmCloudDownload(int downloadId, String downloadName, String key, String cloudId, String temppath, String localPath,
                                                    String imagePath, String extra, String SessToken, String SessionID, String Vendor);

    /**
     * Same eleven-parameter shape as native_xmCloudDownload, so the same care over argument order
     * applies.
     */
    native XmCloudResultCode native_xmCloudFileUpload(int downloadId, String downloadName, String key, String cloudId, String temppath, String localPath,
                                                      String imagePath, String extra, String SessToken, String SessionID, String Vendor);

    /**
     * Both times and the size are longs, so int values from callers widen implicitly.
     */
    native boolean native_xmCloudFileModify(long lTime1, long lTime2, String idname, long fileSize);

    native boolean native_xmSetTrackState(int deviceId, XmTrackState xmTrackState);

    native XmTrackState native_xmGetTrackState(int deviceId);

    native boolean native_xmSetMotionParam(int deviceId, XmMotionParam xmMotionParam);

    native XmMotionParam native_xmGetMotionParam(int deviceId);

    native boolean native_xmSetLmParam(int deviceId, XmLedBright xmLedBright);

    native XmLedBright native_xmGetLmParam(int deviceId);

    native XmLedBright native_xmGetBrightness(int deviceId);

    native boolean native_xmResetPswByPsw(String phone, String oldPsw, String newPsw);

    native boolean native_xmSetRecordStorageLocation(int deviceId, XmRecordStorageLocation xmRecordStorageLocation);

    native XmBaseStationBindResult native_xmStartBindBaseStationDevice(XmBaseStationBindInfo xmBaseStationBindInfo);

    native XmBaseStation native_xmGetBaseStationDevices(int baseStationId);

    /**
     * These four return controller objects constructed in native code, not created with new on the
     * Java side.
     */
    native XmFilePlayController native_xmGetFileplayController();

    native XmPlaybackController native_xmGetPlaybackController();

    native XmPTZPlayController native_xmGetPTZPlayController();

    native XmRealplayController native_xmGetRealplayController();

    native boolean native_xmReleaseBaseStationChannal(XmBaseStationReleaseChannelReq xmBaseStationReleaseChannelReq);

    native boolean native_setDeviceOnvifPassword(int deviceId, String onvifPassword);

    native XmRtspSetting native_GetDeviceOnvifState(int deviceId);

    native xmCode native_getVerificationCode(xmVerifycodeREQ xmVerifycodeREQ);

    native boolean native_SetDeviceOnvifState(int deviceId, XmRtspSetting xmRtspSetting);

    native XmDeviceNetworkConfig native_SetDeviceNetConfig(int deviceId, XmDeviceNetworkConfig xmDeviceNetworkConfig);

    native xmCode native_VerifyAccount(xmVerifyAccountREQ xmVerifyAccountREQ);

    native boolean native_addUser(xmAddUserREQ xmAddUserREQ);

    native boolean native_deleteAccount(xmDeleteAccount xmDeleteAccount);

    native boolean native_SetIOTSocketOpenState(int deviceId, int newState);

    native xmDeviceSocketState native_GetIOTSocketAllState(int deviceId);

    native boolean native_SetIOTSocketTimeSchedule(int deviceId, xmIotTimeSchedule xmIotTimeSchedule);

    native List<xmIotTimeSchedule> native_GetIOTSocketTimerSchedules(int deviceId);

    native boolean native_DeleteIOTSocketTimerSchedule(int deviceId, int time);

    /**
     * Time goes in as an XmShmTime model here, not as android.text.format.Time like
     * native_xmGetRemoteFiles.
     */
    native boolean native_xmSearchRemoteIndexFile(int majorType, XmShmTime startTime, String fileName);

    native boolean native_xmSetEncryption(int deviceId, XmEncryption xmEncryption, String oldPsw, String newPsw);

    native XmEncryption native_ipc_getEncryption(int deviceId);

    native boolean native_xmCheckConnectIPCServer(int deviceId, int p2pserver);

    /**
     * Boxed Boolean has three outcomes, true, false or null; using a null result directly in a
     * condition throws NullPointerException.
     */
    native Boolean native_xmTalkSwitchState(int deviceId);

    /**
     * Takes the same XmAllNetTfIndexFile input as native_xmParseAllNetTfIndexFile further down,
     * plus a device id string.
     */
    native List<XmAlarmFile> native_xmParseTFIndexFile(XmAllNetTfIndexFile filelist, String devId);

    native XmIotBindState native_xmIotGetBindState(String uuid);

    native boolean native_xmIotGetCameraInfo(String uuid);

    native void native_registeEventDistributor(XmSysEventDistributor distributor);

    native XmIotDevice native_xmIotBindDevice(String uuid, String payload);
    native XmAppVersion native_xmGetAppVersion(int deviceId);

    native XmDeviceVersion native_xmGetDeviceVersion(int deviceId);

    native Xm4GDeviceParam native_xmGet4gDeviceParams(int deviceId, int second);

    native boolean native_xmStartUpgrade(int deviceId, String path);

    native boolean native_xmStopUpgrade(int deviceId);

    /**
     * Another boxed Integer result; check for null before unboxing.
     */
    native Integer native_xmShareDevice(int deviceId, String targetAccount, String platform, String nickName, String hdImg);

    /**
     * Both search starters return int while the matching end call returns boolean.
     */
    native int native_xmBeginSearchDevInLan(XmLanSearchInfo broadcastInfo);
    native int native_xmBeginSearchDevInApTCP(XmLanSearchInfo broadcastInfo);
    native boolean native_xmEndSearchDevInLan();

    native boolean native_xmSyncLanIpcTime(String time);

    /**
     * Device id is a long here but an int in most other declarations; an int argument widens
     * implicitly, but a long cannot go to the int versions without a cast.
     */
    native boolean native_xmConnectDevInLan(long deviceId, int type);

    native boolean native_ipc_reboot(int deviceId);

    native boolean native_xmSendUDPMsgToIotDevice(String destIp, long port, long size, String data);

    native boolean native_xmCtrlBright(int sessionId, int type, int op);

    native boolean native_xmCtrlTalk(int sessionId, boolean val);

    native boolean native_xmIotSetTimeSchedule(XmIotTimerSchedule xmIotTimerSchedule);

    native XmIotTimerScheduleList native_xmIotGetTimeSchedule(XmIotTimerSchedule xmIotTimerSchedule);

    native boolean native_xmIotDeleteTimeSchedule(XmIotTimerSchedule xmIotTimerSchedule);

    native XmLampControl native_GetIPCledCommomparas(int deviceId);

    native boolean native_SetIPCledCommomparas(int deviceId, XmLampControl xmLampControl);

    native XmIotControlModel native_xmIotGetAllConfig(XmIotControlModel xmIotControlModel);

    native boolean native_xmIotSetOpenState(XmIotControlModel xmIotControlModel);

    native XmIotControlModel native_xmIotGetOpenState(XmIotControlModel xmIotControlModel);

    native boolean native_xmIotSetSocketState(XmIotControlModel xmIotControlModel);

    native XmIotControlModel native_xmIotGetSocketState(XmIotControlModel xmIotControlModel);

    native boolean native_xmIotSetDeviceColor(XmIotControlModel xmIotControlModel);

    native XmIotControlModel native_xmIotGetDeviceColor(XmIotControlModel xmIotControlModel);

    native boolean native_xmIotSetColorTemperatureBrightness(XmIotControlModel xmIotControlModel);

    native XmIotControlModel native_xmIotGetColorTemperatureInKelvin(XmIotControlModel xmIotControlModel);

    native boolean native_xmIotSetColorTemperatureInKelvin(XmIotControlModel xmIotControlModel);

    native boolean native_xmIotSetColorRun(XmIotControlModel xmIotControlModel);

    native XmIotControlModel native_xmIotGetColorRun(XmIotControlModel xmIotControlModel);

    native XmIotWakeupSchedule native_xmIotGetWakeupSchedule(XmIotWakeupSchedule xmIotWakeupSchedule);

    native boolean native_xmIotSetWakeupSchedule(XmIotWakeupSchedule xmIotWakeupSchedule);

    native XmIpcIpParamRT native_SetDeviceIPParam(int deviceId, XmIpcIpParamRQ xmIpcIpParamRQ);
    native boolean native_SetMgrConnect(XmMgrBaseConnect xmMgrBaseConnect);
    native String native_getQRCodeStr(XmBindInfo xmBindInfo);

    /**
     * The length is passed separately from the array instead of being taken from bytes.length on
     * the Java side.
     */
    native boolean native_xmSendTalkData(int sessionId, byte[] bytes, long size);

    native boolean native_xmStopBindLanIpc();
    native  XmLanBindInfo native_xmBindLanIpc(String token, String username,  String password, XmSysDataDef.XmBroadcastInfo xmBroadcastInfo);

    native XmApPwdInfo native_getDeviceApInfo(int deviceId);

    native boolean native_xmSetApPsw(int deviceId, String password);

    native List<XmApSearchWifiRecvInfo> native_xmSendIpcSearchWifiInfo(XmApSearchWifiReqInfo xmApSearchWifiReqInfo);

    /**
     * Public, unlike most declarations, so code outside this package can call it directly.
     */
    public native XmFwParams native_xmGetFwParams(int deviceId);

    native boolean native_xmSetRecrrdTime(int deviceId, XmRecordTime xmRecordTime);
    native boolean native_xmIotResetNetMgrIp(String ip);
    native XmIpcGuardInfo native_xmGetPtzGuardInfo(int DeviceId);
    native boolean native_xmSetPtzGuard(int DeviceId, XmSetIpcGurad xmSetIpcGurad);

    native boolean native_StartIOTUpgrade(XmIotUpgrade xmIotUpgrade);
    native String native_xmIotGetUuidByKey(String uuid);

    /**
     * Overloaded natives: JNI tells them apart by appending the argument signature to the exported
     * symbol name, so each overload binds to its own native function.
     */
    native String native_xmGetUuidBySsid(String uuid);
    native String native_xmGetUuidBySsid(byte[] uuid);

    native int native_XmGeTSanWangTongServerIp();
    /**
     * Public so controllers in other packages can record errors; BaseRecordController passes 0, a
     * numeric code and a message, for example 0, 500000 and "illegal state!!".
     */
    public native void native_cacheErrData(int ert, int errCode, String errStr);
    /**
     * Returns an XmErrInfo, the same model controllers build when reporting errors to callbacks.
     */
    native XmErrInfo native_getErrData();
    /**
     * Both inputs are byte arrays rather than Strings, so Java applies no character encoding; the
     * caller decides the bytes sent.
     */
    native int[] native_genAirKissBindData(byte[] pwd, byte[] ssid);

    native String native_getIPV4DNSWithHostName(String hostName);

    native void native_setSurface(Surface surface);

    native String native_xmGet4gCameraScretKey(String key);
    native Integer native_xmGetCameraId(String s);
    /**
     * Passes all XmPanoEx configurations in one array and reports a single boolean for the whole
     * call.
     */
    native boolean native_xmPanoExInit(XmPanoEx[] configs);

    native boolean native_ipc_calibrate(int id, int state);

    /**
     * Boxed Integer result again, so null must be handled before unboxing.
     */
    native Integer native_xmDownloadAlarmPic(String path, XmAlarm xmAlarm, int type);

    /**
     * Register and unregister pair; the unregister call takes no argument, so it cannot target one
     * specific callback.
     */
    native boolean native_xmRegisterIPCStatusCb(XmSysDataDef.XmIPCStatusCallback callback);
    native boolean native_xmUnregisterIPCStatusCb();

    native boolean native_Set2IPCDevName(int deviceId, String name);
    native boolean native_callIpc(int deviceId, int timeout);

    /**
     * Public like native_cacheErrData, so it is callable from any package.
     */
    public native void testFuc1(int n1, int n2);

    public native XmSysDataDef.XmTestInfo testFunc(String ss, XmSysDataDef.XmTestInfo t, int n3);

    native XmCloudeOrderInfo native_xmGetCloudOrderInfo(int deviceId);

    native XmCloudeOrderInfo native_xmRemindCloudOrderToServer(int deviceId);
    native XmCloudeOrderInfo native_xmMakeSeverPublishOrderToIPC(int deviceId);
    native XmCloudCredentialInfo native_xmGetCloudCredentialInfo(int deviceId, int length);
    /**
     * The range bounds are longs passed next to the card string; the parsed entries return as a
     * list built natively.
     */
    native List<XmCloudInfo> native_xmParseCloudInfo(String cloudcard, long start, long end);
    native boolean native_ipc_tfcardFormat(int deviceId);
    /**
     * Boxed Boolean, so a null result must be told apart from false.
     */
    native Boolean native_xmCheckAccountExist(String phoneOrEmail);
    native boolean native_xmSetCloudState(int deviceId, boolean val);

    native List<XmAlarmFile> native_xmParseAllNetTfIndexFile(XmAllNetTfIndexFile filelist);
    native boolean native_xmSetCamZoom(int deviceId, int fieldVal);

    native XmDevParamsFromAp native_xmGetIpcMacAndDevType(int deviceId);
    /**
     * IoT session calls: init takes a region address string, login returns XmAccount like the
     * other login calls, and logout takes int flags.
     */
    native XmAccount native_xmIotLogin(XmSysDataDef.XmLoginInfo loginInfo);
    native boolean native_xmIotInit(String regionAddr);
    native boolean native_xmIotMgrSignIn();
    native boolean native_xmIotLogout(int flags);
    native boolean native_xmIotMgrSignOut();
}
