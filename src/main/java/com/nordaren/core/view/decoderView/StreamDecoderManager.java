/*
 * Routes each incoming stream packet, by streamType, to decoders built for one RenderSurface:
 * types 2 and 3 go to the audio decoder, types 0 and 1 to either VideoDecoder or XmFFmpegDecoder,
 * and type 8 to the JPEG snapshot decoder. registerRenderTarget creates the decoders for the
 * requested DecoderType; init, start, pause, stop and uninit then act on each decoder that exists,
 * and unregisterRenderTarget tears them all down. Failures reported to onDecodeFailure are stored
 * with their resolution in a list shared by every instance, and later packets matching an entry go
 * to FFmpeg. Audio and video byte counts feed a StreamRateTimer for the rate and count listeners.
 */
package com.nordaren.core.view.decoderView;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import com.xm.logger_lib.LogEntry;
import com.xm.logger_lib.LogReporter;
import com.xm.logger_lib.LogScene;
import com.nordaren.core.util.AccountNameCodec;
import com.nordaren.core.model.XmSysDataDef.XmPlayStreamInfo;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.OnGetDetailStreamListener;
import com.nordaren.core.sysInterface.OnJpgDecodedListener;
import com.nordaren.core.sysInterface.OnStreamCountListener;
import com.nordaren.core.sysInterface.OnStreamRateListener;
import com.nordaren.core.view.decoderView.base.DecodeCallback;
import com.nordaren.core.view.decoderView.listener.DecodeErrorListener;

import java.util.ArrayList;
import java.util.List;

public class StreamDecoderManager implements DecodeErrorListener, DecodeFailureListener, DecodeCallback {
    /**
     * Static, so an entry added by one instance steers every instance. The shown code only adds
     * entries. Each entry is keyed by a camera id or a filename, plus width and height.
     */
    static List<DecodeFailure> decodeErrors = new ArrayList<>();
    private Decoder audioDecoder;
    private StreamFilter videoDecoder;
    private TypedDecoder ffmpegDecoder;
    private SnapshotDecoder jpegDecoder;
    /**
     * The same object as videoDecoder, seen as a StreamChecker; it is set and cleared together
     * with videoDecoder.
     */
    private StreamChecker softDecodeChecker;
    private OnJpgDecodedListener jpgListener;
    private OnGetDetailStreamListener detailListener;
    private StreamRateTimer stats = new StreamRateTimer();
    /**
     * cameraId and filename exclude each other: setCameraId empties filename and setFilename sets
     * cameraId to 0. A cameraId of 0 therefore means file mode.
     */
    private int cameraId;
    private String filename;
    public enum DecoderType {
        VedioDecoder,
        AudioDecoder,
        VedioAndAudioDecoder,
        JpegDecoder,
        AllDecoder
    }
    private RenderSurface renderTarget;
    /**
     * Makes onGetStream fire once per registration or listener change, on the first type-0 packet.
     */
    private boolean firstFrameNotified;


    @Override
    public void onDecodeFailure(int width, int height) {
        com.nordaren.utils.LogUtil.Logger2.log("HardDecodeErr", "====onDecodeFailure==wid:"+width+" hei:"+height);
        for (DecodeFailure err : decodeErrors) {
            if(cameraId != 0){
                if (err.matchesCamera(cameraId, width, height)) return;
            }else if(!TextUtils.isEmpty(filename)){
                if (err.matchesFile(filename, width, height)) return;
            }
        }
        if (cameraId != 0) {
            XmSystemImpl.getSystemInstance().getLoggerConfig().logFormat("==HardDecodeErrInfo add cameraid:{} wid:{} hei:{}" ,Integer.valueOf(cameraId),width,height);
            decodeErrors.add(new DecodeFailure(cameraId, width, height));
        }else if(!TextUtils.isEmpty(filename)){
            XmSystemImpl.getSystemInstance().getLoggerConfig().logFormat("==HardDecodeErrInfo add mFilename:{} wid:{} hei:{}" ,filename,width,height);
            decodeErrors.add(new DecodeFailure(filename, width, height));
        }
        com.nordaren.utils.LogUtil.Logger2.log("HardDecodeErr", "onDecodeFailure wid:"+width+" hei:"+height);
    }

