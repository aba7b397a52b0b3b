/*
 * Routes system events to listeners. Each event kind has its own copy-on-write list, and the
 * register and unregister methods add or remove one listener in it. dispatchEvent switches on
 * EventInfo.eventId and calls every listener in the matching list, with arguments taken from arg1,
 * arg2 or a cast of eventData. Iteration walks a snapshot, so a listener that unregisters itself
 * or another during a callback does not disturb the loop, and anything removed mid-dispatch still
 * gets the current event. postEvent wraps a debug message and sends it through the same path.
 */
package com.nordaren.core.event;

import com.nordaren.core.log2.SdkLogger;
import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmInvite;
import com.nordaren.core.model.XmNetTfIndexFileInfo;
import com.nordaren.core.model.XmRemotePlayOver;
import com.nordaren.core.model.XmRenameDev;
import com.nordaren.core.sysInterface.IXmSysEventDistributor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 系统事件分发器。XmSystemImpl 把它注册给 native 层，native 层（以及 SDK 自己，如本地登录）把每个
 * 事件包成 EventInfo 交给 dispatchEvent，按 eventId 分发给该类型已注册的监听。
 * 分发在调用者的线程上同步进行，不切线程；监听可以在回调里解注册自己。
 */
public class XmSysEventDistributor implements IXmSysEventDistributor {

    // eventId 的取值。arg1/arg2/eventData 的含义见各项注释。
    public static final int EVENT_DEV_ADD = 20001;            // eventData: XmDevice
    public static final int EVENT_DEV_DELETE = 20002;         // arg1: cameraId
    public static final int EVENT_DEV_RENAME = 20003;         // eventData: XmRenameDev
    public static final int EVENT_PSW_MODIFY = 20004;         // eventData: 帐号
    public static final int EVENT_DEV_ONLINE_STATE = 20005;   // arg1: cameraId, arg2: 1 在线 0 离线
    public static final int EVENT_INVITE = 20006;             // eventData: XmInvite
    public static final int EVENT_UPGRADE_PROGRESS = 20007;   // arg1: cameraId, arg2: 进度
    public static final int EVENT_UPGRADE_SUCCESS = 20008;    // arg1: cameraId
    public static final int EVENT_UPGRADE_FAILED = 20009;     // arg1: cameraId, arg2: 错误码
    public static final int EVENT_PLAYBACK_COMPLETE = 20010;  // eventData: XmRemotePlayOver
    public static final int EVENT_FRAME_DATE_LENGTH = 20011;  // arg1: cameraId, arg2: 数据量
    public static final int EVENT_ALARM = 20012;              // eventData: XmAlarm
    public static final int EVENT_IOT_ONLINE_STATE = 20013;   // arg1: connectId, arg2: 1 在线 0 离线
    public static final int EVENT_INITED = 20014;
    public static final int EVENT_ACCOUNT_REGISTERED = 20015; // eventData: 帐号
    public static final int EVENT_DEBUG = 20016;              // eventData: XmSysEvent.XmSysDebugEventInfo
    public static final int EVENT_LOGINED = 20017;            // eventData: 帐号
    public static final int EVENT_LOGOUTED = 20018;           // eventData: 帐号
    public static final int EVENT_FFMPEG_DECODE_ERR = 20019;  // arg1: 错误码, arg2: 次数
    public static final int EVENT_MGR_DISCONNECT = 20020;
    public static final int EVENT_IOT_MGR_DISCONNECT = 20021;
    public static final int EVENT_PLAY_DISCONNECT = 20022;
    public static final int EVENT_NET_TF_INDEX_FILE_INFO = 20023; // eventData: XmNetTfIndexFileInfo
    public static final int EVENT_ALARM_DOWN = 20024;         // eventData: 文件名
    public static final int EVENT_NATIVE_CRASH = 20025;       // eventData: 信息
    public static final int EVENT_REAL_PLAY_WAN_TO_LAN = 20026;

    /**
     * 一个事件。
     */
    public static class EventInfo {
        /**
         * Selects the branch in dispatchEvent; values outside the EVENT_ constants reach the
         * default branch, where they are only logged.
         */
        public int eventId;
        /**
         * Must be null or an instance of the type named beside the matching EVENT_ constant. Any
         * other type makes the cast throw ClassCastException at the first listener, so the same
         * wrong data passes without error when that event has no listeners.
         */
        public Object eventData;
        /**
         * Integer payload for events that carry a camera or connection id, or an error code;
         * ignored by events whose data is in eventData.
         */
        public int arg1;
        /**
         * Second integer payload; for the two online-state events only zero versus nonzero
         * matters.
         */
        public int arg2;
    }

