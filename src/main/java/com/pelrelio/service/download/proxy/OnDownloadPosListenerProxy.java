/*
 * Caller-side proxy that turns each listener callback into a blocking transaction on a remote
 * binder. Each call writes the interface token, marshals any argument, transacts with a fixed code
 * and rethrows any exception the remote side reported. Both parcels are recycled in finally. The
 * codes must match OnDownloadPosListenerStub: 1 progress, 2 start, 3 pause, 4 finish, 5 error.
 */
package com.pelrelio.service.download.proxy;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.pelrelio.service.download.aidl.IOnDownloadPosListener;
import com.pelrelio.service.download.model.DownloadAckInfo;

public class OnDownloadPosListenerProxy implements IOnDownloadPosListener {

    private IBinder remote;

    public OnDownloadPosListenerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public void onStart() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            // The token must equal the descriptor the stub enforces, or the receiving side rejects
            // the call with a SecurityException.
            data.writeInterfaceToken("com.pelrelio.service.download.Interface.OnDownloadPosListener");
            // Flags 0 makes this a two-way call, so the caller waits until the remote callback
            // returns.
            remote.transact(2, data, reply, 0);
            // Rethrows on this side any exception the stub wrote into the reply.
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    @Override
    public void onDownloadPos(DownloadAckInfo pos) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.pelrelio.service.download.Interface.OnDownloadPosListener");
            // A 1 marker followed by the fields means a report is present, and a 0 marker means
            // null. The stub reads this int to decide whether to unparcel.
            if (pos != null) {
                data.writeInt(1);
                pos.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            remote.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    @Override
    public void onError() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.pelrelio.service.download.Interface.OnDownloadPosListener");
            remote.transact(5, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    @Override
    public void onPause() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.pelrelio.service.download.Interface.OnDownloadPosListener");
            remote.transact(3, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    @Override
    public void onFinish() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.pelrelio.service.download.Interface.OnDownloadPosListener");
            remote.transact(4, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }


    @Override
    public IBinder asBinder() {
        // Returns the wrapped binder, so the listener can be passed on again without an extra
        // wrapper.
        return remote;
    }
}
