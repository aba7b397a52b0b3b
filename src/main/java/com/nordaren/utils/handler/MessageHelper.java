package com.nordaren.utils.handler;

/**
 * Holds the callback type of the work handlers made by LooperHandlerFactory, for callers that name
 * it MessageHelper.Callback; the sender passed in is the handler's owner.
 */
public class MessageHelper {

    /**
     * The owner arrives as Object, so implementers cast it themselves.
     */
    public interface Callback extends LooperHandlerFactory.LooperHandlerCallback<Object> {
    }
}
