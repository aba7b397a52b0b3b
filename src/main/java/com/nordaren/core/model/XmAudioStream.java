/*
 * Wraps one intercepted audio frame as a slice of a byte array plus a codec type. There are no
 * setters, so all four fields stay as the constructor set them.
 */
package com.nordaren.core.model;

/**
 * 拦截到的音频帧；type 1 为 AAC，3 为 G711
 */
public class XmAudioStream {
    private int mType;
    /**
     * The array is kept by reference, not copied; the frame is mLength bytes starting at
     * mBuffer[mOffset].
     */
    private byte[] mBuffer;
    private int mOffset;
    private int mLength;

    public XmAudioStream(int mType, byte[] mBuffer, int mOffset, int mLength) {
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

}
