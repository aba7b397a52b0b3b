/*
 * Displays natively rendered video in a GLSurfaceView and passes user touches and view settings to
 * a native renderer through JNI methods. The constructor sets up an OpenGL ES 2.0 EGL context, a
 * 5-6-5 colour config with 16 depth bits and a back-buffered window surface, then hands drawing to
 * a VideoRenderer in continuous render mode. Touches become arrays of finger positions sent to
 * xmPatternCtrlFinger, while callbacks from native code arrive through the OnGLCtrlListener
 * methods and are relayed to whichever listeners are registered. A requested display mode is
 * stored by supports() and applied from the renderer's before-draw callback, and pause, resume and
 * release are reported to the DecoderEventListener given to bind().
 */
package com.nordaren.core.view.decoderView;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import androidx.core.view.GestureDetectorCompat;

import com.nordaren.utils.log.Logger;
import com.nordaren.core.model.Xm3DPoint;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.OnPtzPositionListener;
import com.nordaren.utils.DebugLog;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Acts as the native code's callback target, the holder that owns the renderer, and the panorama
 * controller, so one instance links UI events, native state and rendering.
 */
public class XmGlView extends GLSurfaceView implements OnGLCtrlListener, RenderHolder, PanoramaController {
    /**
     * Highest number of fingers onTouchEvent reports to native code; pointers beyond this count
     * are dropped by index.
     */
    public int maxPointers = 2;
    /**
     * Set by bind() and notified in onPause, onResume and releaseAll, always with lifecycleTarget
     * as the argument.
     */
    private DecoderEventListener lifecycleListener;
    private Object lifecycleTarget;

    /**
     * Registers the object that native code calls back for region, zoom, PTZ and playback events;
     * called in the constructor and again in onResume.
     */
    native void xmSetGlRegionChangeListener(OnGLCtrlListener listener);

    native boolean xmSetCamZoomEnable(boolean enable);

    /**
     * Receives pointCount finger positions together with the view size for each finger; a count of
     * 0 tells the native side that no finger is down.
     */
    native boolean xmPatternCtrlFinger(
            int patternIndex, int[] x, int[] y, int[] width, int[] height, int pointcount);

    native boolean xmShowBand(boolean isShow, boolean isVertical);

    native void xmGlReset();

    native boolean xmGotoGlRegion(int x, int y);

    native boolean xmWitchModel(int mode);

    native int xmEffectMode();

    native boolean xmNativeSetPTZPanoEnable(boolean enable);

    native boolean xmNativeSetPTZCtrlEnable(boolean enable);

    native boolean xmNativeSetPtzGuardMark(String guardString, int iCheck, int requiredType);

    native boolean xmNativeClearPtzGuardMark();

    /**
     * Callback targets set through the setters further down; each may be null, and every relay
     * method checks before calling.
     */
    OnGlRegionChangeListener regionListener;
    OnGlModelEnableListener modelEnableListener;
    OnPtzCtrlListener ptzCtrlListener;
    OnImagePlayListener imagePlayListener;
    OnPtzPositionListener ptzPositionListener;
    OnGlZoomChangeListener zoomChangeListener;
    OnGlLensRotateChangeListener lensRotateListener;

    /**
     * Set by onTouchEvent to true for down, pointer and large-move events and to false for up,
     * cancel and any other action; read by isReady().
     */
    boolean touching = false;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private GestureDetectorCompat gestureDetector;
    /**
     * Stays -1 until setDeviceType is called; type 2 skips the double-tap reset and, with the
     * vertical-screen feature, zeroes the Y part of PTZ movement.
     */
    private int deviceType = -1;
    /**
     * Camera index passed to the feature check in the PTZ relay methods.
     */
    private int cameraId;

