package com.nordaren.core.sys;

import com.nordaren.core.sysInterface.IXmSystem;

/**
 * Short entry point to the SDK: hands out the same single system object as
 * XmSystemImpl.getInstance().
 */
public class XmSystem {

    public static IXmSystem getInstance() {
        return XmSystemImpl.getInstance();
    }
}
