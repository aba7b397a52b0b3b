package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

/**
 * Like OnXmListener, but the error also names what failed (e.g. the uuid being bound).
 */
public interface OnXmDetailListener<T, E> {
    void onSuc(T t);

    /**
     * id tells which item failed, so one listener can serve many calls.
     */
    void onErr(E id, XmErrInfo errInfo);
}
