/*
 * Declares an eleven-call Binder interface plus the Stub and Proxy that carry it across processes,
 * with each call mapped to a fixed transaction code from 1 to 11. A client wraps the service's
 * IBinder with asInterface. The returned Proxy writes the interface token and arguments into a
 * Parcel, transacts and waits for the reply. On the other side a Stub subclass decodes the same
 * Parcel in onTransact, reading the arguments in the same order, and invokes the matching abstract
 * method. Callback and service arguments travel as binders and are rewrapped with their own
 * asInterface, so the receiver can call back into the sender.
 */
package com.netease.bugo.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBugoSDK extends IInterface {

    void registerCallback(IAIDLBugoCallback callback) throws RemoteException;

    void registerCallbackWithType(int type, IAIDLBugoCallback callback) throws RemoteException;

    void initialize() throws RemoteException;

    void shutdown() throws RemoteException;

    void sendRequest(String jsonTemplate, IAIDLBugoCallback callback) throws RemoteException;

    void attachServices(AdService adService, IDeviceCallback pointServiceCallback) throws RemoteException;

    void setUserData(int count) throws RemoteException;

    void setChannel(String channel) throws RemoteException;

    void logEvent(String jsonEvent) throws RemoteException;

    void requestWithParams(String api, String jsonParams, IAIDLBugoCallback callback) throws RemoteException;

    void notifyEvent(String jsonEvent) throws RemoteException;


    /**
     * This is the base class for the receiving implementation. The constructor registers this
     * object under the interface name, so queryLocalInterface finds it for callers in the same
     * process.
     */
    abstract class Stub extends Binder implements IBugoSDK {

        public Stub() {
            this.attachInterface(this, "com.netease.bugo.sdk.IBugoSDK");
        }

        /**
         * Same-process callers get the Stub itself and call its methods directly without Parcels,
         * while remote binders get a Proxy. A null binder yields null, so callers must check
         * before use.
         */
        public static IBugoSDK asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iInterface = binder.queryLocalInterface("com.netease.bugo.sdk.IBugoSDK");
                return iInterface != null && iInterface instanceof IBugoSDK ?
                        (IBugoSDK) iInterface : new IBugoSDK.Stub.Proxy(binder);
            }
        }

        public IBinder asBinder() {
            return this;
        }


        /**
         * Each case must read exactly what the Proxy method with the same code writes, in the same
         * order; changing one side alone misreads the Parcel. Returning true marks the code as
         * handled.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            IAIDLBugoCallback callback;
            switch (code) {
                // The framework's descriptor query is answered with the interface name and needs
                // no token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.netease.bugo.sdk.IBugoSDK");
                    return true;
                case 1:
                    // enforceInterface checks the token the Proxy wrote first and throws if it
                    // names a different interface, so a mismatched caller does not reach
                    // registerCallback.
                    data.enforceInterface("com.netease.bugo.sdk.IBugoSDK");
                    // A null callback sent by the Proxy arrives as a null binder, and asInterface
                    // passes it on as null.
                    callback = IAIDLBugoCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerCallback(callback);
                    // Reached only when the method returns normally; the Proxy's readException
                    // consumes this marker.
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.netease.bugo.sdk.IBugoSDK");
                    // The int is read before the binder because the Proxy's
                    // registerCallbackWithType writes type first.
                    int type = data.readInt();
                    callback = IAIDLBugoCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerCallbackWithType(type, callback);
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.netease.bugo.sdk.IBugoSDK");
                    this.initialize();
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.netease.bugo.sdk.IBugoSDK");
                    this.shutdown();
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface("com.netease.bugo.sdk.IBugoSDK");
                    String jsonTemplate = data.readString();
                    callback = IAIDLBugoCallback.Stub.asInterface(data.readStrongBinder());
                    this.sendRequest(jsonTemplate, callback);
                    reply.writeNoException();
                    return true;
                case 6:
                    data.enforceInterface("com.netease.bugo.sdk.IBugoSDK");
                    // The two binders are read in the order attachServices writes them: AdService
                    // first, then IDeviceCallback, each rewrapped through its own asInterface.
                    AdService adService = AdService.Stub.asInterface(data.readStrongBinder());
                    IDeviceCallback pointServiceCallback = IDeviceCallback.PointServiceStub.asInterface(data.readStrongBinder());
                    this.attachServices(adService, pointServiceCallback);
                    reply.writeNoException();
                    return true;
                case 7:
                    data.enforceInterface("com.netease.bugo.sdk.IBugoSDK");
                    int count = data.readInt();
                    this.setUserData(count);
                    reply.writeNoException();
                    return true;
                case 8:
                    data.enforceInterface("com.netease.bugo.sdk.IBugoSDK");
                    String channel = data.readString();
                    this.setChannel(channel);
                    reply.writeNoException();
                    return true;
                case 9:
                    data.enforceInterface("com.netease.bugo.sdk.IBugoSDK");
                    String event = data.readString();
                    this.logEvent(event);
                    reply.writeNoException();
                    return true;
                case 10:
                    data.enforceInterface("com.netease.bugo.sdk.IBugoSDK");
                    String api = data.readString();
                    // Both values are plain strings, so swapping the read order here or the write
                    // order in the Proxy would silently exchange api and params.
                    String params = data.readString();
                    callback = IAIDLBugoCallback.Stub.asInterface(data.readStrongBinder());
                    this.requestWithParams(api, params, callback);
                    reply.writeNoException();
                    return true;
                case 11:
                    data.enforceInterface("com.netease.bugo.sdk.IBugoSDK");
                    String jsonEvent = data.readString();
                    this.notifyEvent(jsonEvent);
                    reply.writeNoException();
                    return true;
                // Codes not listed here fall through to Binder's default handling.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Each method obtains two pooled Parcels, writes the token and arguments, transacts
         * synchronously and then recycles both Parcels in finally, including when transact or
         * readException throws.
         */
        private static class Proxy implements IBugoSDK {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }


            @Override
            public void registerCallback(IAIDLBugoCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.netease.bugo.sdk.IBugoSDK");
                    // A null callback is sent as a null binder rather than rejected, and the Stub
                    // side then receives null.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 make this a two-way call that blocks the calling thread until the
                    // receiver's onTransact returns.
                    this.mRemote.transact(1, data, reply, 0);
                    // Rethrows an exception the receiver wrote into the reply; after
                    // writeNoException it returns quietly.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerCallbackWithType(int type, IAIDLBugoCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.netease.bugo.sdk.IBugoSDK");
                    // type goes before the callback binder to match the read order in onTransact
                    // case 2.
                    data.writeInt(type);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void initialize() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.netease.bugo.sdk.IBugoSDK");
                    // There are no arguments, so the Parcel carries only the interface token.
                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void shutdown() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.netease.bugo.sdk.IBugoSDK");
                    this.mRemote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void sendRequest(String jsonTemplate, IAIDLBugoCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.netease.bugo.sdk.IBugoSDK");
                    data.writeString(jsonTemplate);
                    // The binder follows the string, mirroring the read order of case 5.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }


            @Override
            public void attachServices(AdService adService, IDeviceCallback pointServiceCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.netease.bugo.sdk.IBugoSDK");
                    // adService must precede pointServiceCallback because case 6 reads two binders
                    // in this order and cannot tell them apart otherwise.
                    data.writeStrongBinder(adService != null ? adService.asBinder() : null);
                    data.writeStrongBinder(pointServiceCallback != null ? pointServiceCallback.asBinder() : null);
                    this.mRemote.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void setUserData(int count) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.netease.bugo.sdk.IBugoSDK");
                    // count travels as a raw int with no range check on either side.
                    data.writeInt(count);
                    this.mRemote.transact(7, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void setChannel(String channel) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.netease.bugo.sdk.IBugoSDK");
                    // A null channel is written as a null string and read back as null by
                    // readString on the receiving side.
                    data.writeString(channel);
                    this.mRemote.transact(8, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void logEvent(String event) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.netease.bugo.sdk.IBugoSDK");
                    data.writeString(event);
                    this.mRemote.transact(9, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void requestWithParams(String api, String jsonParams, IAIDLBugoCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.netease.bugo.sdk.IBugoSDK");
                    // api is written before jsonParams and the callback last, matching case 10.
                    data.writeString(api);
                    data.writeString(jsonParams);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(10, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void notifyEvent(String jsonEvent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.netease.bugo.sdk.IBugoSDK");
                    data.writeString(jsonEvent);
                    // Code 11 pairs with the notifyEvent case in onTransact; renumbering one side
                    // without the other would dispatch to a different method.
                    this.mRemote.transact(11, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
