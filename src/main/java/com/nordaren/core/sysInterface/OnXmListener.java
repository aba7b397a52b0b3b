package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

/**
 * Result of an asynchronous call: onSuc with the value, or onErr.
 */
public interface OnXmListener<T> {
    /**
     * T is the value the call produces; onErr carries no value.
     */
    void onSuc(T t);

    void onErr(XmErrInfo errInfo);
}
