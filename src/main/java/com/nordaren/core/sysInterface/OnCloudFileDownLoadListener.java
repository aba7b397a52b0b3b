/*
 * Two no-argument callbacks: the next cloud file is downloading, and it downloaded successfully.
 */
package com.nordaren.core.sysInterface;

public interface OnCloudFileDownLoadListener {
    void onNextFileDownloading();

    void onNextFileDownLoadSuc();
}