    /**
     * May be null; only the default branch of dispatchEvent uses it, and that branch checks for
     * null first.
     */
    private SdkLogger logger;

    /**
     * One list per listener interface. Copy-on-write lets dispatch iterate a snapshot while other
     * threads register or unregister, without ConcurrentModificationException.
     */
    private final List<XmSysEvent.DevAddListener> devAddListeners = new CopyOnWriteArrayList<>();
    private final List<XmSysEvent.DevDeleteListener> devDeleteListeners = new CopyOnWriteArrayList<>();
    private final List<XmSysEvent.DevRenameListener> devRenameListeners = new CopyOnWriteArrayList<>();
    private final List<XmSysEvent.PswModifyListener> pswModifyListeners = new CopyOnWriteArrayList<>();
    private final List<XmSysEvent.DevOnlineStateListener> devOnlineStateListeners = new CopyOnWriteArrayList<>();
    private final List<XmSysEvent.InviteListener> inviteListeners = new CopyOnWriteArrayList<>();
    private final List<XmSysEvent.InviteUpAckListener> inviteUpAckListeners = new CopyOnWriteArrayList<>();
    private final List<XmSysEvent.PlaybackCompleteListener> playbackCompleteListeners = new CopyOnWriteArrayList<>();
    private final List<XmSysEvent.FrameDateLengthListener> frameDateLengthListeners = new CopyOnWriteArrayList<>();
    private final List<XmSysEvent.AlarmListener> alarmListeners = new CopyOnWriteArrayList<>();
    private final List<XmSysEvent.IotOnlineStateListener> iotOnlineStateListeners = new CopyOnWriteArrayList<>();
    private final List<XmSysEvent.LoginedListener> loginedListeners = new CopyOnWriteArrayList<>();
    private final List<XmSysEvent.InitedListener> initedListeners = new CopyOnWriteArrayList<>();
    private final List<XmSysEvent.LogoutedListener> logoutedListeners = new CopyOnWriteArrayList<>();
    private final List<XmSysEvent.AccountRegisteredListener> accountRegisteredListeners = new CopyOnWriteArrayList<>();
    private final List<XmSysEvent.DebugListener> debugListeners = new CopyOnWriteArrayList<>();
    private final List<XmSysEvent.XmFFmpegDecodeErrListener> decodeErrListeners = new CopyOnWriteArrayList<>();
    private final List<XmSysEvent.MgrDisconnectListener> mgrDisconnectListeners = new CopyOnWriteArrayList<>();
    private final List<XmSysEvent.IotMgrDisconnectListener> iotMgrDisconnectListeners = new CopyOnWriteArrayList<>();
    private final List<XmSysEvent.PlayDisconnectListener> playDisconnectListeners = new CopyOnWriteArrayList<>();
    private final List<XmSysEvent.NetTfIndexFileInfoListener> netTfIndexFileInfoListeners = new CopyOnWriteArrayList<>();
    private final List<XmSysEvent.AlarmDownListener> alarmDownListeners = new CopyOnWriteArrayList<>();
    private final List<XmSysEvent.NativeCrashListener> nativeCrashListeners = new CopyOnWriteArrayList<>();
    private final List<XmSysEvent.RealPlayWanToLanListener> wanToLanListeners = new CopyOnWriteArrayList<>();

    /**
     * Listener lists start empty; a null logger only silences the unknown-event message.
     */
    public XmSysEventDistributor(SdkLogger logger) {
        this.logger = logger;
    }

    // 同一个监听只登记一次，重复注册或 null 返回 false
    private static <T> boolean add(List<T> list, T listener) {
        // The contains check makes registration idempotent: registering the same instance twice
        // returns false the second time, and it is still called once per event. Matching uses
        // equals, so two distinct listener objects that are equal count as one.
        if (listener == null || list.contains(listener)) {
            return false;
        }
        return list.add(listener);
    }

    private static <T> boolean remove(List<T> list, T listener) {
        // Returns false for a listener that was never registered, including null, since add never
        // stores null; true means exactly one occurrence was removed.
        return list.remove(listener);
    }

