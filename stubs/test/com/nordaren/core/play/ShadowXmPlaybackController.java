package com.nordaren.core.play;

import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sys.ShadowXmSysApi;
import com.nordaren.core.sysInterface.OnSecurityListener;
import com.nordaren.core.sysInterface.OnXmRecordEventListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the vendor's native TF-card playback session behind XmPlaybackController's native
 * methods: a file plays when the locked camera's TF card holds a clip in its time span
 * (ShadowXmSysApi.records), from the position given (percent of the file) to its end; capture and
 * record as in live play.
 */
@Implements(XmPlaybackController.class)
public class ShadowXmPlaybackController {
    private final NativePlaySession session = new NativePlaySession(XmSysDataDef.XmPlayStreamInfo.RcdCategory);

    private boolean play(XmRemoteFile file, int pos) {
        long from = file.getStartTime().toMillis(false), to = file.getEndTime().toMillis(false);
        if (ShadowXmSysApi.records(session.camera(), from / 1000, to / 1000).isEmpty()) {
            return NativePlaySession.error(60001, "file not exist");
        }
        return session.start(from + (to - from) * pos / 100, to);
    }

    @Implementation
    protected boolean native_xmLockCamera(int handle) {
        return session.lock(handle);
    }

    @Implementation
    protected boolean native_xmUnlockCamera() {
        return session.unlock();
    }

    @Implementation
    protected boolean native_xmStartPlayback(XmRemoteFile file, int ptc, int netType) {
        return play(file, ptc);
    }

    @Implementation
    protected boolean native_continuePlayback(XmRemoteFile file, int position) {
        return play(file, position);
    }

    @Implementation
    protected boolean native_xmStopPlayback() {
        session.stop();
        return true;
    }

    @Implementation
    protected boolean native_justStopPlayback() {
        session.stop();
        return true;
    }

    @Implementation
    protected void native_xmSetPlaybackPosCallback(XmSysDataDef.XmPlaybackPosCallback callback) {
        session.posCallback = callback;
    }

    @Implementation
    protected boolean native_xmSetSecurity(String securitypsw, String newPsw, boolean isDefaultPsw) {
        return true;
    }

    @Implementation
    protected void native_setSecurityListener(OnSecurityListener listener) {
    }

    @Implementation
    protected boolean native_setRecordListener(OnXmRecordEventListener listener) {
        return true;
    }

    @Implementation
    protected boolean native_capture(String filename, boolean is264) {
        return session.capture(filename);
    }

    @Implementation
    protected boolean native_startMP4Record(String filename, boolean is264) {
        return session.startRecord(filename);
    }

    @Implementation
    protected long native_stopMP4Record() {
        return session.stopRecord();
    }
}
