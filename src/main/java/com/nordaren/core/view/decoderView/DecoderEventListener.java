/*
 * Callbacks for decoded, released and failed events, each passed an untyped holder object.
 */
package com.nordaren.core.view.decoderView;

public interface DecoderEventListener {

    void onDecoded(Object holder);
    void onReleased(Object holder);

    void onFailed(Object holder);
}
