package com.nordaren.core.sysInterface;

import android.text.format.Time;

import com.nordaren.core.model.Xm4GDeviceParam;
import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmApPwdInfo;
import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmDeviceNetworkConfig;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmFwParams;
import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.model.XmInstallState;
import com.nordaren.core.model.XmIpcGuardInfo;
import com.nordaren.core.model.XmLampControl;
import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.model.XmRecordStorageLocation;
import com.nordaren.core.model.XmRecordTime;
import com.nordaren.core.model.XmRtspSetting;
import com.nordaren.core.model.XmSetIpcGurad;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.model.XmTrackState;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.model.XmVersionFeatureIndependent;
import com.nordaren.core.model.XmVolume;
import com.nordaren.core.model.XmWifi;

import java.util.HashMap;
import java.util.List;

/**
 * 获取设备当前数据信息
 */
public interface IXmInfoManager {

    /**
     * 获取设备当前的语言
     *
     * @param onXmListener OnXmListener<XmLanguage> 获取当前语言的回调函数
     * @return
     */
    boolean xmGetLanguage(OnXmListener<XmLanguage> onXmListener);

    /**
     * 设置设备当前语言
     *
     * @param onXmSimpleListener
     * @param language           XmLanguage  语言(CN,EN) (CN  代表中文  EN  代表英文)
     * @return
     */
    boolean xmSetLanguageType(OnXmSimpleListener onXmSimpleListener, XmLanguage language);

    /**
     * 获取设备固件参数，主要用于OEM
     *
     * @param onXmListener
     * @return
     */
    boolean xmGetFwParams(OnXmListener<XmFwParams> onXmListener);

    /**
     * 获取设备Wifi信息
     *
     * @param onXmListener OnXmListener<XmWifi>  获取设备Wifi信息回调函数
     * @return
     */
    boolean xmGetWifi(OnXmListener<XmWifi> onXmListener);


    /**
     * 获取对讲，报警开关状态
     *
     * @param onXmListener OnXmVolumeSwitchListener  获取对讲，报警开关状态回调函数
     * @return
     */
    boolean xmGetVolumeState(OnXmVolumeSwitchListener onXmListener);

    /**
     * 获取AI总报警数据
     *
     * @param onXmListener OnXmListener<XmMotionParam>  获取AI总报警数据回调函数
     * @return
     */
    boolean xmGetMotionParams(OnXmListener<XmMotionParam> onXmListener);

    /**
     * 设置AI开关
     *
     * @param onXmSimpleListener
     * @param param              AI开关状态
     * @return
     */
    boolean xmSetMotionParams(OnXmSimpleListener onXmSimpleListener, XmMotionParam param);


    /**
     * 获取设备的Id
     *
     * @return
     */
    int getCameraId();

    /**
     * 检查当前设备是否已经购买云
     *
     * @param channel
     * @return true代表已购买云;false代表未购买云
     */
    @Deprecated
    boolean xmCheckIsBuyCloudToday(int channel);

    /**
     * 从服务器更新云参数
     *
     * @param onXmListener
     * @return
     */
    boolean xmUpdateCloudInfoFromServer(OnXmListener<XmCloudeOrderInfo> onXmListener);

    /**
     * 获取999云订单信息
     *
     * @param orderId  CloudOrderId
     * @param listener 查询结果监听器
     * @return 查询执行结果
     */
    boolean xmGetCloudOrderFromServer(String orderId, OnXmListener<XmCloudeOrderInfo> listener);

    /**
     * 获取999云订单信息 从IPC
     *
     * @param onXmListener
     * @return
     */
    boolean xmGetCloudOrderIndo(OnXmListener<XmCloudeOrderInfo> onXmListener);

    /**
     * 获取设备当前的版本
     *
     * @param onXmListener OnXmListener<String> 获取设备当前版本的回调函数
     * @return
     */
    boolean xmGetCameraVersion(OnXmListener<String> onXmListener);


    /**
     * 获取设备当前的版本
     *
     * @param onXmListener OnXmListener<String> 获取设备当前版本的回调函数
     * @return
     */
    boolean xmGetCameraVersionParall(OnXmListener<String> onXmListener);


    /**
     * 获取本地版本号
     *
     * @return
     */
    String xmGetLocalCameraVersion();

