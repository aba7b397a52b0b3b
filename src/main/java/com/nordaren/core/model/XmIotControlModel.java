/*
 * Holds the light state of one camera-linked lamp: an on/off flag, a mode, a colour temperature
 * with brightness, one HSV colour, and four HSV colours kept as three parallel arrays. setDefault
 * and mergeData fill only the fields that the current mode uses: mode 0 uses the single and multi
 * colours, mode 1 uses temperature and multi colours, and mode 2 uses temperature and the single
 * colour. Set mMode before calling either method, because any other value makes both of them do
 * nothing.
 */
package com.nordaren.core.model;

// 灯光控制相关类

/**
 * 灯光控制模式类
 */

public class XmIotControlModel {
    public int mCameraId;
    /**
     * isValidMode accepts only 0, 1 and 2. setDefault and mergeData ignore any other value.
     */
    public int mMode;
    /**
     * isOpen treats only 1 as open.
     */
    public int mOpenState;

    // 暖光范围:[2700K-6500K]
    public int mColorTempKelvin;
    // 暖光范围:[0-100]
    public int mTempBrightness;

    // 单色模式
    public float mSingleHue; // 范围：0-360
    public float mSingleSaturation; // 范围：0-1
    public float mSingleBrightness; // 范围: 0-1

    // 多色模式
    public float[] mHue; // 范围：0-360
    public float[] mSaturation; // 范围：0-1
    public float[] mBrightness; // 范围: 0-1

    public String mVersion;

    public static final float[] DEFAULT_COLOR = {288, 1, 1};
    /**
     * Each row is {hue, saturation, brightness}; the four rows fill the four multi-colour slots.
     */
    public static final float[][] DEFAULT_COLOR_RUN = {{288, 1, 1}, {180, 1, 1}, {90, 1, 1}, {10, 1, 1}};
    public static final int DEFAULT_KELVIN = 6500;
    public static final int DEFAULT_BRIGHT = 50;

    public int getCameraId() {
        return mCameraId;
    }

    public void setCameraId(int cameraId) {
        this.mCameraId = cameraId;
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        this.mMode = mode;
    }

    public boolean isValidMode() {
        if (mMode == 0
                || mMode == 1
                || mMode == 2)
            return true;

        return false;
    }

    public int getOpenState() {
        return mOpenState;
    }

    public void setOpenState(int state) {
        this.mOpenState = state;
    }

    public boolean isOpen() {
        return (mOpenState == 1);
    }

    public void switchOpenState() {
        // Any non-zero state becomes 0 and only 0 becomes 1; for example, both 1 and 2 switch to
        // 0.
        mOpenState = (mOpenState == 0) ? 1 : 0;
    }

    public int getColorTempKelvin() {
        return mColorTempKelvin;
    }

    public void setColorTempKelvin(int colorTempKelvin) {
        this.mColorTempKelvin = colorTempKelvin;
    }

    public int getTempBrightness() {
        return mTempBrightness;
    }

    public void setTempBrightness(int brightness) {
        this.mTempBrightness = brightness;
    }

    public void setSingleHsvColor(float hue, float saturation, float brightness) {
        this.mSingleHue = hue;
        this.mSingleSaturation = saturation;
        this.mSingleBrightness = brightness;
    }

    /**
     * A null array or one shorter than 3 leaves the fields unchanged; elements after index 2 are
     * ignored.
     */
    public void setSingleHsvColor(float[] hsv) {
        if (hsv != null
                && hsv.length >= 3) {
            this.mSingleHue = hsv[0];
            this.mSingleSaturation = hsv[1];
            this.mSingleBrightness = hsv[2];
        }
    }

    public float[] getSingleHsvColor() {
        // Returns null while any multi-colour array is null or empty; otherwise returns a new
        // array built from the three single-colour fields.
        if (mHue == null
                || mSaturation == null
                || mBrightness == null)
            return null;

        if (mHue.length < 1
                || mSaturation.length < 1
                || mBrightness.length < 1)
            return null;

        return new float[]{mSingleHue, mSingleSaturation, mSingleBrightness};
    }

    public void setMuiltColors(float[][] hsvs) {
        // A null argument or one with fewer than four rows leaves the current arrays unchanged.
        // Otherwise fresh arrays replace the old ones, so an array returned earlier by
        // getMuiltColors is not affected.
        if (hsvs != null
                && hsvs.length >= 4) {
            mHue = new float[4];
            mSaturation = new float[4];
            mBrightness = new float[4];

            for (int i = 0; i < hsvs.length; ++i) {
                mHue[i] = hsvs[i][0];
                mSaturation[i] = hsvs[i][1];
                mBrightness[i] = hsvs[i][2];
            }
        }
    }

    public float[][] getMuiltColors() {
        if (mHue == null
                || mSaturation == null
                || mBrightness == null)
            return null;

        if (mHue.length < 4
                || mSaturation.length < 4
                || mBrightness.length < 4)
            return null;

        // Builds a new 4x3 array, so edits to the returned rows do not write back into this model.
        float[][] colors = new float[4][3];
        for (int i = 0; i < colors.length; ++i) {
            colors[i][0] = mHue[i];
            colors[i][1] = mSaturation[i];
            colors[i][2] = mBrightness[i];
        }

        return colors;
    }

    public void setDefault() {
        // For example, in mode 1 this sets brightness 50 and 6500 K and resets the four colours,
        // but leaves the single HSV colour as it was.
        if (mMode == 0) {
            setSingleHsvColor(DEFAULT_COLOR);
            setMuiltColors(DEFAULT_COLOR_RUN);
        } else if (mMode == 1) {
            setTempBrightness(DEFAULT_BRIGHT);
            setColorTempKelvin(DEFAULT_KELVIN);
            setMuiltColors(DEFAULT_COLOR_RUN);
        }else if (mMode==2){
            setTempBrightness(DEFAULT_BRIGHT);
            setColorTempKelvin(DEFAULT_KELVIN);
            setSingleHsvColor(DEFAULT_COLOR);
        }
    }

    // 用当前模式对应的参数，替换掉原来模式的参数
    public void mergeData(final XmIotControlModel controlModel) {
        // controlModel must be non-null when mMode is 0, 1 or 2. If its multi colours are null,
        // setMuiltColors receives null and this model keeps its own colours.
        if (mMode == 0) {
            setSingleHsvColor(controlModel.mSingleHue, controlModel.mSingleSaturation, controlModel.mSingleBrightness);
            setMuiltColors(controlModel.getMuiltColors());
        } else if (mMode == 1) {
            setTempBrightness(controlModel.getTempBrightness());
            setColorTempKelvin(controlModel.getColorTempKelvin());
            setMuiltColors(controlModel.getMuiltColors());
        }else if (mMode==2){
            setTempBrightness(controlModel.getTempBrightness());
            setColorTempKelvin(controlModel.getColorTempKelvin());
            setSingleHsvColor(controlModel.mSingleHue, controlModel.mSingleSaturation, controlModel.mSingleBrightness);
        }
    }
}
