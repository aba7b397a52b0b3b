package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;

/**
 * What a bind worker reports to its binder manager.
 */
public interface SysListener {
    /**
     * uuid names the device in both calls.
     */
    void startBind(String uuid);

    void onBindErr(String uuid, XmErrInfo errInfo);
}
