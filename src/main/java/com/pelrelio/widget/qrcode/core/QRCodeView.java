/*
 * Layers a camera preview and a ScanBoxView in a RelativeLayout and feeds preview frames, one at a
 * time, to a subclass's decodeByteData. startCamera opens the camera, and CameraPreview starts the
 * preview once its surface exists. startSpot posts armFrame, which asks the camera for a single
 * frame; onPreviewFrame decodes it on a new thread and posts the outcome to the main thread.
 * There, text ends spotting and goes to the delegate, while no text re-arms for the next frame.
 * The flags spotAble and decoding are shared between the camera callback, the worker thread and
 * the main thread.
 */
package com.pelrelio.widget.qrcode.core;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import java.util.List;

/**
 * A camera preview with a scan box on top. While spotting, each preview frame goes to
 * decodeByteData (on a worker thread, one frame at a time); the first text found is handed to the
 * delegate on the main thread and spotting pauses until startSpot is called again.
 */
public abstract class QRCodeView extends RelativeLayout implements Camera.PreviewCallback {

    public interface Delegate {
        /** A code was read from a frame. */
        void onScanResult(String result);

        /** The camera could not be opened. */
        void onCameraOpenFailed();
    }

    protected Camera camera;
    protected CameraPreview cameraPreview;
    protected ScanBoxView scanBoxView;
    protected Delegate delegate;
    /**
     * Tied to the main looper, so armFrame and the decoded result run on the main thread whichever
     * thread posts them.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean spotAble = false;
    /**
     * True from the moment a frame is accepted until its decode finishes, so frames delivered
     * meanwhile are dropped.
     */
    private volatile boolean decoding = false;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        cameraPreview = new CameraPreview(context);
        addView(cameraPreview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scanBoxView = new ScanBoxView(context, attrs);
        addView(scanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Opens the back camera and shows its preview; a failure is reported to the delegate.
     */
    public void startCamera() {
        // A second call while the camera is open does nothing and reports nothing.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open returns null when the device has no back-facing camera; that case and
            // any open failure take the same path to the delegate.
            camera = Camera.open();
            if (camera == null) {
                throw new RuntimeException("no back camera");
            }
            camera.setDisplayOrientation(90);
            cameraPreview.setCamera(camera);
        } catch (Exception e) {
            camera = null;
            if (delegate != null) {
                delegate.onCameraOpenFailed();
            }
        }
    }

    public void stopCamera() {
        // Spotting stops first so armFrame cannot give the camera a callback while it is being
        // released.
        stopSpot();
        if (camera != null) {
            // Detached from the preview so a later surfaceCreated does not start a preview on the
            // released camera.
            cameraPreview.setCamera(null);
            try {
                camera.stopPreview();
                camera.release();
            } catch (Exception e) {
            }
            camera = null;
        }
    }

    /**
     * Starts handing preview frames to the decoder after delay ms.
     */
    public void startSpot(int delay) {
        spotAble = true;
        // Any earlier pending arm is dropped, so repeated calls leave one post and only the last
        // delay counts.
        handler.removeCallbacks(armFrame);
        handler.postDelayed(armFrame, delay);
    }

    public void stopSpot() {
        spotAble = false;
        handler.removeCallbacks(armFrame);
        if (camera != null) {
            try {
                camera.setOneShotPreviewCallback(null);
            } catch (Exception e) {
            }
        }
    }

    /**
     * A one-shot callback delivers one frame and unregisters itself, so each frame has to be armed
     * again; this is what limits decoding to one frame at a time.
     */
    private final Runnable armFrame = new Runnable() {
        @Override
        public void run() {
            if (spotAble && camera != null) {
                try {
                    camera.setOneShotPreviewCallback(QRCodeView.this);
                } catch (Exception e) {
                }
            }
        }
    };

    public void setCameraZoom(int zoom) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.isZoomSupported()) {
                // The request is capped at the camera's maximum, e.g. 50 becomes 30 when the
                // maximum is 30.
                parameters.setZoom(Math.min(zoom, parameters.getMaxZoom()));
                camera.setParameters(parameters);
            }
        } catch (Exception e) {
        }
    }

    public void openFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> modes = parameters.getSupportedFlashModes();
            if (modes == null || modes.contains(mode)) {
                parameters.setFlashMode(mode);
                camera.setParameters(parameters);
            }
        } catch (Exception e) {
        }
    }

    public void destroy() {
        stopCamera();
        // Drops a pending armFrame and any posted result, and clearing the delegate stops a decode
        // still running from reporting later.
        handler.removeCallbacksAndMessages(null);
        delegate = null;
    }

    /**
     * The view's decode path: one preview frame (NV21, the camera's preview size).
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        if (!spotAble || decoding || data == null) {
            return;
        }
        Camera.Size size = (cam != null ? cam : camera).getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        // Gives ScanBoxView the frame width it needs in getScanRect; the frame height is passed to
        // that method by the caller.
        scanBoxView.previewWidth = width;
        decoding = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                try {
                    result = decodeByteData(data, width, height, false);
                } finally {
                    // Cleared in finally so the flag is reset even when decodeByteData throws.
                    decoding = false;
                }
                final String text = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // stopSpot may have run while this frame was decoding; its result is then
                        // dropped.
                        if (!spotAble) {
                            return;
                        }
                        if (text != null && text.length() > 0) {
                            spotAble = false;
                            if (delegate != null) {
                                delegate.onScanResult(text);
                            }
                        } else {
                            // Runs the arm directly, with no delay, to request the next frame.
                            armFrame.run();
                        }
                    }
                });
            }
        }, "qrcode-decode").start();
    }

    /**
     * Decodes one frame; returns the text or null when nothing is found.
     */
    public abstract String decodeByteData(byte[] data, int width, int height, boolean isRetry);

    /**
     * The surface the camera draws its preview on (the device's part of scanning).
     */
    protected static class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
        private Camera camera;
        private boolean surfaceReady;

        public CameraPreview(Context context) {
            super(context);
            getHolder().addCallback(this);
        }

        /**
         * With a camera and a ready surface the preview starts now; otherwise surfaceCreated
         * starts it later. A null camera only clears the reference.
         */
        void setCamera(Camera camera) {
            this.camera = camera;
            if (camera != null && surfaceReady) {
                showPreview();
            }
        }

        private void showPreview() {
            try {
                camera.setPreviewDisplay(getHolder());
                camera.startPreview();
            } catch (Exception e) {
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceReady = true;
            if (camera != null) {
                showPreview();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            surfaceReady = false;
            if (camera != null) {
                try {
                    camera.stopPreview();
                } catch (Exception e) {
                }
            }
        }
    }
}
