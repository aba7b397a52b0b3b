/*
 * Keeps three static tables that map int keys to message strings and are shared across the
 * process; entries stay until clearMessages empties all three at once.
 */
package com.nordaren.core.play;

import android.util.SparseArray;

public class ErrorMessageTable {
    static SparseArray<String> messages = new SparseArray<>();
    static SparseArray<String> altMessages = new SparseArray<>();
    static SparseArray<String> extraMessages = new SparseArray<>();

    /**
     * SparseArray.get returns null for a key never put or removed by clearing.
     */
    public static String getMessage(int key) {
        return messages.get(key);
    }

    /**
     * Putting an existing key replaces its earlier value.
     */
    public static void putMessage(int key, String vaule) {
        messages.put(key, vaule);
    }

    public static String getAltMessage(int key) {
        return altMessages.get(key);
    }

    public static void putAltMessage(int key, String vaule) {
        altMessages.put(key, vaule);
    }

    public static void putExtraMessage(int key, String value) {
        extraMessages.put(key, value);
    }

    public static void clearMessages() {
        messages.clear();
        altMessages.clear();
        extraMessages.clear();
    }
}
