/*
 * Hosts a ZXingView as the fragment's whole view and acts as its delegate, passing decoded text to
 * the analyze callback and a camera failure to the init callback. The view is created in
 * onCreateView, the camera and spotting start in onResume and stop in onPause, and the view is
 * torn down in onDestroyView. After each result, spotting stays off until resumeScan is called.
 * The light methods and resumeScan do nothing before the view exists.
 */
package com.pelrelio.widget.lib_zxing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pelrelio.widget.qrcode.core.QRCodeView;
import com.pelrelio.widget.qrcode.zxing.ZXingView;

/**
 * A fragment that shows the camera and scans codes with a ZXingView while it is resumed; the
 * first code read goes to the analyze callback and scanning pauses until resumeScan.
 */
public class CaptureFragment extends Fragment implements QRCodeView.Delegate {

    public interface CameraInitCallback {
        void onInitFailed(Exception e);
    }

    public interface LightListener {
        void onLightOpened();

        void onLightClosed();
    }

    private ZXingView zxingView;
    private ScanCodeUtils.AnalyzeCallback analyzeCallback;
    private CameraInitCallback cameraInitCallback;
    private LightListener lightListener;

    public void setAnalyzeCallback(ScanCodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    public void setCameraInitCallback(CameraInitCallback cameraInitCallback) {
        this.cameraInitCallback = cameraInitCallback;
    }

    public void setLightListener(LightListener lightListener) {
        this.lightListener = lightListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        zxingView = new ZXingView(inflater.getContext(), null);
        zxingView.setDelegate(this);
        return zxingView;
    }

    @Override
    public void onResume() {
        super.onResume();
        zxingView.startCamera();
        // The first frame is requested 100 ms after the camera starts.
        zxingView.startSpot(100);
    }

    @Override
    public void onPause() {
        zxingView.stopCamera();
        if (lightListener != null) {
            // The listener is told the light is off on every pause, whether or not it was turned
            // on.
            lightListener.onLightClosed();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        zxingView.destroy();
        super.onDestroyView();
    }

    public void turnOnLight() {
        if (zxingView == null) {
            return;
        }
        // The listener is told the light opened even when there is no camera or no torch mode,
        // since setFlashMode returns quietly in both cases.
        zxingView.openFlashlight();
        if (lightListener != null) {
            lightListener.onLightOpened();
        }
    }

    public void turnOffLight() {
        if (zxingView == null) {
            return;
        }
        zxingView.closeFlashlight();
        if (lightListener != null) {
            lightListener.onLightClosed();
        }
    }

    /** Scans again after a code was read. */
    public void resumeScan() {
        if (zxingView != null) {
            zxingView.startSpot(0);
        }
    }

    @Override
    public void onScanResult(String result) {
        if (analyzeCallback != null) {
            // Runs on the main thread, as QRCodeView posts results through its main-looper
            // handler; this fragment calls only onAnalyzeSuccess.
            analyzeCallback.onAnalyzeSuccess(null, result);
        }
    }

    @Override
    public void onCameraOpenFailed() {
        if (cameraInitCallback != null) {
            // The view reports no cause, so a new exception with a fixed message is passed on.
            cameraInitCallback.onInitFailed(new RuntimeException("camera open failed"));
        }
    }
}
