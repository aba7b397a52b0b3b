package com.pelrelio.myutil.image;

import android.graphics.Bitmap;

/**
 * Makes the bitmap of an ImageLoader request that has no file behind it (a video frame, a
 * grayscale copy...). Runs on the loader's worker thread.
 */
public interface BitmapDecoder {

    /**
     * @param args the arguments given to {@link ImageLoader#load(java.lang.ref.WeakReference, String, Object...)}
     * @return the bitmap, or null when there is none
     */
    Bitmap decode(Object... args);
}