    /**
     * Only one of filename or cameraId is set; the other keeps its default of null or 0.
     */
    static class DecodeFailure {
        String filename;
        int cameraId;
        int width;
        int height;

        DecodeFailure(String filename, int width, int height) {
            this.filename = filename;
            this.width = width;
            this.height = height;
        }

        DecodeFailure(int cameraId, int width, int height) {
            this.cameraId = cameraId;
            this.width = width;
            this.height = height;
        }

        public boolean matchesCamera(int cameraId, int width, int height) {
            return this.cameraId == cameraId && this.width == width && this.height == height;
        }

        public boolean matchesFile(String filename, int width, int height) {
            // Compares only width and height, so any stored entry with that resolution matches,
            // whatever filename is passed.
            return this.width == width && this.height == height;
        }
    }

    public void setCameraId(int cameraId) {
        this.filename = "";
        this.cameraId = cameraId;
    }

    public void setFilename(String filename) {
        this.filename = filename;
        this.cameraId = 0;
    }

    public void setRenderEnable(boolean enable) {
        if (renderTarget != null)
            renderTarget.setRenderEnable(enable);
    }

    /**
     * Releases any earlier target and its decoders first. Decoders not created for this type stay
     * null, as unregisterRenderTarget has already stopped and cleared them.
     */
    public boolean registerRenderTarget(RenderSurface renderTarget, DecoderType type) {
        unregisterRenderTarget();
        this.renderTarget = renderTarget;

        // Links the surface back to this manager; unregisterRenderTarget undoes this by passing
        // null.
        renderTarget.setDecoder(this);

        if (type == DecoderType.VedioDecoder || type == DecoderType.VedioAndAudioDecoder || type == DecoderType.AllDecoder) {
            this.videoDecoder = new VideoDecoder(renderTarget,this);
            this.softDecodeChecker = (StreamChecker) videoDecoder;
            // Created alongside VideoDecoder because video packets are routed only when both
            // decoders exist.
            this.ffmpegDecoder = new XmFFmpegDecoder(renderTarget);

        }
        if (type == DecoderType.AudioDecoder || type == DecoderType.VedioAndAudioDecoder || type == DecoderType.AllDecoder) {
            this.audioDecoder = new XmAudioDecoder();
        }
        if (type == DecoderType.JpegDecoder || type == DecoderType.AllDecoder) {
            this.jpegDecoder = new JpegFrameDecoder(renderTarget);
        }

        // Reset so the first keyframe on the new target notifies onGetStream again.
        this.firstFrameNotified = false;
        XmSystemImpl.getSystemInstance().getLoggerConfig().log("==registerRenderTarget");
        return true;
    }

    /**
     * Stops each decoder, uninits it and nulls it, in the order video, FFmpeg, audio, JPEG, and
     * then detaches and unpauses the target. Calling it again finds nothing to release.
     */
    public boolean unregisterRenderTarget() {
        XmSystemImpl.getSystemInstance().getLoggerConfig().log("==unregisterRenderTarget begin");
        if (this.videoDecoder != null) {
            videoDecoder.stop();
            videoDecoder.uninit();
            videoDecoder = null;
            softDecodeChecker = null;
        }
        XmSystemImpl.getSystemInstance().getLoggerConfig().log("==unregisterRenderTarget mVedioDecoder stoped");
        if (this.ffmpegDecoder != null) {
            ffmpegDecoder.stop();
            XmSystemImpl.getSystemInstance().getLoggerConfig().log("==unregisterRenderTarget mFFmpegDecoder stop_decode");
            ffmpegDecoder.uninit();
            ffmpegDecoder = null;
        }
        XmSystemImpl.getSystemInstance().getLoggerConfig().log("==unregisterRenderTarget mFFmpegDecoder stoped");
        if (audioDecoder != null) {
            audioDecoder.stop();
            audioDecoder.uninit();
            audioDecoder = null;
        }
        XmSystemImpl.getSystemInstance().getLoggerConfig().log("==unregisterRenderTarget mAudioDecoder stoped");
        if (jpegDecoder != null) {
            jpegDecoder.stop();
            jpegDecoder.uninit();
            jpegDecoder = null;
        }
        XmSystemImpl.getSystemInstance().getLoggerConfig().log("==unregisterRenderTarget mJpgDecoder stoped "+renderTarget);
        if (renderTarget != null) {
            renderTarget.setDecoder(null);
            renderTarget.setPaused(false);
            renderTarget = null;
        }

        XmSystemImpl.getSystemInstance().getLoggerConfig().log("==unregisterRenderTarget");
        return true;
    }

