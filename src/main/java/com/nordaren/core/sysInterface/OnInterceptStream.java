/*
 * One callback per stream kind (audio, video and JPEG) receives the raw stream object;
 * isAudioReady is the one query, answered by the implementer.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmAudioStream;
import com.nordaren.core.model.XmJpgStream;
import com.nordaren.core.model.XmVedioStream;

/**
 * Receives the raw streams of a player.
 */
public interface OnInterceptStream {
    void onInterceptAudioStream(XmAudioStream stream);

    void onInterceptVedioStream(XmVedioStream stream);

    void onInterceptJpgStream(XmJpgStream stream);

    boolean isAudioReady();
}