    /**
     * 开始升级
     *
     * @param url              Sring  从OOSS获取的固件URL
     * @param onXmSimpleListener OnXmSimpleListener  升级结果的回调函数   回调函数第一参数 (-201,String type)    -201代表正在工厂模式；
     *                         * 回调函数第一参数 (-202,String type) -202代表正在录像，不能升级；
     *                         * 回调函数第一参数 (-203,String type) -203代表正在升级中；
     *                         * 回调函数第一参数 (-204,String type) -204代表升级文件下载失败；
     * @return
     */
    boolean xmStartUpgrade(String url, OnXmSimpleListener onXmSimpleListener);

    /**
     * 停止升级
     *
     * @param onXmSimpleListener OnXmSimpleListener  停止升级回调函数
     * @return
     */
    boolean xmStopUpgrade(OnXmSimpleListener onXmSimpleListener);

    /**
     * 获取设备的所有存储卡信息
     *
     * @param onXmListener OnXmListener<List<XmTFCard>> 获取设备所有存储卡信息的回调函数
     * @return
     */
    boolean xmGetTFCard(OnXmListener<List<XmTFCard>> onXmListener);


    /**
     * 从IPC获取报警小图
     *
     * @param filePath 图片存储路径
     * @param name     图片名称
     * @param xmalarm  XmAlarm 报警数据
     * @param listener
     * @return
     */

    boolean xmDownloadAlarmPic(String filePath, String name, XmAlarm xmalarm, OnXmAlarmDownloadListener listener);

    /**
     * 解注册缓存状态变化的回调
     *
     * @param state
     * @param listener
     */

    void xmUnregisterCacheStateChangeListener(XmInfoCacheState state, OnCacheStateChangedListener listener);

    /**
     * 修改设备的名称
     *
     * @param name             String   设置的新名字
     * @param onXmSimpleListener OnXmSimpleListener  修改结果的回调函数
     * @return
     */
    boolean xmModifyDeviceName(String name, OnXmSimpleListener onXmSimpleListener);

    /**
     * 获取设备初始化的状态
     *
     * @param onXmListener OnXmListener<XmInstallState>  获取设备安装状态（导OEM使用）
     * @return
     */

    boolean xmGetInstallState(OnXmListener<XmInstallState> onXmListener);

    /**
     * 设置设备初始化状态
     *
     * @param onXmSimpleListener OnXmSimpleListener 设置设备初始状态的回调函数
     * @param state              XmInstallState 设置设备状态（导OEM使用）
     * @return
     */

    boolean xmSetInstallState(OnXmSimpleListener onXmSimpleListener, XmInstallState state);


    /**
     * 注册缓存实时监听状态的回调
     *
     * @param state
     * @param listener
     */
    void xmRegisterCacheStateChangeListener(XmInfoCacheState state, OnCacheStateChangedListener listener);


    /**
     * 重新校准设备
     *
     * @param onXmSimpleListener OnXmSimpleListener  重新校准的回调函数
     * @return
     */


    boolean xmIpcCalibrate(OnXmSimpleListener onXmSimpleListener);


    /**
     * 重启IPC
     *
     * @param onXmSimpleListener OnXmSimpleListener  重启IPC设备的回调函数
     * @return
     */

    boolean xmIpcReboot(OnXmSimpleListener onXmSimpleListener);


    /**
     * 获取设备的Ap信息
     *
     * @param onXmListener OnXmListener<XmApPwdInfo>  获取设备Ap信息的回调函数
     * @return
     */

    boolean xmGetDeviceApInfo(OnXmListener<XmApPwdInfo> onXmListener);

    /**
     * 设置设备Ap开关或密码
     *
     * @param str                String 可以设置Ap的密码
     * @param onXmSimpleListener OnXmSimpleListener  开启设备Ap信息的回调函数
     * @return
     */
    boolean xmSetApPsw(String str, OnXmSimpleListener onXmSimpleListener);


    /**
     * 获取设备网络信息
     *
     * @param onXmListener OnXmListener<XmDeviceNetworkConfig>  获取设备网络的的回调函数
     * @return
     */
    boolean xmGetDeviceNetConfig(OnXmListener<XmDeviceNetworkConfig> onXmListener);


    /**
     * 配置设备网络
     *
     * @param deviceNetworkConfig XmDeviceNetworkConfig  需要更新的网络信息
     * @param onXmNetConfigListener OnXmNetConfigListener    设置网络状态的回调函数
     * @return
     */
    boolean xmSetDeviceNetConfig(XmDeviceNetworkConfig deviceNetworkConfig, OnXmNetConfigListener onXmNetConfigListener);


