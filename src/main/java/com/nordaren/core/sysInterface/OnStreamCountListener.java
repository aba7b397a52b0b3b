/*
 * A single callback that carries a frame count together with a video id.
 */
package com.nordaren.core.sysInterface;

public interface OnStreamCountListener {
    void onStreamCount(int frameCount, int videoID);
}
