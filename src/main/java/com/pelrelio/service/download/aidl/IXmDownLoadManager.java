/*
 * Cross-process contract for a download manager: queue a task with a boolean result, register a
 * progress listener, and control the run with start, pause, resume and stop.
 */
package com.pelrelio.service.download.aidl;

import android.os.IInterface;
import android.os.RemoteException;

import com.pelrelio.service.download.model.DownloadInfo;

public interface IXmDownLoadManager extends IInterface {
    boolean addTask(DownloadInfo info) throws RemoteException;

    void registerPosListener(IOnDownloadPosListener listener) throws RemoteException;

    void start() throws RemoteException;

    void pause() throws RemoteException;

    void resume() throws RemoteException;

    void stop() throws RemoteException;
}
