package com.nordaren.core.sysInterface;

/**
 * Microphone volume while talking.
 */
public interface OnXmTalkVolumListener {
    /**
     * Passed to xmBeginTalk together with the begin listener.
     */
    void onVolumeChange(int volume);
}
