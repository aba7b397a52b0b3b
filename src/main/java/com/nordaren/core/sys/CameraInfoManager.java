/*
 * Keeps one camera's settings and reports them through listener callbacks, running each native
 * sysApi request on a NetTask background thread. Reads first try loadAllConfig, which fetches the
 * whole configuration in one call and merges callers that arrive at the same time. It fills
 * allConfigInfo, the decoded volume maps and ledBright; the load* methods then answer from those
 * caches or fall back to a single-item device read. Most operations keep their own TaskFuture
 * field and refuse a second call with code 500001 until the first has finished. Writes usually
 * check a permission first, change the cache only after the device accepts, and then notify
 * listeners registered for the matching cache state. Cloud order and credential methods keep
 * separate caches and save some results in PrefsStore, so later calls can still answer when the
 * device cannot be reached.
 */
package com.nordaren.core.sys;

import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.google.gson.Gson;
import com.nordaren.core.util.CameraVersionHelper;
import com.nordaren.core.log.Logs;
import com.nordaren.core.util.PrefsStore;
import com.nordaren.core.util.XmSecurityKeyGen;
import com.nordaren.core.model.Xm4GDeviceParam;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmAllConfigInfo;
import com.nordaren.core.model.XmApPwdInfo;
import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmDeviceNetworkConfig;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmFwParams;
import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.model.XmInstallState;
import com.nordaren.core.model.XmIpcGuardInfo;
import com.nordaren.core.model.XmLampControl;
import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.model.XmPermissonAction;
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
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnCacheStateChangedListener;
import com.nordaren.core.sysInterface.OnXmAlarmDownloadListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmNetConfigListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.sysInterface.OnXmVolumeSwitchListener;
import com.nordaren.utils.DebugLog;
import com.nordaren.utils.FileExistUtils;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.net.NetTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The constructor passes the camera id to WorkBase and keeps its own copy. The names sysApi,
 * system, type and sdkLogger used throughout are not declared in this class and come from its
 * supertypes. Some native calls take cameraId and others take type, so a change should keep
 * whichever argument each call already passes.
 */
public class CameraInfoManager extends WorkBase implements IXmInfoManager {

    /**
     * Static, so one lock object is shared by every instance. It guards allConfigLoaded,
     * allConfigInfo and the derived caches while loadAllConfig checks or replaces them. Where both
     * locks are held at once, listenerLock is taken first and configLock inside it. The task body
     * takes them one after the other and never nests them the other way, which keeps the pair free
     * of lock-order deadlock.
     */
    private static final Object configLock = new Object();
    /**
     * Static lock, shared by all instances, that guards this instance's allConfigRunning flag and
     * pendingAllConfigListeners list. Because of it, concurrent loadAllConfig callers either start
     * the single bulk request or join its queue.
     */
    private static final Object listenerLock = new Object();
    /**
     * One permit shared by all instances. xmGetCloudCredentialInfoParall waits up to 10 seconds
     * for it before submitting a download, and the task releases it as soon as the native call
     * returns. At most one parallel credential download is therefore in flight across every camera
     * at a time.
     */
    private static Semaphore cloudCredentialSemaphore = new Semaphore(1);
    /**
     * 缓存状态变化监听
     */
    private HashMap<XmInfoCacheState, ArrayList<OnCacheStateChangedListener>> cacheStateListeners;

    /**
     * Wifi锁：串行读取Wifi
     */
    private Object wifiLock = new Object();

    /**
     * On/off state of each tip switch, decoded from the device volume bit field. Null means not
     * loaded, which makes loadVolumeSwitches go to the device. Each load builds a fresh map, so
     * code that kept the old map does not see later reloads.
     */
    private HashMap<XmVolume.TipVolumeType, Boolean> volumeSwitches = null;
    /**
     * Extra switches decoded from the same bit field; formatVolumesToMap puts only the
     * follow-alarm flag here. It stays null until a bulk load, a volume read or loadFollowAlarm
     * fills it.
     */
    private HashMap<XmVolume.ExtraType, Boolean> extraSwitches = null;
    /**
     * Tip, intercom and mic levels copied from the same XmVolume, keyed by value type. It is built
     * and dropped together with volumeSwitches.
     */
    private HashMap<XmVolume.VolumeValueType, Integer> volumeValues = null;
    /**
     * Cached LED mode and brightness. It is built from the bulk config or from the single
     * brightness or lm-param reads, and stays null until one of them succeeds.
     */
    private XmLedBright ledBright = null;
    /**
     * Holds the bulk configuration from the device and also serves as the per-item cache: each
     * load* method treats a null getter result as not cached. It starts as an empty object rather
     * than null, so getters can be called before any load.
     */
    private XmAllConfigInfo allConfigInfo = new XmAllConfigInfo();
    /**
     * Set only after a bulk fetch succeeds. Once it is true, loadAllConfig answers at once without
     * contacting the device.
     */
    private boolean allConfigLoaded = false;
    /**
     * Number of failed bulk fetches. From the third failure on, loadAllConfig reports error 11509
     * at once, so callers fall through to the single-item reads instead of retrying the bulk call.
     */
    private int allConfigFailCount = 0;
    /**
     * 云存相关配置缓存
     */
    private XmCloudeOrderInfo cloudOrderInfo = null;
    /**
     * Credential for cloud playback. It is reused while its lose time is still ahead and the
     * requested time falls inside its effective video window. xmResetCacheStates clears it.
     */
    private XmCloudCredentialInfo cloudCredentialInfo = null;
    /**
     * Last LED common parameters read from or written to the device. xmGetIPCledCommomparas hands
     * this value out before it refreshes from the device.
     */
    private XmLampControl lampControl = null;
    private int cameraId;
    /**
     * 批量拉取配置
     */
    private NetTask.TaskFuture allConfigTask = null;
    /**
     * Callers that arrived while a bulk fetch was being set up or running. The running task
     * answers all of them together and then clears the list. Guarded by listenerLock.
     */
    private List<OnXmSimpleListener> pendingAllConfigListeners = new ArrayList<>();
    /**
     * True from the moment a caller claims the bulk fetch until its task has answered the pending
     * list. Guarded by listenerLock.
     */
    private boolean allConfigRunning = false;
    /**
     * 音量开关
     */
    private NetTask.TaskFuture volumeTask = null;
    /**
     * 设置音量及开关
     */
    private NetTask.TaskFuture setVolumeTask = null;
    /**
     * 本地校时
     */
    private NetTask.TaskFuture syncLanTimeTask = null;
    /**
     * 设备重启
     */
    private NetTask.TaskFuture rebootTask = null;
    /**
     * 设备重新校准
     */
    private NetTask.TaskFuture calibrateTask = null;
    private NetTask.TaskFuture reserveTask = null;
    /**
     * Wifi
     */
    private NetTask.TaskFuture wifiTask = null;
    /**
     * 格式化Tf卡
     */
    private NetTask.TaskFuture formatTfCardTask = null;
    /**
     * Tf卡
     */
    private NetTask.TaskFuture tfCardTask = null;
    /**
     * 时区
     */
    private NetTask.TaskFuture timezoneTask = null;
    /**
     * Task fields follow one pattern: a future that is non-null and not done means the operation
     * is running, and a new call is refused. Most task bodies set their own field back to null as
     * their last step. The ones that do not leave it set rely on isDone() alone for the guard.
     */
    private NetTask.TaskFuture setTimezoneTask = null;
    /**
     * 语言
     */
    private NetTask.TaskFuture languageTask = null;
    private NetTask.TaskFuture setLanguageTask = null;
    /**
     * 安装位置
     */
    private NetTask.TaskFuture installStateTask = null;
    private NetTask.TaskFuture setInstallStateTask = null;
    /**
     * 移动侦测参数
     */
    private NetTask.TaskFuture motionParamTask = null;
    private NetTask.TaskFuture setMotionParamTask = null;
    /**
     * 设置设备名
     */
    private NetTask.TaskFuture modifyDeviceNameTask = null;
    /**
     * 亮度
     */
    private NetTask.TaskFuture brightnessTask = null;
    private NetTask.TaskFuture setBrightnessTask = null;
    private NetTask.TaskFuture setBrightnessModeTask = null;
    private NetTask.TaskFuture lmParamTask = null;
    private NetTask.TaskFuture setLmParamTask = null;
    /**
     * 录像时间
     */
    private NetTask.TaskFuture recordTimeTask = null;
    private NetTask.TaskFuture setRecordTimeTask = null;
    /**
     * 开始升级
     */
    private NetTask.TaskFuture startUpgradeTask = null;
    /**
     * 停止升级
     */
    private NetTask.TaskFuture stopUpgradeTask = null;
    /**
     * 下载报警图片
     */
    private NetTask.TaskFuture downloadAlarmPicTask = null;
    /**
     * 报警开关
     */
    private NetTask.TaskFuture alarmSwitchTask = null;
    private NetTask.TaskFuture setAlarmSwitchTask = null;
    private NetTask.TaskFuture switchAlarmTask = null;
    private NetTask.TaskFuture setSwitchAlarmTask = null;
    private NetTask.TaskFuture setCombineAlarmTask = null;
    private NetTask.TaskFuture followAlarmTask = null;
    /**
     * 加密设置
     */
    private NetTask.TaskFuture encryptionTask = null;
    private NetTask.TaskFuture setEncryptionTask = null;

    // AP 模式
    private NetTask.TaskFuture apPswTask = null;

    /**
     * PTZ 守卫
     */
    private NetTask.TaskFuture ptzGuardTask = null;
    private NetTask.TaskFuture setPtzGuardTask = null;

    private NetTask.TaskFuture cameraVersionTask = null;
    private NetTask.TaskFuture fwParamsTask = null;


    /**
     * Order read back from the server during the background cloud sync. checkOrderInfo compares it
     * with ipcOrderInfo.
     */
    XmCloudeOrderInfo serverOrderInfo;
    /**
     * Order that the device reported after the server pushed its order to it. An expired order is
     * stored with provider id and times zeroed.
     */
    XmCloudeOrderInfo ipcOrderInfo;
    /**
     * Rounds started by updateCloudInfo. It is only ever incremented, so its limit of three rounds
     * counts across every sync started on this instance.
     */
    int updateRetryCount = 0;
    /**
     * Set when the device order and the server order match. Once set, updateCloudInfo stops
     * scheduling further rounds.
     */
    boolean cloudInfoMatched = false;
    /**
     * One permit that lets the device-side and server-side order requests of the background sync
     * take turns. Each callback path releases it.
     */
    Semaphore cloudOrderSemaphore = new Semaphore(1);

    /**
     * cloudCredential
     */
    private NetTask.TaskFuture cloudCredentialTask = null;
    private NetTask.TaskFuture updateCloudTask = null;
    /**
     * 从ipc 获取当前order 信息
     */
    private NetTask.TaskFuture makeOrderTask = null;
    /**
     * 设置录像存储位置
     */
    private NetTask.TaskFuture setStorageLocationTask = null;
    private NetTask.TaskFuture getStorageLocationTask = null;
    private NetTask.TaskFuture storageModeTask = null;

    private NetTask.TaskFuture trackStateTask = null;
    private NetTask.TaskFuture setTrackStateTask = null;

    private NetTask.TaskFuture setLedCommonTask = null;
    private NetTask.TaskFuture getLedCommonTask = null;


    /**
     * Rounds that the buy-cloud polling loop has run. It is volatile because
     * xmCheckIsBuyCloudToday resets it on the caller's thread while the loop reads it on the task
     * thread.
     */
    private volatile int cloudLoopCount = 0;
    /**
     * Round limit for that polling loop. A call made while the loop runs replaces the limit and
     * resets the count, which extends the polling.
     */
    private volatile int cloudLoopTarget = 0;
    private NetTask.TaskFuture buyCloudTask = null;

    private NetTask.TaskFuture updateServerOrderTask = null;

    /**
     * Most recent order seen by any of the cloud order requests. It is kept even when
     * cloudOrderInfo is cleared, so xmUpdateCloudInfoFromServerByOfflineDev can answer from it
     * without a network call.
     */
    private XmCloudeOrderInfo lastOrderInfo = null;

    private NetTask.TaskFuture netConfigTask = null;
    private NetTask.TaskFuture setNetConfigTask = null;

    private NetTask.TaskFuture apInfoTask = null;
    /**
     * 4G
     */
    private Xm4GDeviceParam device4gParam;

    /**
     * onvif
     */
    private XmRtspSetting rtspSetting;

    /**
     * Snapshot holder, filled by xmMemSates and read by the recover methods. It is null until the
     * first snapshot and again after xmClearMem.
     */
    private MemoryCache memoryCache;

    /**
     * The listener map starts empty and every cache starts null or empty, so the first read of any
     * item goes to the bulk fetch or to the device.
     */
    public CameraInfoManager(int cameraId) {
        super(cameraId);
        this.cameraId = cameraId;
        cacheStateListeners = new HashMap<>();

    }

    @Override
    public int getCameraId() {
        return this.cameraId;
    }

    @Override
    public void xmMemSates() {
        // The snapshot copies field references, not objects. Later setX calls on the same
        // allConfigInfo, or puts into the same maps, also show up in the snapshot. Fields that a
        // reload replaces with new objects leave the snapshot holding the old ones.
        if (memoryCache == null) memoryCache = new MemoryCache();
        memoryCache.allConfigInfo = this.allConfigInfo;
        memoryCache.allConfigLoaded = this.allConfigLoaded;
        memoryCache.allConfigFailCount = this.allConfigFailCount;
        memoryCache.volumeSwitches = this.volumeSwitches;
        memoryCache.extraSwitches = this.extraSwitches;
        memoryCache.volumeValues = this.volumeValues;
        memoryCache.ledBright = this.ledBright;
    }

    @Override
    public boolean xmRecoverMemState(XmInfoCacheState xmInfoCacheState) {
        // Returns true whenever a snapshot exists, even for a state with no case below, such as
        // CloudOrder, which restores nothing.
        if (memoryCache != null) {
            switch (xmInfoCacheState) {
                case VolumValues:
                    this.volumeValues = memoryCache.volumeValues;
                    break;
                case VolumSwitchs:
                    this.volumeSwitches = memoryCache.volumeSwitches;
                    break;
                case ExtraSwitchs:
                    this.extraSwitches = memoryCache.extraSwitches;
                    break;
                case LedBright:
                    this.ledBright = memoryCache.ledBright;
                    break;
                case MotionParam:
                case AlarmSwitch:
                case Encryption:
                case InstallState:
                case Timezone:
                case Language:
                case TfCardInfo:
                case WifiInfo:
                    // All of these items live in the single XmAllConfigInfo. Restoring any one of
                    // them swaps the whole object back, which also rolls back every other item
                    // stored in it.
                    this.allConfigInfo = memoryCache.allConfigInfo;
                    break;
                case ALL:
                    xmRecoverMemStates();
                    break;

            }
            return true;
        }
        return false;

    }

    @Override
    public boolean xmRecoverMemStates() {
        if (memoryCache != null) {
            // Restores the loaded flag together with the data but leaves allConfigFailCount at its
            // current value.
            this.allConfigInfo = memoryCache.allConfigInfo;
            this.allConfigLoaded = memoryCache.allConfigLoaded;
            this.volumeSwitches = memoryCache.volumeSwitches;
            this.extraSwitches = memoryCache.extraSwitches;
            this.volumeValues = memoryCache.volumeValues;
            this.ledBright = memoryCache.ledBright;
            return true;
        }
        return false;

    }

    @Override
    public void xmClearMem() {
        // After this, both recover methods return false until xmMemSates runs again.
        this.memoryCache = null;
    }

    @Override
    public void xmResetCacheStates() {
        // Drops everything that loadAllConfig and the cloud reads cache, so the next request of
        // each kind reaches the device. lampControl, rtspSetting, device4gParam, lastOrderInfo and
        // the memory snapshot keep their values.
        allConfigInfo = new XmAllConfigInfo();
        allConfigLoaded = false;
        allConfigFailCount = 0;
        volumeSwitches = null;
        extraSwitches = null;
        volumeValues = null;
        ledBright = null;
        cloudOrderInfo = null;
        cloudCredentialInfo = null;
    }

