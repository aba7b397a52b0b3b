/*
 * DecodeCallback that can also be enabled or disabled and reports whether it is running.
 */
package com.nordaren.core.view.decoderView;

import com.nordaren.core.view.decoderView.base.DecodeCallback;

public interface RenderDecoder extends DecodeCallback {

    void setEnabled(boolean enabled);
    boolean isRunning();
}
