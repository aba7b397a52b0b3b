/*
 * Describes one remote recording file and lets it pass between Android components as a Parcelable.
 * writeToParcel and CREATOR's readFromParcel must keep the same field order: fileName, filePath,
 * start millis, end millis, fileSize. Both Time fields travel as epoch milliseconds, so both must
 * be set before writing.
 */
package com.nordaren.core.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Time;

/**
 * Description : 远程文件结构定义
 */
public class XmRemoteFile implements Parcelable {
    /* 远程文件名称 */
    private String fileName;
    /* 远程文件的开始时间 */
    private Time startTime;
    /* 文件的结束时间 */
    private Time endTime;
    /* 文件的大小 */
    private int fileSize;
    /* 文件的路径，不一定有 */
    private String filePath;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Time getStartTime() {
        return startTime;
    }

    public void setStartTime(Time startTime) {
        this.startTime = startTime;
    }

    public Time getEndTime() {
        return endTime;
    }

    public void setEndTime(Time endTime) {
        this.endTime = endTime;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Zero declares that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(filePath);
        // toMillis(false) lets Time apply its daylight-saving flag. A null startTime or endTime
        // throws here.
        dest.writeLong(startTime.toMillis(false));
        dest.writeLong(endTime.toMillis(false));
        dest.writeInt(fileSize);
    }

    /**
     * Android finds this static CREATOR field by name to rebuild single instances and arrays from
     * a Parcel.
     */
    public static final Parcelable.Creator<XmRemoteFile> CREATOR
            = new Parcelable.Creator<XmRemoteFile>() {
        @Override
        public XmRemoteFile createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public XmRemoteFile[] newArray(int size) {
            return createArray(size);
        }

        public XmRemoteFile readFromParcel(Parcel in) {
            XmRemoteFile xmRemoteFile = new XmRemoteFile();

            xmRemoteFile.fileName = in.readString();
            xmRemoteFile.filePath = in.readString();
            // A new Time uses the default timezone. The restored times therefore keep the same
            // instant but not any other timezone the sender's Time carried.
            xmRemoteFile.startTime = new Time();
            xmRemoteFile.startTime.set(in.readLong());
            xmRemoteFile.endTime = new Time();
            xmRemoteFile.endTime.set(in.readLong());
            xmRemoteFile.fileSize = in.readInt();

            return xmRemoteFile;
        }

        public XmRemoteFile[] createArray(int size) {
            return new XmRemoteFile[size];
        }
    };
}
