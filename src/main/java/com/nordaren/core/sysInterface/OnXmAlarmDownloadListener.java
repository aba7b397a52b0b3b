package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

/**
 * Result of downloading an alarm picture.
 */
public interface OnXmAlarmDownloadListener {
    void onSuccess();

    /**
     * A missing picture or TF card is reported apart from onErr.
     */
    void onPicNotExist();

    void onTfCardNotExist();

    void onErr(XmErrInfo errInfo);
}
