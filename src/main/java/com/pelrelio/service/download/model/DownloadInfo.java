package com.pelrelio.service.download.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A download task handed to XmDownloadManagerService, as the "DownloadInfo" extra of its start
 * intent or through IXmDownLoadManager.addTask: the file at url is saved as saveDir/fileName;
 * title names it.
 */
public class DownloadInfo implements Parcelable {
    private String title;
    private String url;
    private String saveDir;
    private String fileName;

    /**
     * Parcelable needs this to rebuild the task on the receiving side of the intent or binder
     * call.
     */
    public static final Creator<DownloadInfo> CREATOR = new Creator<DownloadInfo>() {
        @Override
        public DownloadInfo createFromParcel(Parcel source) {
            return new DownloadInfo(source);
        }

        @Override
        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };

    /**
     * For callers that fill the task in through the setters.
     */
    public DownloadInfo() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them: title, url, saveDir, fileName.
     */
    public DownloadInfo(Parcel in) {
        this.title = in.readString();
        this.url = in.readString();
        this.saveDir = in.readString();
        this.fileName = in.readString();
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must keep the order the Parcel constructor reads. A new field goes in at the same place
        // in both. Null strings survive the round trip.
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeString(this.saveDir);
        dest.writeString(this.fileName);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSaveDir() {
        return saveDir;
    }

    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
