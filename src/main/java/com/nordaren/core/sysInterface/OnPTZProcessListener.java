/*
 * Each sub-picture arrives as a Bitmap together with its JPEG bytes. onUnionOver passes a path
 * String, and failures arrive as XmErrInfo through onPTZError.
 */
package com.nordaren.core.sysInterface;

import android.graphics.Bitmap;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmSecurityEvent;

/**
 * Progress of fetching and joining PTZ pictures.
 */
public interface OnPTZProcessListener {
    void onGetPTZSubPicture(Bitmap bitmap, byte[] jpgBuffer);

    void onGetPTZPos(int pos);

    void onSecurityEventCb(XmSecurityEvent event);

    void onPictureFetchOver();

    void onUnionOver(String path);

    void onPTZError(XmErrInfo errInfo);
}
