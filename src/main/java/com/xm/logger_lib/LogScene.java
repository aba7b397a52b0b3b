package com.xm.logger_lib;

/**
 * The LogTypes under the names the decoder's frame reports use.
 */
public class LogScene {
    /**
     * These are the same objects as the LogType constants, so either name compares equal.
     */
    public static final LogType Realplay = LogType.Realplay;
    public static final LogType Playback = LogType.Playback;
}
