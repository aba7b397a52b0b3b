package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

/**
 * Result of an asynchronous call that returns no value.
 */
public interface OnXmSimpleListener {
    /**
     * Use this instead of OnXmListener when the call has no value to return.
     */
    void onSuc();

    void onErr(XmErrInfo errInfo);
}
