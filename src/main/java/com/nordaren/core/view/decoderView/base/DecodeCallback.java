package com.nordaren.core.view.decoderView.base;

/**
 * Life cycle of a decoder.
 */
public interface DecodeCallback {
    /**
     * DecodeState gives the order in which these steps are allowed.
     */
    boolean init();

    boolean start();

    boolean stop();

    boolean pause(boolean pause);

    boolean uninit();
}
