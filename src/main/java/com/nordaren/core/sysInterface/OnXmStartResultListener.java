package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

/**
 * Result of starting real play.
 */
public interface OnXmStartResultListener {
    /**
     * On success, both the session id and the play handle come back.
     */
    void onStartSuc(boolean realPlay, int sessionId, int handle);

    void onStartErr(XmErrInfo errInfo);
}
