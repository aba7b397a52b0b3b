/*
 * Receiving side of the download progress listener. A subclass implements the five callbacks, and
 * onTransact decodes each incoming transaction by code, invokes the matching callback and writes a
 * no-exception reply. The static asInterface turns an IBinder into a listener, either as the local
 * object the binder reports or as an OnDownloadPosListenerProxy that transacts with the same
 * codes.
 */
package com.pelrelio.service.download.stub;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.pelrelio.service.download.aidl.IOnDownloadPosListener;
import com.pelrelio.service.download.model.DownloadAckInfo;
import com.pelrelio.service.download.proxy.OnDownloadPosListenerProxy;

public abstract class OnDownloadPosListenerStub extends Binder implements IOnDownloadPosListener {

    public OnDownloadPosListenerStub() {
    }

    /**
     * A null binder yields a null listener rather than a proxy around null.
     */
    public static IOnDownloadPosListener asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        // Returns the object only if the binder reports a local owner for this descriptor that
        // implements the listener interface; otherwise calls go through the proxy.
        IInterface iin = obj.queryLocalInterface("com.pelrelio.service.download.Interface.OnDownloadPosListener");
        if (iin != null && iin instanceof IOnDownloadPosListener) {
            return (IOnDownloadPosListener) iin;
        }
        return new OnDownloadPosListenerProxy(obj);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Answers the framework's descriptor query with the same string the proxy writes as its
        // token.
        if(code == INTERFACE_TRANSACTION){
            reply.writeString("com.pelrelio.service.download.Interface.OnDownloadPosListener");
            return true;
        }
        switch (code) {
            case 2:
                data.enforceInterface("com.pelrelio.service.download.Interface.OnDownloadPosListener");
                onStart();
                reply.writeNoException();
                return true;
            case 1: {
                data.enforceInterface("com.pelrelio.service.download.Interface.OnDownloadPosListener");
                final DownloadAckInfo ackInfo;
                // A marker of 1 means a DownloadAckInfo follows, and any other value gives null,
                // mirroring the proxy's 1/0 encoding.
                if (data.readInt() == 1) {
                    ackInfo = DownloadAckInfo.CREATOR.createFromParcel(data);
                } else {
                    ackInfo = null;
                }
                onDownloadPos(ackInfo);
                reply.writeNoException();
                return true;
            }
            case 5:
                data.enforceInterface("com.pelrelio.service.download.Interface.OnDownloadPosListener");
                onError();
                reply.writeNoException();
                return true;
            case 3:
                data.enforceInterface("com.pelrelio.service.download.Interface.OnDownloadPosListener");
                onPause();
                reply.writeNoException();
                return true;
            case 4:
                data.enforceInterface("com.pelrelio.service.download.Interface.OnDownloadPosListener");
                onFinish();
                reply.writeNoException();
                return true;
        }
        // Unknown codes go to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
