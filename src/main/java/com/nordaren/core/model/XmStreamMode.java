/*
 * Maps the three pull-stream modes to the ints 1, 2 and 3; no constant has the value 0.
 */
package com.nordaren.core.model;

/**
 * 拉流模式：流畅（子码流）、自适应、高清（主码流）；value 传给底层切换码流
 */
public enum XmStreamMode {
    ModeFluency(1),
    ModeAdapter(2),
    ModeHd(3);

    public final int value;

    XmStreamMode(int value) {
        this.value = value;
    }
}
