package com.nordaren.core.sysInterface;

import android.graphics.Bitmap;

/**
 * A JPEG was decoded.
 */
public interface OnJpgDecodedListener {
    /**
     * XmFilePlayController passes the same Bitmap object to every registered listener.
     */
    void onJpgDecoded(Bitmap bitmap);
}