    @Override
    public boolean isReadyToCallback(int streamType) {
        // Audio types 2 and 3 wait until the audio decoder reports it is available; other types,
        // or no audio decoder, are always ready.
        if (streamType == 2 || streamType == 3) {
            if (audioDecoder != null)
                return audioDecoder.isAvailable();
        }
        return true;
    }

    public void setDetailStreamListener(OnGetDetailStreamListener listener) {
        this.detailListener = listener;
        this.firstFrameNotified = false;
    }

    // models listed here are excluded from hardware decoding of 1792x1536 streams
    private boolean isHardDecodeCapable() {
        String model = android.os.Build.MODEL;
        // The manufacturer is checked only for the Huawei model; the others match by model name
        // alone, case-insensitively.
        return !(Build.MANUFACTURER.toLowerCase().equals("huawei") && model.toLowerCase().equals("huawei caz-al10"))
                && !model.toLowerCase().equals("oppo r9s")
                && !model.toLowerCase().equals("vivo x9l")
                && !model.toLowerCase().equals("oppo r11t");
    }

    /**
     * Checks, in order: a forced soft decode, a recorded failure for this camera or file at this
     * resolution, then 1792x1536 on an excluded model. For example, a 1792x1536 stream on an "OPPO
     * R9s" returns true.
     */
    public boolean needsFfmpegDecode(XmPlayStreamInfo info) {
        if(AccountNameCodec.isForceSoftDecode()){
            return true;
        }
        // resolutions that already failed in hardware decoding
        for (DecodeFailure err : decodeErrors) {
            if(cameraId != 0){
                if (err.matchesCamera(cameraId, info.width, info.height)) return true;
            }else if(!TextUtils.isEmpty(filename)){
                if (err.matchesFile(filename, info.width, info.height)) return true;
            }
        }
        return (info.width == 1792 && info.height == 1536 && !isHardDecodeCapable());
    }

    @Override
    public boolean isVedioNeedSoftDecoder(XmPlayStreamInfo info) {
        if(AccountNameCodec.isForceSoftDecode()){
            return true;
        }
        if (needsFfmpegDecode(info)) {
            return true;
        }

        return checkSoftDecoder(info);
    }

    private boolean checkSoftDecoder(XmPlayStreamInfo info) {
        // Returns false when no video decoder is registered.
        if (softDecodeChecker != null) {
            return softDecodeChecker.check(info);
        }
        return false;
    }


    @Override
    public boolean isNeedStreamCallback(XmPlayStreamInfo streamInfo) {
        return !needsFfmpegDecode(streamInfo);
    }