    /**
     * 按 eventId 把事件交给该类型已注册的监听，在当前线程执行。native 层和 SDK 自身都从这里发事件。
     */
    public void dispatchEvent(EventInfo info) {
        // Each branch unpacks the payload and calls listeners in registration order. An exception
        // from a listener propagates to the caller of dispatchEvent and skips the remaining
        // listeners of that event.
        switch (info.eventId) {
            case EVENT_DEV_ADD:
                for (XmSysEvent.DevAddListener l : devAddListeners) {
                    // eventData is cast anew for each listener, so every listener receives the
                    // same XmDevice instance, and changes one listener makes are seen by the next.
                    l.onDevAdd((XmDevice) info.eventData);
                }
                break;
            case EVENT_DEV_DELETE:
                for (XmSysEvent.DevDeleteListener l : devDeleteListeners) {
                    // Only arg1 is used; a delete event carries no model object.
                    l.onDevDelete(info.arg1);
                }
                break;
            case EVENT_DEV_RENAME:
                for (XmSysEvent.DevRenameListener l : devRenameListeners) {
                    l.onDevRename((XmRenameDev) info.eventData);
                }
                break;
            case EVENT_PSW_MODIFY:
                for (XmSysEvent.PswModifyListener l : pswModifyListeners) {
                    l.onPswModified((String) info.eventData);
                }
                break;
            case EVENT_DEV_ONLINE_STATE:
                for (XmSysEvent.DevOnlineStateListener l : devOnlineStateListeners) {
                    // arg2 is reduced to a boolean: 1 gives true, 0 gives false, and any other
                    // nonzero value, such as -1 or 2, also gives true.
                    l.onDevOnlineChange(info.arg1, info.arg2 != 0);
                }
                break;
            case EVENT_INVITE:
                for (XmSysEvent.InviteListener l : inviteListeners) {
                    l.onInvite((XmInvite) info.eventData);
                }
                break;
            case EVENT_UPGRADE_PROGRESS:
                // The three upgrade event ids share inviteUpAckListeners and differ only in which
                // method is called and whether arg2 is passed.
                for (XmSysEvent.InviteUpAckListener l : inviteUpAckListeners) {
                    l.onUpgradeProgress(info.arg1, info.arg2);
                }
                break;
            case EVENT_UPGRADE_SUCCESS:
                for (XmSysEvent.InviteUpAckListener l : inviteUpAckListeners) {
                    l.onUpgradeSuccess(info.arg1);
                }
                break;
            case EVENT_UPGRADE_FAILED:
                for (XmSysEvent.InviteUpAckListener l : inviteUpAckListeners) {
                    l.onUpgradeFailed(info.arg1, info.arg2);
                }
                break;
            case EVENT_PLAYBACK_COMPLETE:
                for (XmSysEvent.PlaybackCompleteListener l : playbackCompleteListeners) {
                    // The playback-over payload is handed through unchanged; a null eventData
                    // reaches listeners as null.
                    l.onRemotePlayOver((XmRemotePlayOver) info.eventData);
                }
                break;
            case EVENT_FRAME_DATE_LENGTH:
                for (XmSysEvent.FrameDateLengthListener l : frameDateLengthListeners) {
                    // Both integers are forwarded untouched: arg1 as cameraId and arg2 as length.
                    l.onFrameDateLength(info.arg1, info.arg2);
                }
                break;
            case EVENT_ALARM:
                for (XmSysEvent.AlarmListener l : alarmListeners) {
                    l.onAlarm((XmAlarm) info.eventData);
                }
                break;
            case EVENT_IOT_ONLINE_STATE:
                for (XmSysEvent.IotOnlineStateListener l : iotOnlineStateListeners) {
                    // Same zero or nonzero rule as the device online event, keyed by connectId
                    // instead of cameraId.
                    l.onIotOnlineChange(info.arg1, info.arg2 != 0);
                }
                break;
            case EVENT_INITED:
                for (XmSysEvent.InitedListener l : initedListeners) {
                    // No payload: arg1, arg2 and eventData are all ignored for this event.
                    l.onInited();
                }
                break;
            case EVENT_ACCOUNT_REGISTERED:
                for (XmSysEvent.AccountRegisteredListener l : accountRegisteredListeners) {
                    l.onAccountRegistered((String) info.eventData);
                }
                break;
            case EVENT_DEBUG:
                for (XmSysEvent.DebugListener l : debugListeners) {
                    // Receives both the messages wrapped by postEvent and those from other callers
                    // of dispatchEvent with this id.
                    l.onDebugEvent((XmSysEvent.XmSysDebugEventInfo) info.eventData);
                }
                break;
            case EVENT_LOGINED:
                for (XmSysEvent.LoginedListener l : loginedListeners) {
                    // eventData is cast once per argument, so a null eventData gives null for
                    // both.
                    l.onLogined((String) info.eventData, (String) info.eventData);
                }
                break;
            case EVENT_LOGOUTED:
                for (XmSysEvent.LogoutedListener l : logoutedListeners) {
                    l.onLogouted((String) info.eventData, (String) info.eventData);
                }
                break;
            case EVENT_FFMPEG_DECODE_ERR:
                for (XmSysEvent.XmFFmpegDecodeErrListener l : decodeErrListeners) {
                    // arg1 is passed as the error code and arg2 as the count, in that order.
                    l.onDecodeErr(info.arg1, info.arg2);
                }
                break;
            case EVENT_MGR_DISCONNECT:
                for (XmSysEvent.MgrDisconnectListener l : mgrDisconnectListeners) {
                    // The disconnect events carry no payload; listeners get only the notification.
                    l.onMgrDisConnect();
                }
                break;
            case EVENT_IOT_MGR_DISCONNECT:
                for (XmSysEvent.IotMgrDisconnectListener l : iotMgrDisconnectListeners) {
                    l.onIotMgrDisConnect();
                }
                break;
            case EVENT_PLAY_DISCONNECT:
                for (XmSysEvent.PlayDisconnectListener l : playDisconnectListeners) {
                    l.onDisconnect();
                }
                break;
            case EVENT_NET_TF_INDEX_FILE_INFO:
                for (XmSysEvent.NetTfIndexFileInfoListener l : netTfIndexFileInfoListeners) {
                    l.onNetTfIndexFileInfo((XmNetTfIndexFileInfo) info.eventData);
                }
                break;
            case EVENT_ALARM_DOWN:
                for (XmSysEvent.AlarmDownListener l : alarmDownListeners) {
                    // The file name is passed as a String; a non-String eventData fails the cast
                    // here.
                    l.onAlarmDown((String) info.eventData);
                }
                break;
            case EVENT_NATIVE_CRASH:
                for (XmSysEvent.NativeCrashListener l : nativeCrashListeners) {
                    // The crash message is forwarded as a String from eventData.
                    l.onNativeCrash((String) info.eventData);
                }
                break;
            case EVENT_REAL_PLAY_WAN_TO_LAN:
                for (XmSysEvent.RealPlayWanToLanListener l : wanToLanListeners) {
                    // No payload; each registered listener is simply notified in order.
                    l.onWanToLan();
                }
                break;
            default:
                // Unknown ids are not treated as errors: they are logged when a logger exists and
                // otherwise dropped, and no listener is called.
                if (logger != null) {
                    logger.logMessage("XmSysEventDistributor unknown event:" + info.eventId);
                }
                break;
        }
    }

