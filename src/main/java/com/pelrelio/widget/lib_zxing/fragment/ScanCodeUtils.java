package com.pelrelio.widget.lib_zxing.fragment;

import android.graphics.Bitmap;

/**
 * Callbacks of the capture fragment's code scanning.
 */
public class ScanCodeUtils {

    /**
     * Set on CaptureFragment, which calls onAnalyzeSuccess once per decoded result.
     */
    public interface AnalyzeCallback {
        /** A code was read; the frame is not kept, so bitmap is null. */
        void onAnalyzeSuccess(Bitmap bitmap, String result);

        void onAnalyzeFailed();
    }
}
