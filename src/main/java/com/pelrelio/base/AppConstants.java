package com.pelrelio.base;

/**
 * Keys, actions and media-name patterns shared by the app.
 */
public class AppConstants {
    /** 2 runs the login screen in test-service mode; any other value logs in normally. */
    public static int runMode = 1;

    /**
     * Broadcast action name; any receiver that listens for it must register this exact string.
     */
    public static final String ACTION_CRASH = "com.pelrelio.action.crash";

    /** The account that logged in last (saved on login, read to fill in and clear it). */
    public static final String KEY_ACCOUNT = "username";

    /** Put on the login screen's intent after a logout. */
    public static final String EXTRA_LOGGED_OUT = "logged_out";

    /** File-name patterns (regular expressions) of the album's snapshots and recordings. */
    public static final String PICTURE_TYPES = "\\.jpg$";
    public static final String VIDEO_TYPES = "\\.mp4$";
    /**
     * Anchored with $, so only the end of the name counts. MEDIA_TYPES matches whatever either of
     * the two patterns above matches.
     */
    public static final String MEDIA_TYPES = "\\.(jpg|mp4)$";

    /** Snapshots are saved under this folder (PathUtil's capture folder); they are never locked. */
    public static final String LOCAL_MEDIA_PATH = "/HDIPC360/Capture/";
}
