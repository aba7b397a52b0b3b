/*
 * Receiving-side binder base for the download manager. A subclass implements addTask,
 * registerPosListener and the control methods, and onTransact decodes each incoming transaction by
 * code and calls the matching one. Codes: 1 addTask, 2 registerPosListener, 3 start, 4 pause, 5
 * resume, 6 stop. Callers must use the same codes and descriptor.
 */
package com.pelrelio.service.download.stub;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.pelrelio.service.download.aidl.IXmDownLoadManager;
import com.pelrelio.service.download.model.DownloadInfo;

public abstract class DownloadManagerStub extends Binder implements IXmDownLoadManager {

    public DownloadManagerStub() {
        // Binds this object to the descriptor, so queryLocalInterface with that string returns it
        // directly instead of going through parcels.
        attachInterface(this, "com.pelrelio.service.download.Interface.IXmDownLoadManager");
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Answers the framework's descriptor query without calling any manager method.
        if(code == INTERFACE_TRANSACTION){
            reply.writeString("com.pelrelio.service.download.Interface.IXmDownLoadManager");
            return true;
        }
        switch (code){
            case 1:
                data.enforceInterface("com.pelrelio.service.download.Interface.IXmDownLoadManager");
                final DownloadInfo info;
                // The DownloadInfo is read with no presence marker, unlike the listener's progress
                // call, so a caller must always write one.
                info = DownloadInfo.CREATOR.createFromParcel(data);

                boolean resultInt= addTask(info);
                reply.writeNoException();
                // The boolean result travels as an int: 1 for true, 0 for false.
                reply.writeInt(resultInt?1:0);
                return true;
            case 2:
                data.enforceInterface("com.pelrelio.service.download.Interface.IXmDownLoadManager");
                // The listener binder is wrapped by asInterface, and a null binder becomes a null
                // listener.
                registerPosListener(OnDownloadPosListenerStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 3:
                data.enforceInterface("com.pelrelio.service.download.Interface.IXmDownLoadManager");
                start();
                reply.writeNoException();
                return true;
            case 4:
                data.enforceInterface("com.pelrelio.service.download.Interface.IXmDownLoadManager");
                pause();
                reply.writeNoException();
                return true;
            case 5:
                data.enforceInterface("com.pelrelio.service.download.Interface.IXmDownLoadManager");
                resume();
                reply.writeNoException();
                return true;
            case 6:
                data.enforceInterface("com.pelrelio.service.download.Interface.IXmDownLoadManager");
                stop();
                reply.writeNoException();
                return true;
        }
        // Unknown codes fall through to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }


}
