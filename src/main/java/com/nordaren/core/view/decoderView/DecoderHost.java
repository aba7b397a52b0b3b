/*
 * Contract for a host that takes a DecodeErrorListener through attach.
 */
package com.nordaren.core.view.decoderView;

import com.nordaren.core.view.decoderView.listener.DecodeErrorListener;

public interface DecoderHost {
    void attach(DecodeErrorListener listener);
}
