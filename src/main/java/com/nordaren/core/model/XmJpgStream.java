/*
 * Describes an intercepted picture either as a file name or as a slice of a byte array, selected
 * by mType. All five fields are fixed in the constructor.
 */
package com.nordaren.core.model;

/**
 * 拦截到的图片；type 1 为内存中的 JPEG 数据，2 为图片文件 mFileName
 */
public class XmJpgStream {
    private int mType;
    private String mFileName;
    /**
     * For in-memory data the picture is mLength bytes from mBuffer[mOffset]; the array is held by
     * reference, not copied.
     */
    private byte[] mBuffer;
    private int mOffset;
    private int mLength;

    public XmJpgStream(int mType, String mFileName, byte[] mBuffer, int mOffset, int mLength) {
        this.mType = mType;
        this.mFileName = mFileName;
        this.mBuffer = mBuffer;
        this.mOffset = mOffset;
        this.mLength = mLength;
    }

    public int getmType() {
        return mType;
    }

    public String getmFileName() {
        return mFileName;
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
