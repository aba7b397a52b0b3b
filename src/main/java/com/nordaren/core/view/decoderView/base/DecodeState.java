package com.nordaren.core.view.decoderView.base;

/**
 * States of a decoder. level orders them for the checks: Stop lies between Init and Start, so a
 * stopped decoder can start again, and pause has the level of Start.
 */
public enum DecodeState {
    State_NoInit(0),
    State_Init(1),
    State_Stop(2),
    State_Start(3),
    /**
     * This has the same level as State_Start, so a level check cannot tell the two apart. Compare
     * the constants themselves when that matters.
     */
    State_pause(3);

    public final int level;

    DecodeState(int level) {
        this.level = level;
    }
}
