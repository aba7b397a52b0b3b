package com.nordaren.core.play;

import com.nordaren.core.model.Xm3DPoint;
import com.nordaren.core.model.XmSecurityEvent;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.OnSecurityListener;
import com.nordaren.core.sysInterface.OnXmRecordEventListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the vendor's native live-play session behind XmRealplayController's native methods:
 * lock a camera of the account, start its live stream (see NativePlaySession), capture, record,
 * switch stream and turn the camera's pan-tilt head while it plays; the stream's security check
 * (event 0: the stand-in's streams are not encrypted) and the JPEG tail (the pan-tilt head's
 * position).
 */
@Implements(XmRealplayController.class)
public class ShadowXmRealplayController {
    private final NativePlaySession session = new NativePlaySession(XmSysDataDef.XmPlayStreamInfo.RealCategory);
    private volatile OnSecurityListener securityListener;

    @Implementation
    protected boolean native_xmLockCamera(int cameraId) {
        return session.lock(cameraId);
    }

    @Implementation
    protected boolean native_xmUnlockCamera() {
        return session.unlock();
    }

    @Implementation
    protected boolean native_xmResetRealStreamCallBack(boolean iswork) {
        session.setStreamWanted(iswork);
        return true;
    }

    @Implementation
    protected XmSysDataDef.XmDeviceStartedInfo native_xmStart(String dwOperatorId, int netm) {
        if (!session.start(System.currentTimeMillis(), 0)) {
            return null;
        }
        // the stand-in's streams are not encrypted: the stream's security check passes (event 0)
        OnSecurityListener l = securityListener;
        if (l != null) {
            XmSecurityEvent ok = new XmSecurityEvent();
            ok.setmEventType(0);
            l.onSecurityNotify(ok);
        }
        XmSysDataDef.XmDeviceStartedInfo info = new XmSysDataDef.XmDeviceStartedInfo();
        info.playNetType = netm;
        return info;
    }

    @Implementation
    protected boolean native_xmStop() {
        return session.stop() || NativePlaySession.error(500000, "not playing");
    }

    @Implementation
    protected boolean native_xmSwitchStream(int streamMode) {
        return session.playing() || NativePlaySession.error(500000, "not playing");
    }

    @Implementation
    protected boolean native_xmSetSecurity(String security, String blackPsw, boolean isDefault) {
        return true;
    }

    @Implementation
    protected void native_setSecurityListener(OnSecurityListener listener) {
        securityListener = listener;
    }

    /** The tail the camera appends to a picture: where its pan-tilt head points, "x,y,z". */
    @Implementation
    protected byte[] native_getJpgTail() {
        int[] p = ShadowXmPTZPlayController.position(session.camera());
        return (p == null ? "0,0,0" : p[0] + "," + p[1] + "," + p[2]).getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }

    @Implementation
    protected boolean native_setRecordListener(OnXmRecordEventListener listener) {
        return true;
    }

    @Implementation
    protected boolean native_capture(String pathName, boolean withTs) {
        return session.capture(pathName);
    }

    @Implementation
    protected boolean native_capture(String pathName, int x, int y, int size) {
        return session.capture(pathName);
    }

    @Implementation
    protected boolean native_capture(String pathname, int colortype, boolean isPicMode) {
        return session.capture(pathname);
    }

    @Implementation
    protected boolean native_startMP4Record(String fileName, boolean withTs) {
        return session.startRecord(fileName);
    }

    @Implementation
    protected long native_stopMP4Record() {
        return session.stopRecord();
    }

    /** Turns the playing camera's pan-tilt head (ShadowXmPTZPlayController) by an amount. */
    @Implementation
    protected boolean native_ipc_moveByPoint(int cameraId, Xm3DPoint xm3DPoint) {
        return session.playing() && ShadowXmPTZPlayController.moveBy(cameraId, xm3DPoint);
    }

    /** Turns the playing camera's pan-tilt head to a point. */
    @Implementation
    protected boolean native_ipc_moveToPoint(int cameraId, Xm3DPoint xm3DPoint) {
        return session.playing() && ShadowXmPTZPlayController.moveTo(cameraId, xm3DPoint);
    }
}
