package com.nordaren.core.view.decoderView.listener;

import com.nordaren.core.model.XmSysDataDef;

/**
 * Stream callback handed to native code, with its life cycle.
 */
public interface DecodeErrorListener extends XmSysDataDef.XmPlayStreamCallback {
    /**
     * The same steps as DecodeCallback, without pause and uninit.
     */
    boolean init();

    boolean start();

    boolean stop();
}
