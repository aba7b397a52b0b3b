package com.nordaren.core.sys;

import com.nordaren.core.logger.SdkLogger;

/**
 * Supplies the logger that workers use.
 */
public interface ClientProvider {
    SdkLogger getLogger();
}
