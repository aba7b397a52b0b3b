/*
 * Callback contract a download side uses across processes to report start, progress, errors,
 * pauses and completion. Any callback may fail with RemoteException.
 */
package com.pelrelio.service.download.aidl;

import android.os.IInterface;
import android.os.RemoteException;

import com.pelrelio.service.download.model.DownloadAckInfo;

public interface IOnDownloadPosListener extends IInterface {

    void onStart() throws RemoteException;

    void onDownloadPos(DownloadAckInfo pos) throws RemoteException;

    void onError() throws RemoteException;

    void onPause() throws RemoteException;

    void onFinish() throws RemoteException;
}
