package com.nordaren.core.model;

/**
 * 指示灯/补光灯亮度；mode 为灯光模式，value 为亮度，values 为多路参数（values[0] 亮度）
 */
public class XmLedBright {
    private int mode;
    private int value;
    /**
     * values[0] is brightness, but value is a separate field; the two are not kept in sync here.
     */
    private int[] values;

    /**
     * The app's brightness percent to the camera's value. Both run 0..100; a value outside is
     * clamped, e.g. a bar offset that reaches 110 is sent as 100.
     */
    public static int tranBrightnessApp2Ipc(int appValue) {
        // min caps at 100 first, then max lifts negatives, so -5 becomes 0 and 250 becomes 100.
        return Math.max(0, Math.min(100, appValue));
    }

    /**
     * The camera's brightness value to the app's percent, clamped into 0..100 the same way.
     */
    public static int tranBrightnessIpc2App(int ipcValue) {
        // Both sides share the 0..100 range, so only clamping happens and there is no scaling.
        return Math.max(0, Math.min(100, ipcValue));
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int[] getValues() {
        return values;
    }

    public void setValues(int[] values) {
        this.values = values;
    }

    @Override
    public String toString() {
        return "XmLedBright{" +
                "mode=" + mode +
                ", value=" + value +
                ", values=" + java.util.Arrays.toString(values) +
                '}';
    }
}
