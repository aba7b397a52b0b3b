/*
 * Declares a single accessor that returns the SdkLogger to use.
 */
package com.nordaren.core.sys;

import com.nordaren.core.log2.SdkLogger;

public interface ClientProvider {
    SdkLogger getLoggerConfig();
}