    /**
     * Java 层的调试事件（如解码器的状态），交给 DebugListener。
     */
    public void postEvent(String msg, int msgId) {
        // A fresh EventInfo per call keeps concurrent posts from sharing state; arg1 and arg2 stay
        // 0 because the debug branch reads only eventData.
        EventInfo info = new EventInfo();
        info.eventId = EVENT_DEBUG;
        // The constructor order is msgId first, then msg, the reverse of this method's parameters.
        info.eventData = new XmSysEvent.XmSysDebugEventInfo(msgId, msg);
        // Runs synchronously on the calling thread, so postEvent returns only after every debug
        // listener has returned.
        dispatchEvent(info);
    }

    @Override
    public boolean registerOnDevAddListener(XmSysEvent.DevAddListener callback) {
        // Returns true only when the listener was newly added; false for null or for an instance
        // already registered.
        return add(devAddListeners, callback);
    }

    @Override
    public boolean registerOnDevDeleteListener(XmSysEvent.DevDeleteListener callback) {
        return add(devDeleteListeners, callback);
    }

    @Override
    public boolean registerOnDevRenameListener(XmSysEvent.DevRenameListener callback) {
        return add(devRenameListeners, callback);
    }

    @Override
    public boolean registerOnPswModifyListener(XmSysEvent.PswModifyListener callback) {
        return add(pswModifyListeners, callback);
    }

