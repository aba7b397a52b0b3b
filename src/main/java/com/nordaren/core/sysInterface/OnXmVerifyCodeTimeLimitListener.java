package com.nordaren.core.sysInterface;

/**
 * Seconds left before the account may ask for a verify code again; 0 or less means it may.
 */
public interface OnXmVerifyCodeTimeLimitListener {
    /**
     * account tells which countdown this is, so one listener can follow several accounts.
     */
    void onTimeChange(String account, int secondsLeft);
}
