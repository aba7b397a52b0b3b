package com.nordaren.utils.timer;

/**
 * A RepeatTimer; subclasses override doInTask.
 */
public class XmTimer extends RepeatTimer {

    public XmTimer(boolean daemon) {
        // Runs call doInTask along with every other RepeatTimer hook.
        super(daemon);
    }
}
