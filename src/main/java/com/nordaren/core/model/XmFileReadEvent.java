/*
 * Carries one file-read event: an integer event type chosen from the constants below, playback
 * positions in milliseconds, and three file names. Callers compare getmEventType() against these
 * constants.
 */
package com.nordaren.core.model;

public class XmFileReadEvent {

    public static final int EventTypeFileReadEND = 1;
    public static final int EventTypeFileReadTime = 2;
    public static final int EventTypeFileNotMp4 = 3;
    public static final int EventTypeFileTransTime = 4;
    public static final int EventTypeNeedDefaultPsw = 5;
    public static final int EventTypeDefaultPswError = 6;
    public static final int EventTypeNeedCustomPsw = 7;
    public static final int EventTypeCustomPswError = 8;
    public static final int EventDataError = 9;
    public static final int EventTypeCloudFileReadEnd = 10;
    public static final int EventTypeCloudFileNextNotExit = 11;
    public static final int EventTypeCloudFileErr = 12;
    public static final int EventTypeCloudFileNextFile = 13;
    /**
     * EventTypeSecurityOK is 0, which is also the default value of mEventType, so an event whose
     * type was never assigned reads as this type.
     */
    public static final int EventTypeSecurityOK = 0;
    private int mEventType;
    private int totalMs;
    private int curMs;
    private String mNotExitFileName;
    private String mNextExitFileName;
    private String mLastFileName;

    public int getmEventType() {
        return mEventType;
    }

    public int getTotalMs() {
        return totalMs;
    }

    public int getCurMs() {
        return curMs;
    }

    public String getmNotExitFileName() {
        return mNotExitFileName;
    }

    public String getmNextExitFileName() {
        return mNextExitFileName;
    }

    /**
     * This is the only setter in the class; the other private fields can only be read through
     * their getters.
     */
    public void setmNextExitFileName(String mNextExitFileName) {
        this.mNextExitFileName = mNextExitFileName;
    }

    public String getmLastFileName() {
        return mLastFileName;
    }
}
