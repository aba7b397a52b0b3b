/*
 * Each play method attaches the given view through the inherited attachDisplayView and asks native
 * for a handle. If the handle counts as a failure it detaches again; otherwise it sets its playing
 * flag. Each stop calls native, then detaches and clears the flag whatever native returned. Events
 * reach listeners through two dispatchers, which copy their list under the list's own lock and
 * call out after releasing it. The remaining overrides fill BaseRecordController's login,
 * recording and capture hooks by forwarding to native calls.
 */
package com.nordaren.core.play;

import android.graphics.Bitmap;

import com.nordaren.core.model.XmCloudFileInfo;
import com.nordaren.core.model.XmFileReadEvent;
import com.nordaren.core.model.XmJpgCheckAck;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.core.sysInterface.OnCloudFileDownLoadListener;
import com.nordaren.core.sysInterface.OnJpgDecodedListener;
import com.nordaren.core.sysInterface.OnXmFileReadListener;
import com.nordaren.core.sysInterface.OnXmRecordEventListener;
import com.nordaren.core.view.decoderView.PanoramaController;
import com.nordaren.core.view.decoderView.StreamDecoderManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays local files, cloud files and single JPG images, and decrypts encrypted files. The native
 * side hands out the one instance (XmSysApi.native_xmGetFileplayController) and reports reading
 * progress through the file read listener set here; each play returns a handle that the matching
 * stop takes back.
 */
public class XmFilePlayController extends BaseRecordController implements IXmFilePlayCtrl {
    /**
     * Camera the cloud plays bind their view to; 0 until setCurCameraId is called.
     */
    private int cameraId;
    /**
     * Each flag is set by a play or start that succeeded and cleared by the matching stop or
     * finish.
     */
    private boolean filePlaying = false;
    private boolean cloudPlaying = false;
    private boolean jpgPlaying = false;
    private boolean decrypting = false;
    /**
     * Guarded by synchronizing on the list itself; null and duplicate listeners never get in.
     */
    private List<OnXmFileReadListener> fileReadListeners = new ArrayList<>();
    private List<OnJpgDecodedListener> jpgDecodedListeners = new ArrayList<>();

    /**
     * The one listener the native side gets; it passes each event on to every registered listener,
     * so registering works independently of the native side.
     */
    private OnXmFileReadListener fileReadDispatcher = new OnXmFileReadListener() {
        @Override
        public void onFileReadEvent(XmFileReadEvent event) {
            // A snapshot is taken under the lock and iterated without it. A listener may then
            // register or unregister, even itself, during the callback without a
            // ConcurrentModificationException, and a slow listener does not block registration.
            List<OnXmFileReadListener> listeners;
            synchronized (fileReadListeners) {
                listeners = new ArrayList<>(fileReadListeners);
            }
            for (OnXmFileReadListener l : listeners) {
                l.onFileReadEvent(event);
            }
        }
    };

    /**
     * Field initializers run before this body, so fileReadDispatcher is already built when handed
     * to native; later registrations change only the Java list.
     */
    private XmFilePlayController() {
        native_setFileReadListener(fileReadDispatcher);
    }

    @Override
    public void registerFileReadListener(OnXmFileReadListener l) {
        // A null listener is ignored, and the contains check keeps a second registration of the
        // same object from getting each event twice.
        if (l == null) {
            return;
        }
        synchronized (fileReadListeners) {
            if (!fileReadListeners.contains(l)) {
                fileReadListeners.add(l);
            }
        }
    }

    @Override
    public void unregisterFileReadListener(OnXmFileReadListener l) {
        // Removing a listener that was never registered, or null, leaves the list unchanged.
        synchronized (fileReadListeners) {
            fileReadListeners.remove(l);
        }
    }

    @Override
    public boolean isFileplaying() {
        return filePlaying;
    }

    /**
     * A negative handle means the file was not played, and the view is detached again. The flag
     * stays set until stopFile, so a listener told of the end of the file still sees it playing.
     */
    @Override
    public synchronized int playFile(PanoramaController view, String path) {
        sdkLogger.logMessage("@playFile in");
        // The view is attached before the native call, which is why a failure must detach it
        // again.
        attachDisplayView(view, StreamDecoderManager.DecoderType.VedioAndAudioDecoder, path);
        int handle = native_playFile(path);
        if (handle < 0) {
            detachDisplayView();
            return handle;
        }
        // Handle 0 counts as started here, unlike playCloudFile: 0 sets filePlaying and returns 0,
        // while -1 detaches and returns -1.
        filePlaying = true;
        return handle;
    }

    @Override
    public boolean resume() {
        // Pause and resume leave filePlaying set, so isFileplaying stays true while paused.
        return native_resumeFile();
    }

    @Override
    public boolean pause() {
        return native_pauseFile();
    }

    @Override
    public synchronized boolean stopFile(final int flag) {
        sdkLogger.logMessage("@stopFile flag:" + flag);
        // The view is detached and the flag cleared even when native_stopFile returns false.
        boolean bres = native_stopFile(flag);
        detachDisplayView();
        filePlaying = false;
        return bres;
    }

