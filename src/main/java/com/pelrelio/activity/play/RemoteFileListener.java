/*
 * Callbacks for a remote file list, per-file download status and progress, and the start, end or
 * failure of a load.
 */
package com.pelrelio.activity.play;

import com.nordaren.core.model.XmRemoteFile;

import java.util.List;

public interface RemoteFileListener
{
    void onFileList(List<XmRemoteFile> fileList);
    void onFileDownloadProgress(XmRemoteFile xmRemoteFile,int status);
    void onFileProgress(XmRemoteFile xmRemoteFile,int progress);
    void onLoadStart();
    void onLoadEnd();
    void onLoadFailed();

}
