package com.nordaren.core.model;

import java.util.List;

/**
 * 云端文件信息
 * Cloud file information
 */
public class XmCloudFileInfo {
    String  IndexPath ;		// 本地云端缓存地址      // Local cloud cache address
    /**
     * May be null until set; this class never creates the list.
     */
    List<XmRemoteFile> xmRemoteFiles;//云端文件对象   //cloud file object
    boolean justPlayOneFile;//当前列表是当前点击的单个文件  //The current list is the currently clicked single file
    /**
     * Files in xmRemoteFiles are fetched using this credential, so the two should be replaced
     * together.
     */
    XmCloudCredentialInfo mCredentialInfo;//当前文件列表对应的云端凭证。//Cloud credentials corresponding to the current file list.

    int cameraId;

    public String getIndexPath() {
        return IndexPath;
    }

    public void setIndexPath(String indexPath) {
        IndexPath = indexPath;
    }

    public List<XmRemoteFile> getXmRemoteFiles() {
        return xmRemoteFiles;
    }

    public void setXmRemoteFiles(List<XmRemoteFile> xmRemoteFiles) {
        this.xmRemoteFiles = xmRemoteFiles;
    }

    public boolean isJustPlayOneFile() {
        return justPlayOneFile;
    }

    public void setJustPlayOneFile(boolean justPlayOneFile) {
        this.justPlayOneFile = justPlayOneFile;
    }

    public XmCloudCredentialInfo getmCredentialInfo() {
        return mCredentialInfo;
    }

    public void setmCredentialInfo(XmCloudCredentialInfo mCredentialInfo) {
        this.mCredentialInfo = mCredentialInfo;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public int getCameraId() {
        return this.cameraId;
    }
}
