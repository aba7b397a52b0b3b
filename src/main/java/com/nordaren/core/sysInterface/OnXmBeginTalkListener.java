/*
 * Each outcome has its own method, so a result is one call; only onOpenTalkErr carries error
 * details.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

/**
 * Result of opening talk.
 */
public interface OnXmBeginTalkListener {
    void onSuc();

    void onAlreadyTalking();

    void onNoRecordPermission();

    void onIPCIsTalking();

    void onOpenTalkErr(XmErrInfo errInfo);
}