    @Override
    public void xmResetCacheState(XmInfoCacheState xmInfoCacheState) {
        // A state without a case here is ignored. Items inside allConfigInfo are cleared by
        // setting their slot to null, which is the not-cached marker that the load* methods test.
        switch (xmInfoCacheState) {
            case VolumValues:
                volumeValues = null;
                break;
            case VolumSwitchs:
                volumeSwitches = null;
                break;
            case ExtraSwitchs:
                extraSwitches = null;
                break;
            case LedBright:
                ledBright = null;
                break;
            case MotionParam:
                allConfigInfo.setMotionParam(null);
                break;
            case AlarmSwitch:
                allConfigInfo.setAlarmSwitch(null);
                break;
            case Encryption:
                allConfigInfo.setEncryption(null);
                break;
            case TfCardInfo:
                allConfigInfo.setTfCard(null);
                break;
            case WifiInfo:
                allConfigInfo.setWifi(null);
                break;
            case InstallState:
                allConfigInfo.setInstallState(null);
                break;
            case Timezone:
                allConfigInfo.setZoneType(null);
                break;
            case Language:
                allConfigInfo.setLanguageType(null);
                break;
            case ALL:
                xmResetCacheStates();
                break;
            case CloudOrder:
                cloudOrderInfo = null;
                break;
        }
    }

