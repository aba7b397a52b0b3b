/*
 * Process-wide static flags record whether each pipeline stage has happened at least once: a frame
 * was input, a coder was built, a decode succeeded and a draw succeeded. Each mark method sets its
 * flag only when it is still false, so only the first call after a reset writes the log line.
 * VideoRenderer calls markDrawSuccess on every successful draw, and the check keeps that from
 * flooding the log.
 */
package com.nordaren.core.view.decoderView;

import com.nordaren.core.sys.XmSystemImpl;

public class PipelineStateFlags {
    public static boolean inputedFrame;
    public static boolean drawSucceeded;
    public static boolean decodeSucceeded;
    public static boolean coderBuilt;
    public static boolean extraFlag;

    /**
     * Clears all five flags, including extraFlag, so the next call of each mark method logs again.
     */
    public static void reset() {
        inputedFrame = false;
        coderBuilt = false;
        decodeSucceeded = false;
        drawSucceeded = false;
        extraFlag = false;
        XmSystemImpl.getSystemInstance().getLoggerConfig().log("XmStaticStateCheck######### reset ############");
    }

    public static void markDrawSuccess() {
        if (!drawSucceeded) {
            drawSucceeded = true;
            XmSystemImpl.getSystemInstance().getLoggerConfig().log("XmStaticStateCheck######### isDrawSuc ############");
        }
    }

    public static void markInputedFrame() {
        if (!inputedFrame) {
            inputedFrame = true;
            XmSystemImpl.getSystemInstance().getLoggerConfig().log("XmStaticStateCheck######### isInputedFrame ############");
        }
    }

    public static void markDecodeSuccess() {
        if (!decodeSucceeded) {
            decodeSucceeded = true;
            XmSystemImpl.getSystemInstance().getLoggerConfig().log("XmStaticStateCheck######### isDecodeSuc ############");
        }
    }

    public static void markCoderBuildSuccess() {
        if (!coderBuilt) {
            coderBuilt = true;
            XmSystemImpl.getSystemInstance().getLoggerConfig().log("XmStaticStateCheck######### isCoderBuildSuc ############");
        }
    }
}
