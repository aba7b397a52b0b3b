package com.nordaren.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Media store helpers.
 */
public class MediaUtils {

    /**
     * Asks the media scanner to add the saved file, so galleries show it.
     */
    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }
}
