package com.nordaren.utils.handler;

/**
 * Implemented by owners of a LooperHandlerFactory handler (activities, fragments, monitors); while
 * isReady returns false the handler drops the messages meant for the owner.
 */
public interface ActivityStateListener {
    /**
     * This is checked on the handler's thread for each message. A message that arrives while it
     * returns false is dropped, not held back.
     */
    boolean isReady();
}
