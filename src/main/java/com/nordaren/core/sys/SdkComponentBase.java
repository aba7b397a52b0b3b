/*
 * Gives each component the shared system, native API and logger instances, fetched when it is
 * constructed.
 */
package com.nordaren.core.sys;

import com.nordaren.core.log2.SdkLogger;
import com.nordaren.core.sysInterface.IXmSystem;

/**
 * 功能组件的基类
 */
public class SdkComponentBase {

    protected IXmSystem system = XmSystemImpl.getInstance();
    protected XmSysApi sysApi = XmSysApi.getInstance();
    protected SdkLogger sdkLogger = XmSystemImpl.getSystemInstance().getLoggerConfig();
}