    /**
     * 将SP 中串口返回的IPC时间同步给指定IPC
     *
     * @param tid
     * @param onXmSimpleListener
     * @return
     */

    boolean xmSyncLanIPCTime(String tid, OnXmSimpleListener onXmSimpleListener);


    /**
     * 重置当前的缓存信息
     *
     * @param state
     */
    void xmResetCacheState(XmInfoCacheState state);

    /**
     * 重置所有的缓存信息
     *
     */
    void xmResetCacheStates();


    /**
     * 获取本地的4G设备参数
     *
     * @param timeout
     * @return
     */

    Xm4GDeviceParam XmGet4gDeviceParamsLocal(int timeout);


    /**
     * 获取4G网络信号强度
     *
     * @param timeOut
     * @return
     */
    Xm4GDeviceParam XmGet4gDeviceParams(int timeOut);


    /**
     * 呼叫IPC
     *
     * @param callCmd
     * @return
     */
    boolean XmCallIpc(int callCmd);



    /**
     * 获取报警推送开关
     *
     * @param onXmListener 获取报警推动开关结果回调函数
     * @return
     */
    boolean xmGetSwitchAlarmState(OnXmListener<XmAlarmInfo> onXmListener);


    /**
     * 设置报警推送开关
     *
     * @param alarmInfo            XmAlarmInfo 报警推送设置
     * @param onXmSimpleListener OnXmSimpleListener 报警推送设置的回调函数
     * @return
     */
    boolean xmSetSwitchAlarmState(XmAlarmInfo alarmInfo, OnXmSimpleListener onXmSimpleListener);


    /**
     * 获取报警开关状态
     *
     * @param lister
     * @return
     */
    boolean xmGetAlarmSwitchState(OnXmListener<XmAlarmInfo> lister);

    /**
     * 设置报警开关状态
     *
     * @param state
     * @param onXmSimpleListener
     * @return
     */

    boolean xmSetAlarmSwitchState(XmAlarmInfo state, OnXmSimpleListener onXmSimpleListener);


    /**
     * 获取灯亮度参数
     *
     * @param lister
     * @return
     */
    boolean xmGetLmParam(OnXmListener<XmLedBright> lister);

    /**
     * 设置灯亮度参数
     *
     * @param state
     * @param onXmSimpleListener
     * @return
     */
    boolean xmSetLmParam(XmLedBright state, OnXmSimpleListener onXmSimpleListener);

    /**
     * 获取亮度
     */
    boolean xmGetBrightness(OnXmListener<XmLedBright> callback);

    /**
     * 设置亮度
     */
    boolean xmSetBrightness(int value, OnXmSimpleListener listener);

    /**
     * 设置亮度模式
     */
    boolean xmSetBrightnessMode(int mode, OnXmSimpleListener listener);


    /**
     * 获取灯的亮度模式
     *
     * @param listener
     * @return
     */
    boolean xmGetIPCledCommomparas(OnXmListener<XmLampControl> listener);

    /**
     * 设置灯的亮度模式
     *
     * @param state
     * @param onXmSimpleListener
     * @return
     */
    boolean xmSetIPCledCommomparas(XmLampControl state, OnXmSimpleListener onXmSimpleListener);

    /**
     * 设置加密方式
     *
     * @param encryption XmEncryption  设置的加密方式
     * @param oldPwd     String 原始密码
     * @param newPwd     String 新密码
     * @param listener   回调函数
     * @return
     */
    boolean xmSetEncryptionInfo(XmEncryption encryption, String oldPwd, String newPwd, OnXmSimpleListener listener);


    /**
     * 获取当前的加密方式
     *
     * @param listener
     * @return
     */

    boolean xmGetEncryptionInfo(OnXmListener<XmEncryption> listener);


    /**
     * 设置当前的时区
     *
     * @param listener
     * @param state
     * @return
     */
    boolean xmSetTimezoneType(OnXmSimpleListener listener, XmTimezone state);


    /**
     * 获取当前设置的时区
     *
     * @param listener
     * @return
     */
    boolean xmGetTimezoneType(OnXmListener<XmTimezone> listener);


    /**
     * 获取设备的时区信息
     *
     * @return
     */
    XmTimezone xmGetTimeZoneTypeAsync();