    /**
     * Fetches every setting in one native call and fills the caches. The listener is called
     * exactly once per call, with success or error, and the method returns true on every path. The
     * first locked block answers at once when the config is already loaded, or after three failed
     * rounds.
     */
    public boolean loadAllConfig(final OnXmSimpleListener listener) {
        synchronized (configLock) {
            if (allConfigLoaded) {
                listener.onSuc();
                return true;
            } else if (allConfigFailCount >= 3) {
                listener.onErr(new XmErrInfo(0L, 11509L, "not support xmGetAllConfigInfo!"));
                return true;
            }
        }
        // Merges concurrent callers. If a fetch is already running, the listener just joins the
        // queue. Otherwise this caller checks the loaded flag again, because a task may have
        // finished between the two locked blocks, then queues itself and claims the running flag,
        // so only one task is submitted per round.
        synchronized (listenerLock) {
            if (allConfigRunning) {
                pendingAllConfigListeners.add(listener);
                return true;
            } else {
                synchronized (configLock) {
                    if (allConfigLoaded) {
                        listener.onSuc();
                        return true;
                    } else
                        pendingAllConfigListeners.add(listener);
                }
                allConfigRunning = true;
            }
        }
        // The native call runs outside both locks, so other callers are blocked only for the short
        // time it takes to queue.
        allConfigTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                LogUtil.Logger2.info("AllConfig", "==native_xmGetAllConfigInfo begin ");
                XmAllConfigInfo resp = sysApi.native_xmGetAllConfigInfo(type);
                LogUtil.Logger2.info("AllConfig", "==xmGetAllConfigInfo config: " + resp);
                if (resp != null) {
                    // On success the caches are rebuilt from the response. The volume maps are
                    // decoded from its XmVolume and ledBright is assembled from its LED mode and
                    // brightness, replacing whatever the single-item reads had stored.
                    synchronized (configLock) {
                        allConfigInfo = resp;
                        allConfigLoaded = true;
                        volumeSwitches = new HashMap<>();
                        extraSwitches = new HashMap<>();
                        volumeValues = new HashMap<>();
                        formatVolumesToMap(volumeSwitches, volumeValues, extraSwitches, allConfigInfo.getVolume());
                        ledBright = new XmLedBright();
                        ledBright.setMode(allConfigInfo.getLedMode());
                        ledBright.setValue(allConfigInfo.getBrightness());
                    }
                    // Listeners are answered and the running flag is cleared under the same lock.
                    // A caller arriving afterwards therefore either sees the loaded flag or starts
                    // a new round; it cannot join a list that nobody will answer.
                    synchronized (listenerLock) {
                        for (OnXmSimpleListener simpleListener : pendingAllConfigListeners) {
                            simpleListener.onSuc();
                        }
                        pendingAllConfigListeners.clear();
                        allConfigRunning = false;
                    }
                } else {
                    LogUtil.Logger2.info("AllConfig", "==xmGetAllConfigInfo 7");
                    synchronized (listenerLock) {
                        // A failed round counts once, however many callers were queued. The third
                        // failure makes later calls fail fast with 11509, and each queued listener
                        // receives the error the system recorded last.
                        allConfigFailCount++;
                        for (OnXmSimpleListener simpleListener : pendingAllConfigListeners)
                            simpleListener.onErr(system.xmGetErrInfo());
                        pendingAllConfigListeners.clear();
                        allConfigRunning = false;
                    }
                }
                allConfigTask = null;
            }
        });
        return true;
    }

    /**
     * Calls every listener registered for this state, in the order they were registered, on the
     * thread that made the change; for the setters that is the NetTask worker thread. Each
     * listener receives the inherited type value, not the state.
     */
    private void notifyCacheStateChanged(XmInfoCacheState cacheState) {
        ArrayList<OnCacheStateChangedListener> listeners = cacheStateListeners.get(cacheState);
        if (listeners != null) {
            Iterator<OnCacheStateChangedListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                OnCacheStateChangedListener listener = iterator.next();
                listener.onCacheStateChanged(type);
            }
        }

    }

    @Override
    public void xmRegisterCacheStateChangeListener(XmInfoCacheState cacheState, OnCacheStateChangedListener callback) {
        // Duplicates are allowed: registering the same callback twice makes it fire twice, and
        // each unregister call removes one occurrence. The map is a plain HashMap and no lock
        // guards it.
        ArrayList<OnCacheStateChangedListener> listeners = cacheStateListeners.get(cacheState);
        if (listeners == null) {
            ArrayList<OnCacheStateChangedListener> listenerList = new ArrayList<>();
            listenerList.add(callback);
            cacheStateListeners.put(cacheState, listenerList);
        } else {
            listeners.add(callback);
        }
    }

    @Override
    public void xmUnregisterCacheStateChangeListener(XmInfoCacheState cacheState, OnCacheStateChangedListener callback) {
        ArrayList<OnCacheStateChangedListener> listeners = cacheStateListeners.get(cacheState);
        if (listeners != null) {
            listeners.remove(callback);
        }
    }

    /**
     * Decodes the device bit field: a switch is on when its mask shares a set bit with
     * volume.getValues(). For example, with values 6 (binary 110) a switch whose mask is 2 reads
     * true and one whose mask is 1 reads false. The three levels are copied unchanged. Callers
     * pass in fresh maps, because this method only adds entries.
     */
    private void formatVolumesToMap(HashMap<XmVolume.TipVolumeType, Boolean> volumeSwitches, HashMap<XmVolume.VolumeValueType, Integer> volumeValues, HashMap<XmVolume.ExtraType, Boolean> extraSwitches, XmVolume volume) {
        LogUtil.Logger2.info("VolumCache", "===formatVolumesToMap===");
        volumeSwitches.put(XmVolume.TipVolumeType.StreamType, (XmVolume.TipVolumeType.StreamType.mType & volume.getValues()) > 0);
        volumeSwitches.put(XmVolume.TipVolumeType.Welcome, (XmVolume.TipVolumeType.Welcome.mType & volume.getValues()) > 0);
        volumeSwitches.put(XmVolume.TipVolumeType.NetConnect, (XmVolume.TipVolumeType.NetConnect.mType & volume.getValues()) > 0);
        volumeSwitches.put(XmVolume.TipVolumeType.DingDong, (XmVolume.TipVolumeType.DingDong.mType & volume.getValues()) > 0);
        volumeSwitches.put(XmVolume.TipVolumeType.SsidInput, (XmVolume.TipVolumeType.SsidInput.mType & volume.getValues()) > 0);
        volumeSwitches.put(XmVolume.TipVolumeType.PswErr, (XmVolume.TipVolumeType.PswErr.mType & volume.getValues()) > 0);
        volumeSwitches.put(XmVolume.TipVolumeType.UpgradeStart, (XmVolume.TipVolumeType.UpgradeStart.mType & volume.getValues()) > 0);
        volumeSwitches.put(XmVolume.TipVolumeType.NetConnectErr, (XmVolume.TipVolumeType.NetConnectErr.mType & volume.getValues()) > 0);
        volumeSwitches.put(XmVolume.TipVolumeType.UpgradeSuc, (XmVolume.TipVolumeType.UpgradeSuc.mType & volume.getValues()) > 0);
        volumeSwitches.put(XmVolume.TipVolumeType.DhcpErr, (XmVolume.TipVolumeType.DhcpErr.mType & volume.getValues()) > 0);
        volumeSwitches.put(XmVolume.TipVolumeType.BreathLightState, (XmVolume.TipVolumeType.BreathLightState.mType & volume.getValues()) > 0);
        extraSwitches.put(XmVolume.ExtraType.FollowAlarm, (XmVolume.ExtraType.FollowAlarm.mType & volume.getValues()) > 0);
        volumeValues.put(XmVolume.VolumeValueType.TipVolume, volume.getTipvolume());
        volumeValues.put(XmVolume.VolumeValueType.IntercomVolume, volume.getIntercomvolume());
        volumeValues.put(XmVolume.VolumeValueType.MicVolume, volume.getMicvolume());
    }

    @Override
    public boolean xmGetVolumeState(final OnXmVolumeSwitchListener callback) {
        // Tries the bulk load first, then runs the single-item load whether the bulk load
        // succeeded or failed. A device without bulk support still gets a direct volume read.
        // After a successful bulk load the single-item load finds the cache already filled and
        // answers from it.
        return loadAllConfig(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                loadVolumeSwitches(callback);
            }

            @Override
            public void onSuc() {
                loadVolumeSwitches(callback);
            }
        });
    }

    /**
     * The busy check comes before the cache check, so while a volume fetch runs even a cached
     * answer is refused with 500001. A cached answer returns the switch and level maps, but not
     * the extra switches.
     */
    public boolean loadVolumeSwitches(final OnXmVolumeSwitchListener callback) {
        if (volumeTask != null && !volumeTask.isDone()) {
            callback.onErr(new XmErrInfo(127L, 500001L, "task already running"));
            return false;
        }

        ArrayList<XmVolume.TipVolumeType> closeElements = new ArrayList<>();
        if (volumeSwitches != null) {
            callback.onSuc(volumeSwitches, volumeValues);
            return true;
        }
        // On success all three maps are replaced and the raw XmVolume is stored in allConfigInfo,
        // which keeps the bulk cache and the decoded maps in step.
        volumeTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("xmGetVolumeState thread");
                XmVolume resp = sysApi.native_xmGetVolume(type);
                if (resp == null) {
                    callback.onErr(system.xmGetErrInfo());
                } else {
                    volumeSwitches = new HashMap<>();
                    volumeValues = new HashMap<>();
                    extraSwitches = new HashMap<>();
                    formatVolumesToMap(volumeSwitches, volumeValues, extraSwitches, resp);
                    allConfigInfo.setVolume(resp);
                    callback.onSuc(volumeSwitches, volumeValues);
                }
                volumeTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmGetBreathLightState(final OnXmListener<Boolean> callback) {
        // Same bulk-then-single pattern as xmGetVolumeState, ending in loadBreathLightState.
        return loadAllConfig(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                loadBreathLightState(callback);
            }

            @Override
            public void onSuc() {
                loadBreathLightState(callback);
            }
        });
    }

    /**
     * Answers from the decoded switch map when it is present. Otherwise it delegates to
     * loadVolumeSwitches and picks the breath-light entry from its result, so that fetch's busy
     * error reaches this callback unchanged and the return value mirrors it.
     */
    public boolean loadBreathLightState(final OnXmListener<Boolean> callback) {
        if (volumeSwitches != null) {
            callback.onSuc(volumeSwitches.get(XmVolume.TipVolumeType.BreathLightState));
            return true;
        }
        if (loadVolumeSwitches(new OnXmVolumeSwitchListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                callback.onErr(xmErrInfo);
            }

            @Override
            public void onSuc(HashMap<XmVolume.TipVolumeType, Boolean> hashMap, HashMap<XmVolume.VolumeValueType, Integer> hashMap1) {
                callback.onSuc(hashMap.get(XmVolume.TipVolumeType.BreathLightState));
            }
        })) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean xmSetBreathLightState(final OnXmSimpleListener listener, boolean enable) {
        // Wraps the single switch in a map and sends it through setVolumeSwitches, so the options
        // mask of the write names only the breath-light bit.
        HashMap<XmVolume.TipVolumeType, Boolean> hashMap = new HashMap<>();
        hashMap.put(XmVolume.TipVolumeType.BreathLightState, enable);
        return setVolumeSwitches(listener, hashMap);
    }

    /**
     * Sends any mix of level changes, tip switches and extra switches as one XmVolume write. It
     * needs the Set_VolumeSwitch permission and no other volume write in flight. Returns true when
     * the write was queued or when there was nothing to send.
     */
    private boolean applyVolumeSettings(final OnXmSimpleListener listener, final HashMap<XmVolume.VolumeValueType, Integer> volumeValues, final HashMap<XmVolume.TipVolumeType, Boolean> tipSwitches, final HashMap<XmVolume.ExtraType, Boolean> extraSwitches) {
        if (!system.xmCheckPermisson(XmPermissonAction.Set_VolumeSwitch, type)) {
            listener.onErr(new XmErrInfo(128L, 40002L, ""));
            return false;
        }

        if (setVolumeTask != null && !setVolumeTask.isDone()) {
            listener.onErr(new XmErrInfo(128L, 500001L, "task already running"));
            return false;
        }
        // No write is made when all three maps are null, or when all three are non-null and empty.
        // Any other mix, such as one null map and two empty ones, still reaches the device, with
        // an empty options mask.
        if (volumeValues == null && tipSwitches == null && extraSwitches == null) {
            listener.onSuc();
            return true;
        } else if ((volumeValues != null && volumeValues.size() == 0) &&
                (tipSwitches != null && tipSwitches.size() == 0) &&
                (extraSwitches != null && extraSwitches.size() == 0)) {
            listener.onSuc();
            return true;
        }
        setVolumeTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("xmSetVolumeSwitch thread");
                XmVolume volume = new XmVolume();
                // options: bits being changed, values: new on/off state of those bits
                int options = 0;
                int values = 0;
                // Every field starts at zero, so levels that are not listed go out as 0 and their
                // option bits stay unset.
                volume.setControl(0);
                volume.setIntercomvolume(0);
                volume.setMicvolume(0);
                volume.setTipvolume(0);
                volume.setOptions(0);
                volume.setValues(0);
                if (tipSwitches != null) {
                    // Worked example: a key whose mask is 4 set true and a key whose mask is 8 set
                    // false give options 12 and values 4. The false entry marks its bit as
                    // changing without setting it.
                    for (Map.Entry<XmVolume.TipVolumeType, Boolean> entry : tipSwitches.entrySet()) {
                        options |= entry.getKey().mType;
                        if (entry.getValue()) {
                            values = values | entry.getKey().mType;
                        } else {
                            values = values & (~entry.getKey().mType);
                        }
                    }
                }
                if (extraSwitches != null) {
                    for (Map.Entry<XmVolume.ExtraType, Boolean> entry : extraSwitches.entrySet()) {
                        options |= entry.getKey().mType;
                        if (entry.getValue()) {
                            values |= entry.getKey().mType;
                        } else {
                            values &= (~entry.getKey().mType);
                        }
                    }
                }
                if (volumeValues != null) {
                    for (Map.Entry<XmVolume.VolumeValueType, Integer> entry : volumeValues.entrySet()) {
                        // This local named type hides the inherited field only inside the loop
                        // body. The native call further down is outside the loop and still uses
                        // the field.
                        XmVolume.VolumeValueType type = entry.getKey();
                        int value = entry.getValue();
                        // Level entries add their own mask to options as well, which tells the
                        // device which of the three level fields carry a new value.
                        options |= type.mType;
                        if (type == XmVolume.VolumeValueType.TipVolume) {
                            volume.setTipvolume(value);
                        } else if (type == XmVolume.VolumeValueType.IntercomVolume) {
                            volume.setIntercomvolume(value);
                        } else if (type == XmVolume.VolumeValueType.MicVolume) {
                            volume.setMicvolume(value);
                        }
                    }
                }
                volume.setOptions(options);
                volume.setValues(values);
                boolean resp = sysApi.native_xmSetVolume(type, volume);
                if (!resp) {
                    listener.onErr(system.xmGetErrInfo());
                } else {
                    // Caches are patched only after the device accepts the write, and only when
                    // they are already loaded. A cache that was never loaded stays null, so the
                    // next read fetches the real state.
                    if (volumeSwitches != null && tipSwitches != null) {
                        for (Map.Entry<XmVolume.TipVolumeType, Boolean> entry : tipSwitches.entrySet()) {
                            XmVolume.TipVolumeType type = entry.getKey();
                            volumeSwitches.put(type, tipSwitches.get(type));
                        }
                    }
                    if (CameraInfoManager.this.extraSwitches != null && extraSwitches != null) {
                        for (Map.Entry<XmVolume.ExtraType, Boolean> entry : CameraInfoManager.this.extraSwitches.entrySet()) {
                            XmVolume.ExtraType type = entry.getKey();
                            CameraInfoManager.this.extraSwitches.put(type, extraSwitches.get(type));
                        }
                    }
                    if (CameraInfoManager.this.volumeValues != null && volumeValues != null) {
                        for (Map.Entry<XmVolume.VolumeValueType, Integer> entry : volumeValues.entrySet()) {
                            XmVolume.VolumeValueType type = entry.getKey();
                            CameraInfoManager.this.volumeValues.put(type, volumeValues.get(type));
                        }
                    }
                    // Listeners for VolumSwitchs are told after every successful volume write,
                    // including writes that change only levels or the follow-alarm flag.
                    notifyCacheStateChanged(XmInfoCacheState.VolumSwitchs);
                    listener.onSuc();
                }
                setVolumeTask = null;
            }
        });
        return true;
    }


    @Override
    public boolean xmSetVolumeSwitchAndValues(OnXmSimpleListener listener, final HashMap<XmVolume.VolumeValueType, Integer> volumeValues, final HashMap<XmVolume.TipVolumeType, Boolean> volumes) {
        // Sends levels and tip switches without extra switches; either map may be null.
        return applyVolumeSettings(listener, volumeValues, volumes, null);
    }

    /**
     * Write of tip switches only; xmSetBreathLightState reaches the device through this method.
     */
    public boolean setVolumeSwitches(final OnXmSimpleListener listener, final HashMap<XmVolume.TipVolumeType, Boolean> volumes) {
        return xmSetVolumeSwitchAndValues(listener, null, volumes);
    }

    @Override
    public boolean xmSyncLanIPCTime(final String addr, final OnXmSimpleListener listener) {
        // There is no permission check here. The address goes straight to the native call, and
        // neither the camera id nor type is passed.
        if (syncLanTimeTask != null && !syncLanTimeTask.isDone()) {
            listener.onErr(new XmErrInfo(0L, 500001L, "task already running"));
            return false;
        }
        syncLanTimeTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("xmIpcReboot thread");
                boolean resp = sysApi.native_xmSyncLanIpcTime(addr);
                if (!resp) {
                    listener.onErr(system.xmGetErrInfo());
                } else {
                    listener.onSuc();
                }
                syncLanTimeTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmIpcReboot(final OnXmSimpleListener listener) {
        // Needs Ctrl_Reboot. The listener only learns whether the device accepted the command.
        if (!system.xmCheckPermisson(XmPermissonAction.Ctrl_Reboot, type)) {
            listener.onErr(new XmErrInfo(164L, 40002L, ""));
            return false;
        }
        if (rebootTask != null && !rebootTask.isDone()) {
            listener.onErr(new XmErrInfo(164L, 500001L, "task already running"));
            return false;
        }
        rebootTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("xmIpcReboot thread");
                boolean resp = sysApi.native_ipc_reboot(type);
                if (!resp) {
                    listener.onErr(system.xmGetErrInfo());
                } else {
                    listener.onSuc();
                }
                rebootTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmIpcCalibrate(final OnXmSimpleListener listener) {
        // Needs Ctrl_calibrate. The native call is given 0 as its second argument.
        if (!system.xmCheckPermisson(XmPermissonAction.Ctrl_calibrate, type)) {
            listener.onErr(new XmErrInfo(163L, 40002L, ""));
            return false;
        }
        if (calibrateTask != null && !calibrateTask.isDone()) {
            listener.onErr(new XmErrInfo(163L, 500001L, "task already running"));
            return false;
        }
        calibrateTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("xmIpcCalibrate thread");
                boolean resp = sysApi.native_ipc_calibrate(type, 0);
                if (!resp) {
                    listener.onErr(system.xmGetErrInfo());
                } else {
                    listener.onSuc();
                }
                calibrateTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmGetWifi(final OnXmListener<XmWifi> callback) {
        // Unlike most getters, this skips the bulk load and goes straight to loadWifi. loadWifi
        // still answers from the Wi-Fi slot if a bulk load has already filled it.
        return loadWifi(callback);
    }

    /**
     * The cache is checked before the busy guard, so a cached answer is given even while a Wi-Fi
     * fetch is running.
     */
    public boolean loadWifi(final OnXmListener<XmWifi> callback) {
        if (allConfigInfo.getWifi() != null) {
            LogUtil.Logger2.debug("AAAAA", "===xmGetWifi=== from cache");
            callback.onSuc(allConfigInfo.getWifi());
            return true;
        }
        if (wifiTask != null && !wifiTask.isDone()) {
            callback.onErr(new XmErrInfo(129L, 500001L, "task already running"));
            return false;
        }
        wifiTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("xmGetWifi thread");
                XmWifi resp = null;
                long userTimeCost = System.currentTimeMillis();
                // The read is made under wifiLock so that it does not overlap with the Wi-Fi reads
                // made by the camera version methods.
                synchronized (wifiLock) {
                    resp = sysApi.native_xmGetWifi(type);
                }
                if (resp == null) {
                    XmErrInfo xmErrInfo = system.xmGetErrInfo();
                    // The logged time is the wall-clock milliseconds spent waiting for the lock
                    // plus the native call.
                    sdkLogger.logFormat("@native_xmGetWifi error usertime:{} errinfo:{}", System.currentTimeMillis() - userTimeCost, xmErrInfo.errCode);
                    callback.onErr(xmErrInfo);
                } else {
                    sdkLogger.logFormat("@native_xmGetWifi success usertime:{}", System.currentTimeMillis() - userTimeCost);
                    allConfigInfo.setWifi(resp);
                    // Saves the firmware version from the Wi-Fi reply under camera_version_ plus
                    // type. xmGetCameraVersion and xmGetLocalCameraVersion fall back on this key
                    // when the device cannot be reached.
                    PrefsStore.putString("camera_version_" + type, resp.getVersion());
                    callback.onSuc(resp);
                }
                wifiTask = null;
            }
        });
        return true;
    }


    @Override
    public boolean xmFormatTfCard(final OnXmSimpleListener listener) {
        // There is no permission check. On success the cached TF card list is dropped, so the next
        // xmGetTFCard reads the new state from the device.
        if (formatTfCardTask != null && !formatTfCardTask.isDone()) {
            listener.onErr(new XmErrInfo(171L, 500001L, "task already running"));
            return false;
        }
        formatTfCardTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("xmFormatTfCard thread");
                boolean resp = sysApi.native_ipc_tfcardFormat(type);
                if (!resp) {
                    listener.onErr(system.xmGetErrInfo());
                } else {
                    allConfigInfo.setTfCard(null);
                    listener.onSuc();
                }
                formatTfCardTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmGetTFCard(final OnXmListener<List<XmTFCard>> callback) {
        return loadAllConfig(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                loadTfCard(callback);
            }

            @Override
            public void onSuc() {
                loadTfCard(callback);
            }
        });
    }

    public boolean loadTfCard(final OnXmListener<List<XmTFCard>> callback) {
        // The cache is checked before the busy guard; with no cached list, the card info is read
        // directly from the device.
        if (allConfigInfo.getTfCard() != null) {
            callback.onSuc(allConfigInfo.getTfCard());
            LogUtil.Logger2.debug("", "");
            return true;
        }
        if (tfCardTask != null && !tfCardTask.isDone()) {
            callback.onErr(new XmErrInfo(130L, 500001L, "task already running"));
            return false;
        }
        tfCardTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("xmGetTFCard thread");
                List<XmTFCard> resp = sysApi.native_xmGetTFCardInfo(type);
                if (resp == null) {
                    callback.onErr(system.xmGetErrInfo());
                } else {
                    allConfigInfo.setTfCard(null);
                    callback.onSuc(resp);
                }
                tfCardTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmGetTimezoneType(final OnXmListener<XmTimezone> callback) {
        return loadAllConfig(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                loadTimezone(callback);
            }

            @Override
            public void onSuc() {
                loadTimezone(callback);
            }
        });
    }

    @Override
    public XmTimezone xmGetTimeZoneTypeAsync() {
        // Runs on the caller's thread. It answers from the cached zone when one is present;
        // otherwise it calls the device synchronously and returns the reply, which may be null.
        // Nothing is cached here.
        if (allConfigInfo.getZoneType() != null) {
            return new XmTimezone(allConfigInfo.getZoneType());
        } else {
            return sysApi.native_xmGetZonetype(type);
        }
    }

    public boolean loadTimezone(final OnXmListener<XmTimezone> callback) {
        // The cached zone is used only for devices that are neither base-station nor low-power.
        // For those two kinds of device, every request reads the zone from the device.
        if (!XmSystemImpl.getInstance().xmFindDevice(type).isBaseStationDevice() && !XmSystemImpl.getInstance().xmFindDevice(type).isLowpowerDevice() && allConfigInfo.getZoneType() != null) {
            callback.onSuc(new XmTimezone(allConfigInfo.getZoneType()));
            return true;
        }
        if (timezoneTask != null && !timezoneTask.isDone()) {
            callback.onErr(new XmErrInfo(131L, 500001L, "task already running"));
            return false;
        }
        timezoneTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("xmGetTimezoneType thread");
                XmTimezone resp = sysApi.native_xmGetZonetype(type);
                if (resp == null) {
                    callback.onErr(system.xmGetErrInfo());
                } else {
                    allConfigInfo.setZoneType(resp.getZoneType());
                    callback.onSuc(resp);
                }
                timezoneTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmSetTimezoneType(final OnXmSimpleListener listener, final XmTimezone timezone) {
        if (!system.xmCheckPermisson(XmPermissonAction.Set_TimezoneType, type)) {
            listener.onErr(new XmErrInfo(132L, 40002L, ""));
            return false;
        }
        if (setTimezoneTask != null && !setTimezoneTask.isDone()) {
            listener.onErr(new XmErrInfo(132L, 500001L, "task already running"));
            return false;
        }
        setTimezoneTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("xmSetTimezoneType thread");
                // The device receives the zone together with the phone's current time in whole
                // seconds; for example, 5999 ms becomes 5. toMillis(true) ignores the
                // daylight-saving flag of the Time object.
                Time time = new Time();
                time.setToNow();
                boolean resp = sysApi.native_xmSetZonetype(type, timezone.getZoneType(), time.toMillis(true) / 1000);
                if (!resp) {
                    listener.onErr(system.xmGetErrInfo());
                } else {
                    // The cache is updated and Timezone listeners are told only after the device
                    // accepts the change.
                    allConfigInfo.setZoneType(timezone.getZoneType());
                    notifyCacheStateChanged(XmInfoCacheState.Timezone);
                    listener.onSuc();
                }
                setTimezoneTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmGetLanguage(final OnXmListener<XmLanguage> callback) {
        return loadAllConfig(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                loadLanguage(callback);
            }

            @Override
            public void onSuc() {
                loadLanguage(callback);
            }
        });
    }

    public boolean loadLanguage(final OnXmListener<XmLanguage> callback) {
        // The cached language type is wrapped in a new XmLanguage for each answer; the cache
        // itself holds only the type value.
        if (allConfigInfo.getLanguageType() != null) {
            callback.onSuc(new XmLanguage(allConfigInfo.getLanguageType()));
            return true;
        }
        if (languageTask != null && !languageTask.isDone()) {
            callback.onErr(new XmErrInfo(133L, 500001L, "task already running"));
            return false;
        }
        languageTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("xmGetLanguage thread");
                XmLanguage language = sysApi.native_xmGetLangType(type);
                if (language == null) {
                    callback.onErr(system.xmGetErrInfo());
                } else {
                    allConfigInfo.setLanguageType(language.getLangType());
                    callback.onSuc(language);
                }
                languageTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmSetLanguageType(final OnXmSimpleListener listener, final XmLanguage language) {
        if (!system.xmCheckPermisson(XmPermissonAction.Set_LanguageType, type)) {
            listener.onErr(new XmErrInfo(134L, 40002L, ""));
            return false;
        }
        if (setLanguageTask != null && !setLanguageTask.isDone()) {
            listener.onErr(new XmErrInfo(134L, 500001L, "task already running"));
            return false;
        }
        setLanguageTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("xmSetLanguageType thread");
                boolean resp = sysApi.native_xmSetLangType(type, language.getLangType());
                if (!resp) {
                    listener.onErr(system.xmGetErrInfo());
                } else {
                    // Like the timezone setter, this changes the cache and notifies Language
                    // listeners only after the device has confirmed the write.
                    allConfigInfo.setLanguageType(language.getLangType());
                    notifyCacheStateChanged(XmInfoCacheState.Language);
                    listener.onSuc();
                }
                setLanguageTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmGetInstallState(final OnXmListener<XmInstallState> callback) {
        return loadAllConfig(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                loadInstallState(callback);
            }

            @Override
            public void onSuc() {
                loadInstallState(callback);
            }
        });
    }

    public boolean loadInstallState(final OnXmListener<XmInstallState> callback) {
        // The cache stores only the raw angle; each answer wraps it in a new XmInstallState.
        if (allConfigInfo.getInstallState() != null) {
            callback.onSuc(new XmInstallState(allConfigInfo.getInstallState()));
            return true;
        }
        if (installStateTask != null && !installStateTask.isDone()) {
            callback.onErr(new XmErrInfo(151L, 500001L, "task already running"));
            return false;
        }
        installStateTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("xmGetInstallState thread");
                Integer resp = sysApi.native_xmGetInstallState(type);
                if (resp == null) {
                    callback.onErr(system.xmGetErrInfo());
                } else {
                    LogUtil.Logger2.info("InstallState", "---XmInstallState " + resp);
                    allConfigInfo.setInstallState(resp);
                    callback.onSuc(new XmInstallState(resp));
                }
                installStateTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmSetInstallState(final OnXmSimpleListener listener, final XmInstallState installState) {
        if (!system.xmCheckPermisson(XmPermissonAction.Set_LanguageType, type)) {
            listener.onErr(new XmErrInfo(150L, 40002L, ""));
            return false;
        }
        if (setInstallStateTask != null && !setInstallStateTask.isDone()) {
            listener.onErr(new XmErrInfo(150L, 500001L, "task already running"));
            return false;
        }
        setInstallStateTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("xmSetInstallState thread");
                // The angle inside the install state is what is sent and cached, so the cache
                // keeps the same raw Integer that loadInstallState wraps back up.
                boolean resp = sysApi.native_xmSetInstallState(type, installState.getmAngle());
                if (!resp) {
                    listener.onErr(system.xmGetErrInfo());
                } else {
                    allConfigInfo.setInstallState(installState.getmAngle());
                    notifyCacheStateChanged(XmInfoCacheState.InstallState);
                    listener.onSuc();
                }
                setInstallStateTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmGetMotionParams(final OnXmListener<XmMotionParam> callback) {
        return loadAllConfig(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                loadMotionParam(callback);
            }

            @Override
            public void onSuc() {
                loadMotionParam(callback);
            }
        });
    }

    public boolean loadMotionParam(final OnXmListener<XmMotionParam> callback) {
        // Here the busy guard comes before the cache check, so a running fetch also blocks cached
        // answers.
        if (motionParamTask != null && !motionParamTask.isDone()) {
            callback.onErr(new XmErrInfo(155L, 500001L, "task already running"));
            return false;
        }
        if (allConfigInfo.getMotionParam() != null) {
            callback.onSuc(allConfigInfo.getMotionParam());
            return true;
        }
        motionParamTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("xmGetMotionParams thread");
                XmMotionParam resp = sysApi.native_xmGetMotionParam(type);
                if (resp == null) {
                    callback.onErr(system.xmGetErrInfo());
                } else {
                    allConfigInfo.setMotionParam(resp);
                    callback.onSuc(resp);
                }
                motionParamTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmSetMotionParams(final OnXmSimpleListener listener, final XmMotionParam motionParam) {
        // Motion parameters are governed by the Set_AlarmConfig permission.
        if (!system.xmCheckPermisson(XmPermissonAction.Set_AlarmConfig, type)) {
            listener.onErr(new XmErrInfo(155L, 40002L, ""));
            return false;
        }
        if (setMotionParamTask != null && !setMotionParamTask.isDone()) {
            listener.onErr(new XmErrInfo(155L, 500001L, "task already running"));
            return false;
        }
        LogUtil.Logger2.info("TestXmMotionParam", "--xmSetMotionParams begin ");
        setMotionParamTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("xmSetMotionParams thread");
                LogUtil.Logger2.info("TestXmMotionParam", "--xmSetMotionParams run begin ");
                boolean resp = sysApi.native_xmSetMotionParam(type, motionParam);
                LogUtil.Logger2.info("TestXmMotionParam", "--xmSetMotionParams run after ");
                if (!resp) {
                    listener.onErr(system.xmGetErrInfo());
                } else {
                    // The caller's own object becomes the cached value, so later changes the
                    // caller makes to it also appear in the cache.
                    allConfigInfo.setMotionParam(motionParam);
                    notifyCacheStateChanged(XmInfoCacheState.MotionParam);
                    listener.onSuc();
                }
                setMotionParamTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmModifyDeviceName(final String deviceName, final OnXmSimpleListener listener) {
        // Renaming is a two-step write: the native rename, then a second name push to firmware
        // that CameraVersionHelper reports as supporting the V31270 feature. The second step's
        // outcome is only logged; the listener hears success as soon as the first call succeeds.
        if (!system.xmCheckPermisson(XmPermissonAction.Set_ModifyDeviceName, type)) {
            listener.onErr(new XmErrInfo(137L, 40002L, ""));
            return false;
        }
        if (modifyDeviceNameTask != null && !modifyDeviceNameTask.isDone()) {
            listener.onErr(new XmErrInfo(137L, 500001L, "task already running"));
            return false;
        }
        modifyDeviceNameTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("xmModifyDeviceName thread");
                boolean resp = sysApi.native_xmModifyDevName(type, deviceName);
                if (!resp) {
                    listener.onErr(system.xmGetErrInfo());
                } else {
                    // Reads the Wi-Fi info fresh from the device, not from the cache, only to
                    // learn the firmware version. If that read fails, the second step is skipped.
                    XmWifi xmWifi = sysApi.native_xmGetWifi(type);
                    if (xmWifi != null) {
                        if (CameraVersionHelper.isFeatureSupported(XmVersionFeature.Version_V31270.value, xmWifi.getVersion())) {
                            // one retry before reporting the failure
                            if (!sysApi.native_Set2IPCDevName(cameraId, deviceName))
                                if (!sysApi.native_Set2IPCDevName(cameraId, deviceName)) {
                                    Logs.CoreLog.debug("native_Set2IPCDevName err!");
                                }
                        }

                    } else {
                        Logs.CoreLog.debug("native_xmGetWifi get wifi err! can not native_Set2IPCDevName!");
                    }
                    listener.onSuc();
                }
                modifyDeviceNameTask = null;
            }
        });
        return true;
    }


    @Override
    public boolean xmGetBrightness(final OnXmListener<XmLedBright> callback) {
        return loadAllConfig(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                loadBrightness(callback);
            }

            @Override
            public void onSuc() {
                loadBrightness(callback);
            }
        });
    }

    /**
     * The busy guard comes before the cache check. A fetched value replaces ledBright, and its
     * mode and value are copied into allConfigInfo so that later bulk-based reads agree.
     */
    private boolean loadBrightness(final OnXmListener<XmLedBright> callback) {
        if (brightnessTask != null && !brightnessTask.isDone()) {
            callback.onErr(new XmErrInfo(126L, 500001L, "task already running"));
            return false;
        }
        if (ledBright != null) {
            callback.onSuc(ledBright);
            return true;
        }
        brightnessTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("xmGetBrightness thread");
                XmLedBright resp = sysApi.native_xmGetBrightness(type);
                if (resp == null) {
                    callback.onErr(system.xmGetErrInfo());
                } else {
                    ledBright = resp;
                    allConfigInfo.setLedMode(ledBright.getMode());
                    allConfigInfo.setBrightness(ledBright.getValue());
                    callback.onSuc(resp);
                }
                brightnessTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmSetBrightness(final int value, final OnXmSimpleListener listener) {
        if (!system.xmCheckPermisson(XmPermissonAction.Set_Brightness, type)) {
            listener.onErr(new XmErrInfo(126L, 40002L, ""));
            return false;
        }
        if (setBrightnessTask != null && !setBrightnessTask.isDone()) {
            listener.onErr(new XmErrInfo(126L, 500001L, "task already running"));
            return false;
        }
        setBrightnessTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("xmSetBrightness thread");
                // Clamps the value to 0..100: -5 is sent as 0, 150 as 100 and 40 unchanged. The
                // mode sent is the cached one, or 1 when nothing is cached.
                int tmpValue = value;
                if (tmpValue < 0) {
                    tmpValue = 0;
                }
                if (value > 100) {
                    tmpValue = 100;
                }
                boolean resp = sysApi.native_xmCtrlBright(type, tmpValue, ledBright == null ? 1 : ledBright.getMode());
                if (!resp) {
                    listener.onErr(system.xmGetErrInfo());
                } else {
                    // Only an existing ledBright is updated. With no cache the device changes, but
                    // no local copy is created.
                    if (ledBright != null) {
                        ledBright.setValue(tmpValue);
                        allConfigInfo.setLedMode(ledBright.getMode());
                    }
                    notifyCacheStateChanged(XmInfoCacheState.LedBright);
                    listener.onSuc();
                }
                setBrightnessTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmSetBrightnessMode(final int mode, final OnXmSimpleListener listener) {
        if (!system.xmCheckPermisson(XmPermissonAction.Set_Brightness, type)) {
            listener.onErr(new XmErrInfo(126L, 40002L, ""));
            return false;
        }
        if (setBrightnessModeTask != null && !setBrightnessModeTask.isDone()) {
            listener.onErr(new XmErrInfo(126L, 500001L, "task already running"));
            return false;
        }
        setBrightnessModeTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("xmSetBrightnessMode thread");
                int tmpMode = mode;
                // Any mode other than 0 or 1 is sent as 1; for example, 2 becomes 1. The
                // brightness sent is the cached value, or 0 when nothing is cached.
                if (mode != 1 && mode != 0) {
                    tmpMode = 1;
                }
                boolean resp = sysApi.native_xmCtrlBright(type, ledBright == null ? 0 : ledBright.getValue(), tmpMode);
                if (!resp) {
                    listener.onErr(system.xmGetErrInfo());
                } else {
                    notifyCacheStateChanged(XmInfoCacheState.LedBright);
                    listener.onSuc();
                    if (ledBright != null) {
                        ledBright.setMode(tmpMode);
                        allConfigInfo.setLedMode(ledBright.getMode());
                    }
                }
                setBrightnessModeTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmGetLmParam(final OnXmListener<XmLedBright> callback) {
        return loadAllConfig(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                loadLmParam(callback);
            }

            @Override
            public void onSuc() {
                loadLmParam(callback);
            }
        });
    }

    /**
     * The cached answer is used only when ledBright exists and has a values array. A ledBright
     * from the plain brightness read without that array sends this method to the device.
     */
    private boolean loadLmParam(final OnXmListener<XmLedBright> callback) {
        if (lmParamTask != null && !lmParamTask.isDone()) {
            callback.onErr(new XmErrInfo(179L, 500001L, "task already running"));
            return false;
        }
        if (ledBright != null && ledBright.getValues() != null) {
            callback.onSuc(ledBright);
            return true;
        }
        lmParamTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("xmGetLmParam thread");
                XmLedBright resp = sysApi.native_xmGetLmParam(type);
                if (resp != null && resp.getValues() != null) {
                    LogUtil.Logger2.debug("==Brightness==", "xmGetLmParamState_single bri:" + resp.getValues()[0] + "  " + LogUtil.Logger2.trace());
                }
                if (resp == null) {
                    callback.onErr(system.xmGetErrInfo());
                } else {
                    ledBright = resp;
                    allConfigInfo.setLedMode(ledBright.getMode());
                    // Only the first element of the values array is kept as the bulk brightness.
                    if (ledBright.getValues() != null)
                        allConfigInfo.setBrightness(ledBright.getValues()[0]);
                    callback.onSuc(resp);
                }
                lmParamTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmSetLmParam(final XmLedBright param, final OnXmSimpleListener listener) {
        // This log line reads param.getValues()[0] on the caller's thread before any check, so
        // param must carry a values array with at least one element.
        LogUtil.Logger2.debug("==Brightness==", "xmSetLmParam toState:" + (param.getValues()[0]) + "  " + LogUtil.Logger2.trace());
        Logs.CoreLog.debug("AAAAA xmSetLmParam -----1");
        if (!system.xmCheckPermisson(XmPermissonAction.Set_Brightness, type)) {
            listener.onErr(new XmErrInfo(178L, 40002L, ""));
            return false;
        }
        if (setLmParamTask != null && !setLmParamTask.isDone()) {
            listener.onErr(new XmErrInfo(178L, 500001L, "task already running"));
            return false;
        }
        Logs.CoreLog.debug("AAAAA xmSetLmParam -----2");
        setLmParamTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("xmSetLmParam thread");
                Logs.CoreLog.debug("AAAAA xmSetLmParam -----3 ");
                boolean resp = sysApi.native_xmSetLmParam(type, param);
                Logs.CoreLog.debug("AAAAA xmSetLmParam -----4 ");
                if (!resp) {
                    Logs.CoreLog.debug("AAAAA xmSetLmParam -----5");
                    listener.onErr(system.xmGetErrInfo());
                } else {
                    Logs.CoreLog.debug("AAAAA xmSetLmParam -----6");
                    // The cached single value takes the first element only when the cached
                    // ledBright already has a values array. A mode of 100 is not copied into the
                    // cached LED mode.
                    if (ledBright != null) {
                        if (ledBright.getValues() != null)
                            ledBright.setValue(param.getValues()[0]);
                        Logs.CoreLog.debug("AAAAA xmSetLmParam -----6.1");
                        if (param.getMode() != 100)
                            allConfigInfo.setLedMode(param.getMode());
                    }
                    Logs.CoreLog.debug("AAAAA xmSetLmParam -----7");
                    notifyCacheStateChanged(XmInfoCacheState.LedBright);
                    Logs.CoreLog.debug("AAAAA xmSetLmParam -----8");
                    listener.onSuc();
                }
                setLmParamTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmGetRecordTime(final OnXmListener<XmRecordTime> callback) {
        return loadAllConfig(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                loadRecordTime(callback);
            }

            @Override
            public void onSuc() {
                loadRecordTime(callback);
            }
        });
    }

    /**
     * There is no cache: every record-time read goes to the device, after the bulk load attempt
     * that xmGetRecordTime makes.
     */
    private boolean loadRecordTime(final OnXmListener<XmRecordTime> callback) {
        if (recordTimeTask != null && !recordTimeTask.isDone()) {
            callback.onErr(new XmErrInfo(181L, 500001L, "task already running"));
            return false;
        }
        recordTimeTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("xmGetRecordTime thread");
                XmRecordTime resp = sysApi.native_xmGetRecrrdTime(type);
                if (resp == null) {
                    callback.onErr(system.xmGetErrInfo());
                } else {
                    callback.onSuc(resp);
                }
                recordTimeTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmSetRecordTime(final XmRecordTime recordTime, final OnXmSimpleListener listener) {
        // There is no permission check for the record-time write and no cache to update.
        if (setRecordTimeTask != null && !setRecordTimeTask.isDone()) {
            listener.onErr(new XmErrInfo(180L, 500001L, "task already running"));
            return false;
        }
        setRecordTimeTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("xmSetRecordTime thread");
                boolean resp = sysApi.native_xmSetRecrrdTime(type, recordTime);
                if (!resp) {
                    listener.onErr(system.xmGetErrInfo());
                } else {
                    listener.onSuc();
                }
                setRecordTimeTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmStartUpgrade(final String path, final OnXmSimpleListener listener) {
        // Needs Ctrl_Upgrade. The path is passed to the device as given, and the listener learns
        // only whether the upgrade was started.
        if (!system.xmCheckPermisson(XmPermissonAction.Ctrl_Upgrade, type)) {
            listener.onErr(new XmErrInfo(148L, 40002L, ""));
            return false;
        }
        if (startUpgradeTask != null && !startUpgradeTask.isDone()) {
            listener.onErr(new XmErrInfo(148L, 500001L, "task already running"));
            return false;
        }
        startUpgradeTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("xmStartUpgrade thread");
                boolean resp = sysApi.native_xmStartUpgrade(type, path);
                if (!resp) {
                    listener.onErr(system.xmGetErrInfo());
                } else {
                    listener.onSuc();
                }
                startUpgradeTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmStopUpgrade(final OnXmSimpleListener listener) {
        // Shares the Ctrl_Upgrade permission with the start call but has its own busy guard, so a
        // stop can be sent while a start request is still in flight.
        if (!system.xmCheckPermisson(XmPermissonAction.Ctrl_Upgrade, type)) {
            listener.onErr(new XmErrInfo(149L, 40002L, ""));
            return false;
        }
        if (stopUpgradeTask != null && !stopUpgradeTask.isDone()) {
            listener.onErr(new XmErrInfo(149L, 500001L, "task already running"));
            return false;
        }
        stopUpgradeTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("xmStopUpgrade thread");
                boolean resp = sysApi.native_xmStopUpgrade(type);
                if (!resp) {
                    listener.onErr(system.xmGetErrInfo());
                } else {
                    listener.onSuc();
                }
                stopUpgradeTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmDownloadAlarmPic(final String remotePath, final String localPicName, final XmAlarm alarm, final OnXmAlarmDownloadListener listener) {
        if (downloadAlarmPicTask != null && !downloadAlarmPicTask.isDone()) {
            listener.onErr(new XmErrInfo(121L, 500001L, "task already running"));
            return false;
        }
        // remotePath is used as the local directory: the space and directory checks run on it, and
        // the image is written to remotePath plus a separator plus the file name. On a failed
        // check, error 600010 is recorded through native_cacheErrData and read back with
        // xmGetErrInfo, so the listener receives it like any native error.
        if (!FileExistUtils.hasEnoughSpace(remotePath, 1) || !FileExistUtils.ensureDirectory(remotePath, false)) {
            sysApi.native_cacheErrData(0, 600010, "have no enough memory in your phone or error path!!");
            listener.onErr(system.xmGetErrInfo());
            return false;
        }
        downloadAlarmPicTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("xmDownloadAlarmPic thread");
                File fulldir = new File(remotePath);
                if (!fulldir.exists()) {
                    fulldir.mkdirs();
                }
                String fileName = localPicName;
                // Appends .jpg when it is missing: "a1" becomes "a1.jpg", "a1.jpg" stays as it is,
                // and "a1.png" becomes "a1.png.jpg".
                if (!localPicName.endsWith(".jpg")) {
                    fileName = localPicName + ".jpg";
                }
                // Result codes: 0 means no picture, 1 success, 2 no TF card. Null and any other
                // value go to onErr, and the unexpected values are also logged.
                Integer resp = sysApi.native_xmDownloadAlarmPic(remotePath + File.separator + fileName, alarm, type);
                sdkLogger.log("==native_xmDownloadAlarmPic,res:" + resp);
                if (resp == null) {
                    listener.onErr(system.xmGetErrInfo());
                } else if (resp == 0) {
                    listener.onPicNotExist();
                } else if (resp == 1) {
                    listener.onSuccess();
                } else if (resp == 2) {
                    listener.onTfCardNotExist();
                } else {
                    listener.onErr(system.xmGetErrInfo());
                    sdkLogger.logFormat("--xmDownloadAlarmPic not expect value--{}", resp);
                }
                downloadAlarmPicTask = null;
            }
        });

        return true;
    }

    @Override
    public boolean xmGetAlarmSwitchState(final OnXmListener<XmAlarmInfo> callback) {
        return loadAllConfig(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                loadAlarmSwitch(callback);
            }

            @Override
            public void onSuc() {
                loadAlarmSwitch(callback);
            }
        });
    }

    public boolean loadAlarmSwitch(final OnXmListener<XmAlarmInfo> callback) {
        // The cache is checked before the busy guard, so a cached alarm switch is returned even
        // while a fetch runs.
        if (allConfigInfo.getAlarmSwitch() != null) {
            callback.onSuc(allConfigInfo.getAlarmSwitch());
            return true;
        }
        if (alarmSwitchTask != null && !alarmSwitchTask.isDone()) {
            callback.onErr(new XmErrInfo(135L, 500001L, "task already running"));
            return false;
        }
        alarmSwitchTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("xmGetAlarmSwitchState thread");
                XmAlarmInfo resp = sysApi.native_xmGetAlarmSwitch(type);
                if (resp == null) {
                    callback.onErr(system.xmGetErrInfo());
                } else {
                    allConfigInfo.setAlarmSwitch(resp);
                    callback.onSuc(resp);
                }
                alarmSwitchTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmSetAlarmSwitchState(final XmAlarmInfo alarmInfo, final OnXmSimpleListener listener) {
        if (!system.xmCheckPermisson(XmPermissonAction.Set_AlarmConfig, type)) {
            listener.onErr(new XmErrInfo(136L, 40002L, ""));
            return false;
        }
        if (setAlarmSwitchTask != null && !setAlarmSwitchTask.isDone()) {
            listener.onErr(new XmErrInfo(136L, 500001L, "task already running"));
            return false;
        }
        setAlarmSwitchTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("xmSetAlarmSwitchState thread");
                boolean resp = sysApi.native_xmSetAlarmSwitch(type, alarmInfo);
                if (!resp) {
                    listener.onErr(system.xmGetErrInfo());
                } else {
                    allConfigInfo.setAlarmSwitch(alarmInfo);
                    LogUtil.Logger2.debug("AAAAAEEEEE", "notifyCacheStateChange(AlarmSwitch) 2");
                    notifyCacheStateChanged(XmInfoCacheState.AlarmSwitch);
                    listener.onSuc();
                }
                setAlarmSwitchTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmGetSwitchAlarmState(final OnXmListener<XmAlarmInfo> callback) {
        return loadAllConfig(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                loadSwitchAlarm(callback);
            }

            @Override
            public void onSuc() {
                loadSwitchAlarm(callback);
            }
        });
    }

    /**
     * Shares the alarm-switch cache slot with loadAlarmSwitch but reads through a different native
     * call and has no busy guard. Unlike the other getters, it notifies AlarmSwitch listeners
     * after a device read.
     */
    private boolean loadSwitchAlarm(final OnXmListener<XmAlarmInfo> callback) {
        if (allConfigInfo.getAlarmSwitch() != null) {
            callback.onSuc(allConfigInfo.getAlarmSwitch());
            return true;
        }
        switchAlarmTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("xmGetSwitchAlarmState thread");
                XmAlarmInfo resp = sysApi.native_xmGetSwitchAlarm(type);
                if (resp == null) {
                    callback.onErr(system.xmGetErrInfo());
                } else {
                    allConfigInfo.setAlarmSwitch(resp);
                    LogUtil.Logger2.debug("AAAAAEEEEE", "notifyCacheStateChange(AlarmSwitch) 3");
                    notifyCacheStateChanged(XmInfoCacheState.AlarmSwitch);
                    callback.onSuc(resp);
                }
                switchAlarmTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmSetSwitchAlarmState(final XmAlarmInfo alarmInfo, final OnXmSimpleListener listener) {
        if (!system.xmCheckPermisson(XmPermissonAction.Set_AlarmConfig, type)) {
            listener.onErr(new XmErrInfo(136L, 40002L, ""));
            return false;
        }
        if (setSwitchAlarmTask != null && !setSwitchAlarmTask.isDone()) {
            listener.onErr(new XmErrInfo(136L, 500001L, "task already running"));
            return false;
        }
        setSwitchAlarmTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("xmSetSwitchAlarmState thread");
                boolean resp = sysApi.native_xmSetSwitchAlarm(type, alarmInfo);
                if (!resp) {
                    listener.onErr(system.xmGetErrInfo());
                } else {
                    allConfigInfo.setAlarmSwitch(alarmInfo);
                    LogUtil.Logger2.debug("AAAAAEEEEE", "notifyCacheStateChange(AlarmSwitch) 1");
                    notifyCacheStateChanged(XmInfoCacheState.AlarmSwitch);
                    listener.onSuc();
                }
                setSwitchAlarmTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmSetCombineAlarmState(final XmAlarmInfo alarmInfo, final OnXmSimpleListener listener) {
        // Writes through the same native call as xmSetSwitchAlarmState but has its own busy guard.
        // The cached alarm info and the listeners are handled the same way.
        if (!system.xmCheckPermisson(XmPermissonAction.Set_AlarmConfig, type)) {
            listener.onErr(new XmErrInfo(136L, 40002L, ""));
            return false;
        }
        if (setCombineAlarmTask != null && !setCombineAlarmTask.isDone()) {
            listener.onErr(new XmErrInfo(136L, 500001L, "task already running"));
            return false;
        }
        setCombineAlarmTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("xmSetCombineAlarmState thread");
                boolean resp = sysApi.native_xmSetSwitchAlarm(type, alarmInfo);
                if (!resp) {
                    listener.onErr(system.xmGetErrInfo());
                } else {
                    allConfigInfo.setAlarmSwitch(alarmInfo);
                    notifyCacheStateChanged(XmInfoCacheState.AlarmSwitch);
                    listener.onSuc();
                }
                setCombineAlarmTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmGetPTZTrackSwitchState(final OnXmListener<Boolean> callback) {
        // Unlike the volume getters, a failed bulk load is passed to the callback instead of being
        // followed by a single read. Where the bulk read fails, this entry point never reaches
        // loadFollowAlarm.
        return loadAllConfig(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                callback.onErr(xmErrInfo);
            }

            @Override
            public void onSuc() {
                loadFollowAlarm(callback);
            }
        });
    }

    /**
     * Answers from extraSwitches only when it holds a follow-alarm entry. Otherwise it reads the
     * volume together with its extra bits from the device and rebuilds all three volume maps,
     * replacing any switch state cached earlier.
     */
    public boolean loadFollowAlarm(final OnXmListener<Boolean> callback) {
        if (extraSwitches != null) {
            Boolean isOpned = extraSwitches.get(XmVolume.ExtraType.FollowAlarm);
            if (isOpned != null) {
                callback.onSuc(isOpned);
                return true;
            }
        }
        if (followAlarmTask != null && !followAlarmTask.isDone()) {
            callback.onErr(new XmErrInfo(174L, 500001L, "task already running"));
            return false;
        }
        followAlarmTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                XmVolume resp = sysApi.native_ipc_getVolumeWithExtra(type);
                if (resp == null) {
                    callback.onErr(system.xmGetErrInfo());
                } else {
                    volumeSwitches = new HashMap<>();
                    volumeValues = new HashMap<>();
                    extraSwitches = new HashMap<>();
                    formatVolumesToMap(volumeSwitches, volumeValues, extraSwitches, resp);
                    allConfigInfo.setVolume(resp);
                    callback.onSuc(extraSwitches.get(XmVolume.ExtraType.FollowAlarm));
                }
                followAlarmTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmSetPTZTrackSSwitchState(boolean isOpen, OnXmSimpleListener listener) {
        // The follow-alarm flag is written as an extra bit of the volume record, so it shares the
        // volume busy guard and the VolumSwitchs notification.
        HashMap<XmVolume.ExtraType, Boolean> hashMap = new HashMap<>();
        hashMap.put(XmVolume.ExtraType.FollowAlarm, isOpen);
        return applyVolumeSettings(listener, null, null, hashMap);
    }

    @Override
    public boolean xmGetEncryptionInfo(final OnXmListener<XmEncryption> callback) {
        // As with the follow-alarm getter, a bulk failure is reported rather than followed by a
        // direct encryption read.
        return loadAllConfig(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                callback.onErr(xmErrInfo);
                LogUtil.Logger2.info("AllConfig", "==xmGetAllConfigInfo:" + xmErrInfo.errCode);
            }

            @Override
            public void onSuc() {
                loadEncryption(callback);
            }
        });


    }

    public boolean loadEncryption(final OnXmListener<XmEncryption> callback) {
        if (allConfigInfo.getEncryption() != null) {
            sdkLogger.logFormat("@native_ipc_getEncryption 1 XmEncryption:{}", allConfigInfo.getEncryption());
            callback.onSuc(allConfigInfo.getEncryption());
            return true;
        }
        if (encryptionTask != null && !encryptionTask.isDone()) {
            callback.onErr(new XmErrInfo(172L, 500001L, "task already running"));
            return false;
        }
        encryptionTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                XmEncryption resp = sysApi.native_ipc_getEncryption(type);
                sdkLogger.logFormat("@native_ipc_getEncryption XmEncryption:{}", resp);
                if (resp == null) {
                    callback.onErr(system.xmGetErrInfo());
                } else {
                    allConfigInfo.setEncryption(resp);
                    callback.onSuc(resp);
                }
                encryptionTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmSetEncryptionInfo(final XmEncryption encryption, final String oldPassword, final String newPassword, final OnXmSimpleListener listener) {
        // Needs Set_Encryption, a current account and a known device. A missing account or device
        // gives error 14000 before anything is queued.
        if (!system.xmCheckPermisson(XmPermissonAction.Set_Encryption, type)) {
            listener.onErr(new XmErrInfo(168L, 40002L, ""));
            return false;
        }
        if (setEncryptionTask != null && !setEncryptionTask.isDone()) {
            listener.onErr(new XmErrInfo(168L, 500001L, "task already running"));
            return false;
        }
        final XmAccount account = system.xmGetCurAccount();
        final XmDevice device = system.xmFindDevice(type);
        if (account == null || device == null) {
            listener.onErr(new XmErrInfo(168L, 14000L, "illegal param"));
            return false;
        }
        setEncryptionTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                String newPSW = newPassword;
                // At level 1 the caller's new password is not used; a key generated from the
                // account user name and the device is sent instead.
                if (encryption.getLevel() == 1) {
                    newPSW = XmSecurityKeyGen.generateKey(account.getmUsername(), device);
                }
                long userTimeCost = System.currentTimeMillis();
                // Sets security version 1 on the caller's encryption object before sending, and
                // that same object is cached on success.
                encryption.setSecurityVersion(1);
                Logs.CoreLog.debug("@native_xmSetEncryption LEVEL:" + encryption.getLevel());
                boolean resp = sysApi.native_xmSetEncryption(type, encryption, oldPassword, newPSW);
                sdkLogger.logFormat("@native_xmSetEncryption LEVEL:{}", encryption.getLevel());
                if (!resp) {
                    XmErrInfo xmErrInfo = system.xmGetErrInfo();
                    sdkLogger.logFormat("@native_xmSetEncryption error usertime:{} errinfo:{}", System.currentTimeMillis() - userTimeCost, xmErrInfo.errCode);
                    listener.onErr(xmErrInfo);
                } else {
                    sdkLogger.logFormat("@native_xmSetEncryption success usertime:{}", System.currentTimeMillis() - userTimeCost);
                    allConfigInfo.setEncryption(encryption);
                    listener.onSuc();
                }
                setEncryptionTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmSetApPsw(final String psw, final OnXmSimpleListener listener) {
        // There is no permission check; the listener receives the device result as it is.
        if (apPswTask != null && !apPswTask.isDone()) {
            listener.onErr(new XmErrInfo(177L, 500001L, "task already running"));
            return false;
        }
        apPswTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                boolean resp = sysApi.native_xmSetApPsw(type, psw);
                if (resp) {
                    listener.onSuc();
                    sdkLogger.log("@native_xmSetApPsw error success");
                } else {
                    XmErrInfo xmErrInfo = system.xmGetErrInfo();
                    listener.onErr(xmErrInfo);
                    sdkLogger.logFormat("@native_xmSetApPsw error errinfo:{}", xmErrInfo.errCode);
                }
                apPswTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmGetPtzGuard(final OnXmListener<XmIpcGuardInfo> callback) {
        // Checks run in this order: busy, permission, feature. A missing PTZ guard feature gives
        // 40003. The guard info is not cached.
        if (ptzGuardTask != null && !ptzGuardTask.isDone()) {
            callback.onErr(new XmErrInfo(168L, 500001L, "task already running"));
            return false;
        }
        if (!system.xmCheckPermisson(XmPermissonAction.Ctrl_ptzguard, type)) {
            callback.onErr(new XmErrInfo(168L, 40002L, ""));
            return false;
        }
        if (!system.xmCheckFeature(XmFeatureAction.Feature_PTZGuard, type)) {
            callback.onErr(new XmErrInfo(175L, 40003L, ""));
            return false;
        }
        ptzGuardTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                XmIpcGuardInfo resp = sysApi.native_xmGetPtzGuardInfo(type);
                if (resp != null) {
                    sdkLogger.log("@native_xmSetPtzGuard success ");
                    callback.onSuc(resp);
                } else {
                    XmErrInfo xmErrInfo = system.xmGetErrInfo();
                    sdkLogger.logFormat("@native_xmSetPtzGuard error errinfo:{}", xmErrInfo.errCode);
                    callback.onErr(xmErrInfo);
                }
                ptzGuardTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmSetPtzGuard(final XmSetIpcGurad xmIpcGuard, final OnXmSimpleListener listener) {
        if (setPtzGuardTask != null && !setPtzGuardTask.isDone()) {
            listener.onErr(new XmErrInfo(168L, 500001L, "task already running"));
            return false;
        }
        if (!system.xmCheckPermisson(XmPermissonAction.Ctrl_ptzguard, type)) {
            listener.onErr(new XmErrInfo(168L, 40002L, ""));
            return false;
        }
        if (!system.xmCheckFeature(XmFeatureAction.Feature_PTZGuard, type)) {
            listener.onErr(new XmErrInfo(176L, 40003L, ""));
            return false;
        }
        setPtzGuardTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                boolean resp = sysApi.native_xmSetPtzGuard(type, xmIpcGuard);
                if (!resp) {
                    XmErrInfo xmErrInfo = system.xmGetErrInfo();
                    sdkLogger.logFormat("@native_xmSetPtzGuard error errinfo:{}", xmErrInfo.errCode);
                    listener.onErr(xmErrInfo);
                } else {
                    sdkLogger.log("@native_xmSetPtzGuard success ");
                    listener.onSuc();
                }
                setPtzGuardTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmCheckIsValidFeatureVersion(final XmVersionFeature feature, final OnXmListener<Boolean> callback) {
        // Gets the version through xmGetCameraVersion, from cache or device, and reports whether
        // the feature is supported by that version. Errors from the version lookup are forwarded
        // unchanged.
        return xmGetCameraVersion(new OnXmListener<String>() {
            @Override
            public void onSuc(String version) {
                checkVersion(version);
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                callback.onErr(xmErrInfo);
            }

            public void checkVersion(String version) {
                callback.onSuc(CameraVersionHelper.isFeatureSupported(feature.value, version));
            }
        });
    }

    @Override
    public boolean xmIsValidVersionFeature(XmVersionFeature feature, String version) {
        // Synchronous check against a version string the caller already has; the device is not
        // contacted.
        return CameraVersionHelper.isFeatureSupported(feature.value, version);
    }

    @Override
    public boolean xmCheckVersionFeatureIndependent(XmVersionFeatureIndependent feature, String version) {
        return CameraVersionHelper.isIndependentFeatureSupported(feature, version);
    }

    @Override
    public boolean xmIsFirstTimeBuyCloud() {
        // Reads the flag that xmCheckIsBuyCloudToday stores after switching a new order to cloud
        // recording. The key joins the current account user id and the camera id; for example,
        // user 7 and camera 3 give is_buy_first_7_3.
        String key = "is_buy_first_" + XmSystemImpl.getInstance().xmGetCurAccount().getmUserId() + "_" + cameraId;
        return PrefsStore.getBoolean(key);
    }

    private NetTask.TaskFuture cloudOrderTask = null;
    private NetTask.TaskFuture setCloudStateTask = null;

    @Override
    public boolean xmGetCameraVersion(final OnXmListener<String> callback) {
        // Looks the version up in this order: version in the cached Wi-Fi info, cached version
        // string, and only then the device. While a lookup is running, a second caller gets the
        // locally stored version if there is one, or error 500001 otherwise, and the method
        // returns false in both cases.
        if (allConfigInfo.getWifi() != null) {
            Logs.CoreLog.debug("AAAAA  xmGetCameraVersion from cache1 version:" + allConfigInfo.getWifi().getVersion() + ", uuid:" + system.xmFindDevice(type).getmName() + "," + system.xmFindDevice(type).getmUuid());
            callback.onSuc(allConfigInfo.getWifi().getVersion());
            return true;
        } else if (!(allConfigInfo.getVersion() == null || allConfigInfo.getVersion().equals(""))) {
            Logs.CoreLog.debug("AAAAA  xmGetCameraVersion from cache2 version:" + allConfigInfo.getVersion() + ", uuid:" + system.xmFindDevice(type).getmName() + "," + system.xmFindDevice(type).getmUuid());
            callback.onSuc(allConfigInfo.getVersion());
            return true;
        }
        if (cameraVersionTask != null && !cameraVersionTask.isDone()) {
            LogUtil.Logger2.debug("AAAAA", "mGetVersionTask task already running");
            String localVersion = xmGetLocalCameraVersion();
            LogUtil.Logger2.debug("XmInfoManagerTAG", "xmGetLocalCameraVersion version:" + localVersion);
            if (StringUtil.isNotEmpty(localVersion)) {
                callback.onSuc(localVersion);
            } else {
                callback.onErr(new XmErrInfo(182L, 500001L, "task already running"));
            }
            return false;
        }
        cameraVersionTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("xmGetCameraVersion thread");
                System.currentTimeMillis();
                XmWifi resp = null;
                synchronized (wifiLock) {
                    resp = sysApi.native_xmGetWifi(type);
                }
                // When the device read fails, the version saved from an earlier successful read is
                // used. The native error reaches the caller only when no version was ever saved.
                if (resp == null) {
                    String version = PrefsStore.getString("camera_version_" + type);
                    if (version.equals("")) {
                        LogUtil.Logger2.debug("AAAAA", "=====getCameraVersionFromSP=====ERR:" + type);
                        XmErrInfo xmErrInfo = system.xmGetErrInfo();
                        callback.onErr(xmErrInfo);
                    } else {
                        LogUtil.Logger2.debug("AAAAA", "=====getCameraVersionFromSP=====:" + version);
                        Logs.CoreLog.debug("AAAAA  xmGetCameraVersion from SP version:" + version + ", uuid:" + system.xmFindDevice(type).getmName() + "," + system.xmFindDevice(type).getmUuid());
                        callback.onSuc(version);
                    }
                } else {
                    LogUtil.Logger2.debug("AAAAA", "=====getCameraVersionFromIPC=====:" + resp.getVersion());
                    // A successful read fills both the Wi-Fi slot and the version slot and saves
                    // the version, so later calls answer from the cache and the offline fallbacks
                    // have a value.
                    allConfigInfo.setWifi(resp);
                    allConfigInfo.setVersion(resp.getVersion());
                    PrefsStore.putString("camera_version_" + type, resp.getVersion());
                    Logs.CoreLog.debug("AAAAA  xmGetCameraVersion from IPC version:" + resp.getVersion() + ", uuid:" + system.xmFindDevice(type).getmName() + "," + system.xmFindDevice(type).getmUuid());
                    callback.onSuc(resp.getVersion());
                }
                cameraVersionTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmGetCameraVersionParall(final OnXmListener<String> callback) {
        // Same lookup as xmGetCameraVersion but without the busy guard, so several calls may each
        // read from the device; wifiLock still makes those reads run one after another.
        if (allConfigInfo.getWifi() != null) {
            Logs.CoreLog.debug("AAAAA  xmGetCameraVersion from cache1 version:" + allConfigInfo.getWifi().getVersion() + ", uuid:" + system.xmFindDevice(type).getmName() + "," + system.xmFindDevice(type).getmUuid());
            callback.onSuc(allConfigInfo.getWifi().getVersion());
            return true;
        } else if (!(allConfigInfo.getVersion() == null || allConfigInfo.getVersion().equals(""))) {
            Logs.CoreLog.debug("AAAAA  xmGetCameraVersion from cache2 version:" + allConfigInfo.getVersion() + ", uuid:" + system.xmFindDevice(type).getmName() + "," + system.xmFindDevice(type).getmUuid());
            callback.onSuc(allConfigInfo.getVersion());
            return true;
        }
        NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("xmGetCameraVersion thread");
                System.currentTimeMillis();
                XmWifi resp = null;
                synchronized (wifiLock) {
                    resp = sysApi.native_xmGetWifi(type);
                }
                if (resp == null) {
                    String version = PrefsStore.getString("camera_version_" + type);
                    if (version.equals("")) {
                        LogUtil.Logger2.debug("AAAAA", "=====getCameraVersionFromSP=====ERR:" + type);
                        XmErrInfo xmErrInfo = system.xmGetErrInfo();
                        callback.onErr(xmErrInfo);
                    } else {
                        LogUtil.Logger2.debug("AAAAA", "=====getCameraVersionFromSP=====:" + version);
                        Logs.CoreLog.debug("AAAAA  xmGetCameraVersion from SP version:" + version + ", uuid:" + system.xmFindDevice(type).getmName() + "," + system.xmFindDevice(type).getmUuid());
                        callback.onSuc(version);
                    }
                } else {
                    LogUtil.Logger2.debug("AAAAA", "=====getCameraVersionFromIPC=====:" + resp.getVersion());
                    allConfigInfo.setWifi(resp);
                    allConfigInfo.setVersion(resp.getVersion());
                    PrefsStore.putString("camera_version_" + type, resp.getVersion());
                    Logs.CoreLog.debug("AAAAA  xmGetCameraVersion from IPC version:" + resp.getVersion() + ", uuid:" + system.xmFindDevice(type).getmName() + "," + system.xmFindDevice(type).getmUuid());
                    callback.onSuc(resp.getVersion());
                }
            }
        });
        return true;

    }

    @Override
    public String xmGetLocalCameraVersion() {
        // Never contacts the device: it returns the cached version, else the saved one, else an
        // empty string.
        if (allConfigInfo.getVersion() != null && !allConfigInfo.getVersion().equals("")) {
            return allConfigInfo.getVersion();
        } else {
            String v = PrefsStore.getString("camera_version_" + type);
            if (!v.equals("")) {
                return v;
            }
            return "";
        }
    }

    @Override
    public boolean xmGetFwParams(final OnXmListener<XmFwParams> callback) {
        // Cached firmware parameters are returned at once. After a failed read, a non-zero value
        // saved under camera_ipc_ip_ plus type is returned as value1, with value2 set to -1. A
        // saved value of zero counts as nothing saved and gives the native error.
        if (allConfigInfo.getFwParams() != null) {
            callback.onSuc(allConfigInfo.getFwParams());
            return true;
        }
        if (fwParamsTask != null && !fwParamsTask.isDone()) {
            LogUtil.Logger2.debug("AAAAA", "mGetVersionTask task already running");
            callback.onErr(new XmErrInfo(183L, 500001L, "task already running"));
            return false;
        }
        fwParamsTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("xmGetFwParams thread");
                XmFwParams resp = sysApi.native_xmGetFwParams(type);
                if (resp == null) {
                    int ipServer = PrefsStore.getInt("camera_ipc_ip_" + type);
                    if (ipServer != 0) {
                        XmFwParams params = new XmFwParams();
                        params.setValue1(ipServer);
                        params.setValue2(-1);
                        callback.onSuc(params);
                    } else {
                        XmErrInfo xmErrInfo = system.xmGetErrInfo();
                        callback.onErr(xmErrInfo);
                    }
                } else {
                    callback.onSuc(resp);
                    allConfigInfo.setFwParams(resp);
                    // value1 of every successful read is saved for the fallback above.
                    PrefsStore.putInt("camera_ipc_ip_" + type, resp.getValue1());
                }
                fwParamsTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmGetCloudCredentialInfo(OnXmListener<XmCloudCredentialInfo> callback, Time toTime) {
        // Delegates with needfresh false, so a cached credential that is still valid can be
        // reused.
        return xmGetCloudCredentialInfo(callback, toTime, false);
    }

    @Override
    public boolean xmGetCloudCredentialInfoParall(OnXmListener<XmCloudCredentialInfo> callback, Time toTime) {

        return xmGetCloudCredentialInfoParall(callback, toTime, false);
    }

    @Override
    public boolean xmGetCloudCredentialInfo(final OnXmListener<XmCloudCredentialInfo> callback, final Time toTime, boolean needfresh) {
        // toTime is read here for logging before any check, so it must not be null.
        LogUtil.Logger2.debug("XmInfoManagerTAG", "toTime.time:" + toTime.toMillis(false));
        if (cloudCredentialTask != null && !cloudCredentialTask.isDone()) {
            callback.onErr(new XmErrInfo(144L, 500001L, "task already running"));
            return false;
        }
        // The cache is used only when refresh is not forced and, in seconds, the lose time is
        // after now, the lose time is before the video end, and toTime lies strictly inside the
        // start-end window. For example, now 1000, lose 1500, start 500, end 2000 and toTime 1200
        // pass; toTime 2000 fails the last test and forces a download.
        if (cloudCredentialInfo != null && !needfresh && cloudCredentialInfo.getCredential_lose_time() > System.currentTimeMillis() / 1000 &&
                cloudCredentialInfo.getCredential_lose_time() < cloudCredentialInfo.getEffective_video_end_time() &&
                toTime.toMillis(false) / 1000 > cloudCredentialInfo.getEffective_video_start_time() &&
                toTime.toMillis(false) / 1000 < cloudCredentialInfo.getEffective_video_end_time() && callback != null) {
            Logs.CoreLog.debug("AAAAA get CloudCredentialInfo from cache!");
            LogUtil.Logger2.debug("XmInfoManagerTAG", "get CloudCredentialInfo from cache!");
            callback.onSuc(cloudCredentialInfo);
            return true;
        }
        cloudCredentialTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                Logs.CoreLog.debug("AAAAA begin download CloudCredentialInfo!");
                LogUtil.Logger2.debug("XmInfoManagerTAG", "begin download CloudCredentialInfo!");
                // toTime is sent to the device as whole seconds cast to int.
                XmCloudCredentialInfo resp = sysApi.native_xmGetCloudCredentialInfo(type, (int) (toTime.toMillis(false) / 1000));
                if (resp == null) {
                    if (callback != null) {
                        callback.onErr(system.xmGetErrInfo());
                    }
                } else {
                    if (callback != null) {
                        // The reply is cached only when a callback was given. The task field is
                        // not cleared here, so the busy guard depends on isDone() alone.
                        callback.onSuc(resp);
                        cloudCredentialInfo = resp;
                    }
                }
            }
        });
        return true;
    }

    @Override
    public boolean xmGetCloudCredentialInfoParall(final OnXmListener<XmCloudCredentialInfo> callback, final Time toTime, boolean needfresh) {
        // Uses the same cache test as xmGetCloudCredentialInfo. Instead of a per-instance busy
        // guard, it waits up to 10 seconds for the static semaphore and blocks the caller's thread
        // while it waits.
        if (cloudCredentialInfo != null && !needfresh && cloudCredentialInfo.getCredential_lose_time() > System.currentTimeMillis() / 1000 &&
                cloudCredentialInfo.getCredential_lose_time() < cloudCredentialInfo.getEffective_video_end_time() &&
                toTime.toMillis(false) / 1000 > cloudCredentialInfo.getEffective_video_start_time() &&
                toTime.toMillis(false) / 1000 < cloudCredentialInfo.getEffective_video_end_time() && callback != null) {
            Logs.CoreLog.debug("AAAAA get CloudCredentialInfo from cache!");
            callback.onSuc(cloudCredentialInfo);
            return true;
        } else {
            boolean res = false;
            try {
                res = cloudCredentialSemaphore.tryAcquire(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!res) {
                if (callback != null) {
                    callback.onErr(new XmErrInfo(188L, 60002L, "require down sem timeout"));
                }
                return false;
            }
            NetTask.submit(new Runnable() {
                @Override
                public void run() {
                    Logs.CoreLog.debug("AAAAA begin download CloudCredentialInfo!");
                    XmCloudCredentialInfo resp = sysApi.native_xmGetCloudCredentialInfo(type, (int) (toTime.toMillis(false) / 1000));
                    // The permit is released right after the native call and before the callback,
                    // so the next queued download can start while this callback is still running.
                    cloudCredentialSemaphore.release();
                    if (resp == null) {
                        if (callback != null) {
                            callback.onErr(system.xmGetErrInfo());
                        }
                    } else {
                        if (callback != null) {
                            callback.onSuc(resp);
                            cloudCredentialInfo = resp;
                        }
                    }
                }
            });
            return true;
        }

    }

    @Override
    public boolean xmGetCloudOrderIndo(final OnXmListener<XmCloudeOrderInfo> callback) {
        LogUtil.Logger2.debug("xminfoManager", "bendibeng xmGetCloudOrderIndo" + LogUtil.Logger2.trace() + "  cameraId:" + type);
        // The busy guard relies on isDone(), since this task never clears its field. The cached
        // order is used while its end time is after now in seconds; an expired cache is fetched
        // again.
        if (cloudOrderTask != null && !cloudOrderTask.isDone()) {
            callback.onErr(new XmErrInfo(191L, 500001L, "task already running"));
            return false;
        }
        if (cloudOrderInfo != null) {
            int current = (int) (System.currentTimeMillis() / 1000);
            if (cloudOrderInfo.getOrder_end_time() > current) {
                if (callback != null) {
                    callback.onSuc(cloudOrderInfo);
                }
                return true;
            }
        }
        cloudOrderTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                XmCloudeOrderInfo resp = sysApi.native_xmGetCloudOrderInfo(type);
                if (resp == null) {
                    if (callback != null) {
                        callback.onErr(system.xmGetErrInfo());
                    }
                } else {
                    if (callback != null) {
                        cloudOrderInfo = resp;
                        lastOrderInfo = resp;
                        int current = (int) (System.currentTimeMillis() / 1000);
                        // An expired order is kept with provider id and times set to zero; for
                        // example, end 900 with now 1000 becomes provider 0, start 0, end 0.
                        // Zeroing happens before the save below, so only live orders with a
                        // non-zero provider are saved as text for xmGetCloudOrderFromSp. Both
                        // caches are set only when a callback exists.
                        if (cloudOrderInfo.getOrder_end_time() < current) {
                            cloudOrderInfo.setCloud_provider_id(0);
                            cloudOrderInfo.setOrder_start_time(0);
                            cloudOrderInfo.setOrder_end_time(0);
                        }
                        if (resp.getCloud_provider_id() != 0) {
                            String key = "cloud_order_in_sp_" + type + "-" + XmSystemImpl.getInstance().xmGetCurAccount().getmUserId();
                            PrefsStore.putString(key, resp.toString());
                        }
                        callback.onSuc(cloudOrderInfo);
                    }
                }
            }
        });
        return true;
    }

    @Override
    public String xmGetCloudOrderFromSp() {
        // Returns the text saved by the cloud order reads for this camera and the current user;
        // the key is cloud_order_in_sp_ plus type, a dash and the user id.
        String key = "cloud_order_in_sp_" + type + "-" + XmSystemImpl.getInstance().xmGetCurAccount().getmUserId();
        return PrefsStore.getString(key);
    }

    @Override
    public boolean xmSetCloudState(final OnXmSimpleListener listener, final boolean open) {
        if (setCloudStateTask != null && !setCloudStateTask.isDone()) {
            listener.onErr(new XmErrInfo(144L, 500001L, "task already running"));
            return false;
        }
        setCloudStateTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                boolean resp = sysApi.native_xmSetCloudState(type, open);
                if (resp) {
                    if (listener != null) {
                        // Dropping the cached order makes the next order read go to the device.
                        // This happens only after the device accepts the change and only when a
                        // listener was given.
                        xmResetCacheState(XmInfoCacheState.CloudOrder);
                        listener.onSuc();
                    }
                } else {

                    if (listener != null) {
                        listener.onErr(system.xmGetErrInfo());
                    }
                }
            }
        });
        return true;
    }

    @Override
    public boolean updateCloudInfoBackGround(final XmDevice device) {
        // Runs updateCloudInfo, with its sleeps and retries, on a NetTask thread instead of the
        // caller's thread.
        Logs.CoreLog.debug("AAAAA ===updateCloudInfoBackGround===");
        if (updateCloudTask != null && !updateCloudTask.isDone()) {
            XmErrInfo errInfo = new XmErrInfo(144L, 500001L, "task already running");
            return false;
        }
        updateCloudTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                updateCloudInfo(device);
            }
        });
        return false;
    }

    @Override
    public boolean xmMakeSeverPublishOrderToIPC(final OnXmListener<XmCloudeOrderInfo> callback) {

        LogUtil.Logger2.debug("AAAAAEEEEE", "====xmMakeSeverPublishOrderToIPC====");
        Logs.CoreLog.debug("AAAAA ===xmMakeSeverPublishOrderToIPC===");
        // Asks the device to take the order the server published and returns what the device
        // reports. While an earlier request is running, the method returns false without calling
        // the callback. The reply is processed, kept in lastOrderInfo and saved only when a
        // callback is given.
        if (makeOrderTask != null && !makeOrderTask.isDone()) {
            XmErrInfo errInfo = new XmErrInfo(187L, 500001L, "task already running");
            return false;
        }
        makeOrderTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {

                XmCloudeOrderInfo resp = sysApi.native_xmMakeSeverPublishOrderToIPC(cameraId);
                if (resp == null) {
                    Logs.CoreLog.debug("AAAAA ===xmMakeSeverPublishOrderToIPC=== info==null");
                    if (callback != null) {
                        callback.onErr(system.xmGetErrInfo());
                    }
                } else {
                    Logs.CoreLog.debug("AAAAA ===xmMakeSeverPublishOrderToIPC=== info=" + resp.toString());
                    if (callback != null) {
                        lastOrderInfo = resp;
                        int current = (int) (System.currentTimeMillis() / 1000);
                        // Applies the same expiry zeroing and saving as xmGetCloudOrderIndo to
                        // this reply; cloudOrderInfo is left as it is.
                        if (resp.getOrder_end_time() < current) {
                            resp.setCloud_provider_id(0);
                            resp.setOrder_start_time(0);
                            resp.setOrder_end_time(0);
                        }
                        if (resp.getCloud_provider_id() != 0) {
                            String key = "cloud_order_in_sp_" + type + "-" + XmSystemImpl.getInstance().xmGetCurAccount().getmUserId();
                            PrefsStore.putString(key, resp.toString());
                        }
                        callback.onSuc(resp);
                    }
                }
            }
        });
        return true;
    }

    @Override
    public boolean xmSetRecordStorageLocation(final XmRecordStorageLocation location, final OnXmSimpleListener listener) {
        if (setStorageLocationTask != null && !setStorageLocationTask.isDone()) {
            listener.onErr(new XmErrInfo(185L, 500001L, "task already running"));
            return false;
        }
        setStorageLocationTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                boolean resp = sysApi.native_xmSetRecordStorageLocation(type, location);
                if (resp) {
                    allConfigInfo.setLocation(location);
                    listener.onSuc();
                    // The mode is saved as text under storage_location_mode_ plus type;
                    // xmGetRecordStorageLocationMode falls back on this key.
                    String key = "storage_location_mode_" + type;
                    PrefsStore.putString(key, "" + location.getMode());
                    sdkLogger.log("@native_xmSetRecordStorageLocation success");
                } else {
                    XmErrInfo xmErrInfo = system.xmGetErrInfo();
                    listener.onErr(xmErrInfo);
                    sdkLogger.logFormat("@native_xmSetRecordStorageLocation error errinfo:{}", xmErrInfo.errCode);
                }
                setStorageLocationTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmGetRecordStorageLocation(final OnXmListener<XmRecordStorageLocation> callback) {
        // The busy guard comes before the cache check; both the cache and the saved mode are
        // refreshed on a successful read.
        if (getStorageLocationTask != null && !getStorageLocationTask.isDone()) {
            callback.onErr(new XmErrInfo(186L, 500001L, "task already running"));
            return false;
        }
        if (allConfigInfo.getLocation() != null) {
            callback.onSuc(allConfigInfo.getLocation());
            return true;
        }
        getStorageLocationTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                XmRecordStorageLocation resp = sysApi.native_xmGetRecordStorageLocation(type);
                if (resp != null) {
                    allConfigInfo.setLocation(resp);
                    callback.onSuc(resp);
                    String key = "storage_location_mode_" + type;
                    PrefsStore.putString(key, "" + resp.getMode());
                    sdkLogger.log("@native_xmGetRecordStorageLocation success");
                } else {
                    XmErrInfo xmErrInfo = system.xmGetErrInfo();
                    callback.onErr(xmErrInfo);
                    sdkLogger.logFormat("@native_xmGetRecordStorageLocation error errinfo:{}", xmErrInfo.errCode);
                }
                getStorageLocationTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmGetRecordStorageLocationParall(final OnXmListener<XmRecordStorageLocation> callback) {
        // Same read as xmGetRecordStorageLocation but without a busy guard: cache first, then the
        // device.
        if (allConfigInfo.getLocation() != null) {
            callback.onSuc(allConfigInfo.getLocation());
            return true;
        }
        NetTask.submit(new Runnable() {
            @Override
            public void run() {
                XmRecordStorageLocation resp = sysApi.native_xmGetRecordStorageLocation(type);
                if (resp != null) {
                    allConfigInfo.setLocation(resp);
                    callback.onSuc(resp);
                    String key = "storage_location_mode_" + type;
                    PrefsStore.putString(key, "" + resp.getMode());
                    sdkLogger.log("@native_xmGetRecordStorageLocation success");
                } else {
                    XmErrInfo xmErrInfo = system.xmGetErrInfo();
                    callback.onErr(xmErrInfo);
                    sdkLogger.logFormat("@native_xmGetRecordStorageLocation error errinfo:{}", xmErrInfo.errCode);
                }
            }
        });
        return true;
    }

    @Override
    public boolean xmGetRecordStorageLocationMode(final OnXmListener<Integer> callback) {
        // Returns only the mode, from the cached location when there is one.
        if (storageModeTask != null && !storageModeTask.isDone()) {
            callback.onErr(new XmErrInfo(186L, 500001L, "task already running"));
            return false;
        }
        if (allConfigInfo.getLocation() != null) {
            callback.onSuc(allConfigInfo.getLocation().getMode());
            return true;
        }
        storageModeTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                XmRecordStorageLocation resp = sysApi.native_xmGetRecordStorageLocation(type);
                if (resp != null) {
                    allConfigInfo.setLocation(resp);
                    callback.onSuc(resp.getMode());
                    sdkLogger.log("@native_xmGetRecordStorageLocation success");
                } else {
                    // After a failed read, the saved mode text is parsed with Integer.valueOf, so
                    // "1" gives 1. The native error reaches the caller only when nothing was
                    // saved, and the fallback value is not written into the cache.
                    String key = "storage_location_mode_" + type;
                    String modeStr = PrefsStore.getString(key);
                    if (!modeStr.equals("")) {
                        int mode = Integer.valueOf(modeStr);
                        callback.onSuc(mode);
                    } else {
                        XmErrInfo xmErrInfo = system.xmGetErrInfo();
                        callback.onErr(xmErrInfo);
                        sdkLogger.logFormat("@native_xmGetRecordStorageLocation error errinfo:{}", xmErrInfo.errCode);
                    }
                }
                storageModeTask = null;
            }
        });
        return true;
    }


    @Override
    public void stopCheckIsBuyCloudToday() {
        // Cancels the polling task with interruption allowed and drops the reference, so the next
        // xmCheckIsBuyCloudToday starts a new task.
        if (buyCloudTask != null) {
            buyCloudTask.cancel(true);
            buyCloudTask = null;
        }
    }

    @Override
    public boolean xmGetTrackState(final OnXmListener<XmTrackState> callback) {
        // Track state is read straight from the device, with no cache and no permission check.
        if (trackStateTask != null && !trackStateTask.isDone()) {
            callback.onErr(new XmErrInfo(189L, 500001L, "task already running"));
            return false;
        }
        trackStateTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                XmTrackState resp = sysApi.native_xmGetTrackState(type);
                if (resp != null) {
                    callback.onSuc(resp);
                } else {
                    callback.onErr(system.xmGetErrInfo());
                }
                trackStateTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmSetTrackState(final OnXmSimpleListener listener, final XmTrackState state) {
        if (setTrackStateTask != null && !setTrackStateTask.isDone()) {
            listener.onErr(new XmErrInfo(190L, 500001L, "task already running"));
            return false;
        }
        setTrackStateTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                boolean resp = sysApi.native_xmSetTrackState(type, state);
                if (resp) {
                    listener.onSuc();
                } else {
                    listener.onErr(system.xmGetErrInfo());
                }
                setTrackStateTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmSetIPCledCommomparas(final XmLampControl ledControl, final OnXmSimpleListener listener) {
        if (setLedCommonTask != null && !setLedCommonTask.isDone()) {
            listener.onErr(new XmErrInfo(192L, 500001L, "task already running"));
            return false;
        }
        setLedCommonTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                boolean resp = sysApi.native_SetIPCledCommomparas(type, ledControl);
                if (resp) {
                    // The accepted settings become the cached value that xmGetIPCledCommomparas
                    // returns first.
                    lampControl = ledControl;
                    listener.onSuc();
                } else {
                    listener.onErr(system.xmGetErrInfo());
                }
                setLedCommonTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmGetIPCledCommomparas(final OnXmListener<XmLampControl> callback) {
        LogUtil.Logger2.debug("XmInfoManager", "==xmGetIPCledCommomparas==");
        if (getLedCommonTask != null && !getLedCommonTask.isDone()) {
            callback.onErr(new XmErrInfo(193L, 500001L, "task already running"));
            return false;
        }

        // When a value is cached, the callback fires at once and a device read still follows. The
        // callback can therefore run twice: once with the cached value, then with the fresh value
        // or an error.
        if (lampControl != null) {
            callback.onSuc(lampControl);
        }
        getLedCommonTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                XmLampControl resp = sysApi.native_GetIPCledCommomparas(cameraId);
                if (resp != null) {
                    lampControl = resp;
                    callback.onSuc(lampControl);
                } else {
                    callback.onErr(system.xmGetErrInfo());
                }
                getLedCommonTask = null;
            }
        });
        return true;
    }

    //获取对应云存订单消息
    @Override
    @Deprecated
    public boolean xmCheckIsBuyCloudToday(final int loopTarget) {
        // If the loop is already running, the call only resets its count and sets the new round
        // limit; a loop at round 4 of 5 given a target of 10 then runs up to 10 more rounds. The
        // method returns false in that case.
        if (buyCloudTask != null && !buyCloudTask.isDone()) {
            cloudLoopCount = 0;
            cloudLoopTarget = loopTarget;
            return false;
        }
        cloudLoopTarget = loopTarget;
        // Devices whose owner type is 3 return false and are not polled.
        if (XmSystemImpl.getInstance().xmFindDevice(type).getmOwnerType() == 3) {
            return false;
        }
        buyCloudTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                cloudLoopCount = 0;
                while (cloudLoopCount < cloudLoopTarget) {
                    XmCloudeOrderInfo resp;
                    cloudLoopCount++;
                    // Each round reuses the cached order while its end time is after now and reads
                    // from the device otherwise. A failed read waits 5 seconds and still uses up a
                    // round.
                    if (cloudOrderInfo != null) {//在确定有购买云存的情况下返回上次获取的订单信息
                        int current = (int) (System.currentTimeMillis() / 1000);
                        if (cloudOrderInfo.getOrder_end_time() > current) {
                            resp = cloudOrderInfo;
                        } else {
                            resp = sysApi.native_xmGetCloudOrderInfo(cameraId);
                        }
                    } else {
                        resp = sysApi.native_xmGetCloudOrderInfo(cameraId);
                    }
                    if (resp == null) {
                        try {
                            Thread.sleep(5 * 1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        continue;
                    } else {
                        cloudOrderInfo = resp;
                        // An order with a provider that started within the last 86400 seconds
                        // switches the device to storage mode 1. If the switch succeeds, the
                        // first-buy flag is set and the loop ends; if it fails, the next round
                        // starts at once without the 5 second wait. A provider order that started
                        // earlier ends the loop without changes.
                        if (resp.getCloud_provider_id() != 0) {
                            int current = (int) (System.currentTimeMillis() / 1000);
                            int startTime = resp.getOrder_start_time();
                            if (current > startTime && current < startTime + 24 * 60 * 60) {
                                XmRecordStorageLocation xmRecordStorageLocation = new XmRecordStorageLocation();
                                xmRecordStorageLocation.setMode(1);
                                sdkLogger.log("xmCheckIsBuyCloudToday set xmRecordStorageLocation MODE_CLOUD cameraId " + type);
                                boolean res = sysApi.native_xmSetRecordStorageLocation(type, xmRecordStorageLocation);
                                if (res) {
                                    String key = "is_buy_first_" + XmSystemImpl.getInstance().xmGetCurAccount().getmUserId() + "_" + type;
                                    PrefsStore.putBoolean(key, true);
                                    allConfigInfo.setLocation(xmRecordStorageLocation);
                                    break;
                                }
                                continue;
                            } else {
                                break;
                            }

                        }
                        // An order with provider id 0 waits 5 seconds and the loop polls again
                        // until the round limit is reached.
                        try {
                            Thread.sleep(5 * 1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ;
                    }
                }
                buyCloudTask = null;
            }
        });

        return true;
    }

    /**
     * Runs rounds of device-then-server order comparison: each round asks the device for the order
     * the server published, which chains into the server read and the match check. If no match has
     * been recorded yet, it sleeps 2 seconds and recurses. The shared counter lets three rounds
     * pass, since values 1, 2 and 3 pass the check against 4.
     */
    private void updateCloudInfo(final XmDevice device) {
        int repeatCount = 4;
        Log.d("ConfigSearchActivity", "updateCloudInfo:begin " + LogUtil.Logger2.trace());
        if (++updateRetryCount < repeatCount) {
            Log.d("ConfigSearchActivity", "updateCloudInfo:repeatCount " + updateRetryCount);
            updateCloudInfoFromIpc(device);
            Log.d("ConfigSearchActivity", "updateCloudInfo:after updateCloudInfoToIpc ");
            if (cloudInfoMatched == false) {
                try {
                    Thread.sleep(2 * 1000);
                    updateCloudInfo(device);
                } catch (Exception e) {
                }
                ;
            }
        }
    }

    /**
     * Takes a turn on cloudOrderSemaphore; when another step holds the permit, it waits one second
     * and tries again by recursion. Both callbacks give the permit back. On success, the device's
     * answer is zeroed if expired, stored in ipcOrderInfo, and the server read follows.
     */
    private void updateCloudInfoFromIpc(final XmDevice device) {
        if (!cloudOrderSemaphore.tryAcquire()) {
            try {
                Thread.sleep(1 * 1000);
                updateCloudInfoFromIpc(device);
            } catch (Exception e) {
            }
        }
        xmMakeSeverPublishOrderToIPC(new OnXmListener<XmCloudeOrderInfo>() {
            @Override
            public void onSuc(XmCloudeOrderInfo info) {
                lastOrderInfo = info;
                int current = (int) (System.currentTimeMillis() / 1000);
                if (info.getOrder_end_time() < current) {
                    info.setCloud_provider_id(0);
                    info.setOrder_start_time(0);
                    info.setOrder_end_time(0);
                }
                Log.d("ConfigSearchActivity", "xmUpdateCloudInfoFromIpc:onSuc: " + info);
                ipcOrderInfo = info;
                cloudOrderSemaphore.release();
                updateCloudInfoFromCloud(device);
                Log.d("ConfigSearchActivity", "updateCloudInfo:after updateCloudInfoFromIpc ");
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                Log.d("ConfigSearchActivity", "xmUpdateCloudInfoFromIpc: onErr:" + errInfo);
                cloudOrderSemaphore.release();
            }
        });

    }

    /**
     * Server side of a sync round. It uses xmGetCloudOrderIndo, which may answer from its cache.
     * The answer is zeroed if expired, stored in serverOrderInfo and compared; a match sets
     * cloudInfoMatched, which stops further rounds.
     */
    private void updateCloudInfoFromCloud(final XmDevice device) {
        if (!cloudOrderSemaphore.tryAcquire()) {
            try {
                Thread.sleep(1 * 1000);
                updateCloudInfoFromCloud(device);
            } catch (Exception e) {
            }
        }
        xmGetCloudOrderIndo(new OnXmListener<XmCloudeOrderInfo>() {
            @Override
            public void onSuc(XmCloudeOrderInfo info) {
                lastOrderInfo = info;
                int current = (int) (System.currentTimeMillis() / 1000);
                if (info.getOrder_end_time() < current) {
                    info.setCloud_provider_id(0);
                    info.setOrder_start_time(0);
                    info.setOrder_end_time(0);
                }
                Log.d("ConfigSearchActivity", "xmMakeSeverPublishOrderToIPC:onSuc: " + info);

                serverOrderInfo = info;
                cloudOrderSemaphore.release();
                if (checkOrderInfo(device)) {
                    cloudInfoMatched = true;
                }
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                cloudOrderSemaphore.release();
                Log.d("ConfigSearchActivity", "xmMakeSeverPublishOrderToIPC:onErr: " + errInfo);
            }
        });
    }

    /**
     * A match requires both orders to be present, both provider ids to be non-zero and equal, and
     * the end times to be equal; start times are not compared. An expired order has provider 0
     * after zeroing and therefore never matches.
     */
    private boolean checkOrderInfo(final XmDevice device) {
        if (ipcOrderInfo != null && serverOrderInfo != null) {
            Log.d("ConfigSearchActivity", "checkOrderInfo:not null: ");
            if (ipcOrderInfo.getCloud_provider_id() != 0 && serverOrderInfo.getCloud_provider_id() != 0) {
                Log.d("ConfigSearchActivity", "checkOrderInfo:validate: ");
                if (ipcOrderInfo.getCloud_provider_id() == serverOrderInfo.getCloud_provider_id()) {
                    if (ipcOrderInfo.getOrder_end_time() == serverOrderInfo.getOrder_end_time()) {
                        Log.d("ConfigSearchActivity", "checkOrderInfo:true: ");
                        return true;
                    }
                }
            }

        }
        return false;
    }

    @Override
    public boolean xmUpdateCloudInfoFromServer(final OnXmListener<XmCloudeOrderInfo> callback) {
        LogUtil.Logger2.debug("XmInfoManagerTAG", "===xmUpdateCloudInfoFromServer===" + type);
        if (updateServerOrderTask != null && !updateServerOrderTask.isDone()) {
            callback.onErr(new XmErrInfo(144L, 500001L, "task already running"));
            return false;
        }
        updateServerOrderTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                XmCloudeOrderInfo resp;
                resp = sysApi.native_xmRemindCloudOrderToServer(cameraId);
                if (resp == null) {
                    if (callback != null) {
                        LogUtil.Logger2.debug("XmInfoManagerTAG", "xmUpdateCloudInfoFromServer xmGetErrInfo");
                        callback.onErr(system.xmGetErrInfo());
                    }
                } else {
                    lastOrderInfo = resp;
                    if (callback != null) {
                        int current = (int) (System.currentTimeMillis() / 1000);
                        // Asks for the order through the server reminder call. Here an expired
                        // order gets provider 0 with start and end set to -1 rather than 0.
                        // lastOrderInfo is set before the callback check, while zeroing and saving
                        // happen only when a callback is given.
                        if (resp.getOrder_end_time() < current) {
                            resp.setCloud_provider_id(0);
                            resp.setOrder_start_time(-1);
                            resp.setOrder_end_time(-1);
                        }
                        if (resp.getCloud_provider_id() != 0) {
                            String key = "cloud_order_in_sp_" + type + "-" + XmSystemImpl.getInstance().xmGetCurAccount().getmUserId();
                            PrefsStore.putString(key, resp.toString());
                        }
                        LogUtil.Logger2.debug("XmInfoManagerTAG", "xmUpdateCloudInfoFromServer onSuc:" + resp.getCloud_provider_id());
                        callback.onSuc(resp);
                    }
                }
            }
        });
        return true;
    }

    @Override
    public boolean xmUpdateCloudInfoFromServerByOfflineDev(OnXmListener<XmCloudeOrderInfo> callback) {
        LogUtil.Logger2.debug("XmInfoManagerTAG", "===xmUpdateCloudInfoFromServerByOfflineDev===" + type);
        // Offline path: when an order is already known, it answers from lastOrderInfo without a
        // network call. Otherwise it makes the server request; on failure it reports success with
        // an all-zero order instead of an error, and that order also becomes lastOrderInfo.
        if (lastOrderInfo != null) {
            LogUtil.Logger2.debug("XmInfoManagerTAG", "===xmUpdateCloudInfoFromServerByOfflineDev===local");
            callback.onSuc(lastOrderInfo);
        } else {
            NetTask.submit(new Runnable() {
                @Override
                public void run() {
                    XmCloudeOrderInfo resp;
                    resp = sysApi.native_xmRemindCloudOrderToServer(cameraId);
                    if (resp == null) {
                        if (callback != null) {
                            lastOrderInfo = new XmCloudeOrderInfo();
                            lastOrderInfo.setCloud_provider_id(0);
                            lastOrderInfo.setOrder_start_time(0);
                            lastOrderInfo.setOrder_end_time(0);
                            callback.onSuc(lastOrderInfo);
                        }
                    } else {
                        lastOrderInfo = resp;
                        if (callback != null) {
                            callback.onSuc(lastOrderInfo);
                        }
                    }
                }
            });

        }

        return true;
    }

    @Override
    public boolean xmGetCloudOrderFromServer(String sn, final OnXmListener<XmCloudeOrderInfo> callback) {

        // The cached order is returned while isOrderValid accepts it. A fetched order replaces
        // both cloudOrderInfo and lastOrderInfo without any expiry zeroing.
        if (cloudOrderInfo != null && isOrderValid(cloudOrderInfo) && callback != null) {
            callback.onSuc(cloudOrderInfo);
        } else {
            NetTask.submit(new Runnable() {
                @Override
                public void run() {
                    XmCloudeOrderInfo resp = sysApi.native_xmRemindCloudOrderToServer(cameraId);
                    if (resp == null) {
                        if (callback != null) {
                            callback.onErr(system.xmGetErrInfo());
                        }
                    } else {
                        cloudOrderInfo = resp;
                        lastOrderInfo = resp;
                        if (callback != null) {
                            callback.onSuc(resp);
                        }
                    }
                }
            });
        }
        return true;
    }

    /**
     * An order is valid while its end time is at or after now in seconds, so an order ending
     * exactly now counts as valid here, whereas xmGetCloudOrderIndo needs the end to be strictly
     * after now. Null is invalid.
     */
    public static boolean isOrderValid(XmCloudeOrderInfo orderInfo) {
        if (orderInfo == null) {
            return false;
        }
        int current = (int) (System.currentTimeMillis() / 1000);
        if (orderInfo.getOrder_end_time() >= current) {
            return true;
        }
        return false;
    }

    @Override
    public boolean xmGetDeviceNetConfig(final OnXmListener<XmDeviceNetworkConfig> callback) {
        // The network configuration is read straight from the device by camera id and is not
        // cached.
        if (netConfigTask != null && !netConfigTask.isDone()) {
            callback.onErr(new XmErrInfo(194L, 500001L, "task already running"));
            return false;
        }
        netConfigTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                XmDeviceNetworkConfig xmNetConfig = sysApi.native_xmGetDeviceNetConfig(cameraId);
                if (xmNetConfig != null) {
                    callback.onSuc(xmNetConfig);
                } else {
                    callback.onErr(system.xmGetErrInfo());
                }
                netConfigTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmSetDeviceNetConfig(final XmDeviceNetworkConfig config, final OnXmNetConfigListener listener) {
        if (setNetConfigTask != null && !setNetConfigTask.isDone()) {
            listener.onErr(new XmErrInfo(195L, 500001L, "task already running"));
            return false;
        }
        // Only a config with both Wi-Fi and Ethernet parts is sent. A null config or a missing
        // part gives error -101 at once and a false return. A reply whose result flag is false
        // counts as a failure.
        if (config != null) {
            if (config.getWifiInfo() != null && config.getEthInfo() != null) {
                setNetConfigTask = NetTask.submit(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.Logger2.debug("AAAAAEEEEE", "mSetDeviceNetConfigTask");
                        XmDeviceNetworkConfig resp = sysApi.native_SetDeviceNetConfig(cameraId, config);
                        if (resp == null) {
                            listener.onErr(system.xmGetErrInfo());
                        } else if (resp.isResult()) {
                            listener.onSuc(resp);
                        } else {
                            listener.onErr(system.xmGetErrInfo());
                        }
                        setNetConfigTask = null;
                    }
                });
                return true;
            } else {
                listener.onErr(new XmErrInfo(-101L, -101L, "param error!"));
            }
        } else {
            listener.onErr(new XmErrInfo(-101L, -101L, "param error!"));
        }
        return false;
    }

    @Override
    public boolean xmGetDeviceApInfo(final OnXmListener<XmApPwdInfo> callback) {

        // AP info is read from the device each time and not cached.
        if (apInfoTask != null && !apInfoTask.isDone()) {
            callback.onErr(new XmErrInfo(197L, 500001L, "task already running"));
            return false;
        }
        apInfoTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                XmApPwdInfo apInfo = sysApi.native_getDeviceApInfo(type);
                if (apInfo != null) {
                    callback.onSuc(apInfo);
                } else {
                    callback.onErr(system.xmGetErrInfo());
                }
                apInfoTask = null;
            }
        });
        return true;
    }

    /**
     * Holds one snapshot of the config caches; its fields mirror the manager's volume maps, LED
     * brightness, bulk config, loaded flag and failure count. The cloud, LED-common, ONVIF and 4G
     * values are not part of it.
     */
    private class MemoryCache {
        private HashMap<XmVolume.TipVolumeType, Boolean> volumeSwitches = null;
        private HashMap<XmVolume.ExtraType, Boolean> extraSwitches = null;
        private HashMap<XmVolume.VolumeValueType, Integer> volumeValues = null;
        private XmLedBright ledBright = null;
        private XmAllConfigInfo allConfigInfo = new XmAllConfigInfo();
        private boolean allConfigLoaded = false;
        private int allConfigFailCount = 0;
    }

    @Override
    public XmRtspSetting XmGetDeviceOnvifState() {
        // Runs on the caller's thread and returns the cached setting when there is one. A null
        // reply is returned but not cached, so the next call asks the device again.
        if (rtspSetting != null) {
            return rtspSetting;
        }

        // This local variable hides the field of the same name; the field is set only for a
        // non-null reply.
        XmRtspSetting rtspSetting = sysApi.native_GetDeviceOnvifState(cameraId);
        if (rtspSetting != null) this.rtspSetting = rtspSetting;
        return rtspSetting;

    }

    @Override
    public boolean XmSetDeviceOnvifState(XmRtspSetting rtspSetting) {
        // The cache is updated only when the device accepts the new setting.
        boolean result = sysApi.native_SetDeviceOnvifState(cameraId, rtspSetting);
        if (result) this.rtspSetting = rtspSetting;
        return result;
    }

    @Override
    public boolean XmSetDeviceOnvifPassword(String password) {
        // This call and the three below run the native call on the caller's thread and return its
        // result without caching anything.
        return sysApi.native_setDeviceOnvifPassword(cameraId, password);

    }

    @Override
    public boolean XmCallIpc(int time) {
        return sysApi.native_callIpc(cameraId, time);
    }

    @Override
    public boolean XmSetCamZoom(int action) {
        return sysApi.native_xmSetCamZoom(cameraId, action);
    }

    @Override
    public boolean XmSetLensRotate(int direction) {
        return sysApi.native_xmSetLensRotate(cameraId, direction);
    }


    @Override
    public Xm4GDeviceParam XmGet4gDeviceParams(int times) {
        // Once the field is set, it is returned for any value of times.
        if (device4gParam != null) {
            return device4gParam;
        }

        // A successful read is cached and also saved as JSON under Key_4G_Param followed by the
        // camera id and times; for example, camera 5 with times 2 gives Key_4G_Param52.
        Xm4GDeviceParam device4gParam = sysApi.native_xmGet4gDeviceParams(cameraId, times);
        if (device4gParam != null) {
            this.device4gParam = device4gParam;
            Gson gson = new Gson();
            String jsonString = gson.toJson(device4gParam);
            PrefsStore.putString("Key_4G_Param" + cameraId + times, jsonString);
            return device4gParam;

        }
        return null;
    }

    @Override
    public Xm4GDeviceParam XmGet4gDeviceParamsLocal(int times) {
        if (device4gParam != null) {
            return device4gParam;
        }
        // Offline counterpart: after the in-memory value, it decodes the JSON that
        // XmGet4gDeviceParams saved for the same camera id and times, or returns null when nothing
        // was saved. The decoded value is not kept in memory.
        String jsonString = PrefsStore.getString("Key_4G_Param" + cameraId + times);
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        Gson gson = new Gson();
        Xm4GDeviceParam param = gson.fromJson(jsonString, Xm4GDeviceParam.class);

        return param;
    }
}
