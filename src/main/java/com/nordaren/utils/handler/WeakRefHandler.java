package com.nordaren.utils.handler;

/**
 * A WeakHandler on the main looper; subclasses override onMessage.
 */
public class WeakRefHandler<T> extends WeakHandler<T> {

    /**
     * This always uses the main looper; no other looper can be chosen.
     */
    public WeakRefHandler(T owner) {
        super(owner);
    }
}
