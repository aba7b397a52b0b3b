package com.nordaren.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Short sounds from raw resources, loaded once and played through one SoundPool. A sound is
 * named by its resource id.
 */
public class SoundPlayer {

    /**
     * Told whether the request was carried out.
     */
    public interface Listener {
        void onResult(int resId, boolean ok);
    }

    private static SoundPool pool;
    private static final Map<Integer, Integer> soundIds = new HashMap<Integer, Integer>();
    private static final Map<Integer, Long> lastPlayed = new HashMap<Integer, Long>();

    /**
     * The pool is made on the first load and shared by every sound; at most 2 sounds can play at
     * once.
     */
    public static synchronized void load(Context context, int resId) {
        if (pool == null) {
            pool = new SoundPool.Builder()
                    .setMaxStreams(2)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build())
                    .build();
        }
        // Loading the same resource again keeps the first sound id and does not load it twice.
        if (!soundIds.containsKey(resId)) {
            // Loading finishes in the background, so a play right after load can come back not ok.
            soundIds.put(resId, pool.load(context.getApplicationContext(), resId, 1));
        }
    }

    /**
     * Plays the loaded sound once, unless it was started less than minIntervalMs ago (a burst of
     * alarms gives one beep). Not ok when the sound is not loaded or was skipped.
     */
    public static synchronized void play(int resId, int minIntervalMs, Listener listener) {
        Integer soundId = soundIds.get(resId);
        // elapsedRealtime does not move when the wall clock is changed, so the interval stays
        // correct.
        long now = SystemClock.elapsedRealtime();
        Long last = lastPlayed.get(resId);
        boolean ok = false;
        if (pool != null && soundId != null && (last == null || now - last >= minIntervalMs)) {
            // A stream id of 0 means the play failed. Only a play that started restarts the
            // interval, so a skipped or failed one does not.
            ok = pool.play(soundId, 1f, 1f, 1, 0, 1f) != 0;
            if (ok) {
                lastPlayed.put(resId, now);
            }
        }
        // The listener runs on the caller's thread while the class lock is held.
        if (listener != null) {
            listener.onResult(resId, ok);
        }
    }

    /**
     * Unloads the sound; the pool itself is released with the last sound.
     */
    public static synchronized void release(int resId, Listener listener) {
        Integer soundId = soundIds.remove(resId);
        lastPlayed.remove(resId);
        boolean ok = pool != null && soundId != null && pool.unload(soundId);
        // Once the last sound is gone the pool is released; the next load builds a new one.
        if (pool != null && soundIds.isEmpty()) {
            pool.release();
            pool = null;
        }
        if (listener != null) {
            listener.onResult(resId, ok);
        }
    }
}
