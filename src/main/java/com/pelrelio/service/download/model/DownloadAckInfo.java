/*
 * Parcelable progress report carrying a URL, an integer position and a file name, passed to
 * download listeners across processes.
 */
package com.pelrelio.service.download.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.nordaren.utils.Logger2;

public class DownloadAckInfo implements Parcelable {
    private String url;
    private int pos;
    private String fileName;

    public static Creator<DownloadAckInfo> CREATOR = new Creator<DownloadAckInfo>() {
        @Override
        public DownloadAckInfo createFromParcel(Parcel source) {
            return new DownloadAckInfo(source);
        }

        @Override
        public DownloadAckInfo[] newArray(int size) {
            return new DownloadAckInfo[size];
        }
    };

    public DownloadAckInfo() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them: url, pos, fileName. Reordering
     * either side would put values into the wrong fields.
     */
    public DownloadAckInfo(Parcel in) {
        this.url = in.readString();
        this.pos = in.readInt();
        this.fileName = in.readString();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeInt(this.pos);
        dest.writeString(this.fileName);
    }


    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
        // Logs the process id alongside the URL, so logs show which process set the value.
        Logger2.log("ServiceDownload","====setmUrl "+url+"  pid:"+android.os.Process.myPid());

    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}