    @Override
    public boolean onPlayStreamCallback(XmPlayStreamInfo playStreamInfo)
    {
        // Stays true unless the audio decoder rejects a packet, the video is encrypted, a JPEG is
        // handled, or the type is unknown; the video path instead uses the chosen decoder's accept
        // result.
        boolean ret = true;
        try {
            byte[] buf = null;
            // Replaces buff with a copy exactly buffersize long. When byteBuffer is set, buff is
            // null or buffersize is 0, buf stays null and the audio bytes are not counted.
            if (playStreamInfo.buffersize > 0 && playStreamInfo.byteBuffer == null && playStreamInfo.buff != null) {
                buf = new byte[playStreamInfo.buffersize];
                System.arraycopy(playStreamInfo.buff, 0, buf, 0, playStreamInfo.buffersize);
                playStreamInfo.buff = buf;
            }
            if (playStreamInfo.streamType == 2) {
                if (audioDecoder != null) {
                    if (!audioDecoder.accept(playStreamInfo))
                        ret = false;
                }
                if (buf != null)
                    stats.addAudioBytes(buf.length);

            } else if (playStreamInfo.streamType == 3) {
                if (audioDecoder != null) {
                    if (!audioDecoder.accept(playStreamInfo))
                        ret = false;
                }
                if (buf != null)
                    stats.addAudioBytes(buf.length);
            } else if (playStreamInfo.streamType == 0 || playStreamInfo.streamType == 1) {

                // Type 0 packets are logged as I-frames and notify the detail listener every time;
                // type 1 packets are logged as P-frames.
                if (playStreamInfo.streamType == 0) {
                    if (!firstFrameNotified && detailListener != null) {
                        detailListener.onGetStream();
                        firstFrameNotified = true;
                    }
                    if (detailListener != null) {
                        detailListener.onGetDetailStream(0, playStreamInfo.encryptType, playStreamInfo.useRtsp);
                    }
                    // Each frame is counted under both the Realplay and the Playback scenes.
                    LogReporter.record(LogScene.Realplay, new LogEntry("iframecount", ""));
                    LogReporter.record(LogScene.Playback, new LogEntry("iframecount", ""));
                } else {
                    LogReporter.record(LogScene.Realplay, new LogEntry("pframecount", ""));
                    LogReporter.record(LogScene.Playback, new LogEntry("pframecount", ""));
                }
                // Both decoders exist only when the target was registered with a video-bearing
                // DecoderType; otherwise the frame is counted but not decoded.
                if (this.videoDecoder != null && this.ffmpegDecoder != null) {

                    if (playStreamInfo.encryptType != 1) {
                        // The FFmpeg path stops VideoDecoder first. The surface is switched to
                        // FFmpeg display unless the decoder reports type 1.
                        if (needsFfmpegDecode(playStreamInfo)) {
                            videoDecoder.stop();
                            ffmpegDecoder.start();
                            ret = ffmpegDecoder.accept(playStreamInfo);
                            if (renderTarget != null && ffmpegDecoder.getType() != 1) {
                                renderTarget.setDecodeWithFFmpeg(true);
                            }
                        } else {
                            // When the checker does not call for soft decoding, FFmpeg is stopped
                            // before VideoDecoder starts. Otherwise FFmpeg is started as well,
                            // after VideoDecoder has taken the packet.
                            boolean softDecode = checkSoftDecoder(playStreamInfo);
                            if (!softDecode)
                                ffmpegDecoder.stop();

                            videoDecoder.start();
                            ret = videoDecoder.accept(playStreamInfo);
                            if (softDecode) {
                                ffmpegDecoder.start();
                                if (renderTarget != null && ffmpegDecoder.getType() != 1) {
                                    renderTarget.setDecodeWithFFmpeg(true);
                                }
                            } else {
                                if (renderTarget != null)
                                    renderTarget.setDecodeWithFFmpeg(false);
                            }
                        }
                    } else {
                        // Packets with encryptType 1 are not passed to a decoder; the flag below
                        // tells the surface instead.
                        ret = false;
                    }


                    if (renderTarget != null)
                        renderTarget.setEncryption(playStreamInfo.encryptType == 1);
                }
                // Counted from buffersize even for frames that were not decoded.
                stats.addVideoBytes(playStreamInfo.buffersize);
            } else if (playStreamInfo.streamType == 8) {
                if (jpegDecoder != null) {
                    // The listener receives the bitmap even when decoding gave null. Without a
                    // JPEG decoder, ret stays true.
                    Bitmap bitmap = jpegDecoder.snapshot(playStreamInfo);
                    if (jpgListener != null)
                        jpgListener.onJpgDecoded(bitmap);
                    ret = false;
                }
            } else {
                ret = false;
            }
        } catch (Exception e){
            e.printStackTrace();
            // Any exception is swallowed and reported to the caller as true.
            ret = true;
        }
        return ret;
    }

