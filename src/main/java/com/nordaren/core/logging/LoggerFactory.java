/*
 * Wraps the logger and configurator pair from LogProvider.getLogger in a LoggerBundle; each create
 * call builds a new bundle holding both references.
 */
package com.nordaren.core.logging;

import com.nordaren.core.log2.LogProvider;
import com.nordaren.core.log2.LoggerConfiger;
import com.nordaren.core.log2.SdkLogger;

/**
 * Hands out the SDK logger and its configurator from LogProvider.
 */
public class LoggerFactory {

    /**
     * Public fields, set only by create.
     */
    public static class LoggerBundle {
        public SdkLogger logger;
        public LoggerConfiger configer;
    }

    public static LoggerBundle create() {
        LogProvider.LogPair pair = LogProvider.getLogger();
        LoggerBundle bundle = new LoggerBundle();
        bundle.logger = pair.logger;
        bundle.configer = pair.configurator;
        return bundle;
    }
}
