/*
 * Renders video and still images into a GLSurfaceView through a native GL renderer. It exposes
 * SurfaceTexture-backed slots, keyed 1 and 2, that decoders fetch with getFrame and write frames
 * into. The public setters wrap each change in a single-shot timer task, put it on taskQueue and
 * post an invalidate. onDrawFrame stops every queued task, then on the GL thread applies pending
 * texture uploads and calls the native draw. Frame-available callbacks use queueEvent to switch
 * the displayed slot and draw mode on the GL thread. setPaused and onDrawFrame hand a surface
 * rebuild back and forth through rebuildLock.
 */
package com.nordaren.core.view.decoderView;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.text.format.Time;
import android.util.SparseArray;
import android.view.Surface;

import com.xm.logger_lib.LogManager;
import com.xm.logger_lib.LogParam;
import com.xm.logger_lib.LogType;
import com.nordaren.core.log2.SdkLogger;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.view.decoderView.base.DecodeCallback;
import com.nordaren.utils.Logger2;
import com.nordaren.utils.ResourceUtils;
import com.nordaren.utils.timer.RepeatTimer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoRenderer implements GLSurfaceView.Renderer, RenderSurface {
    /**
     * Native renderer that supplies the texture ids, keeps the draw mode and performs the actual
     * frame draw.
     */
    XmGLNative nativeRenderer;
    /**
     * Slots are keyed by the type passed to getFrame. initSurfaceInfo fills keys 1 and 2, and
     * onSurfaceCreated clears the map first so slots from an old surface are not reused.
     */
    protected SparseArray<TextureSlot> surfaces = new SparseArray<TextureSlot>();
    private GLSurfaceView glView;
    private SdkLogger logger;
    private Context context;
    private boolean paused = true;
    /**
     * Starts true so that getFrame returns null and onDrawFrame stops after clearing until
     * onSurfaceCreated has built the slots.
     */
    private boolean surfaceDestroyed = true;
    /**
     * Set by setPaused. onDrawFrame consumes it under rebuildLock, rebuilds the slots, then wakes
     * the waiting caller.
     */
    boolean rebuildPending = false;
    /**
     * Static, so every VideoRenderer instance shares this one monitor for the rebuild handshake.
     */
    private static final Object rebuildLock = new Object();
    private RenderCallback renderCallback = null;
    /**
     * When false, onDrawFrame still clears the screen and performs a pending rebuild, but draws
     * nothing else.
     */
    boolean renderEnabled = true;
    /**
     * When true, onDrawFrame returns right after clearing, so the view stays black and rebuilds
     * and uploads wait.
     */
    boolean encrypted = false;
    /**
     * Limits the SDK logger to the first failed native draw; Logger2 still logs every failure.
     */
    private boolean drawErrorLogged = false;

    // 在GL线程绘制前执行的任务
    BlockingQueue<DelayTimer> taskQueue = new LinkedBlockingDeque<DelayTimer>();

    /**
     * displayIndex is the slot whose texture is latched each frame. currentIndex is the slot
     * expected to deliver the next frame; it becomes displayIndex when its frame arrives or when
     * frameTimer fires.
     */
    private int displayIndex=0;
    private int currentIndex;
    private DecodeCallback decoder;
    /**
     * Pending 2D image source. setPath, feed and drawBitmap each set one of these three and null
     * the other two, and pendingFlag marks the source as not yet uploaded.
     */
    private String pendingUrl = null;
    private byte[] pendingData = null;
    private Bitmap pendingBitmap = null;
    private boolean pendingClear = false;
    private boolean pendingFlag = false;
    private boolean pendingPanoFlag = false;
    private boolean unusedFlag = false;
    private String pendingPanoUrl = "";

    /**
     * Guards timeBitmap while it is uploaded as a texture.
     */
    private final Object bitmapLock = new Object();
    Bitmap timeBitmap;
    private boolean timeBitmapPending;
    /**
     * Armed by isSizeSupported. Its tick queues a task that shows currentIndex, so the display
     * still switches if no frame from that slot arrives in time; a matching frame-available
     * callback stops it first.
     */
    RepeatTimer frameTimer = new RepeatTimer(false) {

        @Override
        public void onTick() {
            try {
                DelayTimer task = new SingleShotTimer(new DelayTimer.TimeoutListener() {
                    @Override
                    public void onTimeout() {
                        if(isValidIndex(currentIndex)){
                            displayIndex =currentIndex;
                        }
                    }
                });

                taskQueue.put(task);
                task.start();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };
    /**
     * Set only by setDecodeWithFFmpeg(true) and cleared by the first onYUVFrameAvailable that acts
     * on it.
     */
    private boolean ffmpegDecode =false;
    private RenderTask frameListener;
    /**
     * Cleared through isEnabled(false), which makes FrameAvailableHandler ignore stream frames.
     */
    private boolean frameListenerEnabled=true;
    private FrameAvailableHandler frameAvailableHandler=new FrameAvailableHandler();

    public VideoRenderer(Context context, GLSurfaceView glView) {
        super();
        logger = XmSystemImpl.getSystemInstance().getLoggerConfig();
        this.glView = glView;
        this.context = context;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager
                .getDeviceConfigurationInfo();
        // The device-reported version, for example the string "3.0" parsed to 3.0f, goes to the
        // native renderer; if parsing fails, 2.0 is used.
        float GlEsVersion = 2.0f;
        try {
            GlEsVersion = Float.valueOf(configurationInfo.getGlEsVersion());
            XmSystemImpl.getSystemInstance().getLoggerConfig().log("==opengl version fromAc:" + configurationInfo.getGlEsVersion());
        }catch(Exception e){
            e.printStackTrace();
        }
        nativeRenderer = new XmGLNative(GlEsVersion);
    }

    @Override
    public synchronized SurfaceWrapper getFrame(int type) {
        // Returns null before onSurfaceCreated, after destroy, or for a type with no slot.
        // Otherwise it returns the slot's current wrapper; realRebuildTextureSurface replaces that
        // wrapper, so one fetched before a rebuild refers to the released surface.
        if (surfaceDestroyed) {
            return null;
        }
        TextureSlot ts = surfaces.get(type);
        if(ts == null) {
            return null;
        }
        // 外部传入的type，在获取surface
        Logger2.info("SurfaceLife", "----getSurface--- " + type);
        return ts.surfaceWrapper;
    }

    @Override
    public void setDecoder(DecodeCallback decode) {
        this.decoder = decode;
    }

    public void pause() {
        paused = true;
        // release surfaceTextures
        for (int i = 0; i < surfaces.size(); i++) {
            int key = surfaces.keyAt(i);
            TextureSlot ts = surfaces.get(key);
            if (ts != null) {
                ts.frameAvailable = false;
            }
        }
        releaseSurfaces(true);
    }

    public void resume() {
        paused = false;
        // pause released the textures, so this requests a rebuild and waits up to 200 ms for the
        // GL thread to perform it.
        setPaused(true);
    }

    public void destroy() {
        // Set before native teardown so getFrame and onDrawFrame stop using the slots while they
        // are torn down and released.
        surfaceDestroyed = true;
        nativeRenderer.onSurfaceDestory();
        nativeRenderer.nativeDestory();
        releaseSurfaces(true);
    }

    @Override
    public synchronized void onSurfaceChanged(GL10 gl, int width, int height) {
        Logger2.info("RenderLife", "---onSurfaceChanged---");

        nativeRenderer.onSurfaceChange(width, height);

    }

    private void releaseSurfaces(boolean release) {
        // For each slot with a texture, the holder is notified and frameReady set before the
        // listener is detached. The texture is released only when release is true.
        for (int i = 0; i < surfaces.size(); i++) {
            int key = surfaces.keyAt(i);
            TextureSlot ts = surfaces.get(key);
            if (ts != null && ts.texture != null) {
                ts.surfaceWrapper.notifyReleased();
                ts.surfaceWrapper.setFrameReady(true);
                ts.texture.setOnFrameAvailableListener(null);
                if (release) {
                    ts.texture.release();
                }
            }
        }
    }

    /**
     * onDrawFrame calls this on the GL thread while holding rebuildLock. For slots 1 and 2 it
     * releases the old texture and notifies the old wrapper's holder. It then builds a fresh
     * SurfaceTexture on the same texture id, with a new Surface and wrapper, and resets
     * frameAvailable so mode 0 waits for a frame on the new surface.
     */
    public void realRebuildTextureSurface() {
        XmSystemImpl.getSystemInstance().getLoggerConfig().log("###realRebuildTextureSurface");
        TextureSlot ts1 = surfaces.get(1);
        if (ts1 != null) {
            ts1.texture.release();
            ts1.surfaceWrapper.notifyReleased();
            ts1.surfaceWrapper.setFrameReady(true);
            ts1.frameAvailable = false;
            ts1.texture = new SafeSurfaceTexture(ts1.textureId);
            ts1.texture.setOnFrameAvailableListener(frameAvailableHandler);
            ts1.surfaceWrapper = new SurfaceWrapper(new Surface(ts1.texture));
        }
        TextureSlot ts2 = surfaces.get(2);
        if (ts2 != null) {
            ts2.texture.release();
            ts2.surfaceWrapper.notifyReleased();
            ts2.surfaceWrapper.setFrameReady(true);
            ts2.frameAvailable=false;
            ts2.texture = new SafeSurfaceTexture(ts2.textureId);
            ts2.texture.setOnFrameAvailableListener(frameAvailableHandler);
            ts2.surfaceWrapper = new SurfaceWrapper(new Surface(ts2.texture));
        }
    }

    @Override
    public void setPaused(boolean paused) {

        // The flag is set before the native rebuild and the invalidate so the next onDrawFrame
        // sees it. With paused true, the caller then blocks on rebuildLock for at most 200 ms. A
        // timeout also reaches the success log; only an interrupt returns early.
        this.rebuildPending = true;
        Logger2.debug("AAAAAAEEEEE", "===rebuildYUVTextureId===1");
        nativeRenderer.rebuildYUVTextureId();
        glView.postInvalidate();

        if (paused) {
            synchronized (rebuildLock) {
                // Checked under the lock so that a rebuild already finished skips the wait, since
                // its notify would not wake a later wait.
                if (rebuildPending) {
                    try {
                        rebuildLock.wait(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Logger2.info("RenderLife", "==rebuildTextureSurface out of time===");
                        return;
                    } catch (Exception e) {
                    }
                }
            }
        }
        Logger2.info("RenderLife", "==rebuildTextureSurface suc===");
    }

    /**
     * One decoder target: a SurfaceTexture on textureId, the wrapper handed out by getFrame, and
     * whether a frame has arrived since the slot was last built.
     */
    private static class TextureSlot {
        SurfaceTexture texture;
        int textureId;
        SurfaceWrapper surfaceWrapper;
        boolean frameAvailable;

        TextureSlot(int id, SurfaceTexture s, Surface surface) {
            textureId = id;
            texture = s;
            surfaceWrapper = new SurfaceWrapper(surface);
            frameAvailable = false;
        }
    }

    private void initSurfaceInfo() {
        // Both slots are built on the one stream texture id from native; each gets its own
        // SurfaceTexture, its own Surface and the shared frame-available handler.
        int textureId = nativeRenderer.getStreamTextureId(false);
        GlUtils.checkGlError("gen texture id");
        SurfaceTexture s = new SafeSurfaceTexture(textureId);
        s.setOnFrameAvailableListener(frameAvailableHandler);
        TextureSlot newSlot = new TextureSlot(textureId, s, new Surface(s));
        surfaces.put(1, newSlot);
        Logger2.info("RenderLife", "---initSurfaceInfoFromNative---2");
        SurfaceTexture temp = new SafeSurfaceTexture(textureId);
        temp.setOnFrameAvailableListener(frameAvailableHandler);
        TextureSlot backupSlot = new TextureSlot(textureId, temp, new Surface(temp));
        surfaces.put(2, backupSlot);

        // 画图片框
        int frameBorderId = nativeRenderer.getBorderTextureId();
        // The drawable named xm_frame is loaded into the border texture only when the lookup
        // returns a non-negative id.
        int rid = ResourceUtils.getDrawableId(context, "xm_frame");
        if(rid>=0) {
            GlUtils.loadResourceTexture(context, frameBorderId, rid);
        }
        if(pendingPanoUrl!=null) {
            int panoramaTextureId = nativeRenderer.getPanoTextureId();
            GlUtils.loadPathTexture(context, panoramaTextureId, pendingPanoUrl);
        }

        // Checked once outside the lock to avoid locking when there is no bitmap, then checked
        // again inside because timeBitmap can change in between.
        if(timeBitmap!=null){
            synchronized (bitmapLock) {
                if (timeBitmap!=null) {
                    int timeTextureId = nativeRenderer.getTimeTextureId();
                    GlUtils.loadBitmapTexture(timeTextureId, timeBitmap);
                }

            }
        }

        if(pendingPanoUrl!=null){
            int panoTextureId = nativeRenderer.getPanoTextureId();
            GlUtils.loadPathTexture(context,panoTextureId,pendingPanoUrl);
        }
        // Re-uploads a pending 2D source onto the newly created surface's textures; a clear
        // request nulls all three, so a cleared image is not restored.
        if(pendingUrl!=null){
            GlUtils.loadPathTexture(context, nativeRenderer.get2DTextureId(), pendingUrl);
        }
        if(pendingData!=null){
            GlUtils.loadDataTexture(context,nativeRenderer.get2DTextureId(),pendingData);
        }
        if(pendingBitmap!=null){
            GlUtils.loadBitmapTexture(nativeRenderer.get2DTextureId(),pendingBitmap);
        }
    }

    @Override
    public synchronized void onSurfaceCreated(GL10 gl, EGLConfig config) {
        XmSystemImpl.getSystemInstance().getLoggerConfig().log("==opengl version:" + GLES20.glGetString(GLES20.GL_VERSION));
        // Old slots are dropped before native setup and initSurfaceInfo rebuild them.
        // surfaceDestroyed and paused are cleared only after the slots exist.
        surfaces.clear();
        float GlVersion = getGlVersion();

        nativeRenderer.onSurfaceCreate(GlVersion);
        initSurfaceInfo();
        GlUtils.checkGlError("onSurfaceCreated");
        surfaceDestroyed = false;
        paused = false;
    }

    public void setFrameListener(RenderTask frameListener) {
        this.frameListener = frameListener;
    }


    public void setRenderCallback(RenderCallback renderCallback) {
        this.renderCallback = renderCallback;
    }

    @Override
    public void setRenderEnable(boolean enable) {
        renderEnabled = enable;
    }

    @Override
    public void setEncryption(boolean isEnc) {
        encrypted = isEnc;
    }

    private float getGlVersion() {
        String version = GLES20.glGetString(GLES20.GL_VERSION);
        // "OpenGL ES 3.0 v1.30.2025"
        float glVersion = 2.0f;
        try {
            // Takes the third space-separated token, so "OpenGL ES 3.0 v1.30" yields 3.0. Fewer
            // than three tokens, an unparsable token or a null string all leave 2.0.
            String[] split = version.split(" ");
            if (split != null && split.length >= 3) {
                glVersion = Float.valueOf(split[2]);
            }
        } catch (Exception e) {
        }
        return glVersion;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        try{
            // Stops every timer task that the setters and frameTimer queued. An exception ends the
            // drain, but the frame still draws.
            while(taskQueue.peek()!=null) {
                DelayTimer timer = taskQueue.take();
                timer.stop();
            }
        }catch(Exception e){

        }
        nativeRenderer.onBeforeDrawFrame();
        RenderCallback beforeCallback = renderCallback;
        if (beforeCallback != null) {
            beforeCallback.onBeforeDraw();
        }
        // Clearing happens before the early returns, so a destroyed, encrypted or rebuilding frame
        // shows black.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        if (surfaceDestroyed) return;

        if(encrypted)return;

        // Handshake with setPaused. A pending rebuild uses up this frame, which returns without
        // drawing after waking the waiter.
        synchronized (rebuildLock) {
            if (rebuildPending) {
                rebuildPending = false;
                realRebuildTextureSurface();
                rebuildLock.notifyAll();
                if (!renderEnabled) {
                    rebuildLock.notifyAll();
                }
                return;
            }
        }

        if(!renderEnabled) return;


        // Latches the newest image of the displayed slot. Exceptions are ignored so a released
        // texture does not abort the frame.
        TextureSlot ts = surfaces.get(displayIndex);
        if(ts!=null&&ts.texture!=null) {
            try {
                ts.texture.updateTexImage();
            }catch(Exception e){

            }
        }

        // In mode 0, which FrameAvailableHandler selects, nothing is drawn until slot 1 or 2 has
        // received a frame since it was built.
        if(nativeRenderer.getDrawMode()==0) {
            TextureSlot ts1 = surfaces.get(1);
            TextureSlot ts2 = surfaces.get(2);
            if (ts1 == null || ts2 == null) return;
            if (!ts1.frameAvailable && !ts2.frameAvailable) {
                return;
            }
        }


        if (timeBitmapPending&&timeBitmap!=null) {
            timeBitmapPending =false;
            synchronized (bitmapLock) {
                if (timeBitmap!=null) {
                    int timeTextureId = nativeRenderer.getTimeTextureId();
                    GlUtils.loadBitmapTexture(timeTextureId, timeBitmap);
                }
            }
        }
        if(pendingPanoFlag&&pendingPanoUrl!=null){
            pendingPanoFlag = false;
            int panoramaTextureId = nativeRenderer.getPanoTextureId();
            GlUtils.loadPathTexture(context, panoramaTextureId, pendingPanoUrl);
        }
        // The first branch that fires clears pendingFlag, so at most one of url, data or bitmap
        // uploads per frame, in that order. For example, after feed(data) pendingUrl is null, so
        // the data branch uploads and the bitmap branch is skipped.
        if(pendingFlag&&pendingUrl!=null){
            pendingFlag=false;
            GlUtils.loadPathTexture(context, nativeRenderer.get2DTextureId(), pendingUrl);
        }
        if(pendingFlag&&pendingData!=null){
            pendingFlag=false;
            GlUtils.loadDataTexture(context, nativeRenderer.get2DTextureId(), pendingData);
        }
        if(pendingFlag&&pendingBitmap!=null){
            pendingFlag=false;
            GlUtils.loadBitmapTexture(nativeRenderer.get2DTextureId(), pendingBitmap);
        }
        // A clear runs after any upload in the same frame and drops all pending sources.
        if(pendingClear){
            pendingClear=false;
            GlUtils.clearTexture(nativeRenderer.get2DTextureId());
            pendingUrl=null;
            pendingData=null;
            pendingBitmap=null;
        }


        // The version is re-read from GL on each frame and passed to the native draw; a negative
        // result means the draw failed.
        int onDrawFrame = nativeRenderer.onDrawFrame(getGlVersion());


        if (onDrawFrame >= 0) {
            // On success it updates the playback and realplay logs and the draw-success flag, then
            // runs the frame listener before onDrawn.
            LogManager.updateLog(LogType.Playback, new LogParam("drawsuc", ""));
            LogManager.updateLog(LogType.Realplay, new LogParam("drawsuc", ""));
            PipelineStateFlags.markDrawSuccess();
            RenderTask listener = frameListener;
            if (listener != null) {
                listener.execute();
            }
            RenderCallback drawnCallback = renderCallback;
            if (drawnCallback != null) {
                drawnCallback.onDrawn();
            }
        } else {
            if (!drawErrorLogged) {
                drawErrorLogged = true;
                XmSystemImpl.getSystemInstance().getLoggerConfig().log("===onDrawframe Error:" + onDrawFrame);
            }
            Logger2.info("onDrawFRame","---onDrawFrame err----- "+onDrawFrame);
        }

    }

    @Override
    public boolean setPath(String path) {
        try {
            DelayTimer task = new SingleShotTimer(new DelayTimer.TimeoutListener() {

                @Override
                public void onTimeout() {
                    // When the task times out it makes the path the 2D source and drops the data
                    // and bitmap. It also stops frameTimer, selects draw mode 1 and cancels any
                    // pending clear. A later stream frame on the current slot switches the mode
                    // back to 0. The method always returns true; enqueue errors are only printed.
                    pendingUrl = path;
                    pendingFlag = true;
                    pendingData = null;
                    pendingBitmap = null;
                    frameTimer.stop();
                    nativeRenderer.setDrawMode(1);
                    pendingClear=false;
                }
            });

            taskQueue.put(task);
            task.start();
        }catch(Exception e){
            e.printStackTrace();
        }
        glView.postInvalidate();
        return true;
    }

    @Override
    public boolean feed(byte[] data) {
        try {
            DelayTimer task = new SingleShotTimer(new DelayTimer.TimeoutListener() {

                @Override
                public void onTimeout() {
                    // Same pattern as setPath, with this array as the 2D source; the field keeps
                    // the caller's array reference until the upload.
                    pendingData=data;
                    pendingUrl=null;
                    pendingBitmap=null;
                    pendingFlag=true;
                    frameTimer.stop();
                    nativeRenderer.setDrawMode(1);
                    pendingClear=false;
                }
            });

            taskQueue.put(task);
            task.start();
        }catch(Exception e){
            e.printStackTrace();
        }
        glView.postInvalidate();
        return true;
    }

    @Override
    public boolean drawBitmap(Bitmap picture) {
        try {
            DelayTimer task = new SingleShotTimer(new DelayTimer.TimeoutListener() {

                @Override
                public void onTimeout() {
                    pendingUrl=null;
                    pendingFlag=true;
                    pendingData=null;
                    // Same pattern as setPath, with the bitmap as the 2D source.
                    pendingBitmap=picture;
                    frameTimer.stop();
                    nativeRenderer.setDrawMode(1);
                    pendingClear=false;
                }
            });

            taskQueue.put(task);
            task.start();
        }catch(Exception e){
            e.printStackTrace();
        }
        glView.postInvalidate();
        return true;
    }

    public boolean clearOverlays(){
        try {
            DelayTimer task = new SingleShotTimer(new DelayTimer.TimeoutListener() {

                @Override
                public void onTimeout() {
                    // The next drawn frame clears the 2D texture, unless a setPath, feed or
                    // drawBitmap task runs before that frame and resets the flag.
                    pendingClear=true;
                }
            });

            taskQueue.put(task);
            task.start();
        }catch(Exception e){
            e.printStackTrace();
        }
        glView.postInvalidate();
        return true;
    }

    @Override
    public boolean setSnapshotPath(String path) {
        try {
            DelayTimer task = new SingleShotTimer(new DelayTimer.TimeoutListener() {

                @Override
                public void onTimeout() {
                    // Sets the panorama source, which is uploaded on the next drawn frame; unlike
                    // the 2D setters, this leaves the draw mode unchanged.
                    pendingPanoUrl = path;
                    pendingPanoFlag = true;
                    frameTimer.stop();
                }
            });

            taskQueue.put(task);
            task.start();
        }catch(Exception e){
            e.printStackTrace();
        }
        glView.postInvalidate();
        return true;
    }


    public synchronized boolean acceptTime(Time time) {
        return true;
    }

    @Override
    public void refresh() {
        nativeRenderer.setTimeboardDrawable(false);
    }

    public interface RenderTask {
        void execute();
    }

    public static interface RenderCallback {
        public void onBeforeDraw();

        public void onDrawn();
    }


    public class FrameAvailableHandler implements SurfaceTexture.OnFrameAvailableListener {

        @Override
        public void onFrameAvailable(final SurfaceTexture texture) {
            // Checked before queueing and again on the GL thread, because isEnabled(false) may be
            // called in between.
            if(!frameListenerEnabled)return;
            glView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if(!frameListenerEnabled)return;
                    TextureSlot ts = surfaces.get(currentIndex);
                    if(ts!=null) {
                        // Only a frame from the slot at currentIndex switches the display; frames
                        // from other slots are ignored. The switch stops frameTimer, selects draw
                        // mode 0 and marks the slot as ready to draw.
                        if(ts.texture==texture) {
                            displayIndex = currentIndex;
                            frameTimer.stop();
                            nativeRenderer.setDrawMode(0);
                            nativeRenderer.rebuildYUVTextureId();
                            ts.frameAvailable = true;
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean isSizeSupported(final int displayIndex, final int currentIndex){
        try {
            DelayTimer task = new SingleShotTimer(new DelayTimer.TimeoutListener() {
                @Override
                public void onTimeout() {
                  // Each index is applied only if it is in range, and either one being accepted
                  // rearms frameTimer with delay 2000 and no repeat. For example, (1, 2) shows
                  // slot 1 at once and moves to slot 2 on its first frame, or when the timer
                  // fires. The method always returns true.
                  boolean supported = false;
                  if(isValidIndex(displayIndex)){
                      VideoRenderer.this.displayIndex = displayIndex;
                      supported = true;
                  }
                  if(isValidIndex(currentIndex)){
                      VideoRenderer.this.currentIndex = currentIndex;
                      supported = true;
                  }

                  if(supported){
                      frameTimer.stop();
                      frameTimer.start(2000,false);
                  }
                }
            });
            taskQueue.put(task);
            task.start();
        }catch(Exception e){
        }
        return true;
    }

    private boolean isValidIndex(int index) {
        // Accepts 0 through 5; for example, -1 or 6 is rejected and the index is left unchanged.
        return (index>=0&&index<6);
    }

    @Override
    public void setDecodeWithFFmpeg(boolean decode){
        if(decode) {
            ffmpegDecode = true;
            return;
        }
    }

    @Override
    public boolean isEnabled(boolean enabled) {
        // Sets whether stream frame callbacks are acted on; the return value is always true.
        frameListenerEnabled=enabled;
        return true;
    }

    @Override
    public void onYUVFrameAvailable() {
        // Only the first YUV frame after setDecodeWithFFmpeg(true) switches the native draw mode
        // to 2, on the GL thread. The flag is checked again there because an earlier queued
        // runnable may already have cleared it.
        if(ffmpegDecode){
            glView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if(ffmpegDecode) {
                        nativeRenderer.setDrawMode(2);
                        ffmpegDecode = false;
                    }
                }
            });
        }
    }
}