    public void setJpgDecodedListener(OnJpgDecodedListener listener) {
        this.jpgListener = listener;
    }

    public boolean setAudioEnable(boolean bEnable) {
        if (audioDecoder == null)
            return false;

        audioDecoder.setEnabled(bEnable);

        return true;
    }

    public boolean isAudioRunning() {
        if (audioDecoder == null)
            return false;

        return audioDecoder.isRunning();
    }

    public void setStreamRateListener(OnStreamRateListener listener) {
        stats.setRateListener(listener);
    }

    public void setStreamCountListener(OnStreamCountListener listener) {
        stats.setCountListener(listener);
    }

    @Override
    public boolean init() {
        // The result is true only when an audio decoder exists and it and every later present
        // decoder succeed. The same shape applies to stop, pause and uninit.
        boolean ret = false;
        if (audioDecoder != null)
            ret = audioDecoder.init();
        if (videoDecoder != null)
            ret = ret && videoDecoder.init();
        if (ffmpegDecoder != null)
            ret = ret && ffmpegDecoder.init();
        XmSystemImpl.getSystemInstance().getLoggerConfig().log("==init_decode");
        return ret;
    }
    @Override
    public boolean start() {
        // Resets the statistics before starting decoders. The JPEG decoder is never touched here
        // or in the other lifecycle methods; only unregisterRenderTarget stops it.
        stats.resetAndStart();
        if (audioDecoder != null)
            audioDecoder.start();
        if (videoDecoder != null)
            videoDecoder.start();
        if (ffmpegDecoder != null)
            ffmpegDecoder.start();
        XmSystemImpl.getSystemInstance().getLoggerConfig().log("==start_decode");
        return true;
    }

    @Override
    public boolean stop() {
        stats.stop();
        boolean ret=false;
        if (audioDecoder != null)
            ret =audioDecoder.stop();
        if (videoDecoder != null)
            ret =ret&&videoDecoder.stop();
        if (ffmpegDecoder != null) {
            ret = ret&&ffmpegDecoder.stop();
            ((XmFFmpegDecoder) ffmpegDecoder).release();
        }
        XmSystemImpl.getSystemInstance().getLoggerConfig().log("==stop_decode");
        return ret;
    }

    @Override
    public boolean pause(boolean pause) {

        boolean ret = false;
        if (audioDecoder != null)
            ret = audioDecoder.pause(pause);
        if (videoDecoder != null)
            ret = ret && videoDecoder.pause(pause);
        if (ffmpegDecoder != null)
            ret = ret && ffmpegDecoder.pause(pause);

        XmSystemImpl.getSystemInstance().getLoggerConfig().logFormat("==pause_decode　{}",pause);
        return ret;
    }

    /**
     * Carries decoding on once the bound view's surfaces are back (XmGlView.onResume), undoing
     * the pause its onPause set. The video decoder drops a codec whose surface was released and
     * builds a new one on the next keyframe.
     */
    public boolean stepDecode() {
        return pause(false);
    }
    @Override
    public boolean uninit() {
        // The decoders stay referenced after uninit; only unregisterRenderTarget nulls them.
        stats.stop();
        boolean ret = false;
        if (audioDecoder != null)
            ret = audioDecoder.uninit();
        if (videoDecoder != null)
            ret = ret && videoDecoder.uninit();
        if (ffmpegDecoder != null) {
            ret = ret&&ffmpegDecoder.uninit();
        }

        XmSystemImpl.getSystemInstance().getLoggerConfig().log("==unit_decode");
        return ret;
    }
}
