/*
 * Immutable bundle of panorama stitching inputs: a 64-bit type value, sensor and lens strings, and
 * correction bytes.
 */
package com.nordaren.core.model;

/**
 * 全景拼接参数：传感器、镜头与校正数据，以 mPanoTypeEx 区分
 */
public class XmPanoEx {
    private long mPanoTypeEx;
    private String mSensor;
    private String mLens;
    /**
     * The array is stored and returned by reference, so changing it changes what later readers of
     * this object see.
     */
    private byte[] mCorrectData;

    public XmPanoEx(long mPanoTypeEx, String mSensor, String mLens, byte[] mCorrectData) {
        this.mPanoTypeEx = mPanoTypeEx;
        this.mSensor = mSensor;
        this.mLens = mLens;
        this.mCorrectData = mCorrectData;
    }

    public long getmPanoTypeEx() {
        return mPanoTypeEx;
    }

    public String getmSensor() {
        return mSensor;
    }

    public String getmLens() {
        return mLens;
    }

    public byte[] getmCorrectData() {
        return mCorrectData;
    }

}
