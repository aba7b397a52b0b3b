package com.nordaren.core.model;

/**
 * Application type ids; value is the code set as PW_CONFIG_SDK_IDENTIFIER_CODE
 * (SdkIdentifierConfig.identifierCode, -1 while not loaded).
 */
public enum XmAppType {
    PELRELIO(132),
    PELRELIO_COMPAT(2),
    IPC360(3),
    IPC360_COMPAT(4),
    BoYun(5);

    /**
     * This is the identifier code, not the ordinal: PELRELIO is first but carries 132.
     */
    public final int value;

    XmAppType(int value) {
        this.value = value;
    }
}