    @Override
    public boolean registerOnDevOnlineStateListener(XmSysEvent.DevOnlineStateListener callback) {
        return add(devOnlineStateListeners, callback);
    }

    @Override
    public boolean registerOnInviteListener(XmSysEvent.InviteListener callback) {
        return add(inviteListeners, callback);
    }

    @Override
    public boolean registerOnInviteUpAckListener(XmSysEvent.InviteUpAckListener callback) {
        // One registration here covers the progress, success and failed upgrade events alike.
        return add(inviteUpAckListeners, callback);
    }

    @Override
    public boolean registerOnPlaybackCompleteListener(XmSysEvent.PlaybackCompleteListener callback) {
        return add(playbackCompleteListeners, callback);
    }

    @Override
    public boolean registerOnFrameDateLengthListener(XmSysEvent.FrameDateLengthListener callback) {
        return add(frameDateLengthListeners, callback);
    }

    @Override
    public boolean registerOnAlarmListener(XmSysEvent.AlarmListener callback) {
        return add(alarmListeners, callback);
    }

    @Override
    public boolean registerOnIotOnlineStateListener(XmSysEvent.IotOnlineStateListener callback) {
        return add(iotOnlineStateListeners, callback);
    }

    /**
     * Returns true only if the listener was in the list. Removal applies from the next dispatch,
     * not to one already iterating its snapshot.
     */
    @Override
    public boolean unregisterOnDevOnlineStateListener(XmSysEvent.DevOnlineStateListener callback) {
        return remove(devOnlineStateListeners, callback);
    }

    @Override
    public boolean unregisterOnInviteListener(XmSysEvent.InviteListener callback) {
        return remove(inviteListeners, callback);
    }

    @Override
    public boolean unregisterOnInviteUpAckListener(XmSysEvent.InviteUpAckListener callback) {
        return remove(inviteUpAckListeners, callback);
    }

    @Override
    public boolean unregisterOnPlaybackCompleteListener(XmSysEvent.PlaybackCompleteListener callback) {
        return remove(playbackCompleteListeners, callback);
    }

    @Override
    public boolean unregisterOnFrameDateLengthListener(XmSysEvent.FrameDateLengthListener callback) {
        return remove(frameDateLengthListeners, callback);
    }

    @Override
    public boolean unregisterOnPswModifyListener(XmSysEvent.PswModifyListener callback) {
        return remove(pswModifyListeners, callback);
    }

    @Override
    public boolean unregisterOnDevAddListener(XmSysEvent.DevAddListener callback) {
        return remove(devAddListeners, callback);
    }

    @Override
    public boolean unregisterOnDevRenameListener(XmSysEvent.DevRenameListener callback) {
        return remove(devRenameListeners, callback);
    }

    @Override
    public boolean unregisterOnDevDeleteListener(XmSysEvent.DevDeleteListener callback) {
        return remove(devDeleteListeners, callback);
    }

    @Override
    public boolean unregisterOnAlarmListener(XmSysEvent.AlarmListener callback) {
        return remove(alarmListeners, callback);
    }

    @Override
    public boolean unregisterOnIotOnlineStateListener(XmSysEvent.IotOnlineStateListener callback) {
        return remove(iotOnlineStateListeners, callback);
    }

    @Override
    public boolean registerOnLoginedListener(XmSysEvent.LoginedListener callback) {
        // Listeners receive eventData of EVENT_LOGINED as a String.
        return add(loginedListeners, callback);
    }

    @Override
    public boolean unregisterOnLoginedListener(XmSysEvent.LoginedListener callback) {
        return remove(loginedListeners, callback);
    }

    @Override
    public boolean registerOnInitedListener(XmSysEvent.InitedListener callback) {
        // Inited listeners are called with no arguments when EVENT_INITED is dispatched.
        return add(initedListeners, callback);
    }

    @Override
    public boolean unregisterOnInitedListener(XmSysEvent.InitedListener callback) {
        return remove(initedListeners, callback);
    }

    @Override
    public boolean registerOnLogoutedListener(XmSysEvent.LogoutedListener callback) {
        return add(logoutedListeners, callback);
    }

