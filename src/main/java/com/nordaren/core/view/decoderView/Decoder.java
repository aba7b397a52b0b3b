/*
 * Decoder that is both a RenderDecoder and a StreamFilter and also reports whether it is
 * available.
 */
package com.nordaren.core.view.decoderView;

public interface Decoder extends RenderDecoder, StreamFilter {

    boolean isAvailable();
}