    /**
     * Handles double taps from the gesture detector, which onTouchEvent feeds with every event.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(final MotionEvent e) {
            DebugLog.debug("AAAAAEEEEE", "===GLView===onDoubleTap===");
            // For device type 2 a double tap leaves the native view as it is; for any other type
            // it resets it. Both paths return the superclass result.
            if (deviceType == 2) {
                return super.onDoubleTap(e);
            }
            xmGlReset();
            return super.onDoubleTap(e);
        }
    }

    /**
     * The renderer field is already built here, because Java runs field initializers after super()
     * and before the rest of the constructor body, so configure and setRenderCallback never see
     * null.
     */
    public XmGlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        xmSetGlRegionChangeListener(this);
        gestureDetector = new GestureDetectorCompat(getContext(), new GestureListener());
        // Opaque surface with 16 depth bits and no stencil bits.
        configure(false, 16, 0);
        renderer.setRenderCallback(switchCallback);
    }

    /**
     * Uses 8 bits per channel with alpha for a translucent surface and 5-6-5 without alpha
     * otherwise. The factories, chooser and client version must be set before setRenderer, as
     * GLSurfaceView requires, and setRenderMode only after it.
     */
    private void configure(boolean translucent, int depth, int stencil) {
        if (translucent) {
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
        setEGLContextFactory(new ContextFactory());
        setEGLConfigChooser(
                translucent
                        ? new ConfigChooser(8, 8, 8, 8, depth, stencil)
                        : new ConfigChooser(5, 6, 5, 0, depth, stencil));
        setEGLWindowSurfaceFactory(new WindowSurfaceFactory());

        // Matches the client version 2 that ContextFactory puts in its attribute list.
        setEGLContextClientVersion(2);
        setRenderer(renderer);
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    @Override
    public void OnLensRotate(float angle) {
        // Reads the field once into a local so the null check and the call use the same listener
        // even if a setter replaces it in between; the other relay methods follow the same
        // pattern.
        OnGlLensRotateChangeListener listener = lensRotateListener;
        if (listener != null) {
            listener.OnLensRotate(angle);
        }
    }

    @Override
    public void onZoomChange(float z) {

        Logger.d("GLView onZoomChange z:" + z);
        OnGlZoomChangeListener listener = zoomChangeListener;
        if (listener != null) {
            listener.onZoomChange(z);
        }
    }

    /**
     * Creates window surfaces that render to the back buffer; if EGL throws
     * IllegalArgumentException the method returns null instead of propagating it.
     */
    private static class WindowSurfaceFactory implements EGLWindowSurfaceFactory {
        private static int[] surfaceAttribs = {
                EGL14.EGL_RENDER_BUFFER,
                EGL14.EGL_BACK_BUFFER,
                EGL14.EGL_NONE,
        };

        @Override
        public EGLSurface createWindowSurface(
                EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow) {
            EGLSurface result = null;
            try {
                result = egl.eglCreateWindowSurface(display, config, nativeWindow, surfaceAttribs);
            } catch (IllegalArgumentException e) {
                // surface creation failed; null is returned
            }
            return result;
        }

        @Override
        public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
            egl.eglDestroySurface(display, surface);
        }
    }

    /**
     * Loops until eglGetError reports EGL_SUCCESS, so every queued error is cleared and none is
     * reported.
     */
    private static void checkEglError(String prompt, EGL10 egl) {
        // drain all pending EGL errors
        while (egl.eglGetError() != EGL10.EGL_SUCCESS) {
        }
    }

    private static class ContextFactory implements EGLContextFactory {

        private static int contextClientVersionAttr = EGL14.EGL_CONTEXT_CLIENT_VERSION;

        @Override
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
            // Draining first means no error from earlier calls is still queued when the context is
            // created; the second drain discards any error the creation itself raised.
            checkEglError("Before eglCreateContext", egl);
            // Requests an OpenGL ES 2 context; the list ends with EGL_NONE as EGL requires.
            int[] attrib_list = {contextClientVersionAttr, 2, EGL14.EGL_NONE};
            EGLContext context =
                    egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attrib_list);
            checkEglError("After eglCreateContext", egl);
            return context;
        }

        @Override
        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            egl.eglDestroyContext(display, context);
        }
    }

    /**
     * Picks an EGL config whose colour sizes equal the requested ones exactly and whose depth and
     * stencil sizes are at least the requested ones.
     */
    private static class ConfigChooser implements GLSurfaceView.EGLConfigChooser {

        protected int redSize;
        protected int greenSize;
        protected int blueSize;
        protected int alphaSize;
        protected int depthSize;
        protected int stencilSize;

        private static int EGL_OPENGL_ES2_BIT = 0x0004;
        private static int componentSize = 4;
        /**
         * Loose filter handed to EGL: at least 4 bits each of red, green and blue and ES 2
         * renderability; the exact sizes are checked afterwards in chooseBestConfig.
         */
        private static int[] configSpec = {
                EGL14.EGL_RED_SIZE, componentSize,
                EGL14.EGL_GREEN_SIZE, componentSize,
                EGL14.EGL_BLUE_SIZE, componentSize,
                EGL14.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL14.EGL_NONE
        };
        /**
         * One-element output buffer reused by every getAttrib call on this chooser, so calls on
         * one instance must not overlap.
         */
        private int[] attribValue = new int[1];

        public ConfigChooser(int r, int g, int b, int a, int d, int s) {
            redSize = r;
            greenSize = g;
            blueSize = b;
            alphaSize = a;
            depthSize = d;
            stencilSize = s;
        }

        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {

            // Get the number of possible configurations that meet the criteria.

            int[] num_config = new int[1];
            // This first pass gives a null array only to learn how many configs match, so the
            // second call can allocate an array of exactly that size.
            egl.eglChooseConfig(display, configSpec, null, 0, num_config);

            int config_size = num_config[0];
            // With no matching config no surface can be made, so the chooser fails with an
            // exception rather than returning null.
            if (config_size <= 0) {
                throw new IllegalArgumentException("No configs match configSpec");
            }

            // Allocate the memory required for all of the configurations.

            EGLConfig[] configs = new EGLConfig[config_size];

            // Actually get the configurations.

            egl.eglChooseConfig(display, configSpec, configs, config_size, num_config);

            // Query the attributes of every configuration.
            logConfigs(egl, display, configs);

            // Choose the "best" configuration.
            return chooseBestConfig(egl, display, configs);
        }

        /**
         * Returns the first config in EGL's order that passes, or null if none does. Example:
         * asked for 5/6/5/0 with depth 16, a config of 5/6/5/0 with depth 24 is accepted, while
         * 8/8/8/0 with depth 24 is skipped because colour must match exactly.
         */
        public EGLConfig chooseBestConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
            //loop through Configs
            for (EGLConfig config : configs) {
                // A failed query reads as 0, so such a config passes the depth test only when
                // depthSize is 0.
                int d = getAttrib(egl, display, config, EGL14.EGL_DEPTH_SIZE, 0);
                int s = getAttrib(egl, display, config, EGL14.EGL_STENCIL_SIZE, 0);

                // We need at least depthSize and stencilSize bits
                if (d < depthSize || s < stencilSize) continue;

                // We want an *exact* match for red/green/blue/alpha
                int r = getAttrib(egl, display, config, EGL14.EGL_RED_SIZE, 0);
                int g = getAttrib(egl, display, config, EGL14.EGL_GREEN_SIZE, 0);
                int b = getAttrib(egl, display, config, EGL14.EGL_BLUE_SIZE, 0);
                int a = getAttrib(egl, display, config, EGL14.EGL_ALPHA_SIZE, 0);
                int vendorAttr = getAttrib(egl, display, config, GLES20.GL_VENDOR, 0);
                int versionAttr = getAttrib(egl, display, config, GLES20.GL_VERSION, 0);
                DebugLog.info("OpenglConfig", "openglVersion :" + vendorAttr + " " + versionAttr);
                if (r == redSize && g == greenSize && b == blueSize && a == alphaSize) {
                    return config;
                }
            }
            return null;
        }


        /**
         * Returns the queried value, or defaultValue when eglGetConfigAttrib reports failure; the
         * value sits in attribValue until the next call overwrites it.
         */
        private int getAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {
            if (egl.eglGetConfigAttrib(display, config, attribute, attribValue)) {
                return attribValue[0];
            } else return defaultValue;
        }

        /**
         * Runs logConfig on each candidate before any selection is made.
         */
        private void logConfigs(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
            for (EGLConfig config : configs) {
                logConfig(egl, display, config);
            }
        }

        /**
         * arr_index and name_str are matched by position, so an attribute added to one array must
         * be added at the same place in the other.
         */
        private void logConfig(EGL10 egl, EGLDisplay display, EGLConfig config) {
            int[] arr_index =
                    {
                            EGL14.EGL_BUFFER_SIZE,
                            EGL14.EGL_ALPHA_SIZE,
                            EGL14.EGL_BLUE_SIZE,
                            EGL14.EGL_GREEN_SIZE,
                            EGL14.EGL_RED_SIZE,
                            EGL14.EGL_DEPTH_SIZE,
                            EGL14.EGL_STENCIL_SIZE,
                            EGL14.EGL_CONFIG_CAVEAT,
                            EGL14.EGL_CONFIG_ID,
                            EGL14.EGL_LEVEL,
                            EGL14.EGL_MAX_PBUFFER_HEIGHT,
                            EGL14.EGL_MAX_PBUFFER_PIXELS,
                            EGL14.EGL_MAX_PBUFFER_WIDTH,
                            EGL14.EGL_NATIVE_RENDERABLE,
                            EGL14.EGL_NATIVE_VISUAL_ID,
                            EGL14.EGL_NATIVE_VISUAL_TYPE,
                            0x3030, // EGL_PRESERVED_RESOURCES
                            EGL14.EGL_SAMPLES,
                            EGL14.EGL_SAMPLE_BUFFERS,
                            EGL14.EGL_SURFACE_TYPE,
                            EGL14.EGL_TRANSPARENT_TYPE,
                            EGL14.EGL_TRANSPARENT_RED_VALUE,
                            EGL14.EGL_TRANSPARENT_GREEN_VALUE,
                            EGL14.EGL_TRANSPARENT_BLUE_VALUE,
                            EGL14.EGL_BIND_TO_TEXTURE_RGB,
                            EGL14.EGL_BIND_TO_TEXTURE_RGBA,
                            EGL14.EGL_MIN_SWAP_INTERVAL,
                            EGL14.EGL_MAX_SWAP_INTERVAL,
                            EGL14.EGL_LUMINANCE_SIZE,
                            EGL14.EGL_ALPHA_MASK_SIZE,
                            EGL14.EGL_COLOR_BUFFER_TYPE,
                            EGL14.EGL_RENDERABLE_TYPE,
                            EGL14.EGL_CONFORMANT
                    };
            String[] name_str =
                    {
                            "EGL_BUFFER_SIZE",
                            "EGL_ALPHA_SIZE",
                            "EGL_BLUE_SIZE",
                            "EGL_GREEN_SIZE",
                            "EGL_RED_SIZE",
                            "EGL_DEPTH_SIZE",
                            "EGL_STENCIL_SIZE",
                            "EGL_CONFIG_CAVEAT",
                            "EGL_CONFIG_ID",
                            "EGL_LEVEL",
                            "EGL_MAX_PBUFFER_HEIGHT",
                            "EGL_MAX_PBUFFER_PIXELS",
                            "EGL_MAX_PBUFFER_WIDTH",
                            "EGL_NATIVE_RENDERABLE",
                            "EGL_NATIVE_VISUAL_ID",
                            "EGL_NATIVE_VISUAL_TYPE",
                            "EGL_PRESERVED_RESOURCES",
                            "EGL_SAMPLES",
                            "EGL_SAMPLE_BUFFERS",
                            "EGL_SURFACE_TYPE",
                            "EGL_TRANSPARENT_TYPE",
                            "EGL_TRANSPARENT_RED_VALUE",
                            "EGL_TRANSPARENT_GREEN_VALUE",
                            "EGL_TRANSPARENT_BLUE_VALUE",
                            "EGL_BIND_TO_TEXTURE_RGB",
                            "EGL_BIND_TO_TEXTURE_RGBA",
                            "EGL_MIN_SWAP_INTERVAL",
                            "EGL_MAX_SWAP_INTERVAL", "EGL_LUMINANCE_SIZE", "EGL_ALPHA_MASK_SIZE", "EGL_COLOR_BUFFER_TYPE", "EGL_RENDERABLE_TYPE", "EGL_CONFORMANT"
                    };
            int[] num_value = new int[1];
            for (int i = 0; i < arr_index.length; i++) {
                int flag = arr_index[i];
                String index_str = name_str[i];
                // A failed query leaves an error on the EGL queue; draining it here keeps it from
                // appearing in a later eglGetError check.
                if (!egl.eglGetConfigAttrib(display, config, flag, num_value)) {
                    // drain all pending EGL errors
                    while (egl.eglGetError() != EGL10.EGL_SUCCESS) {
                    }
                    continue;
                }
            }
        }
    }

    /**
     * Hooked into the renderer by the constructor; before each frame it applies any pending
     * display-mode change, and it does nothing after the frame.
     */
    private final VideoRenderer.RenderCallback switchCallback =
            new VideoRenderer.RenderCallback() {
                @Override
                public void onBeforeDraw() {
                    applySwitchMode();
                }

                @Override
                public void onDrawn() {

                }
            };

    @Override
    public void onPause() {
        DebugLog.debug("XmGlView", "XmGlView=====onPause=====");
        // The renderer pauses and the listener learns of the release before GLSurfaceView pauses
        // its render thread in super.onPause.
        renderer.pause();
        DecoderEventListener l = this.lifecycleListener;
        if (l != null) {
            l.onReleased(lifecycleTarget);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        DebugLog.debug("XmGlView", "XmGlView=====onResume=====");
        // The render thread is resumed by super.onResume before the renderer and the native
        // callback registration are restored; the listener is told last.
        super.onResume();
        renderer.resume();
        xmSetGlRegionChangeListener(this);
        DecoderEventListener l = this.lifecycleListener;
        if (l != null) {
            l.onDecoded(lifecycleTarget);
        }
    }

    @Override
    public void releaseAll() {
        DebugLog.debug("XmGlView", "XmGlView=====onDestory=====");
        DecoderEventListener l = this.lifecycleListener;
        if (l != null) {
            l.onFailed(lifecycleTarget);
        }
        renderer.destroy();
        regionListener = null;
        ptzCtrlListener = null;
        imagePlayListener = null;
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        DebugLog.debug("XmGlView", "XmGlView=====surfaceCreated=====");
        super.surfaceCreated(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        DebugLog.debug("XmGlView", "XmGlView=====surfaceChanged=====");
        super.surfaceChanged(holder, format, w, h);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        DebugLog.debug("XmGlView", "XmGlView=====surfaceDestroyed=====");
        super.surfaceDestroyed(holder);
    }


    /**
     * Sends native code a one-finger drag that starts at the view centre and moves right: 20px
     * after 100 ms, then ten steps of 5px every 20 ms. On a 1080px wide view x goes 540, 560, 565
     * and so on up to 610; the calling thread is blocked for about 300 ms and interruptions are
     * ignored.
     */
    @Override
    public void destroy() {
        int pointCount = 1;
        int[] x = new int[pointCount];
        int[] y = new int[pointCount];
        int[] width = new int[pointCount];
        int[] height = new int[pointCount];
        x[0] = getWidth() / 2;
        y[0] = getHeight() / 2;
        width[0] = getWidth();
        height[0] = getHeight();
        xmPatternCtrlFinger(0,
                x, y, width, height, pointCount);
        x[0] += 20;

        try {
            Thread.sleep(100);
        } catch (Exception e) {

        }
        xmPatternCtrlFinger(0,
                x, y, width, height, pointCount);
        for (int i = 0; i < 10; i++) {
            x[0] += 5;
            try {
                Thread.sleep(20);
            } catch (Exception e) {

            }
            xmPatternCtrlFinger(0,
                    x, y, width, height, pointCount);
        }

    }

    /**
     * Every event goes to the superclass and the gesture detector first, so double taps are still
     * seen when a small move returns early below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int pointCount = 0;
        int w = getWidth();
        int h = getHeight();

        int[] x;
        int[] y;

        int[] width;
        int[] height;

        int nPointerCount = event.getPointerCount();
        // ACTION_MASK strips the pointer index bits so that POINTER_DOWN and POINTER_UP match
        // their cases.
        int Action = event.getAction() & MotionEvent.ACTION_MASK;
        boolean value = true;
        // Only the first maxPointers pointers are sent: with three fingers down and maxPointers 2,
        // pointer indices 0 and 1 are used.
        pointCount = java.lang.Math.min(nPointerCount, maxPointers);
        switch (Action) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                lastX = event.getX();
                lastY = event.getY();
                DebugLog.info("TouchAction", "wid " + w + " hei " + h + " " + downX + " " + downY);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - downX);
                float dy = Math.abs(event.getY() - downY);
                // A move counts only once it is more than 20px from the down point on either axis;
                // e.g. down at (100,100) and a move to (115,118) returns true without calling
                // native code or changing touching.
                if (dx > 20 || dy > 20) {
                    lastX = event.getX();
                    lastY = event.getY();
                } else {
                    // moves within 20px of the touch-down point are ignored
                    return true;
                }
                break;
            // Up, cancel and any other unlisted action report zero fingers, which tells native
            // code the touch is over.
            case MotionEvent.ACTION_UP:

                value = false;
                break;
            // Pointer down and up keep value true, so the positions of the fingers still counted
            // are sent at once.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                break;
            default:
                value = false;
        }
        x = new int[pointCount];
        y = new int[pointCount];
        width = new int[pointCount];
        height = new int[pointCount];
        this.touching = value;
        if (value) {
            x = new int[pointCount];
            y = new int[pointCount];
            width = new int[pointCount];
            height = new int[pointCount];
            // Coordinates are truncated toward zero, and each finger carries the full view width
            // and height.
            for (int i = 0; i < pointCount; i++) {
                float fx = event.getX(i);
                float fy = event.getY(i);
                x[i] = (int) fx;
                y[i] = (int) fy;
                height[i] = h;
                width[i] = w;
                DebugLog.debug("GLView", "x:" + fx + ", y:" + fy + ", width:" + w + ", height;" + h);
            }
        } else {
            // The arrays keep their length but the count sent is 0, so native code receives no
            // positions.
            pointCount = 0;
        }
        Logger.d("GLView xmPatternCtrlFinger pointCount:" + pointCount);
        xmPatternCtrlFinger(0,
                x, y, width, height, pointCount);
        postInvalidate();
        // The event is always consumed, even when nothing was sent to native code.
        return true;
    }


    @Override
    public void onGlOriginRegion() {
        DebugLog.debug("XmGlView", "XmGlView=====onGlOriginRegion=====");
        OnGlRegionChangeListener listener = regionListener;
        if (listener != null) {
            listener.onGlOriginRegion();
        }
    }

    @Override
    public void onGlRegionChange(
            int switchMode,
            int backRatio,
            int backColor,
            int[] emptys,
            int[] modelVisibles,
            float[] splices,
            float[] vlps) {

        OnGlRegionChangeListener listener = regionListener;
        if (listener != null) {
            listener.onGlRegionChange(
                    switchMode, backRatio, backColor, emptys,
                    modelVisibles, splices, vlps);
        }
    }

    @Override
    public void onGlRegionSize(int x, int y) {
        OnGlRegionChangeListener listener = regionListener;
        if (listener != null) {
            listener.onGlRegionSize(x, y);
        }
    }

    @Override
    public void onGlModelEnable(boolean enabled) {
        OnGlModelEnableListener listener = modelEnableListener;
        if (listener != null) {
            listener.onGlModelEnable(enabled);
        }
    }

    @Override
    public void onTimeDisplay(Time timestamp) {
        renderer.acceptTime(timestamp);
    }

    @Override
    public void onPTZMoveBy(Xm3DPoint point) {
        // Zeroing Y changes the same point object the listener receives, so for device type 2 with
        // the vertical-screen feature on this camera only horizontal movement is passed on.
        if (deviceType == 2 && XmSystemImpl.getInstance().xmCheckFeature(XmFeatureAction.Feature_Vertical_Screen_H, cameraId)) {
            //隐藏上下
            point.setY(0);
        }
        OnPtzCtrlListener listener = this.ptzCtrlListener;
        if (listener != null) {
            listener.onPTZMoveBy(point);
        }
    }

    @Override
    public void onPTZMoveTo(Xm3DPoint point) {

        DebugLog.debug("AAAAAEEEEE", "XMgLVIEW===onPTZMoveTo=== " + DebugLog.getCaller());
        // Only one 360 is added: -30 becomes 330, but -400 would become -40.
        if (point.getX() < 0) //x轴线 到达360度时候 -90 = 270度
        {
            point.setX(point.getX() + 360);
        }
        if (deviceType == 2 && XmSystemImpl.getInstance().xmCheckFeature(XmFeatureAction.Feature_Vertical_Screen_H, cameraId)) {

            point.setY(0);
        }

        OnPtzCtrlListener listener = this.ptzCtrlListener;
        if (listener != null) {
            listener.onPTZMoveTo(point);
        }
    }


    @Override
    public void onPTZVideo(Xm3DPoint point) {
        OnPtzPositionListener listener = ptzPositionListener;
        if (listener != null) {
            listener.onPtzVideoPosition(point);
        }
    }

    /**
     * The setters only store the listener; passing null stops the matching relay.
     */
    @Override
    public void setOnGlRegionChangeListener(OnGlRegionChangeListener l) {
        regionListener = l;
    }

    @Override
    public void setOnGLModelEnableListener(OnGlModelEnableListener l) {
        this.modelEnableListener = l;
    }

    @Override
    public void setOnPtzCtrlListener(OnPtzCtrlListener l) {
        this.ptzCtrlListener = l;
    }

    public void setOnPtzPlayListener(OnImagePlayListener l) {
        imagePlayListener = l;
    }

    @Override
    public void setOnPtzPositionListener(OnPtzPositionListener ptzPositionListener) {
        this.ptzPositionListener = ptzPositionListener;
    }

    /**
     * Passes straight to native code without changing any Java state.
     */
    public void setPTZCtrlEnable(boolean enable) {
        xmNativeSetPTZCtrlEnable(enable);
    }

    @Override
    public void setOnGlZoomChangeListener(OnGlZoomChangeListener l) {
        this.zoomChangeListener = l;
    }

    @Override
    public void setOnGlLensRotateChangeListener(OnGlLensRotateChangeListener l) {
        this.lensRotateListener = l;
    }

    @Override
    public void onImagePlayed(boolean played) {
        DebugLog.info("OnPTzplay", "====onImagePlayed====");
        OnImagePlayListener listener = imagePlayListener;
        if (listener != null) {
            listener.onImagePlayed(played);
        }
    }

    /**
     * Set by prepare(); while true, applySwitchMode waits until native code reports a mode other
     * than -1.
     */
    private boolean switchRequested = false;
    /**
     * -1 means no change is pending; supports() stores values from 0 to 4 here.
     */
    private int pendingSwitchMode = -1;

    @Override
    public void prepare() {
        switchRequested = true;
    }

    /**
     * It proceeds unless prepare() was called and the native mode is still -1. A pending mode in
     * 0..4 is sent only if it differs from the current one, and it is cleared only when native
     * code then reports that mode, so a switch that has not taken effect is retried on the next
     * frame. Example: pending 3 with native mode 1 sends 3; if xmEffectMode then returns 3 the
     * pending value resets to -1.
     */
    private void applySwitchMode() {
        int curMode = getCurSwitchMode();
        if (!switchRequested || curMode != -1) {
            switchRequested = false;
            int mode = pendingSwitchMode;
            // -2 sends -1 to native code and clears the request without checking the result.
            if (mode == -2) {
                xmWitchModel(-1);
                pendingSwitchMode = -1;
            } else if (mode != -1 && mode >= 0 && mode <= 4) {
                if (curMode != mode) {
                    xmWitchModel(mode);
                }
                if (getCurSwitchMode() == pendingSwitchMode) {
                    pendingSwitchMode = -1;
                }
            }
        }
    }


    /**
     * Clamps the request to 0..4 and queues it for the next frame; e.g. 7 becomes 4 and -3 becomes
     * 0. Always returns true, since the switch itself happens later in applySwitchMode.
     */
    @Override
    public boolean supports(int mode) {
        if (mode <= 0) {
            mode = 0;
        } else if (mode >= 4) {
            mode = 4;
        }

        pendingSwitchMode = mode;
        return true;
    }

    /**
     * Asks native code on every call; applySwitchMode treats -1 as no mode yet.
     */
    public int getCurSwitchMode() {
        return xmEffectMode();
    }

    /**
     * Built during field initialization with this view as its holder; configure and the
     * constructor both rely on it already existing.
     */
    VideoRenderer renderer = new VideoRenderer(getContext(), this);

    /**
     * Puts the native view back to its initial region, as a double tap does.
     */
    @Override
    public void reset() {
        xmGlReset();
    }

    /**
     * Clears overlays on the renderer only; native state is left as it is.
     */
    @Override
    public void refresh2() {
        renderer.clearOverlays();
    }

    @Override
    public RenderSurface getRender() {
        return renderer;
    }

    /**
     * Replaces any earlier listener and target; both stay in place until bind is called again.
     */
    @Override
    public void bind(DecoderEventListener listener, Object object) {
        lifecycleListener = listener;
        lifecycleTarget = object;
    }

    /**
     * Tells native code whether to show the band and whether the device is in portrait, read from
     * the current configuration at call time.
     */
    @Override
    public void setRendering(boolean isShow) {
        DebugLog.debug("XmGlView", "XmGlView=====showBand=====");
        boolean isVertical = this.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        xmShowBand(isShow, isVertical);

    }


    @Override
    public void setPTZPanoEnable(boolean enable) {
        DebugLog.info("PanoEnable", "--------setPTZPanoEnable-----" + enable + " " + DebugLog.getCaller());
        xmNativeSetPTZPanoEnable(enable);
    }

    @Override
    public String getPanoPosiPan() {
        DebugLog.debug("AAAAAEEEEE","GLView -> getPanoPosiPan");
        return xmgetPanoPosiPan();
    }

    @Override
    public String getPanoPosiTilt() {
        return xmgetPanoPosiTilt();
    }

    @Override
    public boolean isPlayable(String guardString, int iCheck, int requiredType) {
        return xmNativeSetPtzGuardMark(guardString, iCheck, 28);
    }

    @Override
    public boolean isPanoMode() {
        return xmNativeClearPtzGuardMark();
    }

    @Override
    public boolean isInRange(long vuid, long taskId) {
        DebugLog.info("TESTAPI", ">>setAngle:" + vuid + " " + taskId);
        return xmSetAngle(vuid, taskId);
    }

    /**
     * Returns touching as last set by onTouchEvent.
     */
    @Override
    public boolean isReady() {
        return touching;
    }

    /**
     * Affects only later events; type 2 changes double-tap and PTZ relay behaviour.
     */
    @Override
    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public boolean setMirror(boolean on) {
        return xmSetSwitchPerspect(on);
    }

    @Override
    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    @Override
    public boolean loadFile(String path) {
        return xmSetTimeOffinchY(path);
    }

    @Override
    public boolean setFlip(boolean on) {
        return xmSetCamZoomEnable(on);
    }

    /**
     * Returns itself because this view is both the controller and the holder.
     */
    @Override
    public RenderHolder getRenderHoler() {
        return this;
    }

    native boolean xmSetSwitchPerspect(boolean on);

    native boolean xmSetAngle(long vuid, long taskId);

    native boolean xmSetTimeOffinchY(String path);

    native String xmgetPanoPosiPan();

    native String xmgetPanoPosiTilt();


}
