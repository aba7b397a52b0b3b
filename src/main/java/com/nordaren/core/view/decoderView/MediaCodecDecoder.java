/*
 * Drives one Android MediaCodec H.264 decoder that renders into the Surface of a SurfaceWrapper.
 * The constructor only stores the maximum size and the SPS and PPS, and configure creates,
 * configures and starts the codec lazily, normally on the first queueInput call. One thread can
 * feed frames through queueInput while another drains them with dequeueOutput: each side has its
 * own lock, codecLock serializes the codec calls, and flush and release act only when they hold
 * both side locks. Public operations report problems as negative return codes instead of throwing.
 */
package com.nordaren.core.view.decoderView;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import com.xm.logger_lib.LogManager;
import com.xm.logger_lib.LogParam;
import com.xm.logger_lib.LogType;
import com.nordaren.core.event.XmSysEventDistributor;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.utils.ByteUtils;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class MediaCodecDecoder implements SurfaceWrapper.ReleaseListener{

    /**
     * Static and cleared after the first successful logging pass, so supported color formats are
     * logged once per process.
     */
    private static boolean logColorFormats = true;

    private SurfaceWrapper context;
    private MediaCodec codec;
    private MediaCodec.Callback codecCallback;
    /**
     * started turns true only after a successful configure; stopped turns true in release and
     * makes later queue and dequeue calls return -1.
     */
    private boolean started = false;
    private boolean stopped = false;
    /**
     * codecLock guards each codec call, while inputLock and outputLock keep a whole feed or drain
     * step from overlapping flush and release.
     */
    private final Object codecLock = new Object();
    private ReentrantLock inputLock = new ReentrantLock();
    private ReentrantLock outputLock = new ReentrantLock();

    private int width, height;
    private ByteBuffer csd0, csd1;
    private boolean released = false;

    @Override
    public String toString() {
        return "[codec" +
                " wid:" + width +
                " hei:" + height +
                ']';
    }

    public MediaCodecDecoder(SurfaceWrapper renderContext, int videoWidth, int videoHeight, byte[] SPS, byte[] PPS) {
        this.context = renderContext;
        width = videoWidth;
        height = videoHeight;
        this.csd0 = ByteUtils.toByteBuffer(SPS);
        this.csd1 = ByteUtils.toByteBuffer(PPS);
    }

    /**
     * Needs an exact match, while queueInput also accepts any frame whose area is no larger.
     */
    public boolean hasSize(int videoWidth, int videoHeight) {
        return width == videoWidth && height == videoHeight;
    }

    /**
     * Builds the AVC format, creates and configures the codec on the wrapper's surface and starts
     * it; on any failure the codec is released, set to null and false is returned, so a later call
     * can try again.
     */
    public boolean configure() {
        MediaFormat format = new MediaFormat();
        String mime = new String("video/avc");
        format.setString(MediaFormat.KEY_MIME, mime);
        format.setInteger(MediaFormat.KEY_WIDTH, width);
        format.setInteger(MediaFormat.KEY_HEIGHT, height);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            format.setInteger(MediaFormat.KEY_MAX_WIDTH, width);
            format.setInteger(MediaFormat.KEY_MAX_HEIGHT, height);
        }
        // Input buffer size is capped at 640*480 = 307200 bytes, whatever the video size.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 640 * 480);

        // The constructor's SPS and PPS are supplied as the AVC codec-specific data csd-0 and
        // csd-1.
        format.setByteBuffer("csd-0", csd0);
        format.setByteBuffer("csd-1", csd1);

        try {
            codec = MediaCodec.createDecoderByType(mime);
        } catch (Exception e){
            e.printStackTrace();
            codec = null;
        }
        if(codec == null)
            return false;

        try{
            if(Build.VERSION.SDK_INT >= 18 && logColorFormats) {
                int[] colorTypes = codec.getCodecInfo().getCapabilitiesForType(mime).colorFormats;
                for (int i : colorTypes) {
                    String format0 = String.format("%x", i);
                    XmSystemImpl.getSystemInstance().getLoggerConfig().log("SUPPORT COLOR FORMAT:" + format0);
                }
                logColorFormats = false;
            }
        }catch (Exception e){
        }
        try {
            // With a surface configured, an output buffer released with render true is drawn
            // straight onto it, so no decoded bytes are read in this class.
            codec.configure(format, context.getSurface(), null, 0);
        } catch (Throwable e) {
            e.printStackTrace();
            XmSystemImpl.getSystemInstance().getLoggerConfig().log("----mediaCodec.configure exception-----");
            try {
                codec.release();
            } catch (Exception re) {
                re.printStackTrace();
            }
            codec = null;
            return false;
        }

        try {
            codec.start();
            // Registers for surface release callbacks, then caches the output buffer array that
            // dequeueOutput hands to onOutputReady.
            context.setListener(this);
            outputBuffers = codec.getOutputBuffers();
        }catch (Exception e){
            e.printStackTrace();
            XmSystemImpl.getSystemInstance().getLoggerConfig().log("----mediaCodec.start exception-----");
            // A failed start releases the codec, and queueInput then calls configure again.
            try {
                codec.release();
            } catch (Exception re) {
                re.printStackTrace();
            }
            codec = null;
        }
        started = codec != null;
        return codec != null;
    }

    /**
     * Waits up to one second for each side lock; if either lock is not obtained or the wait is
     * interrupted, the flush is skipped, and only the locks actually taken are unlocked.
     */
    public void flush(){
        boolean requireInput = false;
        boolean requireOutput = false;
        try {
            requireInput = inputLock.tryLock(1, TimeUnit.SECONDS);
        }catch (InterruptedException ie){
        }
        try {
            requireOutput = outputLock.tryLock(1, TimeUnit.SECONDS);
        }catch (InterruptedException ie){
        }
        if(codec != null && requireInput && requireOutput ){
            try{
                synchronized (codecLock) {
                    codec.flush();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(requireOutput)
            outputLock.unlock();
        if(requireInput)
            inputLock.unlock();
    }

    /**
     * Uses the same two-lock pattern with two-second waits; a second call returns early because
     * stopped is already set, and the finally block still unlocks.
     */
    public void release() {
        boolean requireInput = false;
        boolean requireOutput = false;
        try {
            requireInput = inputLock.tryLock(2, TimeUnit.SECONDS);
        }catch (InterruptedException ie){
        }
        try {
            requireOutput = outputLock.tryLock(2, TimeUnit.SECONDS);
        }catch (InterruptedException ie){
        }
        try {
            if (stopped) return;
            if (codec != null && requireInput && requireOutput) {
                try{
                    synchronized (codecLock) {
                        codec.stop();
                        codec.release();
                    }
                }catch (Exception e){
                    XmSystemImpl.getSystemInstance().getLoggerConfig().log("----mediaCodec.stop exception-----");
                    e.printStackTrace();
                }
                codec = null;
            }
            // Set whether or not the codec was stopped above, so every later queueInput and
            // dequeueOutput call returns -1.
            stopped = true;
        }finally {
            if(requireOutput)
                outputLock.unlock();
            if(requireInput)
                inputLock.unlock();
        }
    }

    long lastInputTime = 0;
    /**
     * firstFrame limits the DecodeSuccess event to one per decoder; formatChanged records that the
     * codec reported a new output format.
     */
    private boolean firstFrame = true;
    private boolean formatChanged = false;

    /**
     * Copies one compressed frame into a codec input buffer and queues it. Returns 0 on success,
     * -10 when the frame area is too large, -9 when the input lock is not taken within two
     * seconds, -1 after release, -2 when configure fails, -3 when there is no codec, isFrameReady
     * is true or the surface is invalid, -5 when no input buffer frees within 20 ms, and -4 on
     * exceptions.
     */
    public int queueInput(byte[] frame, int offset, int length, int wid, int hei, int lastFrame, int cts){
        // For a 1280x720 decoder, a 1920x1080 frame (2073600 pixels) exceeds 921600 and is
        // rejected, while 640x480 is accepted.
        if(wid * hei > width * height) {
            return -10;
        }
        boolean acquired = false;
        try {
            acquired = inputLock.tryLock(2, TimeUnit.SECONDS);
        }catch (InterruptedException ie){
        }

        if(!acquired){
            if(acquired)
                inputLock.unlock();
            return -9;
        }
        try {
            if (stopped) {
                return -1;
            }
            if(!started) {
                if (!configure()) {
                    return -2;
                }
            }
            if (codec != null && !context.isFrameReady()) {
                if (!context.getSurface().isValid()) {
                    return -3;
                }

                int inputIndex = -1;
                ByteBuffer inputBuffer = null;

                try {
                    synchronized (codecLock) {
                        ByteBuffer[] buffers = codec.getInputBuffers();
                        inputIndex = codec.dequeueInputBuffer(20000);
                        if (inputIndex >= 0) {
                            inputBuffer = buffers[inputIndex];
                        } else {
                            return -5;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    return -4;
                }
                lastInputTime = System.currentTimeMillis();
                try {
                    inputBuffer.put(frame, offset, length);
                } catch (Exception e) {
                    e.printStackTrace();
                    // When the frame does not fit, the dequeued index is still queued as an empty
                    // buffer so the codec gets that input slot back.
                    synchronized (codecLock) {
                        codec.queueInputBuffer(inputIndex, 0, 0, cts, 0);
                    }
                    return -4;
                }

                try {
                    synchronized (codecLock) {
                        // lastFrame selects the flag: 0 or 1 marks codec config data, 2 a key
                        // frame, and any other value a plain frame; cts is the presentation time
                        // in microseconds.
                        if (lastFrame == 0 || lastFrame == 1) {
                            codec.queueInputBuffer(inputIndex, 0, length, cts, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
                        } else if (lastFrame == 2) {
                            codec.queueInputBuffer(inputIndex, 0, length, cts, MediaCodec.BUFFER_FLAG_SYNC_FRAME);
                        } else {
                            codec.queueInputBuffer(inputIndex, 0, length, cts, 0);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    return -4;
                }

                return 0;

            }
            return -3;
        }catch (Exception e){
            e.printStackTrace();
            return -4;
        }finally {
            inputLock.unlock();
        }
    }

    /**
     * Cached in configure and refreshed on INFO_OUTPUT_BUFFERS_CHANGED.
     */
    private ByteBuffer[] outputBuffers;

    /**
     * Drains at most one decoded frame, waiting 50 ms for the output lock and 20 ms for the codec.
     * Returns 0 once a frame was released (and rendered when render is true), -8 on a format
     * change, -5 when nothing is ready, -6 on other info codes, and -7 after the buffer array
     * changed. The remaining codes are -9 for a lock timeout, -1 after release, -2 for no codec,
     * isFrameReady true or an invalid surface, -3 for a failed configure, and -4 for exceptions.
     */
    public int dequeueOutput(boolean render, MediaCodec.BufferInfo params){
        boolean acquired = false;
        try {
            acquired = outputLock.tryLock(50, TimeUnit.MILLISECONDS);
        }catch (InterruptedException ie){
        }
        if(!acquired){
            if(acquired)
                outputLock.unlock();
            return -9;
        }
        try {
            if (stopped){
                return -1;
            }
            if (codec != null && !context.isFrameReady()) {
                if(!context.getSurface().isValid()){
                    return -2;
                }
                if (!started)
                    if (!configure()){
                        return -3;
                    }
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                int ret = -1;
                try {
                    synchronized (codecLock) {
                        ret = codec.dequeueOutputBuffer(info, 20000);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    return -4;
                }

                if (ret >= 0) {
                    if (params != null) {
                        params.presentationTimeUs = info.presentationTimeUs;
                        params.flags = info.flags;
                    }
                    //OK,ehe decoder have successfully decoded some frame;)
                    lastOutputTime = System.currentTimeMillis();
                    LogManager.updateLog(LogType.Realplay, new LogParam("decodesuc",""));
                    LogManager.updateLog(LogType.Playback, new LogParam("decodesuc",""));
                    PipelineStateFlags.markDecodeSuccess();

                    if(firstFrame){
                        firstFrame = false;
                        ((XmSysEventDistributor)XmSystemImpl.getInstance().xmGetSysEventDistributor()).postEvent(
                                "DecodeSuccess ", 33);
                    }
                    onOutputReady(ret, outputBuffers, info);

                    try {
                        synchronized (codecLock) {
                            // A null entry at this index is turned into an exception, which gives
                            // -4 without the buffer being released.
                            if(codec.getOutputBuffers()[ret] == null){
                                throw new Exception("MediaCodec have no output buffers");
                            }
                            codec.releaseOutputBuffer(ret, render);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        return -4;
                    }
                    return 0;
                }
                else if (ret == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // Only refreshes the cache; control then leaves the if chain and returns -7
                    // after the finally unlocks.
                    synchronized (codecLock) {
                        outputBuffers = codec.getOutputBuffers();
                    }
                } else if (ret == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

                    formatChanged = true;
                    return -8;
                } else if (ret == -1) {
                    // -1 is MediaCodec.INFO_TRY_AGAIN_LATER, meaning no output arrived within the
                    // 20 ms wait.
                    return -5;
                } else {
                    return -6;
                }
            }else{
                return -2;
            }
        }catch (Exception e){
            e.printStackTrace();
            return -4;
        }finally {
            outputLock.unlock();
        }

        return -7;
    }

    long lastOutputTime = 0;
    public SurfaceWrapper getContext(){
        return context;
    }

    private void onOutputReady(int index, ByteBuffer[] buffers, MediaCodec.BufferInfo info) {
        if(index >= 0 && buffers != null && index < buffers.length) {
            if(info == null) {
            }

        }
        return;
    }

    @Override
    public void onSurfaceRelease() {

    }
}
