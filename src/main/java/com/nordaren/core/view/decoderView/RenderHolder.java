/*
 * Holder contract: prepare, bind a DecoderEventListener with an argument, and hand out its
 * RenderSurface.
 */
package com.nordaren.core.view.decoderView;

public interface RenderHolder {
    void prepare();

    void bind(DecoderEventListener listener, Object args);

    RenderSurface getRender();
}
