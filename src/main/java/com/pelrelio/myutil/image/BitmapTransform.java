package com.pelrelio.myutil.image;

import android.graphics.Bitmap;

/**
 * Changes a loaded bitmap before it is shown (and cached).
 */
public interface BitmapTransform {

    /**
     * May recycle origin once the result exists.
     */
    Bitmap transform(Bitmap origin);

    /**
     * Part of the cache key, so one file shown with two transforms is cached twice.
     */
    String key();
}
