/*
 * Each close outcome has its own method; only onCloseTalkErr carries an XmErrInfo.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

/**
 * Result of closing talk.
 */
public interface OnXmEndTalkListener {
    void onSuc();

    void onAlreadyClosed();

    void onTalkClosing();

    void onCloseTalkErr(XmErrInfo errInfo);
}
