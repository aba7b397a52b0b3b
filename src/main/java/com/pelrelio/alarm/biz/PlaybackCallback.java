/*
 * Listener with four hooks, none taking arguments, for playback start, resume, stop and pause.
 */
package com.pelrelio.alarm.biz;

public interface PlaybackCallback {
    void onStart();
    void onResume();
    void onStop();
    void onPause();
}
