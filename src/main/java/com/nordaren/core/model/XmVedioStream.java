/*
 * Wraps one intercepted video frame as a slice of mBuffer with a frame type. It also carries
 * optional extras that are set after construction: a picture center, a radius, a tilt correction
 * value, and separate PPS and SPS byte arrays. The constructor fixes the frame slice; the extras
 * have setters and stay 0 or null until they are set.
 */
package com.nordaren.core.model;

/**
 * 拦截到的视频帧；type 1 为带 SPS/PPS 的帧，2 为不带的帧
 */
public class XmVedioStream {
    private int mType;
    /**
     * The frame is mLength bytes starting at mBuffer[mOffset]; the array is held by reference, not
     * copied.
     */
    private byte[] mBuffer;
    private int mOffset;
    private int mLength;
    private float mCenterX;// 图片中心点坐标X
    private float mCenterY;// 图片中心点坐标Y
    private float mRadius;// 半径
    private int mTilt;// 图片倾斜的校正系数
    /**
     * Both parameter-set arrays stay null unless their setters run, whatever mType is, so check
     * for null before reading them.
     */
    private byte[] mPPSBuffer;
    private byte[] mSPSBuffer;

    public XmVedioStream(int mType, byte[] mBuffer, int mOffset, int mLength) {
        this.mType = mType;
        this.mBuffer = mBuffer;
        this.mOffset = mOffset;
        this.mLength = mLength;
    }

    public int getmType() {
        return mType;
    }

    public byte[] getmBuffer() {
        return mBuffer;
    }

    public int getmOffset() {
        return mOffset;
    }

    public int getmLength() {
        return mLength;
    }

    public float getmCenterX() {
        return mCenterX;
    }

    public void setmCenterX(float mCenterX) {
        this.mCenterX = mCenterX;
    }

    public float getmCenterY() {
        return mCenterY;
    }

    public void setmCenterY(float mCenterY) {
        this.mCenterY = mCenterY;
    }

    public float getmRadius() {
        return mRadius;
    }

    public void setmRadius(float mRadius) {
        this.mRadius = mRadius;
    }

    public int getmTilt() {
        return mTilt;
    }

    public void setmTilt(int mTilt) {
        this.mTilt = mTilt;
    }

    public byte[] getmPPSBuffer() {
        return mPPSBuffer;
    }

    public void setmPPSBuffer(byte[] mPPSBuffer) {
        this.mPPSBuffer = mPPSBuffer;
    }

    public byte[] getmSPSBuffer() {
        return mSPSBuffer;
    }

    public void setmSPSBuffer(byte[] mSPSBuffer) {
        this.mSPSBuffer = mSPSBuffer;
    }

}
