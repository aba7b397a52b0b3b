package com.pelrelio.activity.iot;

/**
 * Listener for lamp configuration.
 */
public interface LampControlListener {

    boolean sendColors(float[] colors);


    /**
     * One colour array per element; the layout is set by the implementation.
     */
    boolean sendMatrix(float[][] colors);

    void reset();

    void showColors(float[] color);

    void showMatrix(float[][] colors);

    /**
     * Send lamp setting to camera.
     * @return success or not
     * @param temperature color temperature
     * @param brightness led brightness
     */
    boolean sendLampSetting(int temperature, int brightness);

    /**
     * Called after the lamp setting was applied.
     * @param temperature color temperature
     * @param brightness led brightness
     */
    void onLampSettingChanged(int temperature, int brightness);
}
