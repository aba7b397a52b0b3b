/*
 * Declares playback of local files, cloud files and single JPEG images onto a PanoramaController
 * view. Through the interfaces it extends, it also takes on capture, recording, stream statistics,
 * interception and secure playback. Each kind of media has its own play, pause or resume, stop and
 * is-playing calls, plus checks, security-type lookups and decryption calls for protected files
 * and images.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmCloudFileInfo;
import com.nordaren.core.model.XmJpgCheckAck;
import com.nordaren.core.view.decoderView.PanoramaController;

public interface IXmFilePlayCtrl extends IXmPlayerCtrl, INordaRenCaptureCtrl, INordaRenRecordCtrl, INordaRenStreamCalculator, IXmIntercepter,IXmSecurityPlayCtrl {

    void registerFileReadListener(OnXmFileReadListener l);

    void unregisterFileReadListener(OnXmFileReadListener l);

    boolean isFileplaying();

    int playFile(PanoramaController view, String path);

    boolean resume();

    boolean pause();

    boolean stopFile(final int flag);

    boolean jumpToNextCFile();

    int playOneCloudFile(PanoramaController view, String id);

    void setCurCameraId(int did);

    void registerOnCloudFileDownListener(OnCloudFileDownLoadListener l);

    /**
     * Unlike the other unregister calls here, this one takes no listener argument.
     */
    void unregisterOnCloudFileDownListener();

    boolean isCloudFileplaying();

    int playCloudFile(PanoramaController view, XmCloudFileInfo info);

    boolean pauseCloud();

    boolean resumeCloud();

    boolean stopCloudFile(final int flag);

    boolean isJpgPlaying();//jpg为单张图

    void registerOnJpgDecodedListener(OnJpgDecodedListener l);

    void unregisterOnJpgDecodedListener(OnJpgDecodedListener l);

    int playJpg(PanoramaController view, String path);

    /**
     * The alarm variants take an extra int type alongside the path; otherwise they match playJpg
     * and checkJpg.
     */
    int playAlarmJpg(int type, PanoramaController view, String path);

    boolean stopJpg(final int flag);

    XmJpgCheckAck checkJpg(String path);

    int checkSecurityFile(String path);

    XmJpgCheckAck checkAlarmJpg(int type, String path);

    int getFileSecurityType(String path);

    int getJpgSecurityType(String path);


    boolean decryptionJpg(String path, String pwd);

    boolean startDecryptionFile(String path, String pwd);

    boolean finishDecryptionFile();

    boolean isDecrypting();
}