    @Override
    public boolean jumpToNextCFile() {
        return native_jumpToNextCFile();
    }

    /**
     * Only a handle above 0 counts as started, as for playCloudFile.
     */
    @Override
    public synchronized int playOneCloudFile(PanoramaController view, String id) {
        sdkLogger.logMessage("@playOneCloudFile in");
        // Uses cameraId as last set by setCurCameraId, so set it first; with no call it is 0.
        attachDisplayView(view, StreamDecoderManager.DecoderType.VedioAndAudioDecoder, cameraId);
        int handle = native_playOneCloudFile(id);
        // Handle 0 is a failure here: 0 detaches and returns 0 with cloudPlaying false, while 5
        // sets cloudPlaying and returns 5.
        if (handle <= 0) {
            detachDisplayView();
            return handle;
        }
        cloudPlaying = true;
        return handle;
    }

    @Override
    public void setCurCameraId(int did) {
        // Only stored, without the lock; a cloud play already running keeps the camera it was
        // attached with.
        this.cameraId = did;
    }

    @Override
    public void registerOnCloudFileDownListener(OnCloudFileDownLoadListener l) {
        // The listener goes straight to native with no Java-side list; unregistering passes null
        // rather than naming a listener.
        native_setCloudFileDownListener(l);
    }

    @Override
    public void unregisterOnCloudFileDownListener() {
        native_setCloudFileDownListener(null);
    }

    @Override
    public boolean isCloudFileplaying() {
        return cloudPlaying;
    }

    /**
     * The view is bound to the current camera (setCurCameraId). Only a handle above 0 counts as
     * started; otherwise the view is detached again.
     */
    @Override
    public synchronized int playCloudFile(PanoramaController view, XmCloudFileInfo info) {
        sdkLogger.logMessage("@playCloudFile in cameraId:" + cameraId);
        attachDisplayView(view, StreamDecoderManager.DecoderType.VedioAndAudioDecoder, cameraId);
        int handle = native_playCloudFile(info);
        if (handle <= 0) {
            detachDisplayView();
            return handle;
        }
        cloudPlaying = true;
        return handle;
    }

    @Override
    public boolean pauseCloud() {
        // Like pause and resume for files, these leave cloudPlaying unchanged.
        return native_pauseCloud();
    }

    @Override
    public boolean resumeCloud() {
        return native_resumeCloud();
    }

    @Override
    public synchronized boolean stopCloudFile(final int flag) {
        sdkLogger.logMessage("@stopCloudFile flag:" + flag);
        // As in stopFile, detaching and clearing the flag do not depend on the native result.
        boolean bres = native_stopCloudFile(flag);
        detachDisplayView();
        cloudPlaying = false;
        return bres;
    }

    @Override
    public boolean isJpgPlaying() {
        return jpgPlaying;
    }

    @Override
    public void registerOnJpgDecodedListener(OnJpgDecodedListener l) {
        if (l == null) {
            return;
        }
        synchronized (jpgDecodedListeners) {
            if (!jpgDecodedListeners.contains(l)) {
                jpgDecodedListeners.add(l);
            }
        }
    }

    @Override
    public void unregisterOnJpgDecodedListener(OnJpgDecodedListener l) {
        synchronized (jpgDecodedListeners) {
            jpgDecodedListeners.remove(l);
        }
    }

    /**
     * The decoder reports each decoded JPG here (attachDisplayView sets this controller as its
     * listener); it goes on to every registered listener.
     */
    @Override
    public void onJpgDecoded(Bitmap bt) {
        List<OnJpgDecodedListener> listeners;
        synchronized (jpgDecodedListeners) {
            // Same snapshot pattern as fileReadDispatcher; listeners are called outside the lock,
            // on the thread that reported the JPG.
            listeners = new ArrayList<>(jpgDecodedListeners);
        }
        for (OnJpgDecodedListener l : listeners) {
            l.onJpgDecoded(bt);
        }
    }

    /**
     * A negative handle means the image was refused, and the view is detached again.
     */
    @Override
    public synchronized int playJpg(PanoramaController view, String path) {
        sdkLogger.logMessage("@playJpg in");
        // Attaches with the JPEG decoder and the path, not cameraId.
        attachDisplayView(view, StreamDecoderManager.DecoderType.JpegDecoder, path);
        return onJpgStarted(native_playJpg(path));
    }

    /**
     * The type selects the alarm image format; the handle is treated as for playJpg.
     */
    @Override
    public synchronized int playAlarmJpg(int type, PanoramaController view, String path) {
        sdkLogger.logMessage("@playAlarmJpg in type:" + type);
        attachDisplayView(view, StreamDecoderManager.DecoderType.JpegDecoder, path);
        return onJpgStarted(native_playAlarmJpg(type, path));
    }

