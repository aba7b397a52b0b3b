/*
 * Declares one callback interface for each kind of system event, plus the payload type for debug
 * events. XmSysEventDistributor keeps one list per interface and, in dispatchEvent, calls every
 * registered implementation. Arguments come from an EventInfo: either the eventData object cast to
 * a model type, or the arg1 and arg2 integers. Only the upgrade interface serves several event
 * ids, three of them. Dispatch is synchronous, so implementations should return promptly, and an
 * exception thrown by one stops the listeners registered after it.
 */
package com.nordaren.core.event;

import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmInvite;
import com.nordaren.core.model.XmNetTfIndexFileInfo;
import com.nordaren.core.model.XmRemotePlayOver;
import com.nordaren.core.model.XmRenameDev;

/**
 * 系统事件的回调接口，通过 IXmSysEventDistributor 注册。回调在发出事件的线程上执行（多为 native
 * 线程），需要操作界面的实现者自行切到主线程。
 */
public class XmSysEvent {

    public interface DevAddListener {
        /**
         * Called with eventData of EVENT_DEV_ADD cast to XmDevice; a null eventData arrives here
         * as null.
         */
        void onDevAdd(XmDevice device);
    }

    public interface DevDeleteListener {
        /**
         * cameraId is arg1 of EVENT_DEV_DELETE; arg2 and eventData are not passed on.
         */
        void onDevDelete(int cameraId);
    }

    public interface DevRenameListener {
        void onDevRename(XmRenameDev renameDev);
    }

    public interface PswModifyListener {
        void onPswModified(String account);
    }

    public interface DevOnlineStateListener {
        /**
         * online is true for any nonzero arg2, so a value of 2 counts as online just like 1.
         */
        void onDevOnlineChange(int cameraId, boolean online);
    }

    public interface InviteListener {
        void onInvite(XmInvite invite);
    }

    /**
     * 设备升级的应答：进度、成功、失败。
     */
    public interface InviteUpAckListener {
        /**
         * Each of the three methods is driven by its own event id (progress, success, failure),
         * but all three go to the same registered list, so one registration receives the whole
         * upgrade sequence for every camera.
         */
        void onUpgradeProgress(int cameraId, int value);

        void onUpgradeSuccess(int cameraId);

        void onUpgradeFailed(int cameraId, int errCode);
    }

    public interface PlaybackCompleteListener {
        void onRemotePlayOver(XmRemotePlayOver playOver);
    }

    public interface FrameDateLengthListener {
        /**
         * cameraId comes from arg1 and length from arg2 of EVENT_FRAME_DATE_LENGTH.
         */
        void onFrameDateLength(int cameraId, int length);
    }

    public interface AlarmListener {
        void onAlarm(XmAlarm alarm);
    }

    public interface IotOnlineStateListener {
        /**
         * Same zero or nonzero rule as the device online callback, keyed by connectId from arg1.
         */
        void onIotOnlineChange(int connectId, boolean online);
    }

    /**
     * Both arguments carry the account name.
     */
    public interface LoginedListener {
        void onLogined(String account, String user);
    }

    public interface InitedListener {
        void onInited();
    }

    /**
     * Both arguments carry the account name.
     */
    public interface LogoutedListener {
        void onLogouted(String account, String user);
    }

    public interface AccountRegisteredListener {
        void onAccountRegistered(String account);
    }

    public interface DebugListener {
        void onDebugEvent(XmSysDebugEventInfo info);
    }

    public interface XmFFmpegDecodeErrListener {
        /**
         * errCode is arg1 and num is arg2 of EVENT_FFMPEG_DECODE_ERR.
         */
        void onDecodeErr(int errCode, int num);
    }

    public interface MgrDisconnectListener {
        void onMgrDisConnect();
    }

    public interface IotMgrDisconnectListener {
        void onIotMgrDisConnect();
    }

    public interface PlayDisconnectListener {
        void onDisconnect();
    }

    public interface NetTfIndexFileInfoListener {
        void onNetTfIndexFileInfo(XmNetTfIndexFileInfo info);
    }

    public interface AlarmDownListener {
        void onAlarmDown(String fileName);
    }

    public interface NativeCrashListener {
        void onNativeCrash(String msg);
    }

    public interface RealPlayWanToLanListener {
        void onWanToLan();
    }

    /**
     * 调试事件：msgId 标识事件（如解码器的 33 DecodeSuccess），msg 为附带的文字。
     */
    public static class XmSysDebugEventInfo {
        /**
         * Fields are public and mutable. postEvent builds one for each Java-side debug message,
         * and any other caller of dispatchEvent with EVENT_DEBUG must pass one as eventData.
         */
        public int msgId;
        public String msg;

        public XmSysDebugEventInfo(int msgId, String msg) {
            this.msgId = msgId;
            this.msg = msg;
        }
    }
}