    /**
     * 获取呼吸灯的状态
     *
     * @param onXmListener
     * @return
     */
    boolean xmGetBreathLightState(OnXmListener<Boolean> onXmListener);

    /**
     * 设置呼吸灯
     *
     * @param onXmSimpleListener
     * @param state
     * @return
     */
    boolean xmSetBreathLightState(OnXmSimpleListener onXmSimpleListener, boolean state);


    /**
     * 获取Ptz跟踪开关
     *
     * @param onXmListener
     * @return
     */
    boolean xmGetPTZTrackSwitchState(OnXmListener<Boolean> onXmListener);


    /**
     * 设置PTZ跟踪开关
     *
     * @param onXmSimpleListener
     * @param state
     * @return
     */
    boolean xmSetPTZTrackSSwitchState(boolean state, OnXmSimpleListener onXmSimpleListener);
    
    /**
     * 设置定时录像
     *
     * @param listener
     * @param recordTime
     * @return
     */
    boolean xmSetRecordTime(XmRecordTime recordTime, OnXmSimpleListener listener);


    /**
     * 获取定时录像
     *
     * @param onXmListener
     * @return
     */
    boolean xmGetRecordTime(OnXmListener<XmRecordTime> onXmListener);


    /**
     * 设置跟踪状态
     *
     * @param onXmSimpleListener
     * @param getTrackState
     * @return
     */
    boolean xmSetTrackState(OnXmSimpleListener onXmSimpleListener, XmTrackState getTrackState);

    /**
     * 获取跟踪状态
     *
     * @param onXmListener
     * @return
     */
    boolean xmGetTrackState(OnXmListener<XmTrackState> onXmListener);


    /**
     * 设置开机自启
     *
     * @param params
     * @param listener
     * @return
     */
    boolean xmSetPtzGuard(XmSetIpcGurad params, OnXmSimpleListener listener);

    /**
     * 获取PTZ开机自启状态
     *
     * @param listener
     * @return
     */
    boolean xmGetPtzGuard(OnXmListener<XmIpcGuardInfo> listener);

    /**
     * 设置IPC格式化
     *
     * @param onXmSimpleListener
     * @return
     */
    boolean xmFormatTfCard(OnXmSimpleListener onXmSimpleListener);


    /**
     * 获取字符串S
     *
     * @param listener
     * @param time
     * @return
     */
    boolean xmGetCloudCredentialInfo(OnXmListener<XmCloudCredentialInfo> listener, Time time);


    /**
     * 获取字符串S
     *
     * @param listener
     * @param time
     * @param isNeedSP
     * @return
     */
    boolean xmGetCloudCredentialInfo(OnXmListener<XmCloudCredentialInfo> listener, Time time, boolean isNeedSP);

    /**
     * 获取字符串S 并行
     *
     * @param listener
     * @param time
     * @return
     */
    boolean xmGetCloudCredentialInfoParall(OnXmListener<XmCloudCredentialInfo> listener, Time time);

    /**
     * Same as the three-argument Parall overload, plus a flag. This flag is isNeedCloudInfo, not
     * the isNeedSP of the serial xmGetCloudCredentialInfo overload, so the two calls are not
     * interchangeable by argument position.
     */
    boolean xmGetCloudCredentialInfoParall(OnXmListener<XmCloudCredentialInfo> listener, Time time, boolean isNeedCloudInfo);


    /**
     * 获取当前使用存储卡模式
     *
     * @param listener
     * @return
     */
    boolean xmGetRecordStorageLocationMode(OnXmListener<Integer> listener);


    /**
     * 获取当前存储卡模式
     *
     * @param listener
     * @return
     */

    boolean xmGetRecordStorageLocation(OnXmListener<XmRecordStorageLocation> listener);


    /**
     * 获取当前存储卡模式 并行
     *
     * @param listener
     * @return
     */

    boolean xmGetRecordStorageLocationParall(OnXmListener<XmRecordStorageLocation> listener);

    /**
     * 设置录像存储卡模式
     *
     * @param onXmSimpleListener
     * @param group
     * @return
     */
    boolean xmSetRecordStorageLocation(XmRecordStorageLocation group, OnXmSimpleListener onXmSimpleListener);

