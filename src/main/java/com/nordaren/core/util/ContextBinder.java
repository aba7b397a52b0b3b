package com.nordaren.core.util;

import android.content.Context;

/**
 * Gives the SDK's static helpers the application context once init has it.
 */
public class ContextBinder {

    public static void bind(Context context) {
        // Only PrefsStore is set up here.
        PrefsStore.init(context);
    }
}
