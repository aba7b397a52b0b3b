package com.nordaren.core.play;

import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sys.ShadowXmSysApi;

import java.io.FileOutputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for one play session of the vendor's native library (live, TF-card or cloud playback):
 * the camera locked for it, the stream pushed to the decoders' callback (five plain JPEG pictures a
 * second, from ShadowXmSysApi.image), captures and MP4 records (the pictures written one after
 * another). Used by the play controllers' shadows.
 */
class NativePlaySession {
    static final int FPS = 5;
    private static final ScheduledExecutorService stream = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "native-stream");
            t.setDaemon(true);
            return t;
        }
    });

    private final int category;
    private int cameraId;
    private boolean streamWanted = true;
    private ScheduledFuture<?> task;
    /** Wall clock at the start and the camera time (ms) shown then; the camera time where it ends. */
    private long startedAt;
    private long shownAt;
    private long endsAt;
    private String recordFile;
    private long recordFrom;
    XmSysDataDef.XmPlaybackPosCallback posCallback;
    Runnable atEnd;

    NativePlaySession(int category) {
        this.category = category;
    }

    synchronized boolean lock(int id) {
        if (!ShadowXmSysApi.online(id)) {
            return error(50001, "device not exist");
        }
        if (cameraId != 0 && cameraId != id) {
            return error(500000, "camera already playing");
        }
        cameraId = id;
        return true;
    }

    synchronized boolean unlock() {
        stop();
        cameraId = 0;
        return true;
    }

    synchronized int camera() {
        return cameraId;
    }

    void setStreamWanted(boolean wanted) {
        streamWanted = wanted;
    }

    /** Starts the stream at a camera time (ms), running until endsAt (ms, 0 for live). */
    synchronized boolean start(long shown, long ends) {
        if (cameraId == 0 || !ShadowXmSysApi.online(cameraId)) {
            return error(50001, "device not exist");
        }
        return stream(cameraId, shown, ends);
    }

    /**
     * Streams what a camera saw from a time to an end (ms), whatever its state now (a recording
     * kept elsewhere: the cloud's); atEnd runs on the stream's thread when the end is reached.
     */
    synchronized boolean stream(int camera, long shown, long ends) {
        cameraId = camera;
        stop();
        startedAt = clock();
        shownAt = shown;
        endsAt = ends;
        task = stream.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                push();
            }
        }, 0, 1000 / FPS, TimeUnit.MILLISECONDS);
        return true;
    }

    synchronized boolean stop() {
        if (task == null) {
            return false;
        }
        task.cancel(false);
        task = null;
        return true;
    }

    synchronized boolean playing() {
        return task != null;
    }

    /** The library's own clock: real time (Robolectric's System clock stands still unless a test moves it). */
    private static long clock() {
        return java.time.Instant.now().toEpochMilli();
    }

    private long now() {
        long t = shownAt + clock() - startedAt;
        return endsAt > 0 ? Math.min(t, endsAt) : t;
    }

    synchronized boolean capture(String path) {
        if (task == null) {
            return error(500000, "not playing");
        }
        return write(path, ShadowXmSysApi.image(cameraId, now()), false);
    }

    synchronized boolean startRecord(String path) {
        if (task == null || recordFile != null) {
            return error(500000, task == null ? "not playing" : "already recording");
        }
        recordFrom = now();
        recordFile = path;
        return write(path, new byte[0], false);
    }

    /** Ends the record; its length in ms, 0 when none was running. */
    synchronized long stopRecord() {
        if (recordFile == null) {
            error(500000, "not recording");
            return 0;
        }
        recordFile = null;
        return now() - recordFrom;
    }

    private synchronized void push() {
        long t = now();
        if (endsAt > 0 && t >= endsAt) {
            stop();
            if (atEnd != null) {
                atEnd.run();
            }
            return;
        }
        byte[] jpg = ShadowXmSysApi.image(cameraId, t);
        if (recordFile != null) {
            write(recordFile, jpg, true);
        }
        if (posCallback != null) {
            posCallback.onPlaybackPos((int) (t / 1000));
        }
        XmSysDataDef.XmPlayStreamCallback cb = ShadowXmSysApi.streamCallback();
        if (cb == null || !streamWanted) {
            return;
        }
        XmSysDataDef.XmPlayStreamInfo info = new XmSysDataDef.XmPlayStreamInfo();
        info.streamType = XmSysDataDef.XmPlayStreamInfo.VedioStreamIFrame;
        info.streamCategory = category;
        info.fps = FPS;
        info.width = 320;
        info.height = 180;
        info.buff = jpg;
        info.buffersize = jpg.length;
        info.encryptType = XmSysDataDef.XmPlayStreamInfo.NoEncrypt;
        if (cb.isReadyToCallback(info.streamType) && cb.isNeedStreamCallback(info)) {
            cb.onPlayStreamCallback(info);
        }
    }

    private static boolean write(String path, byte[] data, boolean append) {
        try (FileOutputStream out = new FileOutputStream(path, append)) {
            out.write(data);
            return true;
        } catch (Exception e) {
            return error(600010, "error path");
        }
    }

    static boolean error(long code, String text) {
        ShadowXmSysApi.error(112, code, text);
        return false;
    }
}