    @Override
    public boolean unregisterOnLogoutedListener(XmSysEvent.LogoutedListener callback) {
        return remove(logoutedListeners, callback);
    }

    @Override
    public boolean registerOnAccountRegisteredListener(XmSysEvent.AccountRegisteredListener callback) {
        return add(accountRegisteredListeners, callback);
    }

    @Override
    public boolean unregisterOnAccountRegisteredListener(XmSysEvent.AccountRegisteredListener callback) {
        return remove(accountRegisteredListeners, callback);
    }

    @Override
    public boolean registerOnDebugListener(XmSysEvent.DebugListener callback) {
        // Debug listeners also receive every message posted through postEvent.
        return add(debugListeners, callback);
    }

    @Override
    public boolean unregisterOnDebugListener(XmSysEvent.DebugListener callback) {
        return remove(debugListeners, callback);
    }

    @Override
    public boolean registerOnXmFFmpegDecodeErrListener(XmSysEvent.XmFFmpegDecodeErrListener listener) {
        // Registered listeners get EVENT_FFMPEG_DECODE_ERR with its two integers.
        return add(decodeErrListeners, listener);
    }

    @Override
    public boolean unregisterOnXmFFmpegDecodeErrListener(XmSysEvent.XmFFmpegDecodeErrListener listener) {
        return remove(decodeErrListeners, listener);
    }

    @Override
    public boolean registerOnMgrDisconnectListener(XmSysEvent.MgrDisconnectListener listener) {
        // Notified with no arguments on EVENT_MGR_DISCONNECT.
        return add(mgrDisconnectListeners, listener);
    }

    @Override
    public boolean unregisterOnMgrDisconnectListener(XmSysEvent.MgrDisconnectListener listener) {
        return remove(mgrDisconnectListeners, listener);
    }

    public boolean registerOnIotMgrDisconnectListener(XmSysEvent.IotMgrDisconnectListener listener) {
        // Adds to iotMgrDisconnectListeners, which dispatchEvent reads for
        // EVENT_IOT_MGR_DISCONNECT; null or duplicates return false.
        return add(iotMgrDisconnectListeners, listener);
    }

    @Override
    public boolean registerOnPlayDisconnectListener(XmSysEvent.PlayDisconnectListener listener) {
        return add(playDisconnectListeners, listener);
    }

    @Override
    public boolean unregisterOnPlayDisconnectListener(XmSysEvent.PlayDisconnectListener listener) {
        return remove(playDisconnectListeners, listener);
    }

    @Override
    public boolean registerOnNetTfIndexFileInfoListener(XmSysEvent.NetTfIndexFileInfoListener mObj) {
        // Listeners here receive eventData of EVENT_NET_TF_INDEX_FILE_INFO cast to
        // XmNetTfIndexFileInfo.
        return add(netTfIndexFileInfoListeners, mObj);
    }

    @Override
    public boolean unregisterOnNetTfIndexFileInfoListener(XmSysEvent.NetTfIndexFileInfoListener mObj) {
        return remove(netTfIndexFileInfoListeners, mObj);
    }

    @Override
    public boolean registerOnAlarmDownListener(XmSysEvent.AlarmDownListener mObj) {
        // Receives the file name string from eventData of EVENT_ALARM_DOWN.
        return add(alarmDownListeners, mObj);
    }

    @Override
    public boolean registerOnNativeCrashListener(XmSysEvent.NativeCrashListener mObj) {
        return add(nativeCrashListeners, mObj);
    }

    @Override
    public boolean unregisteOnNativeCrashListener(XmSysEvent.NativeCrashListener mObj) {
        // Returns false if the listener was not registered.
        return remove(nativeCrashListeners, mObj);
    }

    @Override
    public boolean unregisterOnAlarmDownListener(XmSysEvent.AlarmDownListener mObj) {
        return remove(alarmDownListeners, mObj);
    }

    @Override
    public boolean registerOnRealPlayWanToLanListener(XmSysEvent.RealPlayWanToLanListener mObj) {
        // Listeners get EVENT_REAL_PLAY_WAN_TO_LAN without any payload.
        return add(wanToLanListeners, mObj);
    }

    @Override
    public boolean unregisterRealPlayWanToLanListener(XmSysEvent.RealPlayWanToLanListener mObj) {
        // Pairs with registerOnRealPlayWanToLanListener; true only when the instance was present.
        return remove(wanToLanListeners, mObj);
    }
}