    /**
     * 设置音量
     *
     * @param onXmSimpleListener
     * @param xmVolumeValueTypeIntegerHashMap
     * @param XmTipVolumeTypeBooleanHashMap
     * @return
     */
    boolean xmSetVolumeSwitchAndValues(OnXmSimpleListener onXmSimpleListener, HashMap<XmVolume.VolumeValueType, Integer> xmVolumeValueTypeIntegerHashMap, HashMap<XmVolume.TipVolumeType, Boolean> XmTipVolumeTypeBooleanHashMap);


    /**
     * 检查给定版本是否支持该特性
     *
     * @param determiner
     * @param currentVersion
     * @return
     */
    boolean xmIsValidVersionFeature(XmVersionFeature determiner, String currentVersion);

    /**
     * Answers synchronously with a plain boolean and takes no listener, unlike most cloud queries
     * here that report through OnXmListener.
     */
    boolean xmIsFirstTimeBuyCloud();


    /**
     * 检查设备版本是否为有效版本
     *
     * @param determiner
     * @param listener
     * @return
     */
    boolean xmCheckIsValidFeatureVersion(XmVersionFeature determiner, OnXmListener<Boolean> listener);


    /**
     * 检查设备版本是否为有效版本
     *
     * @param determiner
     * @param currentVersion
     * @return
     */
    boolean xmCheckVersionFeatureIndependent(XmVersionFeatureIndependent determiner, String currentVersion);


    /**
     * 周期性 将平台的订单信息更新到IPC
     *
     * @param onXmListener
     * @return
     */
    boolean xmMakeSeverPublishOrderToIPC(OnXmListener<XmCloudeOrderInfo> onXmListener);

    /**
     * 查询订单信息
     *
     * @param listener
     * @return
     */
    boolean xmUpdateCloudInfoFromServerByOfflineDev(OnXmListener<XmCloudeOrderInfo> listener);



    /**
     * 从SP 中获取云订单信息
     * @return
     */
    String xmGetCloudOrderFromSp();
    /**
     * 恢复用户保存的配置
     * @param state
     */
    boolean xmRecoverMemState(XmInfoCacheState state);

    /**
     * 恢复用户保存的配置
     */
    boolean xmRecoverMemStates();

    /**
     * 检查是否购买了云功能 更后台的方式
     * @param xmDevice
     */

    boolean updateCloudInfoBackGround(XmDevice xmDevice);

    /**
     * Takes no state and returns nothing, so a caller cannot tell from this call whether anything
     * was stored; xmRecoverMemStates and xmRecoverMemState report their result as a boolean.
     */
    void xmMemSates();

    /**
     * Returns nothing and takes no state, so it applies to everything held, not to one
     * XmInfoCacheState.
     */
    void xmClearMem();

    /**
     * Named to pair with the deprecated xmCheckIsBuyCloudToday(int). It takes no channel, so it
     * cannot stop a single channel selectively.
     */
    void stopCheckIsBuyCloudToday();

    /**
     * setValue is the cloud switch value to send. The boolean return only says whether the request
     * was issued; the device's answer arrives in onXmSimpleListener.
     */
    boolean xmSetCloudState(OnXmSimpleListener onXmSimpleListener, boolean setValue);


    /**
     * 设置报警联动
     *
     * @param alarm2UploadCloudStorage
     * @param onXmSimpleListener
     */
    boolean xmSetCombineAlarmState(XmAlarmInfo alarm2UploadCloudStorage, OnXmSimpleListener onXmSimpleListener);





    /**
     * 设置摄像头旋转角度
     * @param rotate
     * 				0: 0度
     * 				1: 90度
     * 				2: 180度
     * 				3: 270度
     * 				4: 镜像(180度+镜像)
     * 				5: 水平镜像
     *              6: 垂直镜像
     *
     * @return true 成功 否则失败
     */
    public boolean XmSetLensRotate(int rotate);


    /**
     * 设置Onvif登陆密码 不超过32字节
     *
     */
    public boolean XmSetDeviceOnvifPassword(String OnvifPwd);


    /**
     * 同步RTSP参数
     * @param rtspSetting
     * @return  true 成功   否则失败
     */

    public boolean XmSetDeviceOnvifState(XmRtspSetting rtspSetting);


    /**
     * 获取RTSP的状态参数
     * @return
     */
    public XmRtspSetting XmGetDeviceOnvifState();


    /**
     * 发送PTZ 转速 1~8，1最慢，8最快
     *
     * @param speed
     * @return  true 成功   否则失败
     */
    public boolean XmSetCamZoom(int speed);


}