    /**
     * Used by both JPG plays while their lock is held. A negative handle detaches and is returned
     * unchanged; 0 or more sets jpgPlaying, so 0 counts as started, as for playFile.
     */
    private int onJpgStarted(int handle) {
        if (handle < 0) {
            detachDisplayView();
            return handle;
        }
        jpgPlaying = true;
        return handle;
    }

    @Override
    public synchronized boolean stopJpg(final int flag) {
        // Unlike the other stops, nothing is logged; as there, detaching and clearing jpgPlaying
        // do not depend on the native result.
        boolean bres = native_stopJpg(flag);
        detachDisplayView();
        jpgPlaying = false;
        return bres;
    }

    @Override
    public XmJpgCheckAck checkJpg(String path) {
        // The check and security-type calls touch no view, flag or lock here.
        return native_checkJpg(path);
    }

    @Override
    public int checkSecurityFile(String path) {
        return native_checkSecurityFile(path);
    }

    @Override
    public XmJpgCheckAck checkAlarmJpg(int type, String path) {
        return native_checkAlarmJpg(type, path);
    }

    @Override
    public int getFileSecurityType(String path) {
        return native_getFileSecurityType(path);
    }

    @Override
    public int getJpgSecurityType(String path) {
        return native_getJpgSecurityType(path);
    }

    @Override
    public boolean decryptionJpg(String path, String pwd) {
        return native_decryptionJpg(path, pwd);
    }

    /**
     * Runs until the native side reports the end (file read event 1); finishDecryptionFile then
     * ends it.
     */
    @Override
    public synchronized boolean startDecryptionFile(String path, String pwd) {
        // decrypting takes the native result directly, so a failed start leaves it false.
        decrypting = native_startDecryptionFile(path, pwd);
        return decrypting;
    }

    @Override
    public synchronized boolean finishDecryptionFile() {
        boolean bres = native_finishDecryptionFile();
        // Cleared even when the native finish fails.
        decrypting = false;
        return bres;
    }

    @Override
    public boolean isDecrypting() {
        return decrypting;
    }

    @Override
    protected boolean login(String psw, String securityCode, boolean isDefaultPsw) {
        // Override of BaseRecordController's login; psw goes to native securitypsw and
        // securityCode to newPsw.
        sdkLogger.logMessage("@setSecurity fileplay isdefault:" + isDefaultPsw);
        return native_xmSetSecurity(psw, securityCode, isDefaultPsw);
    }

    @Override
    public void clearSecurityPsw() {
        // Two calls, isDefaultPsw true then false, so both the default and the non-default
        // password setting are overwritten.
        native_xmSetSecurity("", "", true);
        native_xmSetSecurity("", "", false);
    }

    @Override
    protected boolean startNativeRecord(String filepathname, boolean is264) {
        return native_startMP4Record(filepathname, is264);
    }

    @Override
    protected long getRecordedDuration() {
        // Getting the duration stops the native MP4 recording, so calling this ends the recording
        // rather than just reading a value.
        return native_stopMP4Record();
    }

    @Override
    protected boolean captureToFile(String filepathname, boolean is264) {
        return native_capture(filepathname, is264);
    }

    @Override
    protected boolean applyRecordEventListener(OnXmRecordEventListener l) {
        return native_setRecordListener(l);
    }

    /**
     * The native methods are bound to these names and signatures, so renaming or changing one
     * needs the native side to match.
     */
    private native void native_setFileReadListener(OnXmFileReadListener listener);

    private native void native_setCloudFileDownListener(OnCloudFileDownLoadListener listener);

    private native int native_playFile(String path);

    private native boolean native_pauseFile();

    private native boolean native_resumeFile();

    private native boolean native_stopFile(int flag);

    private native boolean native_jumpToNextCFile();

    private native int native_playOneCloudFile(String id);

    private native int native_playCloudFile(XmCloudFileInfo info);

    private native boolean native_pauseCloud();

    private native boolean native_resumeCloud();

    private native boolean native_stopCloudFile(int flag);

    private native int native_playJpg(String path);

    private native int native_playAlarmJpg(int type, String path);

    private native boolean native_stopJpg(int flag);

    private native XmJpgCheckAck native_checkJpg(String path);

    private native XmJpgCheckAck native_checkAlarmJpg(int type, String path);

    private native int native_checkSecurityFile(String path);

    private native int native_getFileSecurityType(String path);

    private native int native_getJpgSecurityType(String path);

    private native boolean native_decryptionJpg(String path, String pwd);

    private native boolean native_startDecryptionFile(String path, String pwd);

    private native boolean native_finishDecryptionFile();

    private native boolean native_xmSetSecurity(String securitypsw, String newPsw, boolean isDefaultPsw);

    private native boolean native_startMP4Record(String filename, boolean is264);

    /**
     * Stops recording and returns the long that getRecordedDuration hands back.
     */
    private native long native_stopMP4Record();

    private native boolean native_capture(String filename, boolean is264);

    private native boolean native_setRecordListener(OnXmRecordEventListener listener);
}
